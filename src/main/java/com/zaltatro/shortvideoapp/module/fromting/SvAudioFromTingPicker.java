/*
 * Shows one song's pre-cut audio segments as a horizontal strip of cards under a synced lyric
 * view, lets the user pick one, and passes that choice on. attachView builds the strip from
 * beatEntity.mAudioSegements and starts loading the audio, the lyrics and a blurred cover. On the
 * first onPrepared, a 100 ms ticker starts driving lyric sync and the selected card's progress
 * bar, and the default segment is selected if none is. Selecting a segment, from a card or a lyric
 * line, narrows the playback range, highlights the lyric span and writes offsets and media counts
 * into the shared beatEntity. The confirm area then either downloads the beat and returns it as
 * the activity result (fromType 4) or opens material selection and merges the chosen items into a
 * recording session.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.image.BlurUtils;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.VideoMaterialUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.audio.BeatProgressListener;
import com.zaltatro.fanxing.shortvideo.audio.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.EventLyricView;
import com.zaltatro.framework.lyric3.cell.CellView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideo.widget.ObservableHorizontalScrollView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.delegate.BasePlayerDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallbackAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.video.route.module.shortvideo.IClippingVideoUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Player delegate whose model is the BeatEntity being configured; it also serves as the click
 * listener for the play icon and the confirm area.
 */
public class SvAudioFromTingPicker extends BasePlayerDelegate<BeatEntity> implements View.OnClickListener {
    /**
     * Used only as a data and binding source: its view holders are created and bound by hand into
     * sliceContainer rather than hosted by a RecyclerView.
     */
    private SvChoseAudioAdapter sliceAdapter;

    /**
     * Read from the extras key KEY_KANDIAN_FROM and stays 0 when there are no extras or the key is
     * absent. The value 4 switches the labels in attachView and the confirm path in onClick.
     */
    private int fromType;
    /**
     * Cached result of loadCover, so a later call reuses it instead of loading and blurring again;
     * it is written on a computation thread.
     */
    private Bitmap blurBitmap;

