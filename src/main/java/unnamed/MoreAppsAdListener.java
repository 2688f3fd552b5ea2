/*
 * Hides the banner when an ad fails to load. GONE, unlike INVISIBLE, also frees the space the
 * banner took in the layout.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.jaldara.MoreAppsActivity;

public class MoreAppsAdListener extends AdListener {
    final MoreAppsActivity activity;

    public MoreAppsAdListener(MoreAppsActivity activity) {
        this.activity = activity;
    }

    @Override public void onAdFailedToLoad(int errorCode) {
        MoreAppsActivity.getAdView(activity).setVisibility(View.GONE);
    }
}
