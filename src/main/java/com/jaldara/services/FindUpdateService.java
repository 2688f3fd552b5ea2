/*
 * Runs a version check on each start of this service and, when asked, posts a notification that
 * opens UpdateActivity. onStartCommand hands the check to a VersionCheckTask built with this
 * service and returns START_NOT_STICKY, so the system does not restart the service after killing
 * it. showUpdateNotification builds its text from a string resource formatted with the latest
 * version stored in UpdatePrefs. Binding returns a LocalBinder that has no members.
 */
package com.jaldara.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.jaldara.R;
import com.jaldara.UpdateActivity;

import android.support.v4.app.NotificationCompat;
import unnamed.Tracker;
import unnamed.UpdatePrefs;
import unnamed.VersionCheckTask;

public class FindUpdateService extends Service {

    final String tag = "FindUpdateService";
    private final IBinder binder = new LocalBinder();
    Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = Tracker.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new VersionCheckTask(this).execute();
        return START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showUpdateNotification(String text) {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        getResources().getString(R.string.app_name);
        String title = getResources().getString(R.string.update_notification_title);
        String latest = UpdatePrefs.getLatestVersion(this);
        if (UpdatePrefs.isGooglePlayLatest(this)) {
        }
        text = getResources().getString(R.string.update_notification_text, latest);
        Intent intent = new Intent(this, UpdateActivity.class);
        //Cuando se presiona el Nofification, la App de encuentra abierta y visible en la actividad dada
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras instead of creating a new one.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id 1 makes a later call replace the earlier update notification rather than
        // add a second one. The vibrate pattern waits 0 ms, vibrates 300 ms, then pauses 1000 ms.
        // From API 21 on the status-bar drawable is the small icon, and below that the launcher
        // icon is.
        mNotifyManager.notify(1,
                new NotificationCompat.Builder(this)
                        .setContentIntent(pi)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(text)
                        .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_stat_whatsapp_lollipop : R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(new long[]{0, 300, 1000})
                        .build());
    }
}
