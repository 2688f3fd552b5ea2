package unnamed;

import com.jaldara.UpdateActivity;

public class UpdateLoadCallback implements BaseLoaderTask.ResultCallback<Void> {
    final UpdateActivity activity;

    public UpdateLoadCallback(UpdateActivity activity) {
        this.activity = activity;
    }

    /**
     * After loading, the status refreshes first. Then the interstitial loads and its listener is
     * attached.
     */
    @Override public void onResult(Void result) {
        activity.refreshStatus();
        activity.loadInterstitialAd();
        activity.setInterstitialListener();
    }
}
