/* Stand-in for Google Play services ads (MobileAds), which cannot be had here: no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialized with " + appId);
    }
}
