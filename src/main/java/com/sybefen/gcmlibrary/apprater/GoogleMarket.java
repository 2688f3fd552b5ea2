package com.sybefen.gcmlibrary.apprater;

import android.content.Context;
import android.net.Uri;

/**
 * The Google Play market.
 */
public class GoogleMarket implements Market {
    @Override
    public Uri getMarketURI(Context context) {
        // If no app handles this scheme, AppRater opens the web store page instead.
        return Uri.parse("market://details?id=" + context.getPackageName());
    }
}
