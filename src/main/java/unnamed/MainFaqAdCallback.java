/*
 * Starts the FAQ screen from the main screen's activity after the interstitial is dismissed, so
 * the screen opens only once the ad is gone.
 */
package unnamed;

import android.content.Intent;

import com.jaldara.AdActivityBase;
import com.jaldara.WhatsAppFaqActivity;

class MainFaqAdCallback implements AdActivityBase.InterstitialCallback {
    final MainFaqClickListener parentListener;

    MainFaqAdCallback(MainFaqClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override public void onDismissed() {
        parentListener.activity.startActivity(new Intent(parentListener.activity, WhatsAppFaqActivity.class));
    }
}
