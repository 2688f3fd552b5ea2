/*
 * Builds an alert dialog whose icon, title, message and buttons come from fields that the setters
 * fill before the dialog is created. The positive button goes through ConfirmClickListener, which
 * reads this fragment's listener field only when the button is tapped, so setListener can still be
 * called after the dialog has been built.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Package-visible so that ConfirmClickListener can read it; null means a confirm tap does
     * nothing.
     */
    ConfirmListener listener;
    private int iconResId;
    private String title;
    private String message;
    private boolean positiveOnly;

    public interface ConfirmListener{
        void onConfirm ();
    }

    public void setListener(ConfirmListener listener){
        this.listener = listener;
    }

    public void setPositiveOnly(boolean isPositive){
        this.positiveOnly = isPositive;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setMessage(String message){
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int resourceId;
        // An icon id of zero means no icon was chosen, so the theme's alert dialog icon is
        // resolved instead.
        if (iconResId == 0) {
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.alertDialogIcon, tv, true);
            resourceId = tv.resourceId;
        } else {
            resourceId = iconResId;
        }

        builder.setIcon(resourceId)
                .setTitle(title).setMessage(message)
                // Set up the buttons
                .setPositiveButton(getString(android.R.string.ok), new ConfirmClickListener(this) );

        // positiveOnly defaults to false, so a cancel button is added unless it was set to true.
        if(!positiveOnly){
            builder.setNegativeButton(getString(android.R.string.cancel), new CancelClickListener(this));
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
