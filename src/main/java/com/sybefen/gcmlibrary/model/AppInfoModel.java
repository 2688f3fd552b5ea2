/*
 * Holds one app entry of the more-apps list, filled by Gson from the downloaded JSON array, with
 * per-language texts chosen by locale and a store link built from the package name.
 */
package com.sybefen.gcmlibrary.model;

import java.util.HashMap;
import java.util.Locale;

public class AppInfoModel {
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Tried in this order when the locale's language has no entry; e.g. a "fr" locale with only
     * "es" and "de" entries gets the "es" entry.
     */
    private static final String[] DEFAULT_LOCALE_PRIORITY = {"en", "es"};

    private String packageName;
    private String thumbnail;
    private double score;
    /**
     * Keyed by language code as given by Locale.getLanguage(), e.g. "en".
     */
    private HashMap<String, LocalizedAppInfo> localizedAppInfos;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * Checks the locale's own language first, then each fallback language in order, and returns
     * null when none of them is present.
     */
    public LocalizedAppInfo getLocalizedAppInfo(Locale locale) {
        String language = locale.getLanguage();
        if (localizedAppInfos.containsKey(language)) {
            return localizedAppInfos.get(language);
        }

        for (String fallbackLanguage : DEFAULT_LOCALE_PRIORITY) {
            if (localizedAppInfos.containsKey(fallbackLanguage)) {
                return localizedAppInfos.get(fallbackLanguage);
            }
        }

        return null;
    }

    /**
     * Appends the package name to the store details prefix, so package "a.b" ends the link with
     * "id=a.b".
     */
    public String getAppUrl() {
        return PLAY_STORE_URL + packageName;
    }
}
