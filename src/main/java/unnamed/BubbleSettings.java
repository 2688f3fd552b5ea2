/*
 * Keeps one process-wide copy of the bubble settings. Most values are loaded once from a private
 * preferences file named after the package, but the language comes from the default preferences.
 * Persisted setters change the field and write through with apply only when the new value differs.
 * hidden, dragging and language live only in memory. The first getInstance call fixes the context;
 * later calls ignore theirs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class BubbleSettings {
    /**
     * Created on the first getInstance call; the context passed then is the one every later read
     * and write uses.
     */
    private static BubbleSettings instance;

    private Context context;
    private SharedPreferences preferences;
    private boolean firstRun;
    private boolean dragging;
    private boolean hidden;
    private boolean bubbleEnabled;
    private boolean bubbleFromGroups;
    private int bubbleDefaultSize;
    private int bubbleDesign;
    private int bubbleBackground;
    private int shareTimes;
    private String language;

    private boolean languageChanged;
    private int advertisingShowedTimes;

    private boolean selectAllContacts;

    private BubbleSettings(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Read from the default shared preferences under pref_language_key, not from the private
        // file used for the other fields. When unset it falls back to the device locale's language
        // code, e.g. "en".
        language = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_language_key), Locale.getDefault().getLanguage());
        languageChanged = false;

        languageChanged = false;
        shareTimes = preferences.getInt("share_times", 0);
        dragging = false;
        firstRun = true;
        hidden = false;
        bubbleEnabled = preferences.getBoolean("bubble_enabled", true);
        // Size defaults to 1. Design and background are stored as drawable resource ids,
        // defaulting to bubble_people and bubble.
        bubbleDefaultSize = preferences.getInt("bubble_default_size", 1);
        bubbleDesign = preferences.getInt("bubble_design", R.drawable.bubble_people);
        bubbleBackground = preferences.getInt("bubble_background", R.drawable.bubble);
        advertisingShowedTimes = preferences.getInt("advertising_showed_times", 0);
        selectAllContacts = preferences.getBoolean("select_all_contacts", true);
        bubbleFromGroups = preferences.getBoolean("bubble_from_groups", true);
    }

    public static BubbleSettings getInstance(Context context) {
        if (instance == null) {
            instance = new BubbleSettings(context);
        }

        return instance;
    }

	public boolean isBubbleFromGroups() {
		return bubbleFromGroups;
	}

	public void setBubbleFromGroups(boolean bubbleFromGroups) {
		// The equality check skips the preference write when nothing changed; each persisted
		// setter below follows the same pattern.
		if(this.bubbleFromGroups != bubbleFromGroups) {
            this.bubbleFromGroups = bubbleFromGroups;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("bubble_from_groups", this.bubbleFromGroups);
            editor.apply();
        }
	}

	public int getBubbleDefaultSize() {
        return bubbleDefaultSize;
    }

    public void setBubbleDefaultSize(int bubbleDefaultSize) {
        if(this.bubbleDefaultSize != bubbleDefaultSize) {
            this.bubbleDefaultSize = bubbleDefaultSize;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("bubble_default_size", this.bubbleDefaultSize);
            editor.apply();
        }
    }

	public int getBubbleBackground() {
		return bubbleBackground;
	}

	public void setBubbleBackground(int bubbleBackground) {
		if(this.bubbleBackground != bubbleBackground) {
            this.bubbleBackground = bubbleBackground;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("bubble_background", this.bubbleBackground);
            editor.apply();
        }
	}

	public int getBubbleDesign() {
		return bubbleDesign;
	}

	public void setBubbleDesign(int bubbleDesign) {
		if(this.bubbleDesign != bubbleDesign) {
            this.bubbleDesign = bubbleDesign;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("bubble_design", this.bubbleDesign);
            editor.apply();
        }
	}

	public boolean isBubbleEnabled() {
        return bubbleEnabled;
    }

	public void setBubbleEnabled(boolean bubbleEnabled) {
		if(this.bubbleEnabled != bubbleEnabled) {
            this.bubbleEnabled = bubbleEnabled;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("bubble_enabled", this.bubbleEnabled);
            editor.apply();
        }
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * hidden and dragging are session flags that are never written to preferences, so a new
	 * instance starts with both false.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	/**
	 * Builds the store link from the context's package name, so it always points at this package.
	 */
	public String getShareUrl() {
		return "http://play.google.com/store/apps/details?id="
				+ context.getPackageName();
	}

	public boolean isOnline() {
		return UpdateUtils.isNetworkConnected(context);
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Only records the choice and sets languageChanged. The locale changes only when applyLanguage
	 * is called, and the new language is not saved to preferences here.
	 */
	public void setLanguage(String language) {
		this.language = language;
		this.languageChanged = true;
	}

	/**
	 * Sets the JVM default locale and pushes it into the context's resources, so strings loaded
	 * afterwards use it; views already shown keep their text.
	 */
	public void applyLanguage() {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}
}
