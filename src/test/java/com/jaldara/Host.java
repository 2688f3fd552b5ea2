package com.jaldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.sybefen.gcmlibrary.moreapps.MoreAppsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;

import unnamed.BubbleSettings;
import unnamed.WhatsAppFolders;

/**
 * What the device and the network do for the tests: a fresh process for each test, permissions,
 * waiting for background work, and the pages the local replacement servers answer with.
 */
public class Host {

    /** The servers are up before the app starts, as on the internet. */
    @BeforeClass
    public static void startServers() throws Exception {
        servers();
    }

    /** The app's process-wide singletons start anew, as in a new process. */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{BubbleSettings.class, WhatsAppFolders.class, MoreAppsManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "com.jaldara/com.jaldara.services.NotificationService");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Runs the main looper, its clock and background work until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The WhatsApp folder on mounted external storage, which the app looks for. */
    public static void whatsAppFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Profile Pictures").mkdirs();
    }

    /** Starts the servers on an empty folder and returns it. */
    public static File servers() throws Exception {
        File folder = Files.createTempDirectory("sites").toFile();
        LocalServers.start(folder);
        return folder;
    }

    /** Serves text at HOST/PATH?QUERY from the given folder. */
    public static void page(File folder, String address, String text) throws Exception {
        File file = new File(folder, address);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
