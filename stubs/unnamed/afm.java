/* Stand-in for the analytics kit (Answers) as the app calls it: each event goes to
 * android.util.Log under the tag "afm". */
package unnamed;

import android.util.Log;

public class afm {
    private static final afm instance = new afm();

    public static afm c() {
        return instance;
    }

    /** A custom event. */
    public void a(ago event) {
        Log.i("afm", "event " + event.name);
    }

    /** A content view. */
    public void a(agd event) {
        Log.i("afm", "content view " + event.name);
    }
}
