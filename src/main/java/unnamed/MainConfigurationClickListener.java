/*
 * Routes a tap through the main screen's interstitial, then opens the configuration screen through
 * MainConfigurationAdCallback.
 */
package unnamed;

import android.view.View;

import com.jaldara.MainActivity;

public class MainConfigurationClickListener implements View.OnClickListener {
    final MainActivity activity;

    public MainConfigurationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.showInterstitialThen(new MainConfigurationAdCallback(this));
    }
}
