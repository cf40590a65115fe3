/*
 * Screen for choosing a video's cover frame. It plays the source video in an EditPlayerView with
 * the filter passed in by the caller, lets the user drag a trimmer to pick a start position, and
 * on confirm returns that position as the "cover" extra with RESULT_OK. The source path and the
 * filter arrive in the intent, and the filter assets are copied to external storage before the
 * filter is applied. The player's prepared callback feeds the duration to the trimmer and the
 * video size to the fit-inside layout code. Trimmer drags update startPos and endPos and seek the
 * player, while pause and destroy stop playback.
 */
package com.zaltatro.moe.videoupload.eidtvideo;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.AssetUtils;
import com.zaltatro.moe.videoupload.eidtvideo.view.OnTrimListener;
import com.zaltatro.moe.videoupload.eidtvideo.view.VideoTrimmerView2;
import com.zaltatro.moe.videoupload.util.AppConfigManager;
import com.zaltatro.moe.videoupload.util.ContextHolder;
import com.zaltatro.moe.videoupload.util.DisplayUtil;
import com.zaltatro.moe.videoupload.util.FolderManager;
import com.zaltatro.moe.videoupload.util.ScreenUtil;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;

import java.io.File;

/**
 * @Description 修改封面
 */
public class GetVideoCoverActivity extends SingBaseCompatActivity {

    /**
     * Intent extra holding the source video path; when it is missing or empty, the cut-out video
     * from FolderManager is used instead.
     */
    public static final String KEY_SOURCE = "mSource";

    private VideoTrimmerView2 trimmerView;              // 视频截取控制条
    private TextView startTimeView;                     // 开始时间
    private EditPlayerView player;                      // 视频播放器
    private FrameLayout videoContainer;                 // 视频播放容器
    private LinearLayout bottomLayout;
    private String sourcePath;                          // 视频原文件地址
    /**
     * Kept in the player's position scale: it is passed to seekTo, compared against
     * getCurrentPosition and returned to the caller as the cover.
     */
    private long startPos;                              // 剪裁的开始位置
    /**
     * Starts at the configured maximum post length and is moved by trimmer drags; the progress
     * task loops playback back to startPos once it reaches this value.
     */
    private long endPos;                                // 剪裁的结束位置
    private int videoWidth;                             // 视频宽度
    private int videoHeight;                            // 视频高度
    private int containerWidth;                         // 容器宽度
    private int containerHeight;                        // 容器高度
    /**
     * Set in onDestroy so the repeating progress task stops rescheduling itself.
     */
    private boolean released;
    private String filtersDir;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Animation outAnim, inAnim;
    /**
     * When true, onPlayerPrepared returns without touching the trimmer or the layout.
     */
    private boolean ignorePrepared = false;

