package com.jaldara.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BubbleSettings;

/**
 * After an app update, restarts the notification listener, but only when bubbles are enabled in
 * settings.
 */
public class PackageReplacedReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        // Verificar si el bubble está habilitado para iniciar el servicio
        BubbleSettings bubbleSettings = BubbleSettings.getInstance(context);
        if (bubbleSettings.isBubbleEnabled()) {
            // Iniciar el servicio de notificaciones
            Intent intentService = new Intent(context, NotificationService.class);
            context.startService(intentService);
        }
    }
}
