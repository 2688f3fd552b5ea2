/*
 * Starts the configuration screen from the main screen's activity once the interstitial is
 * dismissed, so navigation waits for the ad to close.
 */
package unnamed;

import android.content.Intent;

import com.jaldara.AdActivityBase;
import com.jaldara.ConfigurationActivity;

class MainConfigurationAdCallback implements AdActivityBase.InterstitialCallback {
    final MainConfigurationClickListener parentListener;

    MainConfigurationAdCallback(MainConfigurationClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override public void onDismissed() {
        parentListener.activity.startActivity(new Intent(parentListener.activity, ConfigurationActivity.class));
    }
}
