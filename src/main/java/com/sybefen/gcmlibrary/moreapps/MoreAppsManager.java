/*
 * Fetches the more-apps JSON array from two download addresses, caches it in the default
 * SharedPreferences with a timestamp, and turns it into AppInfoModel objects. getMoreApps picks a
 * maximum cache age, requestMoreAppsJson chooses between cache and network, and
 * downloadMoreAppsJson tries each address in turn until one yields a valid JSON array. The single
 * shared instance serves both LoadAppsTask and preloadJsonAndImages, which also fetches icons with
 * Glide. The network calls block, and the shown callers reach them only off the main thread.
 */
package com.sybefen.gcmlibrary.moreapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sybefen.gcmlibrary.model.AppInfoModel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

public class MoreAppsManager {
    private static final String TAG = MoreAppsManager.class.getSimpleName();

    /**
     * Tried first; the backup address is used only when this one gives no valid array.
     */
    private static final String MORE_APPS_JSON_URL = "https://drive.google.com/uc?export=download&id=PRIMARY_FILE_ID";
    private static final String MORE_APPS_JSON_BACKUP_URL = "https://drive.google.com/uc?export=download&id=BACKUP_FILE_ID";

    /**
     * Preference keys for the cached JSON text and the time in epoch milliseconds it was saved; a
     * missing timestamp reads as 0, meaning no cache.
     */
    private static final String KEY_MORE_APPS_JSON = "com.sybefen.lib.KEY_MORE_APPS_JSON";
    private static final String KEY_LAST_TIME_JSON_CACHED = "com.sybefen.lib.KEY_LAST_TIME_JSON_CACHED";

    // Cache JSON for 24 hours
    private static final int CACHE_MAX_AGE = 24;

    /**
     * Application context, so the shared instance holds no activity.
     */
    Context mContext;
    private SharedPreferences mSharedPreferences;

    private static MoreAppsManager sInstance;

