/*
 * Forwards a tap on the info icon to the notification slide's showNotificationInfo.
 */
package unnamed;

import android.view.View;

class ShowNotificationInfoClickListener implements View.OnClickListener{
    final NotificationPermissionFragment fragment;
    ShowNotificationInfoClickListener(NotificationPermissionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showNotificationInfo();
    }
}
