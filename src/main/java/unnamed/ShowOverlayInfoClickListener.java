/*
 * Forwards a tap on the info icon to the overlay slide's showOverlayInfo.
 */
package unnamed;

import android.view.View;

class ShowOverlayInfoClickListener implements View.OnClickListener{
    final OverlayPermissionFragment fragment;

    ShowOverlayInfoClickListener(OverlayPermissionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showOverlayInfo();
    }
}