    /**
     * Synchronized so concurrent first calls create one instance; the context of the first call is
     * the one kept.
     */
    public static synchronized MoreAppsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoreAppsManager(context);
        }
        return sInstance;
    }

    private MoreAppsManager(Context context) {
        Timber.tag("MoreAppsManager");
        this.mContext = context.getApplicationContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connectionEstablished;

        // With no active network the result is false; otherwise that network's own connected state
        // decides.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            Timber.d("It is connected!", new Object[0]);
            connectionEstablished = activeNetworkInfo.isConnected();
        } else {
            Timber.d("It is not connected!!", new Object[0]);
            connectionEstablished = false;
        }

        return connectionEstablished;
    }

    /**
     * Accepts only non-empty text whose top-level value is a JSON array; an object, a parse error
     * or empty text gives false, and all but empty text is logged.
     */
    private boolean isValidMoreAppsJSON(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(json);
                if (element.isJsonArray()) {
                    return true;
                }
            } catch (JsonParseException ignored) {
            }
            Timber.e("Is not a valid MoreAppsJson . JSON: %s", json);
        }
        return false;
    }

    private void saveMoreAppsJson(String jsonToSave) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_MORE_APPS_JSON, jsonToSave);
        editor.putLong(KEY_LAST_TIME_JSON_CACHED, System.currentTimeMillis());
        // apply() writes to disk later, but the in-memory preferences already hold the new values
        // for the next read.
        editor.apply();
    }

    private String downloadMoreAppsJson(String... urls) throws IOException {
        String json = "";
        boolean success = false;

        // An empty address list is treated like a failed download.
        if (urls == null || urls.length == 0) throw new IOException();

        int i = 0;
        do {
            // A 3 second connect and read timeout bounds each attempt.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .build();

            String url = urls[i];
            Timber.d("Downloading from %s", i == 0 ? "Primary URl" : "Fallback URL");
            try {
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();

                // A non-2xx status or a body that is not a JSON array leaves success false, so the
                // loop moves to the next address.
                if (response.isSuccessful()) {
                    json = response.body().string();
                    if (isValidMoreAppsJSON(json)) {
                        success = true;
                    }
                }

                response.close();
            } catch (IOException e) {
                // An address that cannot be reached gives way to the next one.
            }

            i++;
        } while(!success && i < urls.length);

        if (success) {
            Timber.d("JSON Downloaded correctly.", new Object[0]);
            return json;
        } else {
            Timber.d("JSON Download failed.", new Object[0]);
            throw new IOException();
        }
    }

    private String requestMoreAppsJson(int maxCacheAge) throws NoJsonAvailable, IOException {
        String jsonToReturn;
        final long lastTimeJSonCached = mSharedPreferences.getLong(KEY_LAST_TIME_JSON_CACHED, 0);
        final long currentTime = System.currentTimeMillis();

        // Age is cut to whole hours: with a 24-hour limit a cache 23 h 59 min old is still fresh,
        // and with a limit of 0 any cache counts as expired.
        boolean jsonCacheExpired = TimeUnit.MILLISECONDS.toHours(currentTime - lastTimeJSonCached) >= maxCacheAge;

        // To calculate load time.
        long startTime = System.currentTimeMillis();

        // Check if should download JSON file from server or not.
        if (lastTimeJSonCached == 0 || jsonCacheExpired) { // JSON cache is not set or it is expired
            // Offline, a stale cache is still served rather than failing.
            if (isNetworkAvailable()) {
                try {
                    // Download from server
                    jsonToReturn = downloadMoreAppsJson(MORE_APPS_JSON_URL, MORE_APPS_JSON_BACKUP_URL);
                    Timber.d("Loaded from internet!", new Object[0]);
                    Timber.d("Time elapsed: %s", String.valueOf(System.currentTimeMillis() - startTime));
                } catch (IOException e) { // Failed!
                    Timber.d("Trying to load it from cache - FALLBACK!", new Object[0]);
                    // A failed download falls back to the stored JSON if any was ever saved; with
                    // none, an IOException goes to the caller.
                    if (lastTimeJSonCached != 0) {
                        Timber.d("Loaded from cache properly - FALLBACK!", new Object[0]);
                        jsonToReturn = mSharedPreferences.getString(KEY_MORE_APPS_JSON,"");
                    } else {
                        Timber.d("Load from cache is not possible - FALLBACK!", new Object[0]);
                        throw new IOException();
                    }
                }

                // Save the downloaded JSON in the cache
                saveMoreAppsJson(jsonToReturn);
            } else if (lastTimeJSonCached != 0) {
                Timber.d("Loaded from cache!", new Object[0]);
                jsonToReturn = mSharedPreferences.getString(KEY_MORE_APPS_JSON,"");
                Timber.d("Time elapsed: %s", String.valueOf(System.currentTimeMillis() - startTime));
            } else {
                // No cached JSON and no connectivity, not possible to retrieve the JSON.
                throw new NoJsonAvailable("There is no JSON available");
            }
        } else { // JSON cache is not expired
            // Load from cache
            Timber.d("Loaded from cache!", new Object[0]);
            jsonToReturn = mSharedPreferences.getString(KEY_MORE_APPS_JSON,"");
            Timber.d("Time elapsed: %s", String.valueOf(System.currentTimeMillis() - startTime));
        }

        // Return JSON with app list
        return jsonToReturn;
    }

    public ArrayList<AppInfoModel> getMoreApps(boolean forceDownload) throws NoJsonAvailable, IOException {
        // Zero makes any existing cache count as expired; otherwise the 24-hour limit applies.
        int maxCacheAge = forceDownload ? 0 : CACHE_MAX_AGE;
        String json = requestMoreAppsJson(maxCacheAge);
        Gson gson = new GsonBuilder().create();
        // The type is a Collection, for which Gson builds an ArrayList by default, so the result
        // can be assigned to ArrayList.
        final Type collectionType = new TypeToken<Collection<AppInfoModel>>(){}.getType();
        ArrayList<AppInfoModel> appsArrayList = gson.fromJson(json, collectionType);

        // Filter out the current app
        String currentAppPackageName = mContext.getPackageName();
        // Removing through the iterator avoids a ConcurrentModificationException; the match
        // ignores case and drops the running app's own entry.
        Iterator<AppInfoModel> appInfoModelIterator = appsArrayList.iterator();
        while (appInfoModelIterator.hasNext()) {
            final AppInfoModel appInfoModel = appInfoModelIterator.next();
            if (appInfoModel.getPackageName().equalsIgnoreCase(currentAppPackageName)) {
                appInfoModelIterator.remove();
            }
        }

        return appsArrayList;
    }

    public static class NoJsonAvailable extends Exception {
        public NoJsonAvailable(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Warms the JSON cache and Glide's cache of icons so the list can appear without waiting, and
     * drops any failure silently.
     */
    public void preloadJsonAndImages() {
        Runnable downloadJsonAndIcons = new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<AppInfoModel> apps = getMoreApps(false);
                    for (AppInfoModel appInfoModel : apps) {
                        Timber.d("Downloading \"%s\" icon.", appInfoModel.getPackageName());
                        // downloadOnly stores each thumbnail in Glide's cache without showing it
                        // in a view.
                        Glide.with(mContext)
                                .load(appInfoModel.getThumbnail())
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    }
                } catch (IOException ignored) {
                } catch (NoJsonAvailable ignored) {
                }
            }
        };

        Looper myLooper = Looper.myLooper();
        // On the main thread the blocking work moves to a new thread; elsewhere it runs inline, so
        // a background caller waits until it finishes.
        if (myLooper == Looper.getMainLooper()) {
            Timber.d("Called from the main thread, so new thread is created.", new Object[0]);
            new Thread(downloadJsonAndIcons).start();
        } else {
            Timber.d("Called from background thread. So execute in the same thread.", new Object[0]);
            downloadJsonAndIcons.run();
        }
    }
}
