package com.jaldara.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BubbleSettings;

/**
 * Starts the notification listener after boot, but only when bubbles are enabled in settings. A
 * disabled setting leaves the listener unstarted.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Verificar si el bubble está habilitado para iniciar el servicio
        BubbleSettings bubbleSettings = BubbleSettings.getInstance(context);
        if (bubbleSettings.isBubbleEnabled()) {
            // Iniciar el servicio de notificaciones
            Intent serviceIntent = new Intent(context, NotificationService.class);
            context.startService(serviceIntent);
        }
    }
}
