/*
 * Reads the running app's label, version code and version name from the PackageManager into a
 * read-only value object; the private constructor leaves createApplicationInfo as the only way to
 * build one.
 */
package com.sybefen.gcmlibrary.apprater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ApplicationRatingInfo {
    private String applicationName;
    private int applicationVersionCode;
    private String applicationVersionName;

    public String getApplicationName() {
        return applicationName;
    }

    public int getApplicationVersionCode() {
        return applicationVersionCode;
    }

    public String getApplicationVersionName() {
        return applicationVersionName;
    }

    private ApplicationRatingInfo() {
    }

    /**
     * Both lookups use the given context's own package name, so the result describes the calling
     * app; flags 0 request no extra package data.
     */
    public static ApplicationRatingInfo createApplicationInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            packageInfo = packageManager.getPackageInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        ApplicationRatingInfo applicationInfoLocal = new ApplicationRatingInfo();

        // getApplicationLabel falls back to the package name when the app sets no label.
        applicationInfoLocal.applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        applicationInfoLocal.applicationVersionCode = packageInfo.versionCode;
        applicationInfoLocal.applicationVersionName = packageInfo.versionName;

        return applicationInfoLocal;
    }
}
