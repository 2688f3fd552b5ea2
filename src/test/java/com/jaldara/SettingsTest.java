package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BubbleSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

    private SettingsActivity settings;

    private ListPreference languagePreference() {
        Intent intent = new Intent(app(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        return (ListPreference) fragment.findPreference("change_language");
    }

    /** What the list's dialog does when an entry is picked. */
    private void choose(ListPreference preference, String value) {
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void choosingAnotherLanguageAppliesItAndReopens() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("change_language", "es").commit();
        ListPreference preference = languagePreference();
        assertEquals("Español", preference.getSummary().toString());
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());

        choose(preference, "en");
        assertEquals("English", preference.getSummary().toString());
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app()).getString("change_language", null));
        assertEquals("en", BubbleSettings.getInstance(app()).getLanguage2());
        assertEquals("en", Locale.getDefault().getLanguage());
        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingTheSameLanguageDoesNothing() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("change_language", "es").commit();
        ListPreference preference = languagePreference();
        choose(preference, "es");
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
