package com.jaldara;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.sybefen.gcmlibrary.gcm.ServerUtilities;

import unnamed.AppInitializer;
import unnamed.BubbleSettings;
import unnamed.ConversationMigration;
import unnamed.afl;
import unnamed.afm;
import unnamed.axw;
import unnamed.bct;
import unnamed.bcy;
import timber.log.Timber;

public class MyApplication extends Application {

    // Forwards every log message above verbose level to the crash reporter.
    static class LogTree extends Timber.Tree {
        LogTree(Context context) {
            // Passes the device's Settings.Secure android_id to afl.b once, when the tree is
            // created.
            afl.b(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Every priority except VERBOSE is forwarded as separate priority, tag and message values
            // plus one "[tag] : message" line.
            if (priority != Log.VERBOSE) {
                afl.a("priority", priority);
                afl.a("tag", tag);
                afl.a("message", message);
                afl.a("[" + tag + "] : " + message);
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
        axw.a(this, new afl());
        // The tree is planted after afl is registered with axw and before afm is.
        Timber.plant(new LogTree(getApplicationContext()));
        axw.a(this, new afm());
        AppInitializer.init(this);


        bct.b(new bcy.a(this).a(1L).a(new ConversationMigration()).a());

    }
}
