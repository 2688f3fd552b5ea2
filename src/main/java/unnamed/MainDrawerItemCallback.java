/*
 * Carries out a drawer menu choice after the interstitial closes, then closes the drawer. The
 * chosen item's id picks one action: open a screen, show a licenses dialog, share the app's link,
 * or ask for a rating.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.sybefen.gcmlibrary.apprater.AppRater;
import com.jaldara.AdActivityBase;
import com.jaldara.MainActivity;
import com.jaldara.MoreAppsActivity;
import com.jaldara.UpdateActivity;
import com.jaldara.WhatsAppFaqActivity;

public class MainDrawerItemCallback implements AdActivityBase.InterstitialCallback {
    final MainActivity activity;
    final MenuItem menuItem;

    public MainDrawerItemCallback(MainActivity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override public void onDismissed() {
        // An id with no case here does nothing except close the drawer below.
        switch (menuItem.getItemId()) {
            case R.id.drawer_changelog:
                activity.startActivity(new Intent(activity, UpdateActivity.class));
                break;
            case R.id.drawer_faq:
                activity.startActivity(new Intent(activity, WhatsAppFaqActivity.class));
                break;
            case R.id.drawer_moreapps:
                activity.startActivity(new Intent(activity, MoreAppsActivity.class));
                break;
            case R.id.drawer_licenses:
                // The dialog can be cancelled by the user and shows the launcher icon resource as
                // its content.
                final InfoDialog mDialog = new InfoDialog(activity);
                mDialog.setHeader("Licenses");
                mDialog.setCancelable(true);
                mDialog.setContentResource(R.mipmap.ic_launcher);
                mDialog.show();
                break;
            case R.id.drawer_share:
                // The share text comes from settings and the subject from string resources; both
                // go on a plain-text ACTION_SEND intent.
                String mAppShareText = activity.settings.getShareUrl();
                String mAppShareHdr = activity.getString(R.string.share_subject);
                Intent sendInt = new Intent(Intent.ACTION_SEND);
                sendInt.setType("text/plain");
                sendInt.putExtra(Intent.EXTRA_TEXT, mAppShareText);
                sendInt.putExtra(Intent.EXTRA_SUBJECT, mAppShareHdr);
                // Wrapping the intent in a chooser shows the app picker each time instead of a
                // remembered default.
                activity.startActivity(Intent.createChooser(sendInt, activity.getString(R.string.share_with)));
                break;
            case R.id.drawer_rateus:
                AppRater.rateNow(activity);
                break;
        }

        // Close the drawer
        DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer);
        // findViewById gives null when the layout has no drawer view, and this check skips the
        // close in that case.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
