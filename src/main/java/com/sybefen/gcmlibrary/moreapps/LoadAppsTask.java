/*
 * Loads the app list off the main thread through the shared MoreAppsManager and hands the result
 * to a listener on the main thread. A failed download, or no cached JSON at all, becomes a null
 * list rather than an exception, so the listener must read null as nothing loaded.
 */
package com.sybefen.gcmlibrary.moreapps;

import android.content.Context;
import android.os.AsyncTask;

import com.sybefen.gcmlibrary.model.AppInfoModel;

import java.io.IOException;
import java.util.ArrayList;

public class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppInfoModel>> {
    private Context mContext;
    private LoadAppsListener mListener;
    /**
     * When true the manager's cache age limit becomes zero, so it downloads whenever a network is
     * up.
     */
    private boolean mForceDownload;

    public LoadAppsTask(Context context, boolean forceDownload, LoadAppsListener loadAppsListener) {
        // Only the application context is kept, so the task holds no reference to the calling
        // activity.
        mContext = context.getApplicationContext();
        mListener = loadAppsListener;
        mForceDownload = forceDownload;
    }

    @Override
    protected ArrayList<AppInfoModel> doInBackground(Void... voids) {
        MoreAppsManager moreAppsManager = MoreAppsManager.getInstance(mContext);
        ArrayList<AppInfoModel> apps;
        try {
            apps = moreAppsManager.getMoreApps(mForceDownload);
        } catch (IOException ignored) {
            apps = null;
        } catch (MoreAppsManager.NoJsonAvailable ignored) {
            apps = null;
        }
        return apps;
    }

    @Override
    protected void onPostExecute(ArrayList<AppInfoModel> apps) {
        // Called when the background work is finished
        if (mListener != null) {
            // Not reached after cancel(), since AsyncTask then calls onCancelled instead.
            mListener.onAppsLoaded(apps);
        }
    }

    public static abstract class LoadAppsListener {
        public abstract void onAppsLoaded(ArrayList<AppInfoModel> apps);
    }
}
