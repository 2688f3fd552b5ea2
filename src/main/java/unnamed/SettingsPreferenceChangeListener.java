package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;

import com.jaldara.SettingsActivity;

/**
 * Keeps each preference summary showing its current value, and restarts settings when the language
 * changes.
 */
public final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		String stringValue = value.toString();

		if (preference instanceof ListPreference) {
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list.
			ListPreference listPreference = (ListPreference) preference;
			// This is -1 when the value is not among the entries, and the summary is then cleared.
			int index = listPreference.findIndexOfValue(stringValue);

			// Set the summary to reflect the new value.
			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

			// Check for change of language
			if (preference.getKey().equals("change_language")) {
				// Only a different language triggers the restart, so picking the current one does
				// not reload the screen.
				if (!SettingsActivity.getSettingsManager().getLanguage().equals(stringValue)) {
					SettingsActivity.getSettingsManager().setLanguage(stringValue);
					SettingsActivity.getSettingsManager().applyLanguage();

					// Close the current activity
					SettingsActivity.getCurrentActivity().setResult(Activity.RESULT_OK);
					// The screen is finished and then restarted with no transition, so the
					// language switch looks like an in-place refresh.
					SettingsActivity.getCurrentActivity().finish();
					
					// Open the settings activity again so that we refresh the language
					final Intent intent = new Intent(SettingsActivity.getCurrentActivity(), SettingsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SettingsActivity.getCurrentActivity().startActivity(intent);
					SettingsActivity.getCurrentActivity().overridePendingTransition(0, 0);
				}
			}
		} else {
			// For all other preferences, set the summary to the value's
			// simple string representation.
			preference.setSummary(stringValue);
		}
		// Returning true lets every new value be saved.
		return true;
	}

}
