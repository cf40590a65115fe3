/*
 * Shows one number per row: the row's position plus one, formatted by NumberUtils.formatCount. The
 * labels therefore follow list order rather than any field of the bound VideoEditPlayParam.
 * bindViewHolder records the position on the holder and then hands off to the base adapter's
 * binding.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.app.R;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

/**
 * 视频顺序序号列表
 */
public class VideoNumAdapter extends DelegateViewAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Every row is inflated from the same layout, and viewType is not used.
     */
    public BaseCallback.ItemHolder<VideoEditPlayParam> createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_swap_num_item, parent, false);
        return new NumViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        // The position is bound before the data because bind reads itemPosition.
        holder.setItemPosition(position);
        super.bindViewHolder(holder, position);
    }

    class NumViewHolder extends BaseCallback.ItemHolder<VideoEditPlayParam> {
        public final TextView numberView;

        public NumViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }

        @Override
        public void bind(VideoEditPlayParam param) {
            // The param is never read. Position 0 shows 1 and position 4 shows 5, so rows must be
            // rebound after items move for their numbers to change.
            numberView.setText(NumberUtils.formatCount(itemPosition + 1));
        }
    }

}
