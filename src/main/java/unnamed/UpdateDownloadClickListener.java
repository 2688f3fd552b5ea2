/*
 * Starts an update when the device is online and the screen is idle. When offline, it only shows a
 * status toast.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.jaldara.UpdateActivity;

public class UpdateDownloadClickListener implements View.OnClickListener {
    final UpdateActivity activity;

    public UpdateDownloadClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        if (UpdateActivity.getSettingsManager(activity).isOnline()) {
            // A tap while the screen is busy is ignored.
            if (!activity.isBusy()) {
                // From Android 6.0, storage access must be requested at runtime; older versions
                // grant it at install, so the prompt shows directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UpdateActivity.runStoragePermissionCheck(activity);
                }
                else {
                    UpdateUtils.showUpdatePrompt(activity);
                }
            }
        }
        else {
            Toast.makeText(activity, R.string.status_up_to_date, Toast.LENGTH_SHORT).show();
        }
    }
}
