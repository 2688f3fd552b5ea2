/*
 * Opens the details dialog for option 1 on tap. If the update screen is busy, the tap is ignored.
 */
package unnamed;

import android.view.View;

import com.jaldara.UpdateActivity;

public class UpdateOption1ClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    public UpdateOption1ClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        if (!activity.isBusy()) {
            UpdateActivity.showDetailsDialogFor(activity, 1);
        }
    }
}
