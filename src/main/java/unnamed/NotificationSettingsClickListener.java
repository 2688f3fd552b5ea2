/*
 * Opens the system screen for granting notification access when a dialog button is pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.jaldara.MainActivity;

public class NotificationSettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public NotificationSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        Intent settings = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // Any failure to start that screen, such as no activity for the action, is logged, and the
        // click then has no other effect.
        try {
            activity.startActivity(settings);
        }
        catch (Exception e) {
            Log.e("AllowNotifications", e.getMessage());
            e.printStackTrace();
        }
    }
}
