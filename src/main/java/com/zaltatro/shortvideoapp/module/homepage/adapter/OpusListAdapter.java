/*
 * Adapts the shared short-video list adapter to opus rows: each row is bound by passing its
 * position, item view, opus data and the adapter's cover size to a shared binder.
 */
package com.zaltatro.shortvideoapp.module.homepage.adapter;

import android.app.Activity;

import com.zaltatro.fanxing.shortvideo.adapter.ShortVideoAdapter;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoItemBinder;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class OpusListAdapter extends ShortVideoAdapter {

    public OpusListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void bindInfo(OpusViewHolder holder, OpusInfo opus, int position) {
        ShortVideoItemBinder.bindOpusItem(position, holder.videoItem, opus, getCoverSize());
    }
}
