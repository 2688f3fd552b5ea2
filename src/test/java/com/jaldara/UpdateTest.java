/*
 * Robolectric tests of the update checker: the screen that sets the installed version beside two
 * published ones, the background check that stores, notifies and broadcasts, and the version
 * helpers. pages writes two web pages under host and path names in the folder that servers()
 * returns: one with a version paragraph "Version 2.17.1", and one store listing with 2.17.2, a
 * date and two change notes. installWhatsApp registers the watched package at a given version.
 * open waits until the screen is idle, so each test reads finished views; UpdatePrefs holds the
 * values the tests seed and read back.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.jaldara.services.FindUpdateService;
import com.jaldara.services.MyScheduleReceiver;
import com.jaldara.services.MyStartServiceReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.UpdatePrefs;
import unnamed.UpdateUtils;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends Host {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private static void pages() throws Exception {
        File sites = servers();
        // The name "index" answers a path ending in "/"; the paragraph keeps its "Version "
        // prefix, which the stored web version also keeps.
        page(sites, "www.whatsapp.com/android/index", "<html><body><p class=\"version\">Version 2.17.1</p></body></html>");
        // The query string is part of the file name, so this page only answers a request with
        // exactly this query.
        page(sites, "play.google.com/store/apps/details?id=com.whatsapp&hl=en", "<html><body>"
                + "<div itemprop=\"softwareVersion\"> 2.17.2 </div><div itemprop=\"datePublished\">May 2, 2017</div>"
                + "<div class=\"recent-change\">Faster media</div><div class=\"recent-change\">Fixes</div></body></html>");
    }

    private static void installWhatsApp(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.versionName = version;
        // The name and version code both appear in the installed-version dialog that the first
        // test checks.
        info.versionCode = 451;
        info.firstInstallTime = 1000L;
        info.lastUpdateTime = 2000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static UpdateActivity open(ActivityController<UpdateActivity> controller) throws Exception {
        UpdateActivity activity = controller.setup().get();
        // Waiting on both the busy flag and the hidden progress view keeps the checks from reading
        // views before the fetched versions are in place.
        waitFor(() -> !activity.isBusy() && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(UpdateActivity activity, int container) {
        // Each container holds its own version_number view, so the lookup starts from the
        // container to pick the right one.
        return ((TextView) activity.findViewById(container).findViewById(R.id.version_number)).getText().toString();
    }

    private static String dialogMessage() throws Exception {
        // The dialog may open after the click returns, so this waits until one exists before its
        // message is read.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void screenShowsTheThreeVersionsAndTheNewest() throws Exception {
        pages();
        installWhatsApp("2.16.9");
        UpdateActivity activity = open(Robolectric.buildActivity(UpdateActivity.class));
        // The installed entry only has to begin with the version, since more text may follow it.
        assertTrue(text(activity, R.id.fragment_container_1).startsWith("2.16.9"));
        // The store entry adds its publish date on a second line; the web entry has no date, so it
        // ends in a bare newline.
        assertEquals("2.17.2\nMay 2, 2017", text(activity, R.id.fragment_container_2));
        assertEquals("2.17.1\n", text(activity, R.id.fragment_container_3));
        // 2.17.2 is newer than the installed 2.16.9, so the status reports an update, names 2.17.2
        // and shows the download button.
        assertEquals("Update available", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertEquals("2.17.2", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

        activity.findViewById(R.id.fragment_container_1).performClick();
        assertTrue(dialogMessage().contains("-Version name: 2.16.9\n-Version code: 451"));
        activity.findViewById(R.id.fragment_container_2).performClick();
        // The two recent-change notes from the store page are listed one per line under the
        // heading.
        assertEquals("What's new:\n -Faster media\n -Fixes\n", dialogMessage());
    }

    @Test
    public void upToDateWhenNothingIsNewer() throws Exception {
        pages();
        installWhatsApp("2.17.2");
        UpdateActivity activity = open(Robolectric.buildActivity(UpdateActivity.class));
        // With 2.17.2 installed, neither published version is newer, so the button is hidden.
        assertEquals("WhatsApp is up to date", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        assertEquals("2.17.2", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void fabAsksForStorageThenConfirmsTheDownload() throws Exception {
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class);
        UpdateActivity activity = open(controller);
        // No storage permission is held yet, so the click asks for it rather than downloading.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A grant result of -1 is PERMISSION_DENIED and ends in a toast; the 0 below is
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(5, new String[]{STORAGE}, new int[]{-1});
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(app()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(5, new String[]{STORAGE}, new int[]{0});
        // The confirmation dialog is awaited only after a pause and resume cycle.
        controller.pause().resume();
        AlertDialog confirm = waitForDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !confirm.isShowing());
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request is queued, for the fixed address of the current package
        // file.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://www.whatsapp.com/android/current/WhatsApp.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The same wait as dialogMessage, but it returns the dialog so its buttons can be pressed.
     */
    private static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void statusAreaOpensTheStoreAndToastsOffline() throws Exception {
        // With the store flagged as holding the latest version, a click on the status area opens
        // the package's market: link.
        UpdatePrefs.setGooglePlayIsLatest(app(), true);
        shadowOf(app()).grantPermissions(STORAGE);
        UpdateActivity activity = open(Robolectric.buildActivity(UpdateActivity.class));
        activity.findViewById(R.id.status_container).performClick();
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.fab).performLongClick();
        assertEquals("Downloads the latest WhatsApp", ShadowToast.getTextOfLatestToast());

        // A null active network means offline; the same click then only shows the up-to-date toast
        // and starts no activity.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.status_container).performClick();
        assertEquals("WhatsApp is up to date", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backgroundCheckStoresNotifiesAndBroadcasts() throws Exception {
        pages();
        UpdatePrefs.setLocalVersion(app(), "2.16.9");
        List<String> progress = new ArrayList<>();
        // Each local broadcast of the processed-request action adds its extra to progress, which
        // records the order of the check's steps.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getStringExtra("extra"));
            }
        }, new IntentFilter("com.whatsapp.update.service.REQUEST_PROCESSED"));

        new MyScheduleReceiver().onReceive(app(), new Intent());
        assertEquals(2, shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // This receiver only asks for FindUpdateService, so the service is built and started by
        // hand below to run the check.
        new MyStartServiceReceiver().onReceive(app(), new Intent());
        assertEquals(FindUpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(FindUpdateService.class).create().startCommand(0, 1);
        // The last-check time becomes nonzero when the check has stored its results, so the stored
        // values are read only after that.
        waitFor(() -> UpdatePrefs.getLastCheck(app()) != 0);
        assertEquals("2.17.2", UpdatePrefs.getLatestVersion(app()));
        assertTrue(UpdatePrefs.isGooglePlayLatest(app()));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification names the newest version found, 2.17.2 from the store, which is newer
        // than the stored local 2.16.9.
        assertEquals("WhatsApp 2.17.2 is available", shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
        // The three broadcasts are awaited on their own count rather than assumed to have arrived
        // with the stored values.
        waitFor(() -> progress.size() == 3);
        assertEquals("[version_ckecking_started, WHATS_APP_GOOGLE_PLAY_VERS, WHATS_APP_WHATS_APP_COM_VERSION]", progress.toString());
    }

    @Test
    public void noNotificationWithoutUpdateAndBadPagesKeepStoredValues() throws Exception {
        pages();
        UpdatePrefs.setLocalVersion(app(), "2.17.2");
        Robolectric.buildService(FindUpdateService.class).create().startCommand(0, 1);
        waitFor(() -> UpdatePrefs.getLastCheck(app()) != 0);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Local 2.17.2 matches the newest published version, so no notification is posted.
        assertNull(shadowOf(notifications).getNotification(1));

        File sites = servers();
        page(sites, "www.whatsapp.com/android/index", "<html><body><p>no version here</p></body></html>");
        // Both fetches return an empty string here, yet the values stored by the earlier check
        // stay as they were.
        assertEquals("", UpdateUtils.fetchWebVersion(app()));
        assertEquals("", UpdateUtils.fetchPlayStoreVersion(app()));
        assertEquals("Version 2.17.1", UpdatePrefs.getWhatsAppComVersion(app()));
        assertEquals("2.17.2", UpdatePrefs.getGooglePlayVersion(app()));
    }

    @Test
    public void versionComparison() {
        // Versions compare part by part as numbers: 2.17.100 is newer than 2.17.99, 2.12 ties with
        // 2.12.0, a "Version " prefix is ignored, and an empty remote is not newer.
        assertTrue(UpdateUtils.isRemoteVersionNewer("2.11.5", "2.12.1"));
        assertFalse(UpdateUtils.isRemoteVersionNewer("2.12.1", "2.12.1"));
        assertFalse(UpdateUtils.isRemoteVersionNewer("2.12", "2.12.0"));
        assertTrue(UpdateUtils.isRemoteVersionNewer("2.12", "Version 2.12.1"));
        assertFalse(UpdateUtils.isRemoteVersionNewer("2.12.1", ""));
        assertFalse(UpdateUtils.isRemoteVersionNewer("2.17.100", "2.17.99"));
        assertTrue(UpdateUtils.isRemoteVersionNewer("2.17.99", "2.17.100"));
    }

    @Test
    public void newestVersionChoice() {
        UpdatePrefs.setWhatsAppComVersion(app(), "Version 2.17.1");
        UpdatePrefs.setGooglePlayVersion(app(), "2.17.2");
        // storeVersionInfo stores the newer of the two published versions as latest and flags the
        // store when its version wins; here 2.17.2 beats "Version 2.17.1".
        UpdateUtils.storeVersionInfo(app());
        assertEquals("2.17.2", UpdatePrefs.getLatestVersion(app()));
        assertTrue(UpdatePrefs.isGooglePlayLatest(app()));

        // On a tie of 2.17.1 with "Version 2.17.1", the store is no longer flagged, and the stored
        // latest is the bare number.
        UpdatePrefs.setGooglePlayVersion(app(), "2.17.1");
        UpdateUtils.storeVersionInfo(app());
        assertEquals("2.17.1", UpdatePrefs.getLatestVersion(app()));
        assertFalse(UpdatePrefs.isGooglePlayLatest(app()));
    }
}
