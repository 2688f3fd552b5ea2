/*
 * Checks the FAQ screen. It loads entries for the current language from a served index page, keeps
 * only the android entries, caches the result with its language and time in default preferences,
 * and opens an entry's page on tap. The cache tests set the stored time and language by hand and
 * change the default locale, which english() restores after each test. Each check opens a new
 * activity and waits until its entries are loaded and its rows are laid out.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.FaqScrollListener;

@RunWith(RobolectricTestRunner.class)
public class FaqTest extends Host {

    /**
     * This is the folder the servers answer from, created on the first faqPage call of a test.
     * JUnit makes a new instance for each test, so each test starts with a fresh folder.
     */
    private File sites;

    private void faqPage(String language, String... titles) throws Exception {
        if (sites == null) {
            sites = servers();
        }
        // The index also links an iPhone entry and a non-FAQ page, and the shown titles must leave
        // both out.
        StringBuilder html = new StringBuilder("<html><body><a href=\"/faq/en/iphone/1\">iPhone</a><a href=\"/about/\">About</a>");
        // An entry's number is its title's length, so its link tells which entry it is.
        for (String title : titles) {
            html.append("<a href=\"/faq/").append(language).append("/android/").append(title.length()).append("\">").append(title).append("</a>");
        }
        // The page is saved under host, path and query, so each language gets its own index.
        page(sites, "www.whatsapp.com/faq/index?forum=android&l=" + language, html + "</body></html>");
    }

    private static WhatsAppFaqActivity open() throws Exception {
        WhatsAppFaqActivity activity = Robolectric.buildActivity(WhatsAppFaqActivity.class).setup().get();
        // Waits until the activity's loaded list is non-null.
        waitFor(() -> WhatsAppFaqActivity.getFaqs(activity) != null);
        return activity;
    }

    private static String titles(WhatsAppFaqActivity activity) throws Exception {
        ListView list = WhatsAppFaqActivity.getListView(activity);
        // Waits until every adapter item has a row laid out, then joins their titles with ';', for
        // example "Restoring chats;Updating;".
        waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append(';');
        }
        return titles.toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    @After
    public void english() {
        // The default locale is JVM-wide, so a test that switches it to Spanish would otherwise
        // affect the tests that follow.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void showsAndroidFaqsCachesThemAndOpensOne() throws Exception {
        faqPage("en", "Restoring chats", "Updating");
        WhatsAppFaqActivity activity = open();
        assertEquals("Restoring chats;Updating;", titles(activity));
        // The cache holds the loaded result, its language and a non-zero time.
        assertTrue(prefs().getString("bubbles.for.whatsapp.FAQ_CACHE_RESULT", "").contains("Restoring chats"));
        assertEquals("en", prefs().getString("bubbles.for.whatsapp..FAQ_CACHE_LANGUAGE", ""));
        assertTrue(prefs().getLong("bubbles.for.whatsapp.FAQ_CACHE_TIME", 0) > 0);

        ListView list = WhatsAppFaqActivity.getListView(activity);
        // Position 1 is "Updating", eight letters long, so it opens entry 8 of the English android
        // FAQ.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.whatsapp.com/faq/en/android/8", opened.getDataString());

        // Pulling loads again (here past an old cache, so from the site) and shows what it loaded;
        // it is possible only at the list's top.
        faqPage("en", "Backups", "Restoring chats", "Updating");
        // A cache time of 1 ms is far in the past, so the refresh fetches the new three-entry
        // page.
        prefs().edit().putLong("bubbles.for.whatsapp.FAQ_CACHE_TIME", 1).commit();
        activity.onRefresh();
        waitFor(() -> WhatsAppFaqActivity.getFaqs(activity).size() == 3);
        assertEquals("Backups;Restoring chats;Updating;", titles(activity));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // "Backups" has seven letters, so the first row opens entry 7.
        assertEquals("http://www.whatsapp.com/faq/en/android/7", shadowOf(activity).getNextStartedActivity().getDataString());
        SwipeRefreshLayout swipe = WhatsAppFaqActivity.getSwipeRefresh(activity);
        // Pull to refresh is off when the first visible item is 1 and back on when it is 0.
        new FaqScrollListener(activity).onScroll(list, 1, 2, 3);
        assertFalse(swipe.isEnabled());
        new FaqScrollListener(activity).onScroll(list, 0, 2, 3);
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void cacheRules() throws Exception {
        faqPage("en", "First");
        assertEquals("First;", titles(open()));
        // Within 15 days the cache answers, whatever the site says now.
        faqPage("en", "Changed");
        assertEquals("First;", titles(open()));
        // Another language fetches again.
        faqPage("es", "Primero");
        // The expected title comes from the es page, so the locale's language picks the page that
        // is fetched.
        Locale.setDefault(new Locale("es"));
        assertEquals("Primero;", titles(open()));
        // A cache of 15 days or more fetches again.
        Locale.setDefault(Locale.ENGLISH);
        faqPage("en", "Fresh");
        // The language is set to en, so only the age separates this case from a cache hit.
        prefs().edit().putString("bubbles.for.whatsapp..FAQ_CACHE_LANGUAGE", "en")
                .putLong("bubbles.for.whatsapp.FAQ_CACHE_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)).commit();
        assertEquals("Fresh;", titles(open()));
        // Offline, an old cache is still shown.
        prefs().edit().putLong("bubbles.for.whatsapp.FAQ_CACHE_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)).commit();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Fresh;", titles(open()));
    }

    @Test
    public void nothingAtAllShowsAnEmptyListAndSaysSo() throws Exception {
        // With no network and nothing cached, the list stays empty and a toast says so.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WhatsAppFaqActivity activity = open();
        assertEquals(0, WhatsAppFaqActivity.getListView(activity).getAdapter().getCount());
        assertEquals("No FAQ available", ShadowToast.getTextOfLatestToast());
    }
}
