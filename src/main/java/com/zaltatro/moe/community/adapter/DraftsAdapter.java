/*
 * Lists recorded drafts, each with a play/pause button and a send action, and drives the shared
 * RecordPlayManager2 player. selectedDraft marks the one draft being played across the whole
 * adapter. Each holder registers as a player listener and changes its icon and playing flag only
 * when its draft equals selectedDraft. Long press and send reach the listener through one reused
 * clickData: itemWidth holds the action code (1 for long press, 2 for send) and itemHeight holds
 * the adapter position. Drafts whose enabled flag is set cannot be sent. clearSelection stops the
 * player, drops the selection and redraws every row.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.community.entity.DraftsEntity;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class DraftsAdapter extends TempletRecyclerViewAdapter<DraftsEntity> {

    /**
     * The draft the player is working on, shared by all holders and compared with equals; null
     * when nothing is selected.
     */
    private DraftsEntity selectedDraft;
    /**
     * Reused for both long press and send, so each event overwrites its code, payload and
     * position.
     */
    private TempletItemState clickData = new TempletItemState();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DraftsAdapter(Context context, ArrayList dataList, String sourcePath) {
        super(context, dataList, sourcePath);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_community_drafts, parent, false));
    }

    /**
     * Same effect as clearSelection: playback stops, the selection clears and all rows redraw.
     */
    public void resetState() {
        clearSelection();
    }

    /**
     * Stops the player but keeps selectedDraft and does not redraw.
     */
    public void releasePlayer() {
        stopPlayback();
    }

    public void onDetach() {

    }

    private class VH extends TempletBaseVH<DraftsEntity> implements RecordPlayManager2.PlayListener {

        private ImageView playIcon;
        private TextView timeView;
        private TextView titleView;
        private TextView sendView;

        /**
         * Kept per holder, updated through player callbacks and reset when bound to an unselected draft.
         */
        boolean playing = false;//是否播放中

        public VH(View itemView) {
            super(itemView);
        }


        @Override
        protected void findViews(View view) {
            playIcon = (ImageView) view.findViewById(R.id.icon_play);
            timeView = (TextView) view.findViewById(R.id.timeTv);
            titleView = (TextView) view.findViewById(R.id.titleTv);
            sendView = (TextView) view.findViewById(R.id.sendTv);
        }

        @Override
        protected void initViews() {
            // Registers this holder with the player manager, so it receives every player callback
            // and filters them by comparing its draft with selectedDraft.
            RecordPlayManager2.getInstance().addListener(this, this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // An enabled draft consumes the long press without calling the listener.
                    if(data.enabled){
                        return true;
                    }
                    if(listener != null){
                        // Code 1 marks a long press, and the current adapter position is carried
                        // in the height field.
                        clickData.setItemWidth(1);
                        clickData.setPayload(data);
                        clickData.setItemHeight(getAdapterPosition());
                        listener.itemCallBack(clickData);
                    }
                    return true;
                }
            });
            sendView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // An enabled draft shows a toast saying it was already chosen and sends
                    // nothing to the listener.
                    if(data.enabled){
                        ToastUtils.show(contextRef.get(), "这个录音你已经选择过啦");
                        return;
                    }
                    if(listener != null){
                        // Code 2 marks a send tap, again with the adapter position in the height
                        // field.
                        clickData.setItemWidth(2);
                        clickData.setPayload(data);
                        clickData.setItemHeight(getAdapterPosition());
                        listener.itemCallBack(clickData);
                    }
                }
            });
            playIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Tapping a different draft first stops the player and redraws every row, so
                    // the old row's pause icon resets before this draft is selected.
                    if (selectedDraft != null && !selectedDraft.equals(data)) {
                        clearSelection();
                    }
                    selectedDraft = data;
                    // A paused player resumes. Otherwise this holder's playing flag decides: pause
                    // if it is playing, or start this draft's path if it is not.
                    if (RecordPlayManager2.getInstance().isPaused()) {
                        RecordPlayManager2.getInstance().resume();
                    } else {
                        if (playing) {
                            RecordPlayManager2.getInstance().pause();
                        } else {
                            RecordPlayManager2.getInstance().startPlay(selectedDraft.path);
                        }
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            titleView.setText(data.title);
            timeView.setText(TimeUtils.formatDuration(data.len));
            // Holders are recycled, so a row now showing an unselected draft must drop any pause
            // icon and playing flag left from an earlier draft; the selected row keeps its state.
            if (selectedDraft == null || !selectedDraft.equals(data)) {
                playing = false;
                playIcon.setImageResource(R.drawable.icon_play);
            }
            // Enabled drafts are dimmed: the send button at half alpha and the title in
            // b_color_t3; other drafts use full alpha and b_color_t1.
            if(data.enabled){
                sendView.setAlpha(0.5f);
                titleView.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_t3));
            }else{
                sendView.setAlpha(1f);
                titleView.setTextColor(SkinManager.getInstance().getColor(R.color.b_color_t1));
            }
        }

        @Override
        public void onStartPlay(String s) {
            // Only the row bound to selectedDraft shows the pause icon; every other registered row
            // resets to the play icon.
            if (selectedDraft != null && selectedDraft.equals(data)) {
                playing = true;
                playIcon.setImageResource(R.drawable.icon_pause);
            } else {
                playing = false;
                playIcon.setImageResource(R.drawable.icon_play);
            }
        }

        @Override
        public void onPaused() {
            // Only the selected row changes; other rows already show the play icon.
            if (selectedDraft != null && selectedDraft.equals(data)) {
                playing = false;
                playIcon.setImageResource(R.drawable.icon_play);
            }
        }

        @Override
        public void onStopped() {
            if (selectedDraft != null && selectedDraft.equals(data)) {
                playing = false;
            }
        }

        @Override
        public boolean onError(SingMediaPlayer mp, String url, int what, int extra) {
            // Every registered holder runs this, each clearing the shared selection and resetting
            // its own icon.
            selectedDraft = null;
            playing = false;
            playIcon.setImageResource(R.drawable.icon_play);
            return false;
        }

        @Override
        public void onPrepared(SingMediaPlayer mp, String url) {
            // Gives the same icon result as onStartPlay, so the selected row shows pause once the
            // media is prepared.
            if (selectedDraft != null && selectedDraft.equals(data)) {
                playing = true;
                playIcon.setImageResource(R.drawable.icon_pause);
            } else {
                playing = false;
                playIcon.setImageResource(R.drawable.icon_play);
            }
        }

        @Override
        public void onCompletion(SingMediaPlayer mp, String url) {
            // Each registered holder calls clearSelection, so on completion the player is released
            // and the list redrawn once per holder.
            clearSelection();
        }

        @Override
        public boolean onInfo(SingMediaPlayer mp, String url, int what, int extra) {
            return false;
        }

    }

    public void clearSelection() {
        // Playback stops before the selection is cleared, and the full redraw lets bindItem reset
        // every row's icon.
        stopPlayback();
        selectedDraft = null;
        notifyDataSetChanged();
    }

    private void stopPlayback() {
        // Releases the shared player rather than only pausing it.
        RecordPlayManager2.getInstance().releasePlayer();
    }

}
