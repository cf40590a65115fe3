/*
 * Shows share targets as fixed-width cells, each with an icon and a title, and reports taps to the
 * OnShareClickListener given at construction. setShareItems copies the targets into the adapter's
 * own list and redraws. createHolder inflates a cell with the activity's inflater, and bindHolder
 * applies the width and the target's details.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    /**
     * Used only to obtain the layout inflater in the constructor.
     */
    private Activity activity;

    class ShareHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public ShareHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.share_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.share_text);
        }
    }

    public interface OnShareClickListener {
        void onShareClick(ShareTarget shareTarget);
    }

    /**
     * Width written into every cell's layout params on bind.
     */
    private int itemWidth;

    private OnShareClickListener listener;


    private LayoutInflater inflater;

    private List<ShareTarget> shareItems;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes ShareHolder instances.
        bindHolder((ShareHolder) holder, position);
    }

    public ShareAdapter(Activity activity, int itemWidth, OnShareClickListener listener) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.listener = listener;
        this.inflater = activity.getLayoutInflater();
        shareItems = new ArrayList<>();
    }

    public ShareHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fx_mine_share_item_layout, parent, false);
        return new ShareHolder(view);
    }

    public void bindHolder(ShareHolder holder, int position) {
        final ShareTarget target = shareItems.get(position);
        ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).width = itemWidth;
        if (target == null) {
            return;
        }
        // Only a positive resource id is applied; the title is likewise set only when it is not
        // empty.
        if (target.getIconResId() > 0) {
            holder.iconView.setImageResource(target.getIconResId());
        }

        if (!TextUtils.isEmpty(target.getTitle())) {
            holder.titleView.setText(target.getTitle());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click passes on the target captured at bind.
                if (listener != null) {
                    listener.onShareClick(target);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shareItems != null ? shareItems.size() : 0;
    }

    public void setShareItems(List<ShareTarget> targets) {
        // A null list is ignored and the current items stay. Otherwise the contents are replaced
        // by a copy, so later changes to the caller's list do not show here.
        if (targets != null) {
            shareItems.clear();
            shareItems.addAll(targets);
            notifyDataSetChanged();
        }
    }

}
