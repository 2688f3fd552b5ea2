/*
 * Starts the conversations screen from the main screen's activity once the interstitial is
 * dismissed, so navigation waits for the ad to close.
 */
package unnamed;

import android.content.Intent;

import com.jaldara.AdActivityBase;
import com.jaldara.ConversationsActivity;

class MainConversationsAdCallback implements AdActivityBase.InterstitialCallback {
    final MainConversationsClickListener parentListener;

    MainConversationsAdCallback(MainConversationsClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override public void onDismissed() {
        parentListener.activity.startActivity(new Intent(parentListener.activity, ConversationsActivity.class));
    }
}