     private VideoFilter currentFilter;
     /**
      * Replaced in initViews by the copied filter file whenever the filter has a non-empty
      * identity, so the intent value is kept only for filters without one.
      */
     private File currentFilterFile;




    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }



    protected VideoFilterLoader newLogic() {
        return new VideoFilterLoader(TAG, this);
    }


    @Override
    protected void getCreateData(Intent intent) {
        sourcePath = intent.getStringExtra(KEY_SOURCE);
        if(TextUtils.isEmpty(sourcePath)){
            sourcePath = FolderManager.getManager().getCutOutVideo();
        }

        // Both extras may be absent; a null filter leaves the player without any filter set.
        currentFilter = (VideoFilter) intent.getSerializableExtra("currentFilter");
        currentFilterFile = (File) intent.getSerializableExtra("currentFilterfile");


    }

    @Override
    protected void initClass() {
        String permissons[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,};
        // Runtime permission requests exist only from API 23 onward, so older versions skip this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissons, 0x141);
        }

        MediaBaseEntry.init(getApplicationContext());
        MediaEffectEntry.init(getApplicationContext());
        SVMediaEntry.init(getApplicationContext());

        // Default trim end, used until the video's real duration is known.
        endPos = AppConfigManager.getInstance().getPostVideoMaxLength();
        released = false;


        //初始化特效
        ContextHolder.init(this);
        // Filters are copied from assets here, before initViews builds paths under filtersDir plus
        // "/filters/".
        filtersDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        AssetUtils.copyAssets(GetVideoCoverActivity.this, "filters", filtersDir);

    }

    @Override
    protected void findViews() {
        initTitleBar();
        trimmerView = (VideoTrimmerView2) findViewById(R.id.coolshot_video_trimmer);
        startTimeView = (TextView) findViewById(R.id.coolshot_tv_startVideoTime);
        player = (EditPlayerView) findViewById(R.id.coolshot_localVideo);
        videoContainer = (FrameLayout) findViewById(R.id.coolshot_layout_video);
        bottomLayout = (LinearLayout) findViewById(R.id.cut_buttom_layout);

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_get_video_cover;
    }

    @Override
    protected void initViews() {
        titleText.setText("修改封面");
        backButton.setImageResource(R.drawable.back_1050);
        helpButton.setImageResource(R.drawable.gou_1050);
        setupTrimmer();

        outAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        outAnim.setDuration(240);
        inAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        inAnim.setDuration(240);

        // Relies on getCreateData and initClass having run first, since it reads currentFilter and
        // filtersDir.
        if (currentFilter != null){
            if (TextUtils.isEmpty(currentFilter.getIdentity())) {
                // An empty identity means no filter: the effect is cleared with a null path and
                // zero strength.
                player.getEditEffectWrapper().filterSetOnlyOne(null, 0f);
            }else{
                currentFilterFile = new File(filtersDir + "/filters/" + currentFilter.getIdentity());
                KGLog.d(TAG , "isfile=" + currentFilterFile.isFile() + "  " + currentFilterFile.getAbsolutePath());
                player.getEditEffectWrapper().filterSetOnlyOne(filtersDir + "/filters/" + currentFilter.getIdentity(), currentFilter.getStrength());
            }
        }
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // startPos is a long, so the receiver must read this extra with a long getter.
                intent.putExtra("cover" , startPos);
                setResult(RESULT_OK , intent);
                finish();
            }
        });

        trimmerView.setOnTrimVideoListener(trimListener);

        // Listeners are registered before initPlayer supplies the data source, so the prepared
        // event cannot arrive before its handler is in place.
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                KGLog.d(TAG, "onPrepared:" + player.getDuration() + ":" + player.getVideoWidth() + ":" + player.getVideoHeight() + ":" + player.getVideoRotation());
                onPlayerPrepared(player.getDuration(), player.getVideoWidth(), player.getVideoHeight(), player.getVideoRotation());
            }
        });
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(EditPlayer mp, int err, int msg) {
                return false;
            }
        });

        // Sets the data source when the file exists; otherwise the activity finishes instead of
        // playing.
        initPlayer();
    }


    /**
     * The cast holds because creatLogic returns the VideoFilterLoader built by newLogic.
     */
    @Override
    protected void beginAction() {
        ((VideoFilterLoader)logic).loadFilters();
    }


    @Override
    public void onLogicCallback(UIGeter uiGeter, int what) {

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Rewinds to startPos and pauses, so returning to the screen shows the chosen frame.
        onVideoStop();
        if (trimmerView != null) {
            trimmerView.setRestoreState(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the player is stopped, so any pending progress task exits on its next run.
        released = true;

        if (trimmerView != null) {
            trimmerView.release();
        }
        if (player != null) {
            player.stop();
        }
    }


    private void setupTrimmer() {
        trimmerView.setEdge(0);
        // The trimmer width is the screen width minus 16 dp on each side.
        trimmerView.setMaxWidth(ScreenUtil.getScreenWidth() - DisplayUtil.dpToPx(16 + 16));
        trimmerView.setThumbHeight(DisplayUtil.dpToPx(56));

        // The container size is unknown until layout, so the video is resized from the first
        // layout pass that reports it.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                containerWidth = videoContainer.getWidth();
                containerHeight = videoContainer.getHeight();
                updateVideoLayout();
                // The listener stays attached through passes where the container is still 0 wide
                // or 0 high, and is removed once both sizes are known.
                if (containerWidth != 0 && containerHeight != 0) {
                    videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * 更新播放View的宽高  fit inside
     */
    private void updateVideoLayout() {
        // Called from both the layout listener and onPlayerPrepared; it acts only when the video
        // size and the container size are both known, so whichever of the two arrives last does
        // the resize.
        if (videoWidth != 0 && videoHeight != 0 && containerWidth != 0 && containerHeight != 0) {
            // Example: a landscape 1920x1080 video in a 1080x1500 container has ratio 1.78, its
            // height 1080/1.78 = 607 fits, and the view becomes 1080x607.
            float videoRatio = videoWidth * 1.0f / videoHeight;
            int videoW = containerWidth;
            int videoH = containerHeight;
            if (videoWidth > videoHeight) {
                videoH = (int) (videoW * 1.0f / videoRatio);
                if (videoH > containerHeight) {
                    videoW = (int) (videoRatio * containerHeight);
                    videoH = containerHeight;
                }
            } else {
                // Example: a portrait 720x1280 video (ratio 0.5625) in a 1080x1500 container gets
                // width 0.5625*1500 = 843, which fits, so the view is 843x1500. In an 800x1500
                // container 843 is too wide, so the height becomes 800/0.5625 = 1422 and the view
                // is 800x1422.
                videoW = (int) (videoRatio * videoH);
                if (videoW > containerWidth) {
                    videoH = (int) (containerWidth * 1.0f / videoRatio);
                    videoW = containerWidth;
                }
            }
            ViewGroup.LayoutParams lp = player.getLayoutParams();
            lp.width = videoW;
            lp.height = videoH;
            player.setLayoutParams(lp);
            player.requestLayout();
        }
    }

    private void initPlayer() {
        boolean errExit = false;
        if (sourcePath != null) {
            File file = new File(sourcePath);
            if (file.exists()) {
                player.setAudioMute(false);
                player.setUseMediacodecForVideo(true);
                player.setDataSource(sourcePath);
                player.requestFocus();
            } else {
                errExit = true;
                Log.w(TAG, "++++++++++++initVideo[mSource=" + sourcePath + "]");
            }
        } else {
            errExit = true;
        }
        if (errExit) {
            finish();
            showToast("视频路径为空!");
        }
    }

    private void onPlayerPrepared(long duration, int width, int height, int rotation) {
        if (ignorePrepared) {
            return;
        }
        // For a shorter video, endPos keeps the maximum set in initClass, which lies past the
        // video's end.
        if (duration > AppConfigManager.getInstance().getPostVideoMaxLength()) {
            endPos = AppConfigManager.getInstance().getPostVideoMaxLength();
        }
        trimmerView.setVideoInfo(sourcePath, duration);
        // A 90 or 270 degree rotation shows the frame sideways, so width and height are swapped: a
        // 1920x1080 stream with rotation 90 is laid out as 1080x1920.
        if (rotation == 90 || rotation == 270) {
            this.videoWidth = height;
            this.videoHeight = width;
        } else {
            this.videoWidth = width;
            this.videoHeight = height;
        }
        updateVideoLayout();
    }


    private OnTrimListener trimListener = new OnTrimListener() {

        @Override
        public void onDragTrim() {
            Log.d(TAG, "++++++++++++onDragTrim++++++");
            // Playback is paused while a handle is being dragged; onDragSeekTo then moves the
            // shown frame.
            player.pause();
        }

        @Override
        public void onDragSeekTo(long timeMS) {
            Log.d(TAG, "++++++++++++onDragSeekTo[msec:" + timeMS + "]");
            seekPlayer(timeMS);
        }

        @Override
        public void onDragProgressPos(long start, long end) {
            Log.d(TAG, "++++++++++++onDragProgressPos[start:" + start + ",end:" + end + "]");
            // startPos becomes the cover value that the confirm button returns.
            startPos = start;
            endPos = end;
            refreshTrimRange();
        }

        @Override
        public void onStopDragTrim() {
            Log.d(TAG, "onStopDragTrim");
        }
    };

    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // The loop stops without rescheduling once playback pauses or the activity is
            // destroyed, and it must be posted again to restart.
            if (player == null || !player.isPlaying() || released) {
                return;
            }
            int currentMS = player.getCurrentPosition();
            // Loops playback: with startPos 2000 and endPos 15000, a position of 15040 seeks back
            // to 2000.
            if (currentMS >= endPos) {
                KGLog.d(TAG, "getProgress stop" + currentMS);
                player.seekTo((int) startPos);
            }
            updateProgressText(currentMS);

            // Repeats every 100 ms through the player view's message queue.
            player.postDelayed(this, 100);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seekbar progress is relative to the trim start, so startPos is added to it before
            // seeking.
            trimListener.onDragSeekTo(startPos + seekBar.getProgress());
            trimListener.onStopDragTrim();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trimListener.onDragTrim();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };


    private void seekPlayer(long timeMS) {
        player.seekTo((int) timeMS);
    }


    public void onVideoStop() {
        // Only a playing player is rewound; a paused one keeps its current frame.
        if (player.isPlaying()) {
            seekPlayer(startPos);
            player.pause();
        }
    }

    private void updateProgressText(long currentMS) {
        // Clamped so that a position before the trim start reads as 0: a current position of 3500
        // with a start of 5000 gives 0.
        long deltaMS = Math.max(currentMS - startPos, 0);

        long totalSeconds = DateUtil.convertMilliToSeconds(deltaMS);
        DateUtil.convertSecondsToTime(totalSeconds);
    }

    private void refreshTrimRange() {
    }



    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
