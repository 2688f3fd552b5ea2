/* Stand-in for the analytics tracker FindUpdateService holds; it tracks nothing. */
package unnamed;

import android.content.Context;

public class Tracker {
    private static Tracker instance;

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }
}
