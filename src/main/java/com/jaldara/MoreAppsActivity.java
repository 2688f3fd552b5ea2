/*
 * Hosts the more-apps list screen from MoreAppsActivityBase, adds a native ad when the layout has
 * one, and logs analytics events for the visit and for each app click. onCreate sets the layout
 * and action bar first, then calls the base onCreate. After that it registers itself as the
 * current fragment's click listener and starts the ad load. The ad view is paused, resumed and
 * destroyed along with the activity.
 */
package com.jaldara;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.sybefen.gcmlibrary.R;
import com.sybefen.gcmlibrary.model.AppInfoModel;
import com.sybefen.gcmlibrary.moreapps.MoreAppsActivityBase;
import com.sybefen.gcmlibrary.moreapps.MoreAppsFragmentBase;
import com.sybefen.gcmlibrary.moreapps.MoreAppsListener;

import unnamed.Answers;
import unnamed.ContentViewEvent;
import unnamed.CustomEvent;
import unnamed.MoreAppsAdListener;

public class MoreAppsActivity extends MoreAppsActivityBase implements MoreAppsListener {

    /**
     * Null when the layout has no view with id ads, so every lifecycle method checks it before
     * use.
     */
    private NativeExpressAdView adView;

    @Override
    public void onAppClicked(AppInfoModel appInfoModel) {
        // Each click logs a custom event named by the clicked app's package name.
        Answers.getInstance().logCustom(new CustomEvent(appInfoModel.getPackageName()));
    }

    @Override
    public MoreAppsFragmentBase getMoreAppsFragment() {
        // Returns a new plain base fragment on every call.
        return new MoreAppsFragmentBase();
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.layout_more_apps;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The content view and action bar are set up before super.onCreate runs.
        setContentView(R.layout.activity_more_apps_with_native);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        super.onCreate(bundle);
        // getCurrentFragment is called only after super.onCreate, so the base class's own setup
        // has already run.
        getCurrentFragment().setMoreAppsListener(this);
        adView = (NativeExpressAdView) findViewById(R.id.ads);
        if (adView != null) {
            // MoreAppsAdListener receives the ad's callbacks, and the load uses a request with no
            // extra options.
            adView.setAdListener(new MoreAppsAdListener(this));
            adView.loadAd(new AdRequest.Builder().build());
        }
        setRefreshSchemeColors(new int[]{R.color.accentColor, R.color.primaryColor, R.color.accentColor});
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("MoreApps"));
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Static accessor for the private ad view of the given activity; it returns null when the
     * layout had no ad view.
     */
    public static NativeExpressAdView getAdView(MoreAppsActivity moreAppsActivity) {
        return moreAppsActivity.adView;
    }
}
