/*
 * Plays a session's audio track through one media player and shows, above it, the video segment
 * that the audio position falls in, kept in step with that audio. A 60 ms progress task, and each
 * seek completion, map the audio position to a segment index through the session and pass it to
 * onSeek. onSeek then resyncs the topmost texture view, drops it so a preloaded view underneath
 * takes over, or reloads from scratch. Texture views sit in a frame container where the last child
 * is the visible one; new views are added at the bottom, and removed ones queue for reuse. A cover
 * image hides each switch until a texture view reports buffering done or a first frame, and
 * setSession must come before playback because the index, duration and pts helpers read the
 * session.
 */
package com.zaltatro.shortvideo.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.video.utils.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class SMPlayerView extends RelativeLayout {
    private int sizeMode = 4;
    private boolean isPrepared = false;
    /**
     * viewWidth and viewHeight stay 0 until the first onSizeChanged; while either is 0, onMeasure
     * leaves the specs untouched.
     */
    private int viewHeight = 0;
    private int viewWidth = 0;

    private SMLvSession session;
    private FrameLayout viewContainer;
    private SMMediaPlayer mediaPlayer;
    private SVResizeImageView coverView;
    /**
     * Segment index of the current audio position, -1 until the first update; beforeSeekIndex
     * holds the index seen at the previous onSeek, which onSeek compares against to choose how to
     * switch views.
     */
    private int curIndex = -1;
    private int beforeSeekIndex = -1;

    private Handler handler;
    /**
     * Runs on the handler every 60 ms while the audio plays; it reschedules itself only if still
     * playing, and pausePlayback also removes it, so a pause ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (isReady()) {
                int position = mediaPlayer.getCurrentPosition();
                updateCurIndex(position);
                updateDebugInfo(position);
                //判断位置对应的片段是否变化了， 是否需要view切换
                onSeek(position, false);
                if (playController != null) {
                    playController.onProgress(SMPlayerView.this, position);
                }

                //已经播放到最后一帧， 需要重新播放，这时需要同步seek到第一帧
                if (position > getCanPlayDuration()) {
                    mediaPlayer.seekTo(0);
                    pausePlayback();
                }
            }

            if (isPlaying()) {
                handler.postDelayed(this, 60);
            }
        }
    };

    /**
     * Stopped texture views waiting for reuse; loadVideoAt takes the oldest first, and only
     * onDetachedFromWindow releases them.
     */
    private Queue<SMTextureView> viewPool = new LinkedList<>();
    private PlayerListener playController;

    public SMPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public SMPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public SMPlayerView(Context context) {
        this(context, null);
    }

    public SMPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the player and its listeners here; onAttachedToWindow only creates them again after
     * a detach has released the player.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        createCacheDir();
        handler = new Handler();

        viewContainer = new FrameLayout(context, attrs, defStyleAttr);
        coverView = new SVResizeImageView(context, attrs, defStyleAttr);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(CENTER_IN_PARENT);
        // Children stack in add order: video container, cover, then debug text, so the cover hides
        // the video and the text sits above both.
        addView(viewContainer, params);
        addView(coverView, params);

        coverView.setActualImageResource(com.zaltatro.svmontage.R.drawable.dk_pub_empty_img_network0001_240x240);

        setupListeners();
        initDebugText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the 9:16 size computed in onSizeChanged, so the view ends up that size whatever
        // the parent offers.
        if (viewWidth > 0 && viewHeight > 0) {
            int widthSize = viewWidth;
            int heightSize = viewHeight;

            // the incoming spec is passed as the mode, so the original mode is kept
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMeasureSpec);
            coverView.setResizeParams(sizeMode, viewWidth, viewHeight, 9, 16);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width is derived from height at 9:16: height 1920 gives 1080, height 1000 gives
        // round(562.5) = 563. The layout request is posted 50 ms later so the next onMeasure
        // applies the new size; once the height matches, this block is skipped, which ends the
        // loop.
        if (viewHeight == 0 || viewHeight != h) {
            viewHeight = h;
            viewWidth = Math.round(viewHeight * 9.00f / 16);

            coverView.setResizeParams(sizeMode, viewWidth, viewHeight, 9, 16);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            }, 50);
        }

        // The superclass receives the derived size, not the measured width.
        super.onSizeChanged(viewWidth, viewHeight, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // A detach releases and nulls the player, so a reattached view gets a fresh player with
        // listeners; it has no data source until setSession is called again.
        if (mediaPlayer == null) {
            setupListeners();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Drops the progress task and any posted cover updates before the player goes away.
        handler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            // Paused before release, while isPrepared still lets pausePlayback act and notify the
            // listener.
            pausePlayback();
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
        }

        // Recycling first moves every attached texture view into the pool, so the loop below
        // releases attached and idle views alike.
        recycleAllViews();
        for (SMTextureView gsvPlayView : viewPool) {
            if (gsvPlayView != null) {
                gsvPlayView.release();
            }
        }
        viewPool.clear();
    }

    private void setupListeners() {
        if (mediaPlayer == null) {
            mediaPlayer = new SMMediaPlayer();
        }

        // Preparation is started by setSession; once it completes the audio starts at once, with
        // no separate play call needed.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                if (playController != null) {
                    playController.onPlayerReady(SMPlayerView.this);
                }

                startPlayback();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener; the reset leaves it idle, and only a new setSession
                // prepares it again.
                isPrepared = false;
                mediaPlayer.reset();
                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //正常播放到结束， 需要重新播放， 这时需要同步seek到第一帧
                mediaPlayer.seekTo(0);
                pausePlayback();
            }
        });

        // Fires for user seeks and for the rewinds to 0; onSeek gets seeked=true so the top view
        // is also told to seek.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                int position = mp.getCurrentPosition();
                onSeek(position, true);
                if (playController != null) {
                    playController.onProgress(SMPlayerView.this, position);
                }
            }
        });
    }

    private void startPlayback() {
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.start();
            // The progress loop starts here, and updateTopView then aligns the top video with the
            // audio position.
            handler.post(progressUpdater);
            if (playController != null) {
                playController.onPlayStateChanged(this, isPlaying());
            }
            updateTopView(false);
        }
    }

    private void pausePlayback() {
        if (LogUtil.DEBUG) LogUtil.debug("pause audio: ");
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
            if (playController != null) {
                playController.onPlayStateChanged(this, isPlaying());
            }
            pauseTopView();

            updateDebugInfo(getCurrentPosition());
        }
    }

    public void play() {
        startPlayback();
    }

    public void pause() {
        pausePlayback();
    }

    public int getDuration() {
        if (isReady()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Shorter of the audio length and the session's segment total: audio 30000 ms with segments
     * 15000 ms gives 15000. It is 0 before the audio is prepared.
     */
    public int getCanPlayDuration() {
        return Math.min(getDuration(), session.getSegmentDuration());
    }

    public void setSession(SMLvSession session) {
        this.session = session;

        // A null session is stored but nothing else happens, so the views and audio from an
        // earlier session stay.
        if (this.session != null) {
            showCover(0);

            AudioEntity audioEntity = session.mAudioEntity;
            if (audioEntity != null) {
                String path = audioEntity.path;

                if (!TextUtils.isEmpty(path)) {
                    try {
                        // Cleared before reset so the player counts as not ready until the new
                        // onPrepared; on IOException it stays reset and unprepared.
                        isPrepared = false;
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // With no views left, onSeek loads the segment at position 0: for a first session,
            // beforeSeekIndex -1 and index 0 take the next-segment branch, which finds no top view
            // and reloads.
            recycleAllViews();
            onSeek(0, false);
        }
    }

    /**
     * 刷新播放器
     */
    public void refresh() {
        // Reloads the current segment's view behind the cover, then starts the audio.
        showCover(getCurrentPosition());
        recycleAllViews();
        loadVideoAt(curIndex);
        play();
    }

    /**
     * Picks the cover for the segment at an audio position; the url kept as the view's tag skips
     * reloading an image already shown. Each call ends with the cover visible, and only the
     * texture view callbacks hide it.
     */
    private void showCover(int position) {
        if (session == null) {
            return;
        }

        AudioSegementEntity audioSegment = session.getVideo(position);
        if (audioSegment != null && audioSegment.mMaterial != null) {
            String url = audioSegment.mMaterial.firstFrameImg;

            String tagUrl = (String) coverView.getTag();
            if (!TextUtils.equals(tagUrl, url)) {
                coverView.setTag(url);
                ImageLoader.with(coverView)
                        .placeholder(com.zaltatro.shortvideo.R.drawable.fx_white_20)
                        .load(url)
                        .show();
            }
        } else {
            coverView.setActualImageResource(com.zaltatro.shortvideo.R.drawable.fx_white_20);
        }
        setCoverVisible(true);
    }

    private void setCoverVisible(boolean show) {
        coverView.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isPlaying() {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    public void togglePlay() {
        if (isReady()) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    public void seekTo(int position) {
        if (isReady()) {
            // Stores the index before the seek, so onSeekComplete compares the new segment with
            // the one playing when the seek was asked for.
            beforeSeekIndex = curIndex;
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isReady() {
        return isPrepared && mediaPlayer != null;
    }

    public void setOnSMPlayController(PlayerListener playController) {
        this.playController = playController;
    }

    public int getCurIndex() {
        return curIndex;
    }

    private SMTextureView createTextureView() {
        // Each new view gets the current container size and reports back through viewListener.
        SMTextureView gsvPlayView = new SMTextureView(getContext(), null);
        gsvPlayView.setContainerDimen(sizeMode, viewWidth, viewHeight);
        gsvPlayView.setSMPlayController(viewListener);
        if (LogUtil.DEBUG) LogUtil.debug("new playView: " + gsvPlayView.getSVPlayerViewID());
        return gsvPlayView;
    }

    private void createCacheDir() {
        File cacheDir = new File(AppConfig.CACHE_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Moves the views to the segment at position: the same segment resyncs the top view; the next
     * one (2 to 3) recycles the top view so the view preloaded beneath becomes top; any other
     * change (2 to 5, or 2 to 1) reloads when that index has a video and leaves the views alone
     * otherwise.
     */
    private void onSeek(int position, boolean seeked) {
        updateCurIndex(position);

        if (LogUtil.DEBUG) LogUtil.debug("mBeforeSeekIndex: " + beforeSeekIndex + ",curIndex = " + curIndex);
        //视频片段没有变化
        if (beforeSeekIndex == curIndex) {
            updateTopView(seeked);
        }
        //切换到下一个片段, 适合单项播放
        else if (beforeSeekIndex + 1 == curIndex) {
            //recycle top view
            recycleView(getTopVideoView());
            updateTopView(seeked);
        }
        //非正常顺序拖动, 重新加载
        else if (hasVideoAt(curIndex)) {
            recycleAllViews();
            loadVideoAt(curIndex);
        }

        // Recorded in every case, so the next call compares against this one.
        beforeSeekIndex = curIndex;
    }

    private void recycleAllViews() {
        // The cover goes up first so the emptied container is never seen.
        showCover(getCurrentPosition());
        // iterate backwards, recycleView removes the child from the container
        for (int i = viewContainer.getChildCount() - 1; i >= 0; i--) {
            View view = viewContainer.getChildAt(i);
            if (view instanceof SMTextureView) {
                recycleView((SMTextureView) view);
            }
        }
        // Also removes any children that are not texture views.
        viewContainer.removeAllViews();
    }

    private int updateCurIndex(int position) {
        curIndex = session.getIndex(position);
        return curIndex;
    }

    /**
     * New views go to index 0, under the current top view, so a preloaded next segment stays
     * hidden until the top one is removed. A view that still has a parent is detached first, since
     * addView rejects a child that already has one.
     */
    private void attachView(SMTextureView subView) {
        ViewParent viewParent = subView.getParent();
        if (viewParent != null) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(subView);
            subView.stopPlay();
        }
        viewContainer.addView(subView, 0);
    }

    private void recycleView(SMTextureView gsvPlayView) {
        if (gsvPlayView == null) {
            return;
        }

        gsvPlayView.stopPlay();
        viewContainer.removeView(gsvPlayView);

        viewPool.add(gsvPlayView);
        if (LogUtil.DEBUG) LogUtil.debug("cache view: " + gsvPlayView.getSVPlayerViewID());
    }

    private boolean hasVideoAt(int index) {
        return session != null && index < session.mVideoList.size();
    }

    private void loadVideoAt(int index) {
        if (hasVideoAt(index)) {
            AudioSegementEntity audioSegment = session.getVideoByIndex(index);
            if (audioSegment != null && audioSegment.mMaterial != null) {
                String path = audioSegment.mMaterial.link;
                // Reuses the oldest pooled view when there is one, otherwise builds a new one.
                SMTextureView textureView = viewPool.poll();
                if (textureView == null) {
                    textureView = createTextureView();
                }
                attachView(textureView);

                textureView.setDataSource(path);
                // Starts a reloaded view at the audio's current offset into the segment, so it
                // joins mid-segment. A preloaded next view starts at its own start.
                int startPts = getVideoPts();
                if (index != curIndex) {
                    startPts = audioSegment.mMaterial.isLocal ? (int) ((VideoMaterialEntity) (audioSegment.mMaterial)).startTime : 0;
                }
                textureView.setClockPts(0);
                textureView.seekTo(startPts);
                textureView.prepareAsync();
                if (textureView.isPrepared()) {
                    setCoverVisible(true);
                }
            }
        }
    }

    /**
     * The last child is drawn on top; with no children getChildAt(-1) returns null, which callers
     * treat as no top view.
     */
    private SMTextureView getTopVideoView() {
        int count = viewContainer.getChildCount();
        return (SMTextureView) viewContainer.getChildAt(count - 1);
    }

    /**
     * With seek false the top view moves to the audio's pts and plays or pauses to match; with
     * seek true it is first synced at 0 and then told to seek to the pts. With no top view the
     * current segment is reloaded.
     */
    private void updateTopView(boolean seek) {
        //sync time stamp for all player
        SMTextureView textureView = getTopVideoView();
        if (textureView != null) {
            textureView.seekPlayback(seek ? 0 : getVideoPts(), isPlaying());
            if (seek) {
                textureView.seekTo(getVideoPts());
            }
        } else {
            recycleAllViews();
            loadVideoAt(curIndex);
        }
    }

    private void pauseTopView() {
        SMTextureView textureView = getTopVideoView();
        if (textureView != null) {
            textureView.pausePlay();
        }
    }

    /**
     * Cover changes and view swaps are posted through the handler, so they run on its looper and
     * are dropped by the removeCallbacksAndMessages on detach.
     */
    private SMTextureView.PlayController viewListener = new SMTextureView.PlayController() {

        @Override
        public void onBufferingChanged(final SMTextureView textureView, boolean start) {
            if (LogUtil.DEBUG) LogUtil.debug("SMPlayController: " + textureView.getSVPlayerViewID() + ",isloaded=" + textureView.isPrepared());
            if (!start) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setCoverVisible(false);
                    }
                });
            }
        }

        @Override
        public void onFirstFrameRender(final SMTextureView textureView) {
            if (LogUtil.DEBUG) LogUtil.debug("SMPlayController: " + textureView.getSVPlayerViewID() + ",isloaded=" + textureView.isPrepared());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCoverVisible(false);
                }
            });
        }

        @Override
        public void onCompletion(final SMTextureView textureView) {
            if (LogUtil.DEBUG) LogUtil.debug("SMPlayController: " + textureView.getSVPlayerViewID() + ",isloaded=" + textureView.isPrepared());
            // When a view finishes and a next segment exists, that view is recycled so the one
            // beneath becomes top and is synced to the audio; on the last segment the finished
            // view stays.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hasVideoAt(curIndex + 1)) {
                        recycleView(textureView);
                        updateTopView(false);
                    }
                }
            });
        }

        @Override
        public void onSeekComplete(SMTextureView textureView) {
            if (LogUtil.DEBUG) LogUtil.debug("SMPlayController: " + textureView.getSVPlayerViewID() + ",isloaded=" + textureView.isPrepared());
            // After a seek, the view is realigned to the current audio pts and play state.
            if (textureView.isPrepared()) {
                textureView.seekPlayback(getVideoPts(), isPlaying());
            }
        }

        @Override
        public void onPrepared(SMTextureView textureView) {
            if (LogUtil.DEBUG) LogUtil.debug("SMPlayController: " + textureView.getSVPlayerViewID() + ",isloaded=" + textureView.isPrepared());
            if (textureView.isPrepared()) {
                textureView.seekPlayback(getVideoPts(), isPlaying());
            }
        }

        @Override
        public void onSurfaceUpdate(SMTextureView textureView) {
            // Preloads the next segment after 3000 ms into the current one, or at once for a
            // cached source: pts 3100 with curIndex 2 loads index 3 beneath the top view. Clearing
            // canLoadNext keeps this view from preloading again, even past the last segment, where
            // loadVideoAt does nothing.
            if (textureView.isPrepared() && textureView.isCanLoadNext()) {
                int curPts = getVideoPts();

                boolean isSwitchTime = curPts > 3000 || textureView.isCachedSource();
                int nextPos = curIndex + 1;
                if (LogUtil.DEBUG) LogUtil.debug("curPos: " + curPts + ",next=" + nextPos + ",hasNext" + hasVideoAt(nextPos));
                if (isSwitchTime) {
                    loadVideoAt(nextPos);
                    textureView.setCanLoadNext(false);
                }
            }
        }
    };

    /**
     * Maps the audio position to a position in the current segment's video: audio 12500 ms in a
     * segment from 10000 to 15000 gives 2500, and a local material starting at 4000 makes it 6500.
     * Offsets at or below 0, or at or past the segment length, fall back to 0 before the local
     * start is added.
     */
    private int getVideoPts() {
        if (isReady()) {
            int curPos = mediaPlayer.getCurrentPosition();
            AudioSegementEntity audioSegmentEntity = session.getVideoByIndex(curIndex);
            if (audioSegmentEntity != null) {
                //音频对应的视频播放位置
                int curPts = curPos - audioSegmentEntity.getStart();
                if (LogUtil.DEBUG) LogUtil.debug("pts: " + curPts);
                //非正常的播放位移
                if (curPts <= 0 || curPts >= (audioSegmentEntity.getEnd() - audioSegmentEntity.getStart())) {
                    curPts = 0;
                }
                if (audioSegmentEntity.mMaterial.isLocal) {
                    curPts += ((VideoMaterialEntity) (audioSegmentEntity.mMaterial)).startTime;
                    if (LogUtil.DEBUG) LogUtil.debug("local pts: " + curPts);
                }
                return curPts;
            }
        }
        return 0;
    }

    private int getCurrentPosition() {
        if (isReady()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    private TextView debugText;
    private StringBuilder debugBuilder;

    /**
     * Added after the container and cover, so the text draws over both.
     */
    private void initDebugText() {
        if (debugText == null) {
            debugText = new TextView(getContext());
            debugBuilder = new StringBuilder();
        }

        debugText.setTextColor(0xffff0000);
        debugText.setTextSize(12);

        addView(debugText);
    }

    /**
     * Takes the audio position and rewrites the whole text on each call; the builder is cleared
     * first and reused.
     */
    private void updateDebugInfo(int index) {
        debugBuilder.setLength(0);

        SMTextureView topView = getTopVideoView();
        long playViewId = topView != null?topView.getSVPlayerViewID():0;

        debugBuilder.append("当前音乐播放：").append(index).append("\n")
                .append("对应视频片段：").append(curIndex).append("/").append(session.getSegmentSize()).append("\n");
        AudioSegementEntity curSegmentEntity = session.getVideoByIndex(curIndex);
        if (curSegmentEntity != null) {
            debugBuilder.append("片段开始时间:").append(curSegmentEntity.getStart()).append("\n")
                    .append("片段结束时间:").append(curSegmentEntity.getEnd()).append("\n")
                    .append("片段持续时长:").append(curSegmentEntity.getEnd() - curSegmentEntity.getStart()).append("\n")
                    .append("片段pts时间:").append(getVideoPts()).append("\n")
                    .append("是否本地视频:").append(curSegmentEntity.mMaterial.isLocal).append("\n")
                    .append("本地开始时间:").append(((VideoMaterialEntity) (curSegmentEntity.mMaterial)).startTime).append("\n")
                    .append("本地结束时间:").append(((VideoMaterialEntity) (curSegmentEntity.mMaterial)).endTime).append("\n")
                    .append("本地持续时长:").append(((VideoMaterialEntity) (curSegmentEntity.mMaterial)).endTime - ((VideoMaterialEntity) (curSegmentEntity.mMaterial)).startTime).append("\n")
                    .append("isPlay:").append(isPlaying()).append("\n")
                    .append("svPlayViewId:").append(playViewId).append("\n");
        }
        debugText.setText(debugBuilder);
    }

    /**
     * onPlayerReady comes after preparation, just before the automatic start; onProgress comes
     * from each progress tick and each seek completion; onPlayStateChanged follows each start or
     * pause that went through.
     */
    public interface PlayerListener {
        void onPlayerReady(SMPlayerView playerView);

        void onProgress(SMPlayerView playView, int position);

        void onPlayStateChanged(SMPlayerView playView, boolean isPlay);
    }
}
