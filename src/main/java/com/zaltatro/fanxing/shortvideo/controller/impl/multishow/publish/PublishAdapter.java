/*
 * A grid adapter for the publish step, built on MultiShowAdapter. View type 1 becomes a play
 * holder on the play item layout, and any other type wraps the one placeholder view supplied by
 * the delegate. RecyclerView's create and bind calls are routed through createItemHolder and
 * bindViewHolder so that subclasses such as EffectAdapter can override them. Every bound item is
 * stamped with step 2 before binding.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.publish;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

public class PublishAdapter extends MultiShowAdapter {

    /**
     * Every non-play holder wraps this one View instance; an Android view can have only one
     * parent, so only one such holder can be attached at a time.
     */
    private View placeholderView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public PublishAdapter(Activity activity, View placeholderView) {
        super(activity, placeholderView);
        this.placeholderView = placeholderView;
    }

    @Override
    public BaseCallback.ItemHolder<SVMultiShowVideoEntity> createItemHolder(ViewGroup parent, int viewType) {
        BaseCallback.ItemHolder<SVMultiShowVideoEntity> holder;
        Activity activity = getActivity();
        if (viewType == 1) {
            View itemView = LayoutInflater.from(activity).inflate(
                    R.layout.sv_multi_show_play_item_layout, parent, false);
            // Play holders are built with the texture-view flag set to false.
            holder = new PublishPlayHolder(activity, itemView,false);
        }else {//占位
            holder = new PublishEmptyHolder(placeholderView);
        }

        return holder;
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        SVMultiShowVideoEntity item = (SVMultiShowVideoEntity)getItem(position);
        if(item!=null) {
            // Step 2 here matches the notifyState(2) call in PublishPlayHolder.onResume;
            // EffectAdapter overrides this to write 3.
            item.step = 2;
        }
        // A null item is still bound; PublishEmptyHolder ignores its data entirely.
        holder.bind(item);
    }

    static class PublishPlayHolder extends PlayViewHolder{

        public PublishPlayHolder(Activity activity, View itemView, boolean useTextureView) {
            super(activity, itemView, useTextureView);
        }

        @Override
        public void onResume() {
            // A holder with no player skips both the state call and the resume call.
            if (player != null) {
                player.notifyState(2);
                player.onResume();
            }
        }
    }

    /**
     * bind is empty because the placeholder view's content is set up by the delegate that inflated
     * it.
     */
    static class PublishEmptyHolder extends BaseCallback.ItemHolder<SVMultiShowVideoEntity>{

        public PublishEmptyHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SVMultiShowVideoEntity data) {

        }
    }
}
