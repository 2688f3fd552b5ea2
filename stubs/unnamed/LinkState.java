/* Stand-in for the deep-link SDK's server request: it waits while it holds a lock. */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.EnumSet;

public class LinkState {
    public enum LinkLock {
        FB_APP_LINK_WAIT_LOCK
    }

    final EnumSet<LinkLock> locks = EnumSet.noneOf(LinkLock.class);
    boolean constructFailed;

    /** True when the request cannot run: the app may not use the network. */
    boolean handleErrors(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.INTERNET")
                != PackageManager.PERMISSION_GRANTED;
    }
}
