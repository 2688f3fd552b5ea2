/*
 * Forwards a tap on the grant button to the overlay slide's openOverlaySettings.
 */
package unnamed;

import android.view.View;

class OpenOverlaySettingsClickListener implements View.OnClickListener{
    final OverlayPermissionFragment fragment;
    OpenOverlaySettingsClickListener(OverlayPermissionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openOverlaySettings();
    }
}
