/*
 * On any broadcast it receives, schedules the weekly reward alarm and then the daily alarm through
 * UpdateUtils.
 */
package com.jaldara.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.UpdateUtils;

public class MyScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyScheduleReceiver", "onReceive");
        UpdateUtils.scheduleWeeklyReward(context);
        UpdateUtils.scheduleDailyAlarm(context);
    }
}
