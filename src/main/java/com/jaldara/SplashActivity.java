/*
 * Shows the splash layout, starts preloading the more-apps data and images, and schedules the
 * daily alarm and the weekly reward. After half a second on a Timer thread, SplashTimerTask takes
 * over. The overlay permission helper is created in onCreate and exposed through the static
 * getHelper.
 */
package com.jaldara;

import android.app.Activity;
import android.os.Bundle;

import com.sybefen.gcmlibrary.moreapps.MoreAppsManager;

import java.util.Timer;

import unnamed.OverlayPermissionChecker;
import unnamed.SplashTimerTask;
import unnamed.UpdateUtils;

public class SplashActivity extends Activity {

    private OverlayPermissionChecker helper;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Removing the window background means nothing is drawn behind the layout.
        getWindow().setBackgroundDrawable(null);
        helper = new OverlayPermissionChecker(this);
        MoreAppsManager.getInstance(this).preloadJsonAndImages();
        SplashTimerTask task = new SplashTimerTask(this);
        timer = new Timer();
        // The task runs once after 500 ms on the Timer's own thread, not on the main thread.
        timer.schedule(task, 500L);
        UpdateUtils.scheduleDailyAlarm(this);
        UpdateUtils.scheduleWeeklyReward(this);
    }

    @Override
    protected void onDestroy() {
        // Ends the timer's background thread, which would otherwise outlive the screen.
        timer.cancel();
        super.onDestroy();
    }

    public static OverlayPermissionChecker getHelper(SplashActivity splashActivity) {
        return splashActivity.helper;
    }
}
