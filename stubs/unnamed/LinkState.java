/* Stand-in for the deep-link SDK's server request: it waits while it holds a lock. */
package unnamed;

import android.content.Context;

import java.util.EnumSet;

public class LinkState {
    public enum LinkLock {
        FB_APP_LINK_WAIT_LOCK
    }

    final EnumSet<LinkLock> locks = EnumSet.noneOf(LinkLock.class);
    boolean constructFailed;

    /** True when the request cannot run; nothing keeps it from running here. */
    boolean handleErrors(Context context) {
        return false;
    }
}
