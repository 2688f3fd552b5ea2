/*
 * Opens an FAQ entry's URL in a viewing app once the interstitial closes.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.jaldara.AdActivityBase;
import com.jaldara.WhatsAppFaqActivity;

public class FaqLinkOpenCallback implements AdActivityBase.InterstitialCallback {
    final WhatsAppFaqActivity activity;
    final int position;

    public FaqLinkOpenCallback(WhatsAppFaqActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override public void onDismissed() {
        // The item is looked up when the ad is dismissed, not when this callback is created, so
        // the list must still hold an entry at this position then.
        FaqItem faqItem = (FaqItem) WhatsAppFaqActivity.getFaqs(activity).get(position);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(faqItem.getUrl()));
        activity.startActivity(viewIntent);
    }
}
