/*
 * Builds the main screen on AdActivityBase, which sets the layout and, since shouldShowAds returns
 * true, keeps interstitials loading. onCreate adds the toolbar, the drawer toggle and listeners
 * for the four buttons, each handed this activity. It also asks for notification listener access
 * when that access is off. Drawer items go through showInterstitialThen, so MainDrawerItemCallback
 * handles the chosen item only after any loaded ad closes. Settings is started for a result, and
 * back closes an open drawer before it offers to exit.
 */
package com.jaldara;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import unnamed.BubbleSettings;
import unnamed.ConfirmDialogFragment;
import unnamed.MainConfigurationClickListener;
import unnamed.MainConversationsClickListener;
import unnamed.MainDrawerItemCallback;
import unnamed.MainFaqClickListener;
import unnamed.MainFinishCallback;
import unnamed.MainUpdateClickListener;
import unnamed.NotificationSettingsClickListener;
import unnamed.OverlayPermissionChecker;

/**
 * The main screen: four buttons, a drawer of extra items and the way to the settings. Every
 * destination opens through showInterstitialThen.
 */
public class MainActivity extends AdActivityBase implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code matched in onActivityResult; results for any other code are ignored there.
     */
    private static final int REQUEST_SETTINGS = 1;

    /**
     * Assigned only after super.onCreate returns, so it is still null while the base class builds
     * the layout.
     */
    public BubbleSettings settings;
    private DrawerLayout drawer;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean shouldShowAds() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // super sets the content view and starts the ad load, so the findViewById calls below find
        // this layout's views.
        super.onCreate(bundle);
        settings = BubbleSettings.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toggle icon in line with the drawer's current open or closed state.
        toggle.syncState();
        ((NavigationView) findViewById(R.id.navigation)).setNavigationItemSelectedListener(this);
        findViewById(R.id.button_configuration).setOnClickListener(new MainConfigurationClickListener(this));
        findViewById(R.id.button_conversations).setOnClickListener(new MainConversationsClickListener(this));
        findViewById(R.id.button_faq).setOnClickListener(new MainFaqClickListener(this));
        findViewById(R.id.button_update).setOnClickListener(new MainUpdateClickListener(this));
        // Bubbles need the notification listener; without it the user is offered its settings.
        if (!new OverlayPermissionChecker(this).isNotificationListenerEnabled()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notification_access_title)
                    .setMessage(R.string.notification_access_message)
                    .setPositiveButton(android.R.string.ok, new NotificationSettingsClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returns true at once so the item shows as selected; the callback runs later, possibly
        // only after an ad is dismissed.
        showInterstitialThen(new MainDrawerItemCallback(this, menuItem));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_settings) {
            // Unlike the drawer items, the settings screen opens without waiting for an ad.
            startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /** Settings answers RESULT_OK when it changed the language; the screen is built anew in it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press while the drawer is open only closes the drawer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // Otherwise a confirm dialog asks first; its listener holds this activity, and the dialog
        // is shown tagged with its class name.
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setTitle(getString(R.string.exit_title));
        confirmDialogFragment.setMessage(getString(R.string.exit_message));
        confirmDialogFragment.setListener(new MainFinishCallback(this));
        confirmDialogFragment.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getName());
    }
}
