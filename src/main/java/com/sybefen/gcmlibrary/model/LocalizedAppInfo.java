package com.sybefen.gcmlibrary.model;

/**
 * An app's name and description in one language, filled from the more-apps JSON.
 */
public class LocalizedAppInfo {
    private String appName;
    private String appDescription;

    public String getAppName() {
        return appName;
    }

    public String getAppDescription() {
        return appDescription;
    }
}
