package com.jaldara;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.sybefen.gcmlibrary.gcm.ServerUtilities;

import unnamed.Answers;
import unnamed.AppInitializer;
import unnamed.BubbleSettings;
import unnamed.ConversationMigration;
import unnamed.Crashlytics;
import unnamed.Database;
import unnamed.DatabaseConfiguration;
import unnamed.Fabric;
import timber.log.Timber;

public class MyApplication extends Application {

    // Forwards every log message above verbose level to the crash reporter.
    static class LogTree extends Timber.Tree {
        LogTree(Context context) {
            // Passes the device's Settings.Secure android_id to Crashlytics once, when the tree is
            // created.
            Crashlytics.setUserIdentifier(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Every priority except VERBOSE is forwarded as separate priority, tag and message values
            // plus one "[tag] : message" line.
            if (priority != Log.VERBOSE) {
                Crashlytics.setInt("priority", priority);
                Crashlytics.setString("tag", tag);
                Crashlytics.setString("message", message);
                Crashlytics.log("[" + tag + "] : " + message);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The language chosen in settings holds from the start.
        BubbleSettings.getInstance(this).applyLanguage();
        MobileAds.initialize(this, getString(R.string.ads_app_id));
        ServerUtilities.registerWithGCM(this);
        Fabric.with(this, new Crashlytics());
        // The tree is planted after Crashlytics is started with Fabric and before Answers is.
        Timber.plant(new LogTree(getApplicationContext()));
        Fabric.with(this, new Answers());
        AppInitializer.init(this);


        Database.setDefaultConfiguration(new DatabaseConfiguration.Builder(this).schemaVersion(1L).migration(new ConversationMigration()).build());

    }
}
