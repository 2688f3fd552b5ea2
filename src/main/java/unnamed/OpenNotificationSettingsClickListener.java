/*
 * Forwards a tap on the grant button to the notification slide's openNotificationSettings.
 */
package unnamed;

import android.view.View;

class OpenNotificationSettingsClickListener implements View.OnClickListener{
    final NotificationPermissionFragment fragment;
    OpenNotificationSettingsClickListener(NotificationPermissionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openNotificationSettings();
    }
}
