/*
 * Static accessors over the default shared preferences for version-check state: local, store and
 * website versions, the latest version, release notes, dates, the last check time and comparison
 * flags. Each setter opens an editor, writes one key and applies it asynchronously. Each getter
 * reads one key with a fixed default. Readers and writers agree only through the literal key
 * strings, which must match exactly in every set and get pair. Nothing is cached; each call
 * fetches the preferences again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UpdatePrefs {

	/**
	 * Stored as a long, unlike the store update date, which is kept as a string.
	 */
	public static void setLocalUpdateDate(Context context, long updateDate) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("WHATS_APP_LOCAL_UPDATE_DATE", updateDate);
		// apply updates the in-memory copy at once and writes to disk later, so a read right after
		// this already sees the new value.
		editor.apply();
	}

	public static void setLocalVersion(Context context, String version) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("WHATS_APP_LOCAL_VERS", version);
		editor.apply();
	}

	public static void setGooglePlayVersion(Context context, String version) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("WHATS_APP_GOOGLE_PLAY_VERS", version);
		editor.apply();
	}

	public static void setGooglePlayWhatsNew(Context context, String whatsNew) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("GOOGLE_PLAY_WHATS_NEW", whatsNew);
		editor.apply();
	}

	public static void setGooglePlayUpdateDate(Context context, String date) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("WHATS_APP_GOOGLE_PLAY_UPDATE_DATE", date);
		editor.apply();
	}

	public static void setWhatsAppComVersion(Context context, String version) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("WHATS_APP_WHATS_APP_COM_VERSION", version);
		editor.apply();
	}

	public static void setLatestVersion(Context context, String version) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LATEST_VERSION", version);
		editor.apply();
	}

	/**
	 * isGooglePlayLatest reads this key back and reports false until it has been set once.
	 */
	public static void setGooglePlayIsLatest(Context context, boolean isLatest) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("GOOGLE_PLAY_IS_LATEST", isLatest);
		editor.apply();
	}

	public static void setLastCheck(Context context, long lastCheck) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("WHATS_APP_LAST_CHECK", lastCheck);
		editor.apply();
	}

	/**
	 * Stores only the outcome passed in; no version comparison happens in this class.
	 */
	public static void setLocalVsGooglePlay(Context context,
			boolean localVsGoogle) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LOCAL_VS_GOOGLE_PLAY", localVsGoogle);
		editor.apply();
	}

	public static boolean isGooglePlayLatest(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preferences.getBoolean("GOOGLE_PLAY_IS_LATEST", false);
	}

	public static void setLocalVsWhatsAppCom(Context context,
			boolean localVsWhatsAppCom) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LOCAL_VS_WHATS_APP_COM", localVsWhatsAppCom);
		editor.apply();
	}

	public static long getLastCheck(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// 0 means no check has been recorded yet. VersionCheckTask stores the current time in
		// milliseconds here after each run.
		return preferences.getLong("WHATS_APP_LAST_CHECK", 0);
	}

	public static String getLocalVersion(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// "-1" marks a version not yet stored, the same default the store and website version
		// getters use.
		return preferences.getString("WHATS_APP_LOCAL_VERS", "-1");
	}

	public static String getLatestVersion(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Empty string rather than "-1" when unset, so a test for "-1" does not catch a missing
		// latest version.
		return preferences.getString("LATEST_VERSION", "");
	}

	public static long getLocalUpdateDate(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// 0 when no local update date has been stored.
		return preferences.getLong("WHATS_APP_LOCAL_UPDATE_DATE", 0);
	}

	public static String getGooglePlayVersion(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preferences.getString("WHATS_APP_GOOGLE_PLAY_VERS", "-1");
	}

	public static String getGooglePlayUpdateDate(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// Empty string when no store update date has been stored; the same default applies to the
		// release notes below.
		return preferences.getString("WHATS_APP_GOOGLE_PLAY_UPDATE_DATE", "");
	}

	public static String getWhatsAppComVersion(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preferences.getString("WHATS_APP_WHATS_APP_COM_VERSION", "-1");
	}

	public static String getGooglePlayWhatsNew(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		return preferences.getString("GOOGLE_PLAY_WHATS_NEW", "");
	}
}
