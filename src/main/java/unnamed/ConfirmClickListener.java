/*
 * Passes a tap on the confirm dialog's positive button on to that dialog's listener, and skips the
 * call when no listener was set.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener{
    final ConfirmDialogFragment dialog;
    ConfirmClickListener(ConfirmDialogFragment dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(dialog.listener != null){
            dialog.listener.onConfirm();
        }
    }
}
