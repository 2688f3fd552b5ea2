/*
 * Each broadcast it receives raises the stored bubble limit by one through UpdateUtils and then
 * posts the weekly reward notification.
 */
package com.jaldara.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;
import unnamed.UpdateUtils;

public class WeeklyRewardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("WeeklyRewardReceiver onReceive");
        // A fixed step of one, so every delivery adds one more bubble.
        final int amount = 1;
        // añadir 1 bubble al local
        UpdateUtils.addMaxBubbles(context, amount);
        // mostrar Notification
        UpdateUtils.showWeeklyRewardNotification(context);
    }
}
