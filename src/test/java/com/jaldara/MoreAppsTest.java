/*
 * Exercises the other-apps list from served JSON to screen. apps() builds the JSON, page() puts it
 * behind the primary or backup address, and MoreAppsManager fetches it, caches it and falls back
 * between the sources. One test checks how entries are shown and opened. A second steps the
 * manager through cache, expiry and fallback in a fixed order where each step builds on the last.
 * A third follows the screen from offline with nothing cached to a refreshed list that survives
 * recreation.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sybefen.gcmlibrary.model.AppInfoModel;
import com.sybefen.gcmlibrary.moreapps.MoreAppsManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest extends Host {

    /**
     * The two JSON sources are also file paths under the servers() directory, which is how the
     * tests change or remove what a source returns.
     */
    private static final String PRIMARY = "drive.google.com/uc?export=download&id=PRIMARY_FILE_ID";
    private static final String BACKUP = "drive.google.com/uc?export=download&id=BACKUP_FILE_ID";

    /**
     * Builds a JSON array with this app's own entry first. Then comes one entry per name, with
     * Spanish and English names and an English description. Last is an entry that has only a
     * Spanish name. For apps("Notes") the screen shows two rows: the own entry is dropped, then
     * Notes, then the Spanish-only entry.
     */
    private static String apps(String... names) {
        StringBuilder json = new StringBuilder("[{\"packageName\":\"com.jaldara\",\"thumbnail\":\"x\",\"localizedAppInfos\":{\"en\":{\"appName\":\"Self\"}}}");
        for (String name : names) {
            json.append(",{\"packageName\":\"com.example.").append(name.toLowerCase()).append("\",\"thumbnail\":\"https://drive.google.com/none.png\",")
                    .append("\"localizedAppInfos\":{\"es\":{\"appName\":\"").append(name).append(" es\"},\"en\":{\"appName\":\"")
                    .append(name).append("\",\"appDescription\":\"About ").append(name).append("\"}}}");
        }
        return json + ",{\"packageName\":\"com.example.other\",\"thumbnail\":\"x\",\"localizedAppInfos\":{\"es\":{\"appName\":\"Otra\"}}}]";
    }

    /**
     * Joins the package names, each followed by a semicolon, so a whole result compares as one
     * string; for apps("Notes") it reads "com.example.notes;com.example.other;", without this
     * app's own package.
     */
    private static String names(List<AppInfoModel> apps) {
        StringBuilder names = new StringBuilder();
        for (AppInfoModel app : apps) {
            names.append(app.getPackageName()).append(';');
        }
        return names.toString();
    }

    private static RecyclerView list(MoreAppsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsOtherAppsLocalizedAndOpensTheirPage() throws Exception {
        page(servers(), PRIMARY, apps("Notes"));
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // Exactly two rows appear, because the own package is not listed.
        waitFor(() -> list(activity).getChildCount() == 2);
        View notes = list(activity).getChildAt(0);
        assertEquals("Notes", ((TextView) notes.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("About Notes", ((TextView) notes.findViewById(R.id.tvDescription)).getText().toString());
        // An entry with no English name is still shown, under the name it does have.
        assertEquals("Otra", ((TextView) list(activity).getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());

        notes.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The click must also be logged under the Answers tag with the package name; any one
        // matching item is enough.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) {
            logged |= item.msg.equals("event com.example.notes");
        }
        assertTrue(logged);
    }

    @Test
    public void cacheAndFallbackRules() throws Exception {
        File sites = servers();
        MoreAppsManager manager = MoreAppsManager.getInstance(app());
        page(sites, PRIMARY, apps("Notes"));
        // The splash's preload fills the cache that a fresh request answers from.
        Thread splash = new Thread(manager::preloadJsonAndImages);
        // preloadJsonAndImages runs on its own thread and is joined, so the cache is full before
        // the primary's content changes.
        splash.start();
        splash.join();
        page(sites, PRIMARY, apps("Changed"));
        // The cache is fresh, so the changed primary is not read and Notes comes back.
        assertEquals("com.example.notes;com.example.other;", names(manager.getMoreApps(false)));

        // Expired: the primary answers; a primary that fails or is no JSON array gives way to the backup.
        expire();
        assertEquals("com.example.changed;com.example.other;", names(manager.getMoreApps(false)));
        page(sites, PRIMARY, "{\"not\":\"a list\"}");
        page(sites, BACKUP, apps("Backup"));
        // The primary now returns an object rather than an array, so the backup's list is used.
        assertEquals("com.example.backup;com.example.other;", names(manager.getMoreApps(true)));
        new File(sites, PRIMARY).delete();
        page(sites, BACKUP, apps("Backup2"));
        assertEquals("com.example.backup2;com.example.other;", names(manager.getMoreApps(true)));

        // Both failing: any cache answers.
        new File(sites, BACKUP).delete();
        expire();
        // With both sources gone and the cache expired, the last cached list, Backup2, is still
        // returned.
        assertEquals("com.example.backup2;com.example.other;", names(manager.getMoreApps(false)));

        // A primary whose server breaks off the connection (it cannot read /proc/self/mem) gives way too.
        Files.createSymbolicLink(new File(sites, PRIMARY).toPath(), Paths.get("/proc/self/mem"));
        page(sites, BACKUP, apps("Backup3"));
        assertEquals("com.example.backup3;com.example.other;", names(manager.getMoreApps(true)));

        // With the preferences cleared and no active network, nothing can answer, and the call
        // must throw NoJsonAvailable; reaching fail() means it returned instead.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            manager.getMoreApps(false);
            fail();
        } catch (MoreAppsManager.NoJsonAvailable expected) {
        }
    }

    /**
     * Moves the cache time back 25 hours: 25 × 3600 × 1000 = 90,000,000 ms before now. The
     * assertions that follow each call show this counts as expired.
     */
    private static void expire() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("com.sybefen.lib.KEY_LAST_TIME_JSON_CACHED", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
    }

    @Test
    public void offlineWithoutCacheShowsNoDataAndRefreshForcesAFetch() throws Exception {
        File sites = servers();
        // With no active network and nothing cached, the screen must show its no-data layout and a
        // snackbar.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MoreAppsActivity> controller = Robolectric.buildActivity(MoreAppsActivity.class).setup();
        MoreAppsActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.llNoDataAvailable).getVisibility() == View.VISIBLE);
        waitFor(() -> activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);

        // A connected Wi-Fi network is set and the primary is served before the refresh, so
        // onRefresh can fetch.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        page(sites, PRIMARY, apps("Notes"));
        activity.getCurrentFragment().onRefresh();
        waitFor(() -> list(activity).getChildCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.llNoDataAvailable).getVisibility());

        // Turned, the screen keeps its list and its refresh.
        controller.recreate();
        // The recreated activity is a new instance, so the test asks its own fragment to refresh.
        MoreAppsActivity turned = controller.get();
        turned.getCurrentFragment().onRefresh();
        waitFor(() -> list(turned).getChildCount() == 2);
    }
}
