/*
 * Shows a list of beats with a fixed library tile in front of them. setBeats copies the caller's
 * list after inserting a placeholder at index 0, and getItemViewType maps that index to the
 * library holder, so every other row is a beat. Tapping a beat row runs selectBeat, which flags
 * one entry, tells the listener and rebinds the rows so the highlight moves. Tapping the library
 * tile opens the beat list screen with the adapter's from value.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.tab;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.LinkedList;
import java.util.List;

public class BeatTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to the beat list screen under BEAT_FROM_KEY when the library tile is tapped.
     */
    private int from;

    /**
     * After setBeats, index 0 is the placeholder, so beat entries start at index 1.
     */
    private List<BeatEntity> beatList = new LinkedList<>();
    private OnBeatActionListener listener;

    public BeatTabAdapter(int from) {
        this.from = from;
    }

    /**
     * Positions given to both callbacks are adapter indexes, which count the library tile at 0.
     */
    public interface OnBeatActionListener {
        void onBeatSelected(BeatEntity select, int position);

        void onBeatFuncClick(BeatEntity func, int position);
    }

    /**
     * The caller's list must support add, because the placeholder is inserted into it and stays
     * there after this returns. After the refresh, the first entry flagged isSelect is reported to
     * the listener. A listener must therefore be set before this call to hear about a preselected
     * beat.
     */
    public void setBeats(List<BeatEntity> beats) {
        beatList.clear();
        // position 0 holds the music library entry
        BeatEntity mirror = new BeatEntity();
        beats.add(0, mirror);
        beatList.addAll(beats);
        notifyDataSetChanged();

        for (int i = 0; i < beatList.size(); i++) {
            BeatEntity entity = beatList.get(i);
            if (entity.isSelect) {
                if (listener != null) {
                    listener.onBeatSelected(entity, i);
                }
                break;
            }
        }
    }

    private List<BeatEntity> getBeats() {
        return beatList;
    }

    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    private BeatEntity getBeatAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            return beatList.get(position);
        }
        return null;
    }

    public void setOnBeatActionListener(OnBeatActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sv_video_beat_item_layout, parent, false);

        // Both holders inflate the same item layout. View type 1 comes from getItemViewType, for
        // position 0 only.
        if (viewType == 1) {
            return new LibraryViewHolder(itemView);
        }

        return new BeatItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BeatItemViewHolder) {
            BeatItemViewHolder viewHolder = (BeatItemViewHolder) holder;
            viewHolder.bind(beatList.get(position));

            // The bound position is captured here. Since selectBeat rebinds all rows, these
            // listeners are replaced after each selection.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBeat(position);
                }
            });

            viewHolder.funcView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBeatFuncClick(getBeatAt(position), position);
                    }
                }
            });
        } else if (holder instanceof LibraryViewHolder) {
            LibraryViewHolder viewHolder = (LibraryViewHolder) holder;
            viewHolder.bind(beatList.get(position));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the library-tile tap as a statistics event before opening the beat
                    // list screen.
                    StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "2", "", "");

                    Bundle bundle = new Bundle();
                    bundle.putInt(BeatListFragment.BEAT_FROM_KEY, from);
                    BeatListFragment.start(v.getContext(), bundle);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return beatList.size();
    }

    private int selectedIndex = -1;

    /**
     * position must lie in 0..size-1. For example, selectBeat(2) over four entries leaves the
     * flags false, false, true, false, and an index outside the list makes the listener lookup
     * throw. Index 0 can be flagged too, but its row ignores isSelect.
     */
    public void selectBeat(int position) {
        for (int i = 0; i < getBeats().size(); i++) {
            BeatEntity ale = getBeats().get(i);
            ale.isSelect = (i == position);
        }
        selectedIndex = position;
        if (listener != null) {
            listener.onBeatSelected(getBeats().get(position), position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 1;

        return 2;
    }

    class BeatItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView title;
        private final View maskView;
        private final View shadowView;
        View funcView;

        public BeatItemViewHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
            shadowView = itemView.findViewById(R.id.v_shadow);
            funcView = itemView.findViewById(R.id.iv_func);
        }

        /**
         * Leaves the views as they were when audio or conf is missing.
         */
        public void bind(BeatEntity entity) {

            if (entity.audio == null || entity.conf == null)
                return;

            String coverUrl;

            // The cover is taken from the audio cover first, then the conf cover, then conf
            // video_cover. For example, an empty audio cover and an empty conf cover give
            // video_cover.
            if (TextUtils.isEmpty(entity.audio.cover)) {
                if (TextUtils.isEmpty(entity.conf.cover))
                    coverUrl = entity.conf.video_cover;
                else
                    coverUrl = entity.conf.cover;
            } else {
                coverUrl = entity.audio.cover;
            }

            // The URL kept in the view's tag avoids reloading an image the row already shows,
            // since each selection rebinds all rows.
            if (!ViewUtils.isTagEqual(cover, coverUrl)) {
                AppContext.getImageLoader().displayImage(coverUrl, cover, R.color.fx_sv_img_emtry);
                cover.setTag(coverUrl);
            }
            maskView.setVisibility(entity.isSelect ? View.VISIBLE : View.INVISIBLE);
            shadowView.setVisibility(entity.isSelect ? View.VISIBLE : View.INVISIBLE);
            // GONE rather than INVISIBLE, so the icon takes no space unless the beat is both
            // selected and has segments.
            funcView.setVisibility(entity.isSelect && entity.has_segements ? View.VISIBLE : View.GONE);
            title.setEnabled(true);
            title.setText(entity.audio.audio_name);
        }
    }

    class LibraryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView title;
        private final View maskView;
        View funcView;

        public LibraryViewHolder(View itemView) {
            super(itemView);

            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            title = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
            funcView = itemView.findViewById(R.id.iv_func);
        }

        /**
         * Ignores the entry: the tile always shows the library icon and label, with no highlight
         * and no function icon.
         */
        public void bind(BeatEntity entity) {
            cover.setImageResource(R.drawable.dk_quku);
            maskView.setVisibility(View.INVISIBLE);
            title.setEnabled(true);
            title.setText("曲库");
            funcView.setVisibility(View.GONE);
        }
    }
}
