/* Stand-in for the deep-link SDK's app-open request; it waits for the app-link check. */
package unnamed;

import android.content.Context;

class PendingLinkState extends LinkState {
    PendingLinkState(Context context) {
        constructFailed = context == null;
        locks.add(LinkLock.FB_APP_LINK_WAIT_LOCK);
    }
}
