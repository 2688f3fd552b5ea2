package com.sybefen.gcmlibrary.apprater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this application's page in its market, for the user to rate it.
 */
public class AppRater {

    private static Market market = new GoogleMarket();

    public static void rateNow(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, market.getMarketURI(activity)));
        } catch (ActivityNotFoundException e) {
            // Without a market app the store page opens in the browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
