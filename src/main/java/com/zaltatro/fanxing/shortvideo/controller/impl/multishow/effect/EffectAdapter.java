/*
 * Adapts the publish grid adapter for the effect step. View type 1 becomes an effect play holder,
 * and every other type is handled by the parent, which wraps the shared placeholder view. Every
 * bound item is stamped with step 3 before it is bound, and each effect holder reports state 3 to
 * its player when it resumes.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.effect;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.publish.PublishAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class EffectAdapter extends PublishAdapter {

    /**
     * RecyclerView's bind call is routed to bindViewHolder, so that the step stamping below always
     * takes place.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public EffectAdapter(Activity activity, View placeholderView) {
        super(activity, placeholderView);
    }

    @Override
    public BaseCallback.ItemHolder<SVMultiShowVideoEntity> createItemHolder(ViewGroup parent, int viewType) {
        BaseCallback.ItemHolder<SVMultiShowVideoEntity> holder;
        Activity activity = getActivity();
        // Play items are built on the shared play item layout, with the texture-view flag set to
        // false.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(activity).inflate(
                    R.layout.sv_multi_show_play_item_layout, parent, false);
            holder = new EffectPlayHolder(activity, itemView,false);
        } else {
            holder = super.createItemHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        SVMultiShowVideoEntity item = (SVMultiShowVideoEntity)getItem(position);
        // A null item is not stamped but is still passed to bind, so each holder must cope with
        // null data.
        if(item!=null) {
            item.step = 3;
        }
        holder.bind(item);
    }

    static class EffectPlayHolder extends PlayViewHolder{

        public EffectPlayHolder(Activity activity, View itemView,boolean useTextureView) {
            super(activity, itemView,useTextureView);
        }

        @Override
        public void onResume() {
            // The player is told state 3 before it resumes, which matches the step value that
            // bindViewHolder writes; a holder without a player does nothing.
            if (player != null) {
                player.notifyState(3);
                player.onResume();
            }
        }
    }
}
