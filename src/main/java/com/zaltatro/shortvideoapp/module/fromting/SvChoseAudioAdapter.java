/*
 * RecyclerView adapter that lists audio slices as bars whose width follows slice length, with one
 * slice shown as selected. getItemViewType sorts each slice into short, medium or long, and that
 * view type sizes the item view when its holder is created. Binding copies the selected position
 * onto the holder before the slice is drawn. Clicks go to the holder's item listener with the
 * clicked position; the listener, not the adapter, decides whether to call setSelectedPosition.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.util.Locale;

public class SvChoseAudioAdapter extends DelegateViewAdapter {
    /**
     * Starts at 0, so the first item draws as selected before setSelectedPosition is ever called.
     */
    private int selectedPosition=0;
    /** Set once a position has been chosen through setSelectedPosition. */
    private boolean selectionMade;

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        bindItemViewHolder((ViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setSelectedPosition(int selectedPosition) {
        selectionMade = true;
        int oldPosition = this.selectedPosition;
        // Both rows are refreshed so the old one redraws unselected and the new one selected;
        // choosing the same position again refreshes nothing but still marks a selection as made.
        if (oldPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyItemChanged(oldPosition);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** True once a slice has been chosen, by the user or as the default. */
    public boolean hasSelection() {
        return selectionMade;
    }

    @Override
    public int getItemViewType(int position) {
        AudioSegementEntity audioSegementEntity = (AudioSegementEntity) getItem(position);
        if (audioSegementEntity != null){
            // Slice length is in milliseconds, since bind divides it by 1000 to show seconds: 8000
            // gives type 0, 10000 and 20000 give type 1, and 20001 gives type 2.
            int spectrumTime = Math.round(audioSegementEntity.getEnd() - audioSegementEntity.getStart());
            if (spectrumTime < (10 * 1000)){
                return 0;
            } else if (spectrumTime > (20 * 1000)){
                return 2;
            } else {
                return 1;
            }
        }
        // A missing item falls back to the short type.
        return 0;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_chose_audio_from_ting_adapter_item_layout, parent, false);
        return new ViewHolder(inflate,viewType);
    }

    public void bindItemViewHolder(ViewHolder holder, int position) {
        // The selected state and the position tag are set before the base binding runs, because
        // bind reads selected and the click handler may need the tag.
        holder.selected = selectedPosition==position;
        holder.itemView.setTag(position);
        super.bindViewHolder(holder, position);
    }

    static class ViewHolder extends BaseCallback.ItemHolder<AudioSegementEntity> {
        public SeekBar trackSeekBar;
        public TextView tagView;
        public TextView durationView;
        public TextView opusCountView;
        public boolean selected;
        /**
         * One dip in pixels, used as the seekbar thumb offset on unselected items.
         */
        private int thumbOffset;
        //item宽度
        public int itemWidth = 0;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseCallback.ItemClickListener listener = getListener();
                    if (listener != null) {
                        int position = getAdapterPosition();
                        Object tag = itemView.getTag();
                        // getAdapterPosition returns -1 while the holder has no adapter position,
                        // so the position stored as the tag at bind time is used instead.
                        if (tag != null && position == -1){
                            position = (int)tag;
                        }
                        listener.onItemClick(v, position);
                    }
                }
            });
            trackSeekBar = (SeekBar) itemView.findViewById(R.id.sv_audio_track_sb);
            trackSeekBar.setSecondaryProgress(0);
            trackSeekBar.setProgress(0);
            trackSeekBar.setEnabled(false);
            tagView = (TextView) itemView.findViewById(R.id.sv_audio_end_tv);
            durationView = (TextView) itemView.findViewById(R.id.sv_audio_len_tv);
            opusCountView = (TextView) itemView.findViewById(R.id.sv_opus_tv);
            // The width is fixed here from the view type, so a holder is only reused for items of
            // the same width class.
            layoutItemWidth(itemView,viewType);
        }

        private void layoutItemWidth(View itemView, int viewType) {
            Context context = itemView.getContext();
            thumbOffset = DisplayUtils.dip2px(context,1);
            int shortVideoWidth = DisplayUtils.dip2px(context,120);
            int rightSpace = DisplayUtils.dip2px(context,5);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // With 120dp as the base, type 0 is 96dp wide, type 1 is 120dp and type 2 is 195dp,
            // each followed by a 5dp right margin.
            if (viewType == 0){//短视频
                layoutParams.width = (int) (shortVideoWidth * 0.8f);
            } else if (viewType == 1){//中视频
                layoutParams.width = shortVideoWidth;
            } else {//长视频
                layoutParams.width = (int) (shortVideoWidth * 1.625f);
            }
            itemWidth = layoutParams.width + rightSpace;
            layoutParams.rightMargin = rightSpace;
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void bind(AudioSegementEntity item) {
            if (item != null){
                // Climax takes precedence over hot; when neither is set, the tag is emptied and
                // then hidden below.
                if (item.isClimax()){
                    tagView.setText("高潮");
                } else if (item.isHot()){
                    tagView.setText("热门");
                } else {
                    tagView.setText("");
                }
                if (TextUtils.isEmpty(tagView.getText())){
                    tagView.setVisibility(View.GONE);
                } else {
                    tagView.setVisibility(View.VISIBLE);
                }
                // Integer division truncates, so a 15999 ms slice shows as 15s.
                int duration = (item.getEnd() - item.getStart())/1000;
                durationView.setText(String.format(Locale.getDefault(),"%ds",duration));
                opusCountView.setText(String.format(Locale.getDefault(),"已有%d个作品",item.getOpus()));

                // If the bar keeps the default SeekBar maximum of 100, a selected item's secondary
                // progress fills the bar and an unselected item shows none.
                trackSeekBar.setSecondaryProgress(selected ? 100 : 0);
                trackSeekBar.setProgress(0);
                trackSeekBar.setThumbOffset(!selected ? thumbOffset : 0);
                tagView.setEnabled(selected);
                trackSeekBar.setEnabled(selected);
                durationView.setEnabled(selected);
            }
        }
    }
}
