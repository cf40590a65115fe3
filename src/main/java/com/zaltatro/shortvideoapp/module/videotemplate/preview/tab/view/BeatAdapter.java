/*
 * Shows a list of beat entries in a RecyclerView and keeps at most one of them marked as selected.
 * setBeats copies the given entries into the adapter's own list and redraws. Each bound row reads
 * its entry's isSelect flag to show the mask, shadow and enabled name, and a click calls
 * selectPosition unless that row is already the remembered selection. selectPosition rewrites
 * isSelect on every entry so only the chosen index is true, records it, tells the listener and
 * then rebinds all rows.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.LinkedList;
import java.util.List;

/**
 * 卡点适配器
 */
public class BeatAdapter extends RecyclerView.Adapter {

    /**
     * Index of the last row chosen through selectPosition, or -1 before any choice; setBeats does
     * not reset it, so a click on the same index as before is ignored even after the list is
     * replaced.
     */
    private int selectedPosition = -1;
    /**
     * Adapter-owned list; setBeats copies into it, while getBeats hands out this same list, so
     * edits through it change what is shown without a notify.
     */
    private List<BeatEntity> beats = new LinkedList<>();
    private OnBeatSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BeatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * The old entries are dropped before copying; a null argument makes addAll throw.
     */
    public void setBeats(List<BeatEntity> beats) {
        this.beats.clear();
        this.beats.addAll(beats);
        notifyDataSetChanged();
    }

    public List<BeatEntity> getBeats() {
        return beats;
    }

    class BeatViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView nameView;
        private final View maskView;
        private final View shadowView;

        public BeatViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
            shadowView = itemView.findViewById(R.id.v_shadow);
        }

        public void bind(BeatEntity beat) {
            // INVISIBLE rather than GONE keeps the row layout the same size whether selected or
            // not.
            maskView.setVisibility(beat.isSelect ? View.VISIBLE : View.INVISIBLE);
            shadowView.setVisibility(beat.isSelect ? View.VISIBLE : View.INVISIBLE);
            nameView.setEnabled(beat.isSelect);
            // Name falls back to the audio name when res is absent or its name is empty, so audio
            // must be non-null here.
            if (beat.res != null && !TextUtils.isEmpty(beat.res.name)) {
                nameView.setText(beat.res.name);
            } else {
                nameView.setText(beat.audio.audio_name);
            }
            // Cover is taken from the first non-empty of audio.cover, conf.cover, then
            // conf.video_cover; with audio.cover empty and conf.cover "a.jpg", "a.jpg" is used.
            String cover = TextUtils.isEmpty(beat.audio.cover) ? (TextUtils.isEmpty(beat.conf.cover) ? beat.conf.video_cover : beat.conf.cover) : beat.audio.cover;
            // The tag holds the last requested cover, so rebinding a row with the same URL skips a
            // second image load.
            boolean load = ViewUtils.isTagEqual(coverView, cover);
            if (!load) {
                AppContext.getImageLoader().displayImageQuietly(cover, coverView, R.color.fx_sv_img_emtry);
                coverView.setTag(cover);
            }
        }
    }

    public void setListener(OnBeatSelectListener listener) {
        this.listener = listener;
    }

    public interface OnBeatSelectListener {
        void onBeatSelected(BeatEntity beat, int position);
    }

    public BeatViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_template_item_layout, parent, false);
        return new BeatViewHolder(view);
    }

    public void bindHolder(BeatViewHolder holder, final int position) {
        final BeatEntity beat = beats.get(position);
        holder.bind(beat);

        // A new listener is set on each bind and captures the position of that bind; the full
        // rebind after each selection keeps it current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == position) {
                    return;
                }

                selectPosition(position);
            }
        });
    }

    /**
     * 获取条目数量
     *
     * @return 条目数量
     */
    @Override
    public int getItemCount() {
        return beats.size();
    }

    /**
     * A position outside the list clears every flag, and with a listener set the get call below
     * then throws.
     */
    public void selectPosition(int position) {
        // With no entries nothing is recorded and no callback fires.
        if (ListUtils.isEmpty(getBeats())) {
            return;
        }
        for (int i = 0; i < getBeats().size(); i++) {
            getBeats().get(i).isSelect = i == position;
        }
        selectedPosition = position;
        if (listener != null) {
            listener.onBeatSelected(getBeats().get(position), position);
        }
        notifyDataSetChanged();
    }
}
