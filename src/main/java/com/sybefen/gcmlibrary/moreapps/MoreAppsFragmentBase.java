/*
 * Shows the more-apps list in a RecyclerView with pull-to-refresh, a progress bar and a no-data
 * view. Each onResume starts a LoadAppsTask that may use the cache, and a swipe starts one that
 * forces a download, but only while mLoadTask is null. onPause cancels any pending task and clears
 * the field. On success the adapter gets the new list; on failure the no-data view and a
 * network-error Snackbar appear only when the list is still empty. Item clicks are forwarded to an
 * optional MoreAppsListener.
 */
package com.sybefen.gcmlibrary.moreapps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sybefen.gcmlibrary.R;
import com.sybefen.gcmlibrary.adapter.MoreAppsAdapter;
import com.sybefen.gcmlibrary.model.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MoreAppsFragmentBase extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected LoadAppsTask mLoadTask;
    /**
     * Created once in onCreate and passed to the adapter each time the view is built.
     */
    protected List<AppInfoModel> mApps;
    protected RecyclerView mRecyclerView;
    protected MoreAppsAdapter mRvAdapter;
    protected LinearLayout llNoDataAvailable;
    protected ImageView mIvNoDataAvailable;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ProgressBar mProgressBar;
    private int[] mSchemeColors;
    /**
     * Zero means unset; onActivityCreated then substitutes the library default.
     */
    protected int mNoDataImageResource;
    protected MoreAppsListener mMoreAppsListener;

    public void setCustomProgressBar(Drawable drawable) {
        mProgressBar.setIndeterminateDrawable(drawable);
    }

    public void setNoDataImageResource(int noDataImageResource) {
        mNoDataImageResource = noDataImageResource;
    }

    public void setRefreshSchemeColors(int[] colors) {
        mSchemeColors = colors;
    }

    public void setMoreAppsListener(MoreAppsListener moreAppsListener) {
        mMoreAppsListener = moreAppsListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(MoreAppsFragmentBase.class.getSimpleName());
        mApps = new ArrayList<AppInfoModel>();
        // The instance is kept across configuration changes, so the list, settings and listener
        // survive while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_more_apps, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        llNoDataAvailable = (LinearLayout) v.findViewById(R.id.llNoDataAvailable);
        mIvNoDataAvailable = (ImageView) v.findViewById(R.id.ivNoDataAvailable);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup refresh colors
        if (mSchemeColors != null && mSchemeColors.length > 0) {
            mSwipeRefreshLayout.setColorSchemeResources(mSchemeColors);
        }

        // App list
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The wrapper reads mMoreAppsListener at click time, so a listener set after the view
        // exists still receives clicks.
        mRvAdapter = new MoreAppsAdapter(mApps, getActivity(), new MoreAppsListener() {
            @Override
            public void onAppClicked(AppInfoModel app) {
                if (mMoreAppsListener != null) mMoreAppsListener.onAppClicked(app);
            }
        });
        mRecyclerView.setAdapter(mRvAdapter);

        // SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The default applies only when setNoDataImageResource has set no image.
        if (mNoDataImageResource == 0) {
            mNoDataImageResource = R.drawable.default_no_data_available;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown on every resume and hidden only by the callback, and only when the activity is not
        // finishing.
        mProgressBar.setVisibility(View.VISIBLE);
        // false lets the manager reuse a cache younger than its age limit.
        mLoadTask = new LoadAppsTask(getActivity(), false, new LoadAppsTask.LoadAppsListener() {
            @Override
            public void onAppsLoaded(ArrayList<AppInfoModel> apps) {
                // Views are left alone when the activity is going away, but mLoadTask is cleared
                // either way so a later refresh can start.
                if (!getActivity().isFinishing()) {
                    if (apps != null) {
                        mRvAdapter.setApps(apps);
                        llNoDataAvailable.setVisibility(View.GONE);
                    } else if (mRvAdapter.getItemCount() == 0) {
                        mIvNoDataAvailable.setImageResource(mNoDataImageResource);
                        llNoDataAvailable.setVisibility(View.VISIBLE);
                        Snackbar.make(llNoDataAvailable, R.string.network_error_please_check_your_connection, Snackbar.LENGTH_LONG).show();
                    }

                    mProgressBar.setVisibility(View.GONE);
                }
                Timber.d("mLoadTask is set to null", new Object[0]);
                mLoadTask = null;
            }
        });
        mLoadTask.execute();
    }

    @Override
    public void onPause() {
        // Cancel load task
        if (mLoadTask != null) {
            // A cancelled task never calls onAppsLoaded, so its callback cannot clear the field;
            // clearing it here stops onRefresh from treating the cancelled task as busy.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }

        // Ends the pull indicator, since a cancelled refresh's callback would never do it.
        mSwipeRefreshLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        Timber.d("->onRefresh", new Object[0]);

        // A non-null task means a load is already running, so the else branch just ends the pull.
        if (mLoadTask == null) {
            Timber.d("Task is null so create a new task.", new Object[0]);
            // true sets the cache age limit to zero, so the manager downloads when a network is
            // up.
            mLoadTask = new LoadAppsTask(getActivity(), true, new LoadAppsTask.LoadAppsListener() {
                @Override
                public void onAppsLoaded(ArrayList<AppInfoModel> apps) {
                    Timber.d("onRefresh -> onApps Loaded", new Object[0]);
                    if (!getActivity().isFinishing()) {
                        if (apps != null) {
                            mRvAdapter.setApps(apps);
                            llNoDataAvailable.setVisibility(View.GONE);
                        } else if (mRvAdapter.getItemCount() == 0) {
                            mIvNoDataAvailable.setImageResource(mNoDataImageResource);
                            llNoDataAvailable.setVisibility(View.VISIBLE);
                            Snackbar.make(llNoDataAvailable, R.string.network_error_please_check_your_connection, Snackbar.LENGTH_LONG).show();
                        }

                        mProgressBar.setVisibility(View.GONE);
                        // Ends the pull indicator, which the onResume callback does not do.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Timber.d("mLoadTask is set to null", new Object[0]);
                    mLoadTask = null;
                }
            });
            mLoadTask.execute();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