    public SvAudioFromTingPicker(Activity activity, BeatEntity model, Bundle extras) {
        super(activity, model);
        // Keeps the same reference passed as model, so the fields that applySegment and
        // submitSegment write are visible to any other holder of that object.
        this.beatEntity = model;

        sliceAdapter = new SvChoseAudioAdapter();

        // placeholder holds the stop icon and errorPlaceholder holds the play icon;
        // onPlayStateChanged shows the stop icon while playing and the play icon otherwise.
        placeholder = getActivity().getResources().getDrawable(R.drawable.dk_edit_icon_stop);
        errorPlaceholder = getActivity().getResources().getDrawable(R.drawable.dk_edit_icon_play);

        if (extras != null) {
            fromType = extras.getInt("KEY_KANDIAN_FROM");
        }

        BeatEntity entity = this.beatEntity;
        // Falls back to an empty hash when the entity or its audio is null, so the event is sent
        // either way.
        String hash = entity != null && entity.audio != null ? entity.audio.hash : "";
        StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "5", null, StatisticsParams.create()
                .put("hash", hash)
                .build());
    }

    /**
     * Releases everything this delegate started: the three Rx subscriptions, the adapter observer
     * registered in initSlices, the pending tips callback and the dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressSubscription != null) progressSubscription.unsubscribe();
        if (coverSubscription != null) {
            coverSubscription.unsubscribe();
        }
        if (lyricSubscription != null) {
            lyricSubscription.unsubscribe();
        }

        sliceAdapter.unregisterAdapterDataObserver(dataObserver);
        // Drops a tipsRunnable that is still pending, so the preference write in hideTips cannot
        // run after teardown.
        handler.removeCallbacks(tipsRunnable);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Restarts the ticker that onStop cancelled; before the first onPrepared, startLyricSync
     * returns at once. callbackScheduled limits the tips callback to one posting per instance,
     * however often the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        startLyricSync();
        if (!callbackScheduled) {
            callbackScheduled = true;
            handler.postDelayed(tipsRunnable, 500);
        }
    }

    /**
     * Stops only the progress ticker; the lyric and cover subscriptions keep running until
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (progressSubscription != null) progressSubscription.unsubscribe();
    }

    private LyricManager lyricManager;
    /**
     * Same player the base class receives from createMediaPlayer; it is kept so the ticker can
     * read getCurrentPosition directly.
     */
    private MediaPlayer mediaPlayer2;
    private Dialog loadingDialog;

    /**
     * Factory hook for the base class; the returned player is also stored in mediaPlayer2.
     */
    @Override
    protected MediaPlayer createMediaPlayer() {
        mediaPlayer2 = new MediaPlayer();
        return mediaPlayer2;
    }

    private ImageView albumIcon;
    private ImageView blurImageView;
    private SvLyricView lyricView;
    private View noLyricLayout;
    private ImageView playIcon;
    private TextView curTimeView;
    private TextView totalTimeView;
    private View pickOkLayout;
    private LinearLayout sliceContainer;
    /**
     * One holder per segment, in adapter order, so a segment index is also an index here.
     * getSliceView, selectSlice and dataObserver all rely on this.
     */
    private List<SvChoseAudioAdapter.ViewHolder> sliceHolders;
    /**
     * Holder whose trackSeekBar updateProgress moves; it is replaced on each selectSlice.
     */
    private SvChoseAudioAdapter.ViewHolder selectedHolder;
    private TextView tipsView;
    private TextView pickOkText;
    private ObservableHorizontalScrollView scrollView;

    /**
     * Looks up and styles the views, then builds the slice strip before calling loadMedia. That
     * order means sliceHolders already exists when onPrepared selects the default slice.
     */
    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        scrollView = (ObservableHorizontalScrollView) mView.findViewById(R.id.sv_hsv);
        noLyricLayout = mView.findViewById(R.id.sv_no_lyric_ll);
        albumIcon = (ImageView) mView.findViewById(R.id.sv_album_ic);
        sliceContainer = (LinearLayout) rootView.findViewById(R.id.sv_hsv_ll);

        blurImageView = (ImageView) rootView.findViewById(R.id.sv_blur_iv);
        lyricView = (SvLyricView) rootView.findViewById(R.id.sv_lyric);
        tipsView = (TextView) rootView.findViewById(R.id.sv_tips_tv);
        pickOkText = (TextView) rootView.findViewById(R.id.sv_pick_ok);
        // The fromType 4 labels match the onClick branch that calls submitSegment instead of
        // pickMaterials.
        if (fromType == 4) {
            pickOkText.setText("确定");
            tipsView.setText("选择一个音乐片段作为背景音乐");
        } else {
            pickOkText.setText("选择素材");
            tipsView.setText("选择一个音乐片段配置视频");
        }
        pickOkLayout = rootView.findViewById(R.id.sv_pick_ok_layout);

        playIcon = (ImageView) rootView.findViewById(R.id.sv_play_iv);
        totalTimeView = (TextView) rootView.findViewById(R.id.sv_total_time_tv);
        curTimeView = (TextView) rootView.findViewById(R.id.sv_cur_time_tv);

        pickOkLayout.setOnClickListener(this);
        playIcon.setOnClickListener(this);

        // The text size and cell margin are given in dp and converted to pixels. The colours are
        // ARGB: unplayed lines are semi-transparent white, and played text is opaque pink.
        lyricView.setTextSize(DisplayUtils.dip2px(getActivity(), 17));
        lyricView.setPlayCellBig(true);
        lyricView.setBackgroundColor(Color.TRANSPARENT);
        ViewCompat.setLayerType(lyricView, View.LAYER_TYPE_SOFTWARE, null);
        lyricView.setNotPlayColor(0x3DFFFFFF);
        lyricView.setPlayFrontColor(0xFFFF689B);
        lyricView.setTopAndBottomScrollRange(0, 0);
        lyricView.setFadeMode(false);
        lyricView.setNeedRenderInTouch(false);
        lyricView.setCustomColor(true);
        lyricView.setCustomUnPlayColor(0xFFFFFFFF);
        lyricView.setCustomPlayedColor(0xFFFF689B);
        lyricView.setCellMargin(DisplayUtils.dip2px(getActivity(), 13));

        // A tap on a lyric line selects the first segment whose time span fully contains that
        // line. For example, a line at 12000–15000 ms with segments [0,10000] and [10000,30000]
        // picks index 1. If no segment contains it, the current selection is kept. The chosen card
        // is then scrolled into view.
        lyricView.setOnKtvLyricClickListener(new EventLyricView.OnKtvLyricClickListener() {
            @Override
            public void onClick(int index) {
                CellView cell = lyricView.getCellViewByIndex(index);
                if (cell != null) {
                    int sliceIndex = sliceAdapter.getSelectedPosition();
                    long start = cell.getCellBeginTime();
                    long end = cell.getCellEndTime();
                    for (int i = 0; i < sliceAdapter.getItemCount(); i++) {
                        AudioSegementEntity entity = (AudioSegementEntity) sliceAdapter.getItem(i);
                        // Both ends must lie inside the segment, so a line that straddles a
                        // segment boundary matches none and leaves sliceIndex at the adapter's
                        // current selection.
                        if (start >= entity.getStart() && end <= entity.getEnd()) {
                            sliceIndex = i;
                            break;
                        }
                    }

                    selectSlice(sliceIndex);

                    View view = getSliceView(sliceIndex);
                    if (view != null) {
                        // Asks the horizontal scroll view to bring that card on screen.
                        scrollView.requestChildFocus(view, view);
                    }

                }
            }

            @Override
            public void onLongClick(int index) {

            }
        });

        // Force the lyric view to ignore the system font scale
        try {
            // Reaches the private mFontScale field of BaseLyricView by reflection. If the field is
            // missing or inaccessible, the exception is only printed and the view keeps its own
            // scale.
            Field fontScaleField = BaseLyricView.class.getDeclaredField("mFontScale");
            fontScaleField.setAccessible(true);
            fontScaleField.setFloat(lyricView, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initSlices(beatEntity.mAudioSegements);
        loadMedia();
        loadCover();
    }

    /**
     * Only delegates to the base class; selectSlice calls it with the segment's start and end in
     * ms, its length, and 0.
     */
    @Override
    public void setRange(long fskStartTime, long fskEndTime, long clipsMaxDurationMs, int clipsMaxCount) {
        super.setRange(fskStartTime, fskEndTime, clipsMaxDurationMs, clipsMaxCount);
    }

    private void initSlices(List<AudioSegementEntity> segments) {
        // The strip is registered with the hosting BaseActivity so that horizontal drags on it are
        // not taken as the activity's sliding gesture. Sliding stays enabled only while the strip
        // can still scroll left.
        scrollView.setScrollbarFadingEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        ((BaseActivity) getActivity()).addSlidingIgnoredView(scrollView);
        ((BaseActivity) getActivity()).setSlidingEnabled(scrollView.canScrollHorizontally(-1));

        // A tap on a card goes through the same selectSlice path as a lyric tap or the default
        // selection.
        sliceAdapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectSlice(position);
            }
        });
        // The data must be set before the loop, because getItemCount decides how many cards are
        // built.
        sliceAdapter.setData(beatEntity.mAudioSegements);
        sliceHolders = new ArrayList<>();
        for (int i = 0, n = sliceAdapter.getItemCount(); i < n; i++) {
            int type = sliceAdapter.getItemViewType(i);
            // Each card is created and bound through the adapter's own methods, added to the
            // LinearLayout, and tagged with its position.
            SvChoseAudioAdapter.ViewHolder holder = sliceAdapter.createItemViewHolder(sliceContainer, type);
            sliceContainer.addView(holder.itemView);
            holder.itemView.setTag(i);
            sliceAdapter.bindItemViewHolder(holder, i);
            sliceHolders.add(holder);
        }
        // Registered only after the holders exist, because the observer indexes into sliceHolders.
        sliceAdapter.registerAdapterDataObserver(dataObserver);
    }

    private View getSliceView(int index) {
        if (index >= 0 && index < sliceHolders.size()) {
            return sliceHolders.get(index).itemView;
        }
        return null;
    }

    /**
     * Rebinds the hand-built cards when the adapter reports a changed item range, for example when
     * selection styling changes. Only onItemRangeChanged(int, int) is overridden, so other kinds
     * of notification leave the cards as they are.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 5 cards, a change at position 2 with count 1 passes the guard and rebinds only
            // card 2.
            if (positionStart > -1 && itemCount < sliceHolders.size()) {
                for (int i = positionStart, n = positionStart + itemCount; i < n; i++) {
                    sliceAdapter.bindItemViewHolder(sliceHolders.get(i), i);
                }
            }
        }
    };

    /**
     * Index of the last segment that selectSlice applied. pickMaterials compares it with
     * mDefaultIndx to report part "1" or "2".
     */
    protected int selectedIndex = 0;
    /**
     * Length of the applied segment in seconds, as set by applySegment; it is reported with one
     * decimal place in pickMaterials.
     */
    private float segmentDuration = 0;
    private boolean pendingFlag = false;

    /**
     * The index must be within sliceHolders, or get throws. The adapter selection and
     * selectedHolder move first. If the adapter returns no segment, selectedSegment, the playback
     * range and selectedIndex keep their previous values.
     */
    public void selectSlice(int index) {
        StatisticsReporter.onEvent("dk_\brecord_from_ting_slice_click");
        sliceAdapter.setSelectedPosition(index);
        selectedHolder = sliceHolders.get(index);
        AudioSegementEntity segment = (AudioSegementEntity) sliceAdapter.getItem(index);
        if (segment != null) {
            selectedSegment = segment;
            highlightRange(segment.getStart(), segment.getEnd());
            // Example: start 30000 and end 45000 ms give a range of 30–45 s with a maximum clip
            // duration of 15000 ms.
            setRange(segment.getStart(), segment.getEnd(), segment.getEnd() - segment.getStart(), 0);
            applySegment(segment);
            selectedIndex = index;
        }
    }

    /**
     * Converts the segment from ms to seconds, writes its offsets into the audio entity, and sizes
     * the material counts from the beat points. Each early return leaves the values written before
     * it in place: with no beat points, the offsets are set but conf is not touched.
     */
    private void applySegment(AudioSegementEntity segment) {
        AudioEntity entity = beatEntity.audio;
        if (entity == null) return;
        // default_sid becomes the segment's sid as a string; pickMaterials later reports it in the
        // statistics label.
        beatEntity.mixsongid = entity.albumAudioId;
        beatEntity.default_sid = String.valueOf(segment.getSid());
        float start = segment.getStart() / 1000f;
        float end = segment.getEnd() / 1000f;
        segmentDuration = (end - start);
        entity.start_offset = start;
        entity.end_offset = end;
        List<Float> points = BeatTimings.getBeatsFrom(entity, 1, start);
        if (points == null) return;
        int i = 0;
        // Counts points above start, and the first point at or past end is counted before the loop
        // breaks. Example: start 10.0, end 20.0 and points [10.0, 12.5, 15.0, 17.5, 20.0, 22.5]
        // give i = 4 (12.5, 15, 17.5, 20).
        for (float t : points) {
            if (t > start) i++;
            if (t >= end) break;
        }

        BeatEntity.ConfBean conf = beatEntity.conf;
        if (conf == null) return;
        if (segment.best_media > 0) {
            conf.best_media = segment.best_media;
        }

        // The minimum never drops below 6: i = 4 gives min_media 6, and i = 9 gives 9. best_media
        // is replaced by i whenever it is positive at this point.
        conf.min_media = i < 6 ? 6 : i;
        if (conf.best_media > 0) {
            conf.best_media = i;
        }
    }

    /**
     * Reuses a cached, unrecycled blur when there is one. Otherwise it loads conf.cover on the
     * computation scheduler, shrinks and blurs it, and sets the result on the main thread. If
     * loading fails, the map returns whatever blurBitmap already held.
     */
    private void loadCover() {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurImageView.setImageBitmap(blurBitmap);
        } else {
            if (coverSubscription != null) {
                coverSubscription.unsubscribe();
            }
            if (beatEntity == null || beatEntity.conf == null) return;
            String cover = beatEntity.conf.cover;
            coverSubscription = Observable.just(cover)
                    .map(new Func1<String, Bitmap>() {
                        @Override
                        public Bitmap call(String path) {
                            Bitmap bitmap = AppContext.getImageLoader().loadBitmap(path);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // Each side is divided by 8, so a 720×1280 cover is blurred at
                                // 90×160, with 1/64 of the pixels. A side shorter than 8 px scales
                                // to 0, createScaledBitmap throws, and the error reaches
                                // SimpleErrorAction.
                                blurBitmap = BlurUtils.blur(getActivity(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, true), 50);
                            }
                            return blurBitmap;
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            blurImageView.setImageBitmap(bitmap);
                        }
                    }, new SimpleErrorAction());
        }
    }

    private Subscription lyricSubscription;
    private Subscription coverSubscription;

    private void loadMedia() {
        loadAudioFile();
        loadLyric();
    }

    /**
     * Hands audio.path to the base class's prepare. An IOException is only printed, with no
     * message shown to the user.
     */
    private void loadAudioFile() {
        if (beatEntity == null) return;
        try {
            prepare(beatEntity.audio.path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the lyric file on the io scheduler. When there is lyric data, the lyric view is
     * attached to lyricManager, and updateLyric's syncLyric calls go through that same manager.
     * Otherwise the lyric view is hidden and the album image is shown instead.
     */
    private void loadLyric() {
        if (beatEntity.audio == null) return;
        lyricManager = LyricManager.newInstance();
        lyricSubscription = Observable.just(beatEntity.audio.lyricPath)
                .map(new Func1<String, LyricData>() {
                    @Override
                    public LyricData call(String s) {
                        LyricInfo info = lyricManager.loadLyric(s);
                        return info == null ? null : info.lyricData;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LyricData>() {
                    @Override
                    public void call(LyricData lyricData) {
                        if (lyricData != null) {
                            lyricManager.addLyricView(SvAudioFromTingPicker.this.lyricView);
                            noLyricLayout.setVisibility(View.GONE);
                        } else {
                            noLyricLayout.setVisibility(View.VISIBLE);
                            SvAudioFromTingPicker.this.lyricView.setVisibility(View.GONE);
                            // The image URL is chosen in order: audio.cover, then conf.cover, then
                            // conf.video_cover.
                            String url = null;
                            if (TextUtils.isEmpty(beatEntity.audio.cover)) {
                                if (TextUtils.isEmpty(beatEntity.conf.cover)) {
                                    url = beatEntity.conf.video_cover;
                                } else {
                                    url = beatEntity.conf.cover;
                                }
                            } else {
                                url = beatEntity.audio.cover;
                            }
                            // The URL is stored as the view's tag, so a repeat call with the same
                            // URL does not load the image again.
                            if (!ViewUtils.isTagEqual(albumIcon, url)) {
                                AppContext.getImageLoader().displayImage(url, albumIcon, R.drawable.dk_pub_label_icon_defaultd_248x248_k);
                                albumIcon.setTag(url);
                            }
                        }
                    }
                }, new SimpleErrorAction());
    }

    private Subscription progressSubscription;
    private BeatEntity beatEntity;

    /**
     * Does nothing until the first onPrepared. Any earlier ticker is cancelled first, so onResume
     * and onPrepared never leave two running. onBackpressureDrop discards ticks while the main
     * thread is behind.
     */
    private void startLyricSync() {
        if (!prepared2) return;
        if (progressSubscription != null) progressSubscription.unsubscribe();
        progressSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                .onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        LogUtil.debug("SvChoseAudioFromTingDel", "call: " + tick);
                        updateLyric();
                        updateProgress();
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Syncs the lyrics to the player's position only while playing, so a paused lyric view stays
     * where it was.
     */
    private void updateLyric() {
        if (isPlaying()) {
            long position = mediaPlayer2.getCurrentPosition();
            LogUtil.debug("SvChoseAudioFromTingDel", "lyricPlay: " + position);
            lyricManager.syncLyric(position);
        }
    }

    /**
     * startPosition and endPosition come from the base class's range. Example: a range of
     * 30000–45000 ms at position 36000 gives round(6000 × 100 / 15000) = 40. The time label shows
     * the absolute position, not the offset into the segment.
     */
    private void updateProgress() {
        if (isPlaying()) {
            long position = mediaPlayer2.getCurrentPosition();
            int progress = Math.round(((float) (position - startPosition) * 100) / (endPosition - startPosition));
            LogUtil.debug("SvChoseAudioFromTingDel", "playProgress: " + progress);
            if (selectedHolder != null) selectedHolder.trackSeekBar.setProgress(progress);
            curTimeView.setText(DateTimeUtil.formatDuration(position, false));
        }
    }

    /**
     * Marks the segment on the lyric view. It looks up the cells at the start and end times, and
     * falls back to the last cell when no cell covers the end. These local positions are pixel
     * offsets in the lyric view, not the playback bounds read in updateProgress. The rectangle is
     * drawn only when the start is at least 0 and the end is positive.
     */
    private void highlightRange(int start, int end) {
        CellView cellViewStart = lyricView.getCellViewByTime(start);
        CellView cellViewEnd = lyricView.getCellViewByTime(end);
        if (cellViewEnd == null) {
            cellViewEnd = lyricView.getCellViewByIndex(lyricView.getCellViewCount() - 1);
        }
        DisplayUtils.dip2px(getActivity(), 1);
        float startPosition = cellViewStart != null ? cellViewStart.getStartPosition() : 0;
        float endPosition = cellViewEnd != null ? cellViewEnd.getEndPosition() : 0;
        if (startPosition >= 0 && endPosition > 0) {
            lyricView.setExtraCellRect(startPosition, endPosition, 0xFF35384B);
        }
        lyricView.setTimeRange(start, end);
        // Resets the current-time label to the segment start, because updateProgress changes it
        // only while playing.
        curTimeView.setText(DateTimeUtil.formatDuration(start, false));
    }

    /**
     * The prepared2 guard makes this run once per instance even if the player is prepared again.
     * It then starts the ticker, selects mDefaultIndx when the adapter has no selection, and shows
     * the total time; mDefaultIndx must be a valid card index.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        if (!prepared2) {
            prepared2 = true;
            startLyricSync();

            if (!sliceAdapter.hasSelection()) {
                int index = beatEntity.mDefaultIndx;
                sliceAdapter.setSelectedPosition(index);
                selectSlice(index);

                View view = getSliceView(index);
                if (view != null) {
                    scrollView.requestChildFocus(view, view);
                }
            }

            // The "/" prefix lets this label read as a total after curTimeView.
            totalTimeView.setText("/" + DateTimeUtil.formatDuration(mp.getDuration(), false));
        }
    }

    @Override
    protected void onPlayStateChanged() {
        if (playIcon != null)
            playIcon.setImageDrawable(isPlaying() ? placeholder : errorPlaceholder);
    }

    /**
     * Posted 500 ms after the first onResume, and removed in onDestroy if still pending.
     */
    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            hideTips();
        }
    };

    /**
     * The confirm path needs a chosen segment and a logged-in user; without a login it opens the
     * login screen and stops there. fromType 4 returns the beat directly, and every other value
     * goes on to material selection.
     */
    @Override
    public void onClick(View v) {
        if (v == playIcon) {
            togglePlayback();
        } else if (v == pickOkLayout) {
            if (selectedSegment == null) {
                ToastUtils.showToast(getActivity(), "你尚未选择片段");
                return;
            }

            if (UserInfoManager.isLogin()) {
                if (fromType == 4) {
                    submitSegment();
                } else {
                    pickMaterials();
                }
            } else {
                ActivityHelper.startLogin(getActivity());
            }
        }
    }

    /**
     * Refuses songs flagged is_part. Otherwise it downloads the beat through
     * RecordMaterialDownloadManager and, on success, returns it to the caller as the activity
     * result.
     */
    private void submitSegment() {
        if (beatEntity.audio.is_part) {
            ToastUtils.showToast(AppContext.getContext(), "版权所限，暂不能使用此歌曲制作卡点");
            return;
        }
        if (!LoginChecker.check()) return;
        final BeatEntity beat = this.beatEntity;
        if (beat == null || beatEntity.audio == null) {
            ToastUtils.showToast(AppContext.getContext(), "歌曲错误");
            return;
        }
        final RecordMaterialDownloadManager downloadManager = new RecordMaterialDownloadManager();
        // Set on the shared audio entity before downloadBeat receives beat.
        beat.audio.enableDownloadAudioLyric = false;
        final BeatProgressListener listener = new BeatProgressListener(beat) {
            @Override
            public void onBeatProgress(BeatEntity beatEntity, int status, int errorCode) {
                // The loading UI is dismissed on every outcome before branching on status.
                downloadManager.dismissLoadingDialog();
                // 1: the beat audio is ready
                if (status == 1) {
                    // Status 1 sends the updated entity back under "result_intent_beat_entity"
                    // with RESULT_OK and finishes the screen. Any other status is shown through
                    // showRecordError.
                    Intent data = new Intent();
                    data.putExtra("result_intent_beat_entity", beatEntity);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else {
                    downloadManager.showRecordError(getActivity(), status, errorCode, null);
                }
            }
        };
        downloadManager.downloadBeat(getActivity(), beat, listener);
    }

    private AudioSegementEntity selectedSegment;

    /**
     * Refuses songs flagged is_part or is_replace, and rechecks login. It then opens beat material
     * selection with the max, min and best counts, where min and best were set by applySegment.
     * The chosen items are merged into a new session and loaded as a template.
     */
    public void pickMaterials() {
        if (beatEntity.audio.is_part || beatEntity.audio.is_replace) {
            ToastUtils.showToast(AppContext.getContext(), "版权所限，暂不能使用此歌曲制作卡点");
            return;
        }
        if (!LoginChecker.check()) return;
        if (!UserInfoManager.isLogin()) {
            ActivityHelper.startLogin(getActivity());
            return;
        }
        final BeatEntity beat = this.beatEntity;
        if (beat == null || beat.audio == null) {
            ToastUtils.showToast(AppContext.getContext(), "歌曲错误");
            return;
        }
        // The label is "sid;seconds". For example, sid "7" with 15 s gives "7;15.0", or "7;15,0"
        // in locales that use a decimal comma, since the default locale is used.
        String part = selectedIndex == beatEntity.mDefaultIndx ? "1" : "2";
        String hash = beatEntity.audio.hash;
        StatisticsReporter.onEvent("dk_shoot_beatpoint_piece",
                String.format(Locale.getDefault(), "%s;%.1f",
                        beat.default_sid, segmentDuration),
                part, hash);

        final Activity activity = getActivity();
        SelectionLauncher.startBeatSelection(activity, beat.conf.max_media, beat.conf.min_media, beat.conf.best_media, beat, 0, false, new MaterialCallbackAdapter() {
            @Override
            public void onMaterialsChosen(List<MaterialItem> items, Context context) {
                // The materials are built from the picked items and aligned to the audio's beat
                // start offset.
                final List materials = BeatTimings.buildMaterials(items, beat.audio, beat.audio.getBeatStartOffset());
                final RecordSession session = SessionManager.getInstance().obtainSession(10);
                VideoMaterialUtil.mergeMaterialsDefault(context, session.getRootFolder(), materials, 1, "加载素材", new IClippingVideoUtil.ClippingListener() {

                    @Override
                    public void onSuccess(DownloadProgressDialog dialog) {
                        // Runs only after a successful merge; the template is loaded into the same
                        // session with the dialog the merge supplied.
                        VideoMaterialUtil.loadTemplate(context, session, dialog, beat, materials, fromType);
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.showToastWithDuration(activity, "合成失败", Toast.LENGTH_SHORT);
                    }
                }, true);
            }
        });
    }

    /**
     * Set once in onPrepared; startLyricSync checks it, so the ticker cannot start before the
     * player is ready.
     */
    private boolean prepared2;

    /**
     * Clears the first-time tips preference, whose default is true. Only the stored flag is
     * written here.
     */
    private void hideTips() {
        boolean isFirst = (boolean) SharedPreferencesUtil.get(getActivity(), "sv_from_ting_tips", true);
        if (isFirst) {
            SharedPreferencesUtil.put(getActivity(), "sv_from_ting_tips", false);
        }
    }

    /**
     * Becomes true on the first onResume, so tipsRunnable is posted only once per instance.
     */
    private boolean callbackScheduled;
    private DownloadProgressDialog clipListener;
    /**
     * Runs on the main looper. Messages whose what is 10101 pass arg1 to
     * clipListener.updateProgress when the dialog is set. Other messages return false, so they are
     * left unhandled.
     */
    private Handler handler3 = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 10101) return false;
            if (clipListener != null) {
                clipListener.updateProgress(msg.arg1);
            }
            return true;
        }
    });

}
