/* Stand-in for the deep-link SDK's session, started by MyApplication. Plain but joined: init queues
 * the app's open request through LinkOpenTask, and the app-link check (LinkHandler) answers
 * LinkClickListener, which releases the request's wait lock and processes the queue. */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class AppInitializer {
    final Context context;
    final PrefHelper prefHelper;
    final RequestQueue requestQueue = new RequestQueue();

    private AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.prefHelper = new PrefHelper(this.context);
    }

    public static AppInitializer init(Context context) {
        AppInitializer session = new AppInitializer(context);
        new LinkOpenTask(session).run();
        LinkHandler.fetchDeferredAppLink(session.context, new LinkClickListener(session));
        return session;
    }

    void handleNewRequest(LinkState state) {
        requestQueue.add(state);
        processQueue();
    }

    /** Runs every queued request that holds no lock any more. */
    void processQueue() {
        Iterator<LinkState> iterator = requestQueue.iterator();
        while (iterator.hasNext()) {
            LinkState state = iterator.next();
            if (state.locks.isEmpty()) {
                iterator.remove();
                Log.i("AppInitializer", "processed " + state.getClass().getSimpleName());
            }
        }
    }

    static class PrefHelper {
        private final SharedPreferences preferences;

        PrefHelper(Context context) {
            preferences = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
        }

        void setAppLinkChecked(Boolean checked) {
            preferences.edit().putBoolean("app_link_checked", checked).apply();
        }

        void setLinkClickId(String linkClickId) {
            preferences.edit().putString("link_click_id", linkClickId).apply();
        }
    }

    static class RequestQueue extends ArrayList<LinkState> {
        void unlock(LinkState.LinkLock lock) {
            for (LinkState state : this) {
                state.locks.remove(lock);
            }
        }
    }
}
