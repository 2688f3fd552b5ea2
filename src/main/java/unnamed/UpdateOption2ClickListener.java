/*
 * Opens the details dialog for option 2 on tap. If the update screen is busy, the tap is ignored.
 */
package unnamed;

import android.view.View;

import com.jaldara.UpdateActivity;

public class UpdateOption2ClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    public UpdateOption2ClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        if (!activity.isBusy()) {
            UpdateActivity.showDetailsDialogFor(activity, 2);
        }
    }
}
