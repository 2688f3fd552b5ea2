/*
 * Routes a tap through the main screen's interstitial, then opens the conversations screen through
 * MainConversationsAdCallback.
 */
package unnamed;

import android.view.View;

import com.jaldara.MainActivity;

public class MainConversationsClickListener implements View.OnClickListener {
    final MainActivity activity;

    public MainConversationsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.showInterstitialThen(new MainConversationsAdCallback(this));
    }
}
