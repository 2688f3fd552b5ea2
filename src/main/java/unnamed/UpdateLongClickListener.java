/*
 * Shows a hint toast on a long press.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.jaldara.UpdateActivity;

public class UpdateLongClickListener implements View.OnLongClickListener {
    final UpdateActivity activity;

    public UpdateLongClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onLongClick(View v) {
        Toast.makeText(activity, R.string.download_latest_hint, Toast.LENGTH_SHORT).show();
        // Returning false leaves the long press unconsumed, so the view may still handle it
        // further.
        return false;
    }
}
