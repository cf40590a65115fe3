/*
 * Drives the editor's music strip: a horizontal list of beat tracks from a recommendation request,
 * plus, for edit type 3, a no-music button and two volume seek bars. Tapping an item downloads it
 * through the shared beat loader. The beat is then written into the RecordSession by
 * applyBeatToSession, or on the click path sent to a segment chooser fragment. Every list built
 * here puts an empty BeatEntity placeholder at position 0, with the session beat, when it has
 * audio, at position 1. setEditContext and setVolumeController must be called before attachView,
 * which reads both.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.res.R;
import com.zaltatro.router.ActivityRouter;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.audio.BeatProgressListener;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.BeatListAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoEditContract.EditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.request.AudioSegementRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol.RecommendProtocol;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.route.module.shortvideo.ShortVideoBeatLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoEditMusicPanel extends BaseDelegate implements SeekBar.OnSeekBarChangeListener {
    private RecyclerView recyclerView;
    private BeatListAdapter beatAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Created with the panel and shared by both download paths; setShowLoading is set before each
     * download, so the flag reflects whichever path started last. Released in onDestroy.
     */
    private ShortVideoBeatLoader shortVideoBeatLoader = VideoRouter.getInstance().downloader.createBeatLoader();
    /**
     * Beats from the latest successful load, session beat first when it has audio, without the
     * position-0 placeholder; updateBeatList rebuilds the list from this copy.
     */
    private List<BeatEntity> originalBeats = new ArrayList<>();
    /**
     * Holds the track volumes (track 0 is driven by oriSeekBar, track 1 by mixSeekBar) and commits
     * edits; it must be set before attachView and before any beat is applied.
     */
    private EditPresenter volumeController;
    private EditContext editContext;
    private View selectMusicView;

    /**
     * Applies a beat chosen outside the list. Type 999 makes it the session beat and rebuilds the
     * list from originalBeats: an entry with the same audio hash is dropped, the beat goes in
     * front, then the placeholder. With originalBeats [A, B] and a new C, the adapter gets
     * [placeholder, C, A, B] and index 1 is selected. Type 1000 applies it and swaps it into the
     * current selection in place. Any other value does nothing.
     */
    public void updateBeatList(BeatEntity audioEntity, int ting_start_type) {
        if (audioEntity == null) {
            return;
        }
        if (ting_start_type == 999) {
            this.applyBeatToSession(audioEntity);
            List<BeatEntity> arrayList = new ArrayList<BeatEntity>();
            arrayList.addAll(originalBeats);
            removeDuplicateBeat(arrayList, audioEntity);
            if (audioEntity.audio != null) {
                arrayList.add(0, audioEntity);
            }
            arrayList.add(0, new BeatEntity());
            if (this.beatAdapter != null) {
                this.beatAdapter.setBeats(arrayList);
                // Index 1 is the first real item after the placeholder, and it is selected only
                // when the new beat was inserted there.
                if (this.beatAdapter.getItemCount() > 1) {
                    if (audioEntity.audio != null) {
                        this.beatAdapter.selectBeat(1);
                    }
                }
            }
        } else if (ting_start_type == 1000) {
            this.applyBeatToSession(audioEntity);
            if (this.beatAdapter != null) {
                this.beatAdapter.replaceSelectedBeat(audioEntity);
            }
        }
    }

    private SeekBar mixSeekBar;
    private SeekBar oriSeekBar;
    private View soundView;
    private ImageView selectMusicIcon;
    /**
     * Two paths: onBeatSelected downloads quietly and applies the beat directly, while onBeatClick
     * downloads with lyrics and a loading UI and then goes through segment selection.
     */
    private BeatListAdapter.BeatSelectListener beatItemListener = new BeatListAdapter.BeatSelectListener() {

        @Override
        public void onBeatSelected(BeatEntity beat, final int position, BeatListAdapter.BeatHolder holder) {
            // The placeholder and any beat without audio are ignored, as is a call without a bound
            // holder.
            if (beat == null || beat.audio == null || holder == null) {
                return;
            }
            // Lyrics are not fetched here and the loader's loading UI is off; progress is drawn on
            // the row's loading_mask_view instead.
            beat.audio.enableDownloadAudioLyric = false;
            shortVideoBeatLoader.setShowLoading(false);
            shortVideoBeatLoader.downloadBeat(getActivity(), beat, new BeatProgressListener(beat) {
                @Override
                public void onStart() {
                    super.onStart();
                    // The row is looked up by adapter position in each callback because it may
                    // have scrolled away or been recycled; a null view means nothing is drawn.
                    View itemView = layoutManager.findViewByPosition(position);
                    if (itemView == null) {
                        return;
                    }
                    // isSelect is read when the callback runs, so if another item was picked
                    // meanwhile the mask is hidden instead of showing "0".
                    if (beat.isSelect) {
                        TextView textView = (TextView) itemView.findViewById(R.id.loading_mask_view);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("0");
                    } else {
                        TextView textView = (TextView) itemView.findViewById(R.id.loading_mask_view);
                        textView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(int progress) {
                    super.onError(progress);
                    View itemView = layoutManager.findViewByPosition(position);
                    if (itemView == null) {
                        return;
                    }
                    // While this beat is still selected, the mask shows the value passed to
                    // onError.
                    if (beat.isSelect) {
                        TextView textView = (TextView) itemView.findViewById(R.id.loading_mask_view);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(progress + "");
                    } else {
                        TextView textView = (TextView) itemView.findViewById(R.id.loading_mask_view);
                        textView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onBeatProgress(BeatEntity beatEntity, int status, int errorCode) {
                    View itemView = layoutManager.findViewByPosition(position);
                    //用于标识下载时不同的音乐
                    String hash = "";
                    // A beat deselected during the download is neither applied nor reported.
                    if (!beat.isSelect) {
                        if (itemView != null) {
                            TextView textView = (TextView) itemView.findViewById(R.id.loading_mask_view);
                            textView.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // INVISIBLE keeps the mask's layout space, unlike the GONE branches.
                    if (itemView != null) {
                        TextView textView = (TextView) itemView.findViewById(R.id.loading_mask_view);
                        textView.setVisibility(View.INVISIBLE);
                    }
                    // The session changes only for status == 1 while this beat is still selected.
                    // Every other result goes to the loader's own result handling.
                    if (status == 1 && beat.isSelect) {
                        applyBeatToSession(beatEntity);
                        hash = beatEntity.audio.hash;
                    } else {
                        shortVideoBeatLoader.showRecordError(getActivity(), status, errorCode, null);
                    }
                    // Sent once per finished download of a still-selected beat; hash stays empty
                    // unless the beat was applied.
                    StatisticsReporter.onEvent("dk_beatpoint_song_click", "1", hash, String.valueOf(editContext.getEditType()));
                }
            });

        }

        @Override
        public void onBeatClick(BeatEntity beat, final int position) {
            // Stops before any download on devices the router reports as unsupported.
            if (!VideoRouter.getInstance().deviceInfo.isSupported()) {
                ToastUtils.showToast(AppContext.getContext(), "当前设备性能不支持此功能。");
                return;
            }
            beat.audio.enableDownloadAudioLyric = true;
            // Captured so downloaded paths are written onto the list item's own AudioEntity, which
            // loadAudioSegments then passes on inside beat.
            final AudioEntity audio = beat.audio;
            shortVideoBeatLoader.setShowLoading(true);
            shortVideoBeatLoader.downloadBeat(getActivity(), beat, new BeatProgressListener(beat) {

                @Override
                public void onBeatProgress(BeatEntity beatEntity, int status, int errorCode) {
                    // Status 1 is a completed download: path, lyric path and lyric offset are
                    // copied from the result before segments are loaded.
                    if (status == 1) {
                        if (beatEntity != null) {
                            audio.path = beatEntity.audio.path;
                            audio.lyricPath = beatEntity.audio.lyricPath;
                            audio.lyricAdjustMs = beatEntity.audio.lyricAdjustMs;
                        }
                        loadAudioSegments(beat);
                        //下载失败
                    } else if (status == -1) {
                        // Error code -102 under status -1 is handled like success except that only
                        // the path is copied; any other failure just shows a toast.
                        if (errorCode == -102) {
                            if (beatEntity != null) {
                                audio.path = beatEntity.audio.path;
                            }
                            loadAudioSegments(beat);
                        } else {
                            ToastUtils.showToast(getActivity(), "音乐下载失败");
                        }

                    }
                }
            });
            // Reported as soon as the download is started, whatever its outcome.
            StatisticsReporter.onEvent("dk_beatpoint_song_click", "3", audio.hash, String.valueOf(editContext.getEditType()));

        }

    };

    public VideoEditMusicPanel(Activity context) {
        super(context);
    }

    /**
     * Makes beatEntity the session's music; beatEntity.audio must be non-null since its fields are
     * read unchecked. The accompaniment track is set to 5 only when the session had no audio, so
     * switching between songs keeps the current level. Voice volume, presenter edit state, maximum
     * beat count and seek bars are then refreshed in that order.
     */
    private void applyBeatToSession(BeatEntity beatEntity) {
        if (beatEntity == null) {
            return;
        }
        beatEntity.mEditPlayParamList = editContext.getEditPlayParams();
        RecordSession session = editContext.getSession();
        if (session.getAudioEntity() == null) {
            session.setAccompanyTrackVolume(5);
        }
        session.setBeatEntity(beatEntity);
        AudioEntity audio = beatEntity.audio;
        session.setAudioEntity(audio);
        session.setAudioId(audio.audio_id);
        session.setAudioName(audio.audio_name);
        session.setAudioCover(audio.cover);
        session.setAudioAuthor(audio.author_name);
        session.setAudioHash(audio.hash);
        session.setAudioPath(audio.path);
        editContext.updateVoiceVolume();
        volumeController.finishEditing();
        editContext.updateMaxBeat();
        refreshMixControls();
    }

    /**
     * Reuses segments already on the beat and opens the chooser at once; otherwise requests them
     * by album audio id and hash. The response goes to AudioSegementEntity.filter with the beat,
     * and has_segements is cleared on a null or empty list but never set true here. Each callback
     * checks isAlive, so nothing runs once the panel is gone.
     */
    private void loadAudioSegments(final BeatEntity beat) {
        if (beat.mAudioSegements != null && !beat.mAudioSegements.isEmpty()) {
            openSegmentChooser(beat);
            return;
        }
        final AudioEntity audio = beat.audio;
        new AudioSegementRequest(getActivity())
                .requestSegments(audio.albumAudioId, audio.hash, new FxProtocolClient.ListHandler<AudioSegementEntity>() {
                    @Override
                    public void onSuccess(List<AudioSegementEntity> list) {
                        if (!isAlive) {
                            return;
                        }
                        AudioSegementEntity.filter(beat, list);
                        beat.has_segements &= list != null && !list.isEmpty();
                        openSegmentChooser(beat);
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAlive) {
                            return;
                        }
                        // A network error becomes the onFail toast with a fixed code and message.
                        onFail(600001, "当前没有网络,请检查网络设置");
                    }

                    @Override
                    public void onFail(Integer errno, String errmsg) {
                        if (!isAlive) {
                            return;
                        }
                        // An empty server message is replaced by a generic retry text.
                        if (TextUtils.isEmpty(errmsg)) {
                            errmsg = "操作失败，请重试";
                        }
                        ToastUtils.showToast(getActivity(), errmsg);
                    }


                });
    }

    /**
     * Does nothing without segments, so a beat whose request returned none is downloaded but opens
     * no chooser. Otherwise the beat is passed as a Parcelable to SvChoseAudioFragment, started
     * for result with request code 1000.
     */
    private void openSegmentChooser(BeatEntity beat) {
        if (beat == null) {
            return;
        }
        if (beat.mAudioSegements == null || beat.mAudioSegements.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", beat);
        bundle.putInt("KEY_KANDIAN_FROM", 4);
        ActivityRouter.getInstance().startFragmentForResult(getActivity(), "SvChoseAudioFragment", bundle, 1000);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.videoedit_change_audio_recyclerview);
        // Edit type 3 gets 5dp of bottom padding here and, below, the no-music button and volume
        // controls; other types leave those views untouched.
        if (editContext.getEditType() == 3) {
            recyclerView.setPadding(0, 0, 0, DisplayUtils.dip2px(AppContext.getContext(),5f));
        }
        beatAdapter = new BeatListAdapter(getActivity(), 4,editContext);
        beatAdapter.setBeatSelectListener(beatItemListener);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 7dp, converted to pixels once when the decoration is created.
            int offset = DisplayUtils.dip2px(AppContext.getContext(),7f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets the offset on both sides and the others only on the right,
                // so one offset separates each pair and sits at both ends of the row.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = offset;
                }

                outRect.right = offset;
            }
        });
        selectMusicView = rootView.findViewById(R.id.ll_select_music);
        soundView = rootView.findViewById(R.id.ll_sound);
        selectMusicIcon = (ImageView) rootView.findViewById(R.id.iv_select_music);
        if (editContext.getEditType() == 3) {
            selectMusicView.setVisibility(View.VISIBLE);
            soundView.setVisibility(View.VISIBLE);
            selectMusicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switch to no music: clear the session's audio and the list selection
                    if (editContext.getAudio() != null) {
                        RecordSession session = editContext.getSession();
                        // The replacement beat has no audio, allows 1 to 20 media items and keeps
                        // the current play params; after clearAudioInfo the same refresh steps as
                        // applyBeatToSession run, without the voice-volume update.
                        BeatEntity beatEntity = new BeatEntity();
                        beatEntity.conf = new BeatEntity.ConfBean();
                        beatEntity.conf.min_media = 1;
                        beatEntity.conf.max_media = 20;
                        beatEntity.mEditPlayParamList = editContext.getEditPlayParams();
                        session.setBeatEntity(beatEntity);
                        session.clearAudioInfo();
                        volumeController.finishEditing();
                        editContext.updateMaxBeat();
                        refreshMixControls();
                        // -1 with no holder leaves no item selected.
                        beatAdapter.selectBeatWithHolder(-1,null);
                    }
                }
            });
            // The seek bars exist only for type 3, which is why refreshMixControls checks them for
            // null.
            initSeekBars(rootView);
            refreshMixControls();
        }
        // Created here because the download callbacks call findViewByPosition on it.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(beatAdapter);
        // A template edit (type 2) keeps its music, so no beat list is requested and it stays
        // empty.
        if (editContext.getEditType() != 2) {
            loadBeatList();
        }
    }

    /**
     * Both bars run 0 to 10 and start at the presenter's stored volumes. The explicit
     * onProgressChanged calls push those values back with fromUser false; listeners are attached
     * last, so the setProgress calls above do not reach them.
     */
    private void initSeekBars(View rootView) {
        oriSeekBar = (SeekBar) rootView.findViewById(R.id.ori_seek_bar);
        mixSeekBar = (SeekBar) rootView.findViewById(R.id.mix_seek_bar);
        oriSeekBar.setMax(10);
        mixSeekBar.setMax(10);
        mixSeekBar.setProgress(volumeController.getTrackVolume(1));
        oriSeekBar.setProgress(volumeController.getTrackVolume(0));
        onProgressChanged(mixSeekBar, mixSeekBar.getProgress(), false);
        onProgressChanged(oriSeekBar, oriSeekBar.getProgress(), false);
        oriSeekBar.setOnSeekBarChangeListener(this);
        mixSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Re-reads both volumes and reflects whether the context has audio: with audio the mix bar is
     * enabled at full opacity; without, it is dimmed to 0.2, set to 0 and disabled. Once listeners
     * are attached, a changed setProgress here calls onProgressChanged with fromUser false, so
     * with no audio track 1 is written as 0.
     */
    private void refreshMixControls() {
        if (mixSeekBar == null || oriSeekBar == null) {
            return;
        }
        mixSeekBar.setProgress(volumeController.getTrackVolume(1));
        oriSeekBar.setProgress(volumeController.getTrackVolume(0));
        boolean available = editContext.getAudio() != null;
        // The off icon shows while music is set and the on icon while there is none.
        selectMusicIcon.setImageResource(available ? R.drawable.dk_icon_nomusic_off_40x40 : R.drawable.dk_icon_nomusic_on_40x40);
        mixSeekBar.setAlpha(available ? 1 : 0.2f);
        if (!available) {
            mixSeekBar.setProgress(0);
        }
        mixSeekBar.setEnabled(available);
    }

    public void setVolumeController(EditPresenter controller) {
        this.volumeController = controller;
    }

    public void setEditContext(EditContext editContext) {
        this.editContext = editContext;
    }

    /**
     * Edit type 3 requests category 1, every other type category 0. On success the session beat is
     * moved in front after its hash duplicate is dropped, the result is kept in originalBeats, and
     * the placeholder is added. A session beat with hash h and a response [X, h, Y] give
     * [placeholder, session beat, X, Y] with index 1 selected. An empty response leaves the
     * adapter as it is.
     */
    public void loadBeatList() {
        final int edit_type = editContext.getEditType();
        int catId = 0;
        if (edit_type == 3) {
            catId = 1;
        }
        new RecommendProtocol(getActivity(), catId)
                .requestRecommend(0, 20, 1, new FxProtocolClient.TypedObjectHandler<BeatListEntity>() {
                    @Override
                    public void onNetworkError() {
                        // Failures fall back to fillDefaultBeatList, which keeps a list already
                        // shown.
                        fillDefaultBeatList();
                    }

                    @Override
                    public void onFail(Integer errno, String errmsg) {
                        fillDefaultBeatList();
                    }

                    @Override
                    public void onSuccess(BeatListEntity response) {
                        if (!isAlive) {
                            return;
                        }
                        if (response == null || response.list == null || response.list.isEmpty()) {
                            return;
                        }
                        RecordSession session = editContext.getSession();
                        BeatEntity beatEntity = session.getBeatEntity();
                        if (beatEntity != null) {
                            removeDuplicateBeat(response.list, beatEntity);
                            if (beatEntity.audio != null) {
                                response.list.add(0, beatEntity);
                            }
                        }
                        originalBeats.clear();
                        originalBeats.addAll(response.list);
                        response.list.add(0, new BeatEntity());
                        if (beatAdapter != null) {
                            beatAdapter.setBeats(response.list);
                        }
                        // Index 1 is selected only when it holds a session beat with audio.
                        if (beatAdapter.getItemCount() > 1) {
                            if (beatEntity != null && beatEntity.audio != null) {
                                beatAdapter.selectBeat(1);
                            }
                        }
                    }
                });
    }

    /**
     * Fills only an empty adapter, so a failed reload never replaces a shown list; the result is
     * the placeholder followed by the session beat when it has audio.
     */
    private void fillDefaultBeatList() {
        if (beatAdapter != null && beatAdapter.getBeats().isEmpty()) {
            List<BeatEntity> list = new ArrayList<BeatEntity>();
            RecordSession session = editContext.getSession();
            BeatEntity beatEntity = session.getBeatEntity();
            if (beatEntity != null && beatEntity.audio != null) {
                list.add(0, beatEntity);
            }
            list.add(0, new BeatEntity());
            beatAdapter.setBeats(list);
        }
    }

    /**
     * Removes only the first entry whose audio hash equals beatEntity's: hashes [h1, h2, h2] with
     * h2 become [h1, h2]. Entries without audio or hash are skipped. Any exception is swallowed,
     * including when beatEntity has no audio, and then the list stays unchanged.
     */
    private void removeDuplicateBeat(List<BeatEntity> list, BeatEntity beatEntity) {
        int index = -1;
        try {
            for (int i = 0; i < list.size(); i++) {
                BeatEntity beat = list.get(i);
                if (beat.audio != null && beat.audio.hash != null && beat.audio.hash.equals(beatEntity.audio.hash)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                list.remove(index);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the shared beat loader after the base teardown.
        if (shortVideoBeatLoader != null) {
            shortVideoBeatLoader.release();
        }
    }

    /**
     * Reloads only when asked and the adapter holds fewer than 3 items, i.e. the placeholder and
     * at most one beat; after a failed load left [placeholder, session beat], a call with true
     * fetches again.
     */
    public void loadMoreIfNeeded(boolean isUserRecomemne) {
        if (isUserRecomemne && beatAdapter != null) {
            final List<BeatEntity> beats = beatAdapter.getBeats();
            if (beats != null && beats.size() < 3) {
                loadBeatList();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int curValue = Math.round((float) progress * 100 / seekBar.getMax());
        // Progress 0 to 10 is passed unchanged; fromUser tells the presenter whether the value
        // came from a drag or from code.
        if (seekBar == oriSeekBar) {
            volumeController.setTrackVolume(0, progress, fromUser);
        } else if (seekBar == mixSeekBar) {
            volumeController.setTrackVolume(1, progress, fromUser);
        }
    }

    /**
     * Touch start and end need no handling because every value already arrives through
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
