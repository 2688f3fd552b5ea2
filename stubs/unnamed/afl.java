/* Stand-in for the crash reporter (Crashlytics kit) as the app calls it: everything it is handed
 * goes to android.util.Log under the tag "afl". */
package unnamed;

import android.util.Log;

public class afl {
    private static final String TAG = "afl";

    /** The user identifier (the device id). */
    public static void b(String identifier) {
        Log.i(TAG, "user " + identifier);
    }

    /** A key and its value. */
    public static void a(String key, int value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void a(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    /** One log line. */
    public static void a(String message) {
        Log.i(TAG, message);
    }
}
