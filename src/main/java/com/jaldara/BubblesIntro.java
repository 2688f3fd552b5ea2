/*
 * Runs the permission intro as a ViewPager over a fixed array of two slide fragments, the
 * notification slide first and the overlay slide second. currentSlide holds the last page the user
 * was allowed onto. onPageSelected compares each new page with it and snaps back when the slide
 * being left has no permission. The next button moves forward one page; on the last page it opens
 * MainActivity and finishes once that slide's permission is granted. The pager background takes
 * the colour of the current slide.
 */
package com.jaldara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import unnamed.ColoredSlide;
import unnamed.NotificationPermissionFragment;
import unnamed.OverlayPermissionFragment;
import unnamed.PermissionSlide;

/**
 * The intro: one slide per permission the bubbles need. A slide is left only once its permission
 * is granted; done opens the main screen.
 */
public class BubblesIntro extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The same instances serve the adapter and the permission checks, so each must implement both
     * ColoredSlide and PermissionSlide or the casts below fail.
     */
    private final Fragment[] slides = {new NotificationPermissionFragment(), new OverlayPermissionFragment()};
    private ViewPager pager;
    /**
     * Index into slides of the page last accepted; it starts at 0.
     */
    private int currentSlide;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_intro);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides[position];
            }

            @Override
            public int getCount() {
                return slides.length;
            }
        });
        pager.addOnPageChangeListener(this);
        findViewById(R.id.button_next).setOnClickListener(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Colours the pager when the current slide's fragment attaches, which covers the first
        // page before any page has been selected.
        if (fragment == slides[currentSlide]) {
            colorSlide(currentSlide);
        }
    }

    private void colorSlide(int position) {
        pager.setBackgroundColor(((ColoredSlide) slides[position]).getSlideColor());
    }

    /**
     * Moving past a slide whose permission is missing tells the user and goes back to it.
     */
    @Override
    public void onPageSelected(int position) {
        PermissionSlide left = (PermissionSlide) slides[currentSlide];
        if (position > currentSlide && !left.isPermissionGranted()) {
            left.onPermissionMissing();
            // Going back fires onPageSelected again with the smaller position, which passes the
            // check and recolours the same slide.
            pager.setCurrentItem(currentSlide);
            return;
        }
        currentSlide = position;
        colorSlide(position);
    }

    @Override
    public void onClick(View view) {
        // With two slides, a press on slide 0 moves to slide 1, and that move still goes through
        // the check in onPageSelected.
        if (currentSlide < slides.length - 1) {
            pager.setCurrentItem(currentSlide + 1);
        } else if (!((PermissionSlide) slides[currentSlide]).isPermissionGranted()) {
            ((PermissionSlide) slides[currentSlide]).onPermissionMissing();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
