/*
 * Shows the app settings as preference headers, in two panes on extra-large screens, with the
 * general page built by GeneralPreferenceFragment. Each new activity stores itself and the
 * BubbleSettings instance in static fields, which other classes read through the static getters,
 * so the values belong to the most recently created activity. One shared change listener is
 * attached to the language preference. bindPreference also calls that listener once right away
 * with the stored value, so the listener sees the current setting before any change is made.
 */
package com.jaldara;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import java.util.List;

import unnamed.BubbleSettings;
import unnamed.SettingsPreferenceChangeListener;

public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Stays null until a SettingsActivity is created.
     */
    private static BubbleSettings settingsManager;
    private static Activity activity;
    /**
     * One listener instance is shared by every preference passed to bindPreference.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new SettingsPreferenceChangeListener();


    @TargetApi(11)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            // Runs after the XML is inflated, since findPreference returns null for a key that is
            // not loaded yet.
            bindPreference(findPreference(getString(R.string.pref_language_key)));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {
            // Up inside this fragment starts a new SettingsActivity instead of finishing the
            // fragment.
            if (menuItem.getItemId() == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public static BubbleSettings getSettingsManager(){
        return settingsManager;
    }

    public static Activity getCurrentActivity() {
        return activity;
    }

    // True on extra-large screens.
    private static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits, so a LARGE screen compares below XLARGE and gives
        // false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);
        // Reads the saved string under the preference's key, or an empty string when none is
        // saved, and passes it to the listener as if the user had just chosen it.
        changeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up in the activity itself behaves like back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupActionBar();
        settingsManager = BubbleSettings.getInstance(this);
        // Each new instance overwrites these static fields, and nothing here clears them.
        activity = this;
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getString(R.string.title_activity_settings));
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<PreferenceActivity.Header> list) {
        loadHeadersFromResource(R.xml.pref_headers, list);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two fragment class names may be loaded from a header; any other name is
        // refused.
        return PreferenceFragment.class.getName().equals(fragmentName) || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }
}
