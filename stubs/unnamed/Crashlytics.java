/* Stand-in for the crash reporter (Crashlytics kit) as the app calls it: everything it is handed
 * goes to android.util.Log under the tag "Crashlytics". */
package unnamed;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /** The user identifier (the device id). */
    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user " + identifier);
    }

    /** A key and its value. */
    public static void setInt(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    /** One log line. */
    public static void log(String message) {
        Log.i(TAG, message);
    }
}
