/*
 * Lists FAQ entries for the device language, and an item click goes through showInterstitialThen
 * with a FaqLinkOpenCallback for that position. Each onResume and each pull-to-refresh starts a
 * new FaqLoadTask. The task returns the list cached in default shared preferences when it matches
 * the current language and is under 15 days old. Otherwise it scrapes a fresh list and caches it
 * when it is not empty. onPostExecute stores the list in faqs and calls showFaqs, which builds the
 * adapter once and refills it afterwards.
 */
package com.jaldara;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.BaseLoaderTask;
import unnamed.FaqItem;
import unnamed.FaqLinkOpenCallback;
import unnamed.FaqListLoadTask;
import unnamed.FaqScraper;
import unnamed.FaqScrollListener;
import unnamed.TitleListAdapter;
import unnamed.UpdateUtils;
import com.google.gson.Gson;
import timber.log.Timber;

public class WhatsAppFaqActivity extends AdActivityBase implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Background loader whose Object overrides cast and forward to the typed methods below.
     */
    public class FaqLoadTask extends BaseLoaderTask {
        public FaqLoadTask(Context context) {
            super(context);
        }

        @Override
        public Object runTask(Object[] params) {
            return runTask((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((ArrayList) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Both the bar and the swipe spinner show while loading; onPostExecute hides them.
            getSwipeRefresh(WhatsAppFaqActivity.this).setRefreshing(true);
        }

        protected ArrayList<FaqItem> runTask(String... params) {
            // The language comes from the default locale; the strings passed to execute are not
            // read.
            String language = Locale.getDefault().getLanguage();
            long cacheTime = prefs.getLong("bubbles.for.whatsapp.FAQ_CACHE_TIME", 0);
            String cachedLanguage = prefs.getString("bubbles.for.whatsapp..FAQ_CACHE_LANGUAGE", "");
            boolean cacheMatches;
            // The cache is used only if it was saved at some time (non-zero) and for the same
            // language, so switching language forces a fetch.
            if (cacheTime == 0 || !cachedLanguage.equals(language)) {
                cacheMatches = false;
            } else {
                cacheMatches = true;
            }
            String cachedResult = "";
            if (cacheMatches) {
                cachedResult = prefs.getString("bubbles.for.whatsapp.FAQ_CACHE_RESULT", "");
            }
            boolean hasCachedResult = cacheMatches && !TextUtils.isEmpty(cachedResult);
            ArrayList<FaqItem> list = null;
            if (hasCachedResult) {
                // Deserialized with the type returned by FaqListLoadTask's getType.
                list = new Gson().fromJson(cachedResult, new FaqListLoadTask(this).getType());
            }
            boolean networkConnected = UpdateUtils.isNetworkConnected(context);
            // cached FAQs are refetched once they are 15 days old
            boolean cacheExpired = true;
            // Whole days are counted: a cache saved 14 days and 23 hours ago gives 14 and is still
            // fresh, while one saved at least 15 days ago is refetched. A cacheTime of 0 gives a
            // very large age, so it counts as expired.
            if (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - cacheTime) < 15) {
                cacheExpired = false;
            }
            // A fetch is tried when there is no cached list or it has expired. When offline, an
            // expired cached list is still returned.
            if (list == null || cacheExpired) {
                if (networkConnected) {
                    try {
                        list = FaqScraper.getInstance().fetchFaqEntries(language);
                        Timber.d("Getting faqs from internet.", new Object[0]);
                        // Only a non-empty result is cached, so an empty fetch leaves the old
                        // cache and its time in place.
                        if (list != null && list.size() > 0) {
                            Gson serializer = new Gson();
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("bubbles.for.whatsapp.FAQ_CACHE_RESULT", serializer.toJson(list));
                            edit.putLong("bubbles.for.whatsapp.FAQ_CACHE_TIME", System.currentTimeMillis());
                            edit.putString("bubbles.for.whatsapp..FAQ_CACHE_LANGUAGE", language);
                            edit.apply();
                            Timber.d("Caching faqs for the language %s", language);
                        }
                    } catch (Exception e) {
                        // On failure, any list already held is kept; otherwise an empty list is
                        // returned.
                        Timber.e(e.toString());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                    }
                } else if (list == null) {
                    list = new ArrayList<>();
                }
            } else {
                Timber.d("Returning faqs from cache", new Object[0]);
            }
            return list;
        }

        protected void onPostExecute(ArrayList<FaqItem> list) {
            super.onPostExecute(list);
            Timber.d("FaqData Items : %d", list.size());
            // faqs must be set before showFaqs, because the adapter is built or refilled from
            // this field.
            faqs = list;
            showFaqs();
            progressBar.setVisibility(View.GONE);
            getSwipeRefresh(WhatsAppFaqActivity.this).setRefreshing(false);
            // Checks the list just stored, through the static getter; an empty list shows a short
            // toast.
            if (getFaqs(WhatsAppFaqActivity.this).size() == 0) {
                Toast.makeText(context, R.string.faq_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ListView listView;
    /**
     * Replaced by each finished load. The adapter is built from it on the first load and refilled
     * from it afterwards.
     */
    private ArrayList<FaqItem> faqs;
    private TitleListAdapter adapter;
    private SharedPreferences prefs;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Maps the key_title field to the title view for the adapter.
     */
    private HashMap<String, Integer> titleMap;

    /**
     * Holds only the latest task. Starting a new one drops the reference to the earlier one, so
     * onDestroy cancels only the latest.
     */
    private FaqLoadTask loadTask;


    public static ListView getListView(WhatsAppFaqActivity whatsAppFaqActivity) {
        return whatsAppFaqActivity.listView;
    }

    public static SwipeRefreshLayout getSwipeRefresh(WhatsAppFaqActivity whatsAppFaqActivity) {
        return whatsAppFaqActivity.swipeRefresh;
    }

    public static ArrayList getFaqs(WhatsAppFaqActivity whatsAppFaqActivity) {
        return whatsAppFaqActivity.faqs;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_faq;
    }

    @Override
    protected boolean shouldShowAds() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.faq_title));
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.accentColor, R.color.primaryColor, R.color.primaryDarkColor);
        this.listView = (ListView) findViewById(R.id.list);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        // Set here, before onResume starts the first task that reads the cache from it.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.listView.setOnScrollListener(new FaqScrollListener(this));
        this.listView.setOnItemClickListener(this);
        this.titleMap = new HashMap<>();
        this.titleMap.put("key_title", R.id.title);
    }

    @Override
    protected void onDestroy() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new load runs on every resume, so returning to the screen reloads the list from the
        // cache or the network.
        this.loadTask = new FaqLoadTask(this);
        this.loadTask.execute(new String[]{Locale.getDefault().getLanguage()});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh follows the same cache rules, so within 15 days it returns the cached
        // list again.
        this.loadTask = new FaqLoadTask(this);
        this.loadTask.execute(new String[]{Locale.getDefault().getLanguage()});
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked position goes to FaqLinkOpenCallback, which showInterstitialThen is given to
        // run.
        showInterstitialThen(new FaqLinkOpenCallback(this, position));
    }

    /**
     * Creates the list adapter on the first call and afterwards refills it with the current list.
     */
    public void showFaqs() {
        if (this.adapter == null) {
            this.adapter = new TitleListAdapter(this, R.layout.item_faq, faqs, titleMap);
            this.listView.setAdapter(this.adapter);
        } else {
            // Clearing and then adding replaces the adapter's contents in place, keeping the same
            // adapter on the list view.
            this.adapter.clear();
            this.adapter.addAll(faqs);
        }
    }
}
