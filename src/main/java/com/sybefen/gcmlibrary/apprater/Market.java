package com.sybefen.gcmlibrary.apprater;

import android.content.Context;
import android.net.Uri;

/**
 * A market from which the application can be rated.
 */
public interface Market {
    /** Get the market {@linkplain android.net.Uri} for your application.
     * @param context Context of the application
     * @return Market url as {@link android.net.Uri}
     */
    public abstract Uri getMarketURI(Context context);
}
