/*
 * On any broadcast it receives, starts FindUpdateService, which runs one version check per start.
 */
package com.jaldara.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyStartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, FindUpdateService.class);
        context.startService(serviceIntent);
    }
}
