/*
 * Shows a list of AppInfoModel entries as cards in a RecyclerView, each with a Glide-loaded
 * thumbnail and a name and description chosen for the locale read at construction. Tapping a card
 * first tells the optional MoreAppsListener, then opens the app's URL with an ACTION_VIEW intent.
 * setApps swaps in a new list and redraws every row.
 */
package com.sybefen.gcmlibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybefen.gcmlibrary.R;
import com.sybefen.gcmlibrary.model.AppInfoModel;
import com.sybefen.gcmlibrary.moreapps.MoreAppsListener;

import java.util.List;
import java.util.Locale;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsModelViewHolder> {

    private Context mContext;
    private List<AppInfoModel> mApps;

    private Locale mLocale;

    MoreAppsListener mListener;

    public MoreAppsAdapter(List<AppInfoModel> appModels, Context context) {
        this.mApps = appModels;
        // Only the application context is kept, so the adapter holds no activity; it serves Glide
        // and the locale lookup, not activity launches.
        this.mContext = context.getApplicationContext();
        // The locale is read once here, so a later configuration change does not alter the texts
        // chosen when binding.
        this.mLocale = mContext.getResources().getConfiguration().locale;
    }

    public MoreAppsAdapter(List<AppInfoModel> appModels, Context context, MoreAppsListener moreAppsListener) {
        this(appModels, context);
        this.mListener = moreAppsListener;
    }

    /**
     * The list reference is replaced, not merged, and with no per-item change known every visible
     * row is rebound.
     */
    public void setApps(List<AppInfoModel> appInfoModels) {
        this.mApps = appInfoModels;
        notifyDataSetChanged();
    }

    @Override
    public MoreAppsModelViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still applies the layout's params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_base_more_apps, viewGroup, false);
        return new MoreAppsModelViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MoreAppsModelViewHolder moreAppsModelViewHolder, int position) {

        final AppInfoModel model = mApps.get(position);

        String thumbnailUrl = model.getThumbnail();
        // Thumbnails skip Glide's memory cache but are kept on disk in source and resized form; a
        // failed load shows thumbnail_error.
        Glide.with(mContext)
                .load(thumbnailUrl)
                .error(R.drawable.thumbnail_error)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(moreAppsModelViewHolder.mIconView);

        moreAppsModelViewHolder.mTitle.setText(model.getLocalizedAppInfo(mLocale).getAppName());
        moreAppsModelViewHolder.mDescription.setText(model.getLocalizedAppInfo(mLocale).getAppDescription());
        // make a view or card clickable
        moreAppsModelViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(mListener != null) {
                    mListener.onAppClicked(model);
                }
                // The clicked view's context starts the activity, since starting one from the
                // application context would require FLAG_ACTIVITY_NEW_TASK.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAppUrl())));
            }
        });

    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    static class MoreAppsModelViewHolder extends RecyclerView.ViewHolder {

        CardView mCardView;

        TextView mTitle;
        TextView mDescription;

        ImageView mIconView;

        public MoreAppsModelViewHolder(View itemView) {

            super(itemView);
            // The item_base_more_apps root must be a CardView, or this cast throws
            // ClassCastException.
            mCardView = (CardView) itemView;

            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            mIconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }

    }
}
