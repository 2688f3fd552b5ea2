/*
 * Handles the confirm dialog's negative button by doing nothing, so a tap just lets the alert
 * dialog close.
 */
package unnamed;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
    final ConfirmDialogFragment dialog;
    CancelClickListener(ConfirmDialogFragment dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Do nothing
    }

}
