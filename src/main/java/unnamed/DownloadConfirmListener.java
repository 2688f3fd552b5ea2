/*
 * Confirm handler for the dialog built in UpdateUtils.showUpdatePrompt: confirming queues the APK
 * download and shows a short toast at once, not when the download finishes.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.jaldara.R;

final class DownloadConfirmListener implements ConfirmDialogFragment.ConfirmListener {

    final FragmentActivity activity;

    DownloadConfirmListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        UpdateUtils.downloadWhatsApp(activity);
        Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
    }
}
