package com.jaldara;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Sets the layout from getLayoutResId and, when shouldShowAds is true, keeps an interstitial
 * loaded. Actions wait for the interstitial through showInterstitialThen.
 */
public abstract class AdActivityBase extends AppCompatActivity {

    public interface InterstitialCallback {
        void onDismissed();
    }

    private InterstitialAd interstitialAd;
    private InterstitialCallback pendingCallback;

    protected abstract int getLayoutResId();

    protected abstract boolean shouldShowAds();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getLayoutResId());
        if (shouldShowAds()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    InterstitialCallback callback = pendingCallback;
                    pendingCallback = null;
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the interstitial when one is loaded and runs the callback once it closes; otherwise
     * the callback runs at once.
     */
    public void showInterstitialThen(InterstitialCallback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            pendingCallback = callback;
            interstitialAd.show();
        } else {
            callback.onDismissed();
        }
    }
}
