/*
 * Callback for the app-link check: it marks the check as done and saves a non-empty click id taken
 * from the link's query string. It then releases the wait lock and resumes processing of the
 * request queue.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

class LinkClickListener implements LinkHandler.Callback {

    final AppInitializer session;

    LinkClickListener(AppInitializer session) {
        this.session = session;
    }

    @Override
    public void onLinkClick(String fbAppLinkInIntent) {
        session.prefHelper.setAppLinkChecked(true);

        if (fbAppLinkInIntent != null) {
            Uri appLinkData = Uri.parse(fbAppLinkInIntent);
            String clickID = appLinkData.getQueryParameter(LinkKeys.LinkParam.LinkClickID.getKey());
            if (!TextUtils.isEmpty(clickID)) {
                session.prefHelper.setLinkClickId(clickID);
            }
        }

        // The unlock runs even for a null link, so a missing link still releases the queue; it
        // comes before processQueue so the queued work can proceed.
        session.requestQueue.unlock(LinkState.LinkLock.FB_APP_LINK_WAIT_LOCK);
        session.processQueue();

    }
}
