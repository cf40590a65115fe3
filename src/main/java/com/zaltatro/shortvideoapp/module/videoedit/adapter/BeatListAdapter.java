/*
 * Shows a list of beat songs in a RecyclerView. Row 0 is always a library entry that opens the
 * BeatListFragment screen for a result, and every later row shows a BeatEntity's cover and name.
 * Callers fill the list with setBeats. Selection then goes through selectBeatWithHolder, which a
 * row tap calls and which also notifies the BeatSelectListener, or through selectBeat, which is
 * silent. Both rewrite every entity's isSelect flag, store selectedPosition and redraw the whole
 * list, and bindBeat reads isSelect to set the mask, the loading view and the function button.
 * replaceSelectedBeat swaps the entity at selectedPosition in place.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.app.R;
import com.zaltatro.router.ActivityRouter;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;

import java.util.LinkedList;
import java.util.List;

public class BeatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Index 0 is taken by the library entry row; its entity is passed to bindPlaceholder but never
     * read there, so song rows start at index 1.
     */
    private List<BeatEntity> beats = new LinkedList<>();//自动卡点歌曲集合
    /**
     * -1 means nothing selected; replaceSelectedBeat does nothing until a select call stores a
     * non-negative index.
     */
    private int selectedPosition = -1;/**当前选中的卡点歌曲位置*/
    private BeatSelectListener listener;
    /**
     * Read from host once, at construction; the library click maps the value 3 to KEY_GET_MODE 1
     * and every other value to 0.
     */
    private final int sourceType;
    private final EditContext host;
    private int fromType;

    public BeatListAdapter(Activity activity, int fromType, EditContext host) {
        this.activity = activity;
        this.host = host;
        this.sourceType = host.getEditType();
        this.fromType = fromType;
    }

    /**
     * Null or empty input is ignored and the current rows stay, so this cannot clear the list;
     * otherwise the entries are copied into the adapter's own list and every row is redrawn.
     */
    public void setBeats(List<BeatEntity> beats) {
        if (beats == null || beats.isEmpty()) {
            return;
        }
        this.beats.clear();
        this.beats.addAll(beats);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; changes made through it only show after a notify
     * call.
     */
    public List<BeatEntity> getBeats() {
        return beats;
    }

    public interface BeatSelectListener {
        void onBeatSelected(BeatEntity entity, int position, BeatHolder holder);

        void onBeatClick(BeatEntity entity, int position);
    }

    /**
     * Bounds-checked lookup that returns null for any index outside 0 to getItemCount()-1 instead
     * of throwing.
     */
    private BeatEntity getBeat(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return beats.get(position);
    }

    public void setBeatSelectListener(BeatSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder types inflate the same row layout and differ only in how they bind it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_change_music_layout, parent, false);
        // View type 1 comes from getItemViewType for position 0 only.
        if (viewType == 1) {
            return new LibraryBeatHolder(view);
        } else {
            return new BeatHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BeatHolder) {
            BeatHolder beatHolder = (BeatHolder) holder;
            // The position captured here is the one the click callbacks below report; a later
            // rebind replaces both listeners with ones using the new position.
            beatHolder.bindBeat(beats.get(position));
            beatHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBeatWithHolder(position, beatHolder);
                }
            });
            // The function button is visible only on a selected row whose beat has segments (see
            // bindBeat), so only such a row can fire this callback.
            beatHolder.funcView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBeatClick(getBeat(position), position);
                    }
                }
            });
        } else if (holder instanceof LibraryBeatHolder) {
            LibraryBeatHolder libraryHolder = (LibraryBeatHolder) holder;
            libraryHolder.bindPlaceholder(beats.get(position));
            libraryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike sourceType, the edit type for this event is read from host at click
                    // time.
                    StatisticsReporter.onEvent("dk_beatpoint_song_click", "2", String.valueOf(host.getEditType()));

                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_BEAT_FROM", fromType);
                    bundle.putInt("KEY_GET_MODE", sourceType == 3 ? 1 : 0);
                    // The activity receives the picked result with request code 999.
                    ActivityRouter.getInstance().startFragmentForResult(activity, "BeatListFragment", bundle, 999);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return beats.size();
    }

    /**
     * Overwrites the entity in place without notifying, so the caller must refresh the row;
     * nothing here sets the new entity's isSelect.
     */
    public void replaceSelectedBeat(BeatEntity beatEntity) {
        if (selectedPosition >= 0) {
            beats.set(selectedPosition, beatEntity);
        }
    }

    /**
     * Marks only the entity at position as selected and clears all others, e.g. position 2 in a
     * four-item list leaves isSelect as false, false, true, false. The listener is called only
     * when ListUtils returns a non-null item, and the full redraw then updates every row's mask.
     */
    public void selectBeatWithHolder(int position, BeatHolder holder) {
        for (int i = 0; i < getBeats().size(); i++) {
            getBeats().get(i).isSelect = i == position;
        }
        selectedPosition = position;
        if (listener != null) {
            BeatEntity entity = ListUtils.getItem(getBeats(), position);
            if (entity != null) {
                listener.onBeatSelected(entity, position, holder);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same flag rewrite as selectBeatWithHolder but without the listener. An out-of-range position
     * such as -1 clears every flag and stores -1, which turns replaceSelectedBeat off.
     */
    public synchronized void selectBeat(int position) {
        List<BeatEntity> beats = getBeats();
        for (int i = 0; i < beats.size(); i++) {
            BeatEntity beatEntity = ListUtils.getItem(beats, i);
            if (beatEntity != null) {
                beatEntity.isSelect = (i == position);
            }
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the library entry, so any non-empty list shows it first.
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    public class BeatHolder extends RecyclerView.ViewHolder {
        public BeatEntity beat;
        private final ImageView cover;
        private final TextView name;
        private final View maskView;
        public TextView loadingView;
        View funcView;

        public BeatHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            funcView = itemView.findViewById(R.id.iv_func);
            maskView = itemView.findViewById(R.id.mask_view);
            loadingView = (TextView) itemView.findViewById(R.id.loading_mask_view);
        }

        public void bindBeat(BeatEntity beat) {
            AudioEntity audioEntity = beat.audio;
            // Without audio or conf nothing is bound, so the row keeps whatever an earlier bind
            // left in its views and its beat field.
            if (audioEntity == null || beat.conf == null) {
                return;
            }
            this.beat = beat;

            // Cover choice: user audio (is_user_audio 1) uses img. Otherwise it uses the audio
            // cover, then conf.cover, then conf.video_cover, moving on whenever the earlier one is
            // empty.
            String url = audioEntity.is_user_audio == 1 ? audioEntity.img : (TextUtils.isEmpty(audioEntity.cover) ?
                    (TextUtils.isEmpty(beat.conf.cover) ? beat.conf.video_cover : beat.conf.cover) : audioEntity.cover);

            String text = audioEntity.is_user_audio == 1 ? audioEntity.song_name : audioEntity.audio_name;

            // The URL is kept as the view's tag so that rebinding a row to the same cover skips
            // the reload.
            if (!ViewUtils.isTagEqual(cover, url)) {
                AppContext.getImageLoader().displayImage(
                      url,
                      cover,
                      R.drawable.dk_pub_label_icon_defaultd_100x100
                );
                cover.setTag(url);
            }

            // Selected rows show the mask and hide the loading view; unselected rows hide the
            // mask, show the loading view and clear its text.
            maskView.setVisibility(beat.isSelect ? View.VISIBLE : View.INVISIBLE);
            loadingView.setVisibility(beat.isSelect ? View.GONE : View.VISIBLE);
            if (!beat.isSelect) {
                loadingView.setText("");
            }
            funcView.setVisibility((beat.isSelect && beat.has_segements) ? View.VISIBLE : View.GONE);
            name.setEnabled(true);
            name.setText(NumberUtils.safeText(text));
        }
    }

    class LibraryBeatHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        View funcView;
        private final View maskView;

        public LibraryBeatHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
            funcView = itemView.findViewById(R.id.iv_func);
        }

        /**
         * The entity is not read; the row always shows the fixed library icon and label, with no
         * mask and no function button.
         */
        public void bindPlaceholder(BeatEntity beat) {
            cover.setImageResource(R.drawable.dk_quku);
            maskView.setVisibility(View.INVISIBLE);
            name.setEnabled(true);
            name.setText("曲库");
            funcView.setVisibility(View.GONE);
        }
    }
}
