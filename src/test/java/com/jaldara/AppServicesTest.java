/*
 * Checks, under Robolectric, what the application sets up when it starts and how push registration
 * and push messages behave. Startup effects are read back from the shadow log, shared preferences
 * and the stored database file. The registration tests first let the launch-time registration
 * finish, then switch background tasks to run inline, so each later registration completes before
 * the next assertion. Pushes go through an ordered broadcast to the intent service, whose started
 * intent the test runs by hand. The notifications counted are cumulative within a test. Per-test
 * reset of singletons, waiting and page serving come from Host.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.sybefen.gcmlibrary.gcm.GcmIntentService;
import com.sybefen.gcmlibrary.gcm.ServerUtilities;

import java.io.File;
import java.util.List;
import java.util.Map;

import localserver.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import timber.log.Timber;
import unnamed.AppInitializer;
import unnamed.Conversation;
import unnamed.Database;
import unnamed.LinkHandler;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest extends Host {

    /**
     * True when any log entry under the tag begins with the given text. It is a prefix match, so
     * trailing details such as a user value after "user " need not be known.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void applicationStartsItsServices() throws Exception {
        // The ads initialization line must carry the app id read from string resources.
        assertTrue(logged("MobileAds", "initialized with " + app().getString(R.string.ads_app_id)));
        assertTrue(logged("Crashlytics", "user "));
        // The debug line must reach the Crashlytics tag formatted as "[Probe] : hello", while the
        // verbose line must not reach it.
        Timber.tag("Probe").d("hello");
        Timber.tag("Probe").v("quiet");
        assertTrue(logged("Crashlytics", "[Probe] : hello"));
        assertFalse(logged("Crashlytics", "[Probe] : quiet"));

        // The link check run at startup leaves app_link_checked set in link_prefs.
        SharedPreferences links = app().getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
        assertTrue(links.getBoolean("app_link_checked", false));
        assertTrue(logged("AppInitializer", "processed PendingLinkState"));
        // The deferred link is static state, so it is reset to null after the second init to keep
        // it out of later initializations. While it is set, init stores the link's link_click_id
        // query value, here "42".
        LinkHandler.setDeferredAppLink("https://example.com/open?link_click_id=42");
        AppInitializer.init(app());
        LinkHandler.setDeferredAppLink(null);
        assertEquals("42", links.getString("link_click_id", null));

        // The database is closed at the end of the try block before its file is read. The stored
        // JSON must record schema version 1.
        try (Database database = Database.getInstance()) {
            database.executeTransaction(db -> db.insert(new Conversation(0, (byte) 0, "Ann", false, "1", null)));
        }
        String stored = new String(java.nio.file.Files.readAllBytes(new File(app().getFilesDir(), "default.realm.json").toPath()), "UTF-8");
        assertTrue(stored.contains("\"schemaVersion\":1"));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Registers as the app does at its start, the background work done before it returns. */
    private static void register() throws Exception {
        ServerUtilities.registerWithGCM(app());
    }

    /** The registration the app started waits for no one; later ones run in turn. */
    private static void inTurn() throws Exception {
        // Waits for the registration started at app launch to store its id. It then makes paused
        // AsyncTasks run on the calling thread, so every later register() has finished its
        // background work when it returns.
        waitFor(() -> prefs().contains("key.gcm.registration_id"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pushRegistrationAndItsRenewal() throws Exception {
        inTurn();
        // Starts the servers on a fresh folder and keeps the handle, whose getDevices lists the
        // device records posted to them.
        LocalServers server = LocalServers.start(servers());
        // Clearing preferences drops the id stored at launch, so the next register() must register
        // anew.
        prefs().edit().clear().commit();
        register();
        String regId = prefs().getString("key.gcm.registration_id", null);
        Map<String, String> device = null;
        // Keeps the last posted record whose service_key equals the new id, skipping records from
        // earlier registrations. If none matches, device stays null.
        for (Map<String, String> posted : server.getDevices()) {
            device = regId.equals(posted.get("service_key")) ? posted : device;
        }
        assertEquals(device.get("device_sid"), prefs().getString("device_sid", null));
        assertEquals("bubbles-public-key", device.get("app_pkey"));
        assertEquals("v1.0", device.get("app_version"));
        assertEquals("1", device.get("device_type"));
        // The stored app version is what later registrations are checked against.
        assertEquals(1, prefs().getInt("key.gcm.app_version", 0));

        // A second registration with a recent timestamp and the same app version keeps the same
        // id.
        register();
        assertEquals(regId, prefs().getString("key.gcm.registration_id", null));
        // Backdating the timestamp by eight days (691,200,000 ms) makes the next registration
        // obtain a new id.
        prefs().edit().putLong("key.gcm.timestamp", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        register();
        String renewed = prefs().getString("key.gcm.registration_id", null);
        assertNotEquals(regId, renewed);
        // A stored app version of 0 no longer matches the stored 1, so registration renews the id
        // again.
        prefs().edit().putInt("key.gcm.app_version", 0).commit();
        register();
        assertNotEquals(renewed, prefs().getString("key.gcm.registration_id", null));
    }

    @Test
    public void aFailingServerLeavesItUnregistered() throws Exception {
        inTurn();
        // The register endpoint answers with an HTML error page instead of a device record, and
        // nothing may be stored afterwards.
        page(servers(), "push.example/devices/register", "<html>Service unavailable</html>");
        prefs().edit().clear().commit();
        register();
        // Moves the servers to a new empty folder once the failing call is over.
        servers();
        assertNull(prefs().getString("key.gcm.registration_id", null));
        assertNull(prefs().getString("device_sid", null));
    }

    /**
     * Builds the intent a push receive broadcast carries, with the JSON payload under the
     * "message" extra.
     */
    private static Intent push(String json) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", json);
    }

    /**
     * Sends the push as an ordered broadcast and runs the looper once so the receiver can start
     * the intent service. It then runs that service's handleIntent directly, because Robolectric
     * only records started services. It returns every notification posted so far in the test, not
     * just the new one.
     */
    private static List<Notification> deliver(Intent message) throws Exception {
        app().sendOrderedBroadcast(message, null);
        waitFor(() -> true);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushMessagesBecomeNotificationsOnce() throws Exception {
        List<Notification> shown = deliver(push("{\"msg_id\":\"7\",\"title\":\"News\",\"message\":\"Hello\",\"icon\":\"whatsapp\","
                + "\"url\":\"https://example.com/news\",\"sound\":\"sound_default\",\"action\":\"https://example.com/open\"}"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hello", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.ic_whatsapp, notification.getSmallIcon().getResId());
        // The notification gets a six-entry vibration pattern, and "sound_default" gives it a
        // non-null sound.
        assertEquals(6, notification.vibrate.length);
        assertTrue(notification.sound != null);
        // Tapping the notification opens the url field, while the action field starts an activity
        // at once.
        assertEquals("https://example.com/news", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        assertEquals("https://example.com/open", shadowOf(app()).getNextStartedActivity().getDataString());

        // A repeated msg_id 7 posts nothing new, so the count stays at 1.
        assertEquals(1, deliver(push("{\"msg_id\":\"7\",\"message\":\"Hello again\"}")).size());

        // With the listed package installed, message 8 is not shown and the count stays 1. Message
        // 9 has no package list, so it raises the count to 2.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        assertEquals(1, deliver(push("{\"msg_id\":\"8\",\"message\":\"Get WhatsApp\",\"packages\":[\"com.whatsapp\"]}")).size());
        assertEquals(2, deliver(push("{\"msg_id\":\"9\",\"message\":\"For all\"}")).size());
        // Messages without an id are each new.
        assertEquals(3, deliver(push("{\"message\":\"No id\"}")).size());
        assertEquals(4, deliver(push("{\"message\":\"No id either\"}")).size());
    }
}
