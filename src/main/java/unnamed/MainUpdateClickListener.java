/*
 * Sends a tap through the main screen's interstitial; the update screen opens afterwards from
 * MainUpdateAdCallback.
 */
package unnamed;

import android.view.View;

import com.jaldara.MainActivity;

public class MainUpdateClickListener implements View.OnClickListener {
    final MainActivity activity;

    public MainUpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.showInterstitialThen(new MainUpdateAdCallback(this));
    }
}
