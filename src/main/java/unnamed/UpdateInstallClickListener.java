/*
 * Starts the update flow when the screen isn't busy, without the online check that the download
 * button makes.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.jaldara.UpdateActivity;

public class UpdateInstallClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    public UpdateInstallClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        if (!activity.isBusy()) {
            // API 23 and up goes through the runtime storage permission check first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                UpdateActivity.runStoragePermissionCheck(activity);
            }
            else {
                UpdateUtils.showUpdatePrompt(activity);
            }
        }
    }
}
