/*
 * Checks the main screen's navigation. Each button, the settings menu item and each drawer item
 * must start its screen or system intent. A missing notification permission must bring up a dialog
 * that leads to its settings, and back must ask before finishing. Most tests go through open(),
 * which grants permissions first so the permission dialog stays away; the dialog test builds the
 * screen without it. started() reads the last started intent for the checks that share it.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.InfoDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {

    /**
     * Grants permissions before setup, so the screen comes up without the missing-permission
     * dialog.
     */
    private MainActivity open() {
        Host.grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Explicit intents are named by their target class and implicit ones by their action, so one
     * string compares both kinds. An intent must have been started, or the null from the shadow
     * throws here.
     */
    private String started(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = open();
        main.findViewById(R.id.button_configuration).performClick();
        assertEquals(ConfigurationActivity.class.getName(), started(main));
        main.findViewById(R.id.button_conversations).performClick();
        assertEquals(ConversationsActivity.class.getName(), started(main));
        main.findViewById(R.id.button_faq).performClick();
        assertEquals(WhatsAppFaqActivity.class.getName(), started(main));
        main.findViewById(R.id.button_update).performClick();
        assertEquals(UpdateActivity.class.getName(), started(main));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started(main));
    }

    @Test
    public void drawerItemsActAndCloseTheDrawer() throws Exception {
        MainActivity main = open();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
        // items and expected are parallel arrays: entry i of each is a drawer item and the class
        // or action it must start. For example, share gives the chooser action and rate gives the
        // view action.
        int[] items = {R.id.drawer_changelog, R.id.drawer_faq, R.id.drawer_moreapps, R.id.drawer_share, R.id.drawer_rateus};
        String[] expected = {UpdateActivity.class.getName(), WhatsAppFaqActivity.class.getName(),
                MoreAppsActivity.class.getName(), Intent.ACTION_CHOOSER, Intent.ACTION_VIEW};
        for (int i = 0; i < items.length; i++) {
            // The drawer is opened without animation before each item, so every item is picked
            // from an open drawer and the wait below can see it close.
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
            if (items[i] == R.id.drawer_share) {
                // The chooser wraps the real share intent in EXTRA_INTENT; its text must carry the
                // store address of this package.
                Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals("http://play.google.com/store/apps/details?id=com.jaldara", send.getStringExtra(Intent.EXTRA_TEXT));
            }
            if (items[i] == R.id.drawer_rateus) {
                assertEquals("market://details?id=com.jaldara", intent.getDataString());
            }
            // The host draws the frames the drawer slides in.
            Host.waitFor(() -> {
                drawer.computeScroll();
                return !drawer.isDrawerOpen(GravityCompat.START);
            });
        }
        // Licenses starts nothing; it shows an InfoDialog whose header reads Licenses.
        navigation.getMenu().performIdentifierAction(R.id.drawer_licenses, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InfoDialog && dialog.isShowing());
        assertEquals("Licenses", ((TextView) dialog.findViewById(R.id.dialog_header)).getText().toString());
    }

    @Test
    public void missingNotificationAccessOffersItsSettings() throws Exception {
        // There is no grantPermissions here, so setup raises the dialog that asks for notification
        // access.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backFinishesOnlyOnConfirmation() throws Exception {
        MainActivity main = open();
        main.onBackPressed();
        // The test waits until a confirmation dialog exists instead of reading it right after
        // onBackPressed.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Waiting for a dialog other than the first one proves the second back press built a new
        // confirmation and is not finding the dismissed one.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer finishes the screen; the wait passes once isFinishing turns true.
        Host.waitFor(() -> main.isFinishing());
    }
}
