/*
 * Shows the video editing function tabs and reports taps to a listener. Each tab is given an equal
 * share of the screen width, so together they span one row. The tab whose type equals selectedType
 * gets its selected icon and yellow text. A tap does not change selectedType; the highlight moves
 * only after setSelectedType is called and the rows are rebound.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.app.R;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemHolder;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

/**
 * Description: 编辑视频的分类
 */

public class VideoFunAdapter extends DelegateViewAdapter {

    private Context context;
    private OnFunClickListener listener;
    /**
     * -1 highlights no tab unless some entity uses that type.
     */
    private int selectedType = -1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public VideoFunAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new VideoFunViewHolder(itemView);
    }

    @Override
    public void bindViewHolder(ItemHolder holder, int position) {
        // Calls neither the base bindViewHolder nor setItemPosition; it only binds the entity at
        // this position.
        holder.bind((VideoFunEntity) dataList.get(position));
    }

    public void setListener(OnFunClickListener listener) {
        this.listener = listener;
    }

    public interface OnFunClickListener {
        void onFunSelected(VideoFunEntity entity);
    }

    class VideoFunViewHolder extends ItemHolder<VideoFunEntity> {
        public ImageView iconView;
        public TextView nameText;

        public VideoFunViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sv_video_eidt_option_icon);
            nameText = itemView.findViewById(R.id.sv_video_eidt_option_name);
        }

        @Override
        public void bind(final VideoFunEntity entity) {
            // Example: a 1080 px screen with 4 tabs gives each tab 270 px; integer division drops
            // any remainder.
            int width = DisplayUtils.getScreenWidth(itemView.getContext()) / getItemCount();
            itemView.getLayoutParams().width = width;
            nameText.setText(entity.name);

            if (entity.type == selectedType) {
                iconView.setImageResource(entity.iconSelectedRes);
                nameText.setTextColor(itemView.getContext().getResources().getColor(R.color.fx_c_FFDD22));
            } else {
                iconView.setImageResource(entity.iconRes);
                nameText.setTextColor(itemView.getContext().getResources().getColor(R.color.fx_white));
            }

            // The tap only notifies the listener; nothing here changes the selection or redraws.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFunSelected(entity);
                    }
                }
            });
        }
    }

}
