/* Stand-in for the analytics kit (Answers) as the app calls it: each event goes to
 * android.util.Log under the tag "Answers". */
package unnamed;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    /** A custom event. */
    public void logCustom(CustomEvent event) {
        Log.i("Answers", "event " + event.name);
    }

    /** A content view. */
    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event.name);
    }
}
