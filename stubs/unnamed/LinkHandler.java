/* Stand-in for the deep-link SDK's app-link check. No link service answers here: the check answers
 * at once with the deferred link a test set, or with none. */
package unnamed;

import android.content.Context;

public class LinkHandler {
    private static String deferredAppLink;

    public interface Callback {
        void onLinkClick(String appLink);
    }

    public static void setDeferredAppLink(String appLink) {
        deferredAppLink = appLink;
    }

    static void fetchDeferredAppLink(Context context, Callback callback) {
        callback.onLinkClick(deferredAppLink);
    }
}
