/*
 * Robolectric tests of the settings screen's language list: languagePreference opens
 * SettingsActivity straight on its general fragment and returns the list, and choose plays the
 * part of the list's dialog. Picking the language already in use leaves the screen open and starts
 * nothing. Picking another language finishes the screen and stores the code, and once the main
 * screen gets the result, both screens come back in the new language. The settings field holds the
 * activity that languagePreference opened most recently, so each check of settings refers to the
 * last list opened.
 */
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.BubbleSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {

    private SettingsActivity settings;

    private ListPreference languagePreference(Intent intent) {
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes PreferenceActivity show that
        // fragment without the header list, so the fragment read below is the one holding the
        // language list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // setup() runs create, start and resume, so the fragment is attached before it is looked
        // up.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        return (ListPreference) fragment.findPreference("change_language");
    }

    private ListPreference languagePreference() {
        return languagePreference(new Intent(app(), SettingsActivity.class));
    }

    /** What the list's dialog does when an entry is picked. */
    private void choose(ListPreference preference, String value) {
        // The change goes through only when the listener returns true, as with the real dialog, so
        // a veto leaves the stored value as it was.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void firstVisitAndTheSameLanguageChangeNothing() {
        ListPreference preference = languagePreference();
        assertEquals("English", preference.getSummary().toString());
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app()).getString("change_language", null));
        choose(preference, "en");
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void spanishRebuildsTheMainScreenAndSettings() {
        Host.grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        // The list is opened from the very intent the main screen's menu click started, so
        // settings runs as that request launched it.
        choose(languagePreference(request.intent), "es");
        assertTrue(settings.isFinishing());
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(app()).getString("change_language", null));
        assertEquals("es", BubbleSettings.getInstance(app()).getLanguage());
        // The system hands the finished screen's result back to the main screen.
        main.get().onActivityResult(request.requestCode, shadowOf(settings).getResultCode(), null);
        // Idling the main looper runs work the result handler posted to the main thread before the
        // button's text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Configuración de burbujas", ((TextView) main.get().findViewById(R.id.button_configuration)).getText().toString());
        // The finishing settings screen starts a fresh one, which now shows its title and summary
        // in Spanish.
        ListPreference reopened = languagePreference(shadowOf(settings).getNextStartedActivity());
        assertEquals("Idioma", reopened.getTitle().toString());
        assertEquals("Español", reopened.getSummary().toString());

        // Switching back to English starts yet another settings screen, whose title is English
        // again.
        choose(reopened, "en");
        assertEquals("Language", languagePreference(shadowOf(settings).getNextStartedActivity()).getTitle().toString());
    }
}
