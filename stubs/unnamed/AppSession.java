/* Stand-in for the deep-link SDK's per-context session. */
package unnamed;

import android.content.Context;

public class AppSession {
    private final Context context;

    public AppSession(Context context) {
        this.context = context;
    }
}
