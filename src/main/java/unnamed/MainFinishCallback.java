/*
 * Closes the main screen when the user confirms the dialog this listener is attached to.
 */
package unnamed;

import com.jaldara.MainActivity;

public class MainFinishCallback implements ConfirmDialogFragment.ConfirmListener {
    final MainActivity activity;

    public MainFinishCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onConfirm() {
        activity.finish();
    }
}
