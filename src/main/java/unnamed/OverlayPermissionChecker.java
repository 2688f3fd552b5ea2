/*
 * Decides whether bubbles may be shown. The app must be an enabled notification listener and, from
 * Android M on, hold the draw-over-other-apps permission. Only the application context is kept.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissionChecker {
    private Context context;

    public OverlayPermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isNotificationListenerEnabled() {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (flat != null) {
            // This is a substring test on the raw setting string. A missing setting yields false.
            return flat.contains(pkgName);
        }

        return false;
    }

    public boolean hasOverlayPermission() {
        // Before API 23 there is no runtime overlay permission, so this returns true.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings
                .canDrawOverlays(context));
    }

    public boolean canShowBubbles() {
        return isNotificationListenerEnabled() && hasOverlayPermission();
    }
}
