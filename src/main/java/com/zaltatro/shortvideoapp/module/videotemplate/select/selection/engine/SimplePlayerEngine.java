/*
 * Plays a local video file inside a FrameLayout that inflates a TextureView, a seek bar, a play
 * button and time labels, using an Android MediaPlayer that renders into the TextureView's
 * Surface. loadSource or setDataSource stores the path and the millisecond range, then posts
 * prepareMediaPlayer; a player is only built once a Surface exists. play() either prepares a
 * player or starts the existing one. During playback a Timer reads the position every 20 ms and
 * passes it to setProgress, which moves the seek bar, updates the elapsed label, and rewinds once
 * the position passes maxProgress. stopPlayback tears everything down; it runs when the surface is
 * destroyed, on errors and on detach. playRequested and resumeOnSurfaceReady carry the wish to
 * play across the surface and prepare callbacks.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SimplePlayerEngine extends FrameLayout  {

    private TextureView textureView;
    private SeekBar seekBar;
    private ImageView playButton;
    private TextView durationView;
    private TextView curDurationView;
    /**
     * Total length in ms, shown in the duration label; only setDuration assigns it.
     */
    private long duration;
    /**
     * Upper end of the playback window in ms; -1 means play to the end of the file.
     */
    private int maxProgress = -1;
    /**
     * True while the user drags the seek bar; the timer skips position updates then, and the
     * seek-complete listener clears it.
     */
    private boolean userSeeking =false;
    /**
     * Position in ms where playback starts, and where stop, completion and over-range playback
     * rewind to.
     */
    private int startProgress;
    private Surface surface;
    private String dataSource;
    private MediaPlayer mediaPlayer;
    private Timer timer;
    private TimerTask timerTask;
    private boolean paused;

    public SimplePlayerEngine(Context context) {
        this(context,null);
    }

    public SimplePlayerEngine(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Every constructor ends here, so the layout is inflated exactly once.
     */
    public SimplePlayerEngine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.dk_simple_player_layout,this);
        // -1 is MATCH_PARENT, so the player fills its parent in both directions.
        setLayoutParams(new LayoutParams(-1,-1));
        textureView = (TextureView) findViewById(R.id.sfv);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playButton = (ImageView) findViewById(R.id.iv_play_button);
        durationView = (TextView) findViewById(R.id.tv_duration);
        curDurationView = (TextView) findViewById(R.id.tv_cur_duration);
        // Stays disabled until a Surface exists, because the player has nothing to render to
        // before that.
        playButton.setEnabled(false);
        // Tapping the button toggles between play and pause according to the player's real state.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPlaying()){
                    play();
                }else {
                    pause();
                }
            }
        });

        // Tapping the video itself toggles playback the same way the button does.
        textureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPlaying()){
                    play();
                }else {
                    pause();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.debug("SimplePlayerView","SeekBarChange onProgressChanged "+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking =true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's maximum is the media duration in ms, so its progress goes
                // straight to the player as a millisecond position.
                if(mediaPlayer!=null) {
                    int seekMs = seekBar.getProgress();
                    LogUtil.debug("SimplePlayerView","SeekBarChange onStopTrackingTouch "+seekMs);
                    seekTo(seekMs);

                }
            }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Wraps the texture in a Surface that prepareMediaPlayer gives to the player.
                SimplePlayerEngine.this.surface = new Surface(surface);
                playButton.setEnabled(true);
                // Set when the surface was destroyed while a player existed; the player is rebuilt
                // and started in a single step.
                if(resumeOnSurfaceReady){
                    prepareMediaPlayer();
                    startPlayback();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player has to be released here, because the surface it draws on is about to
                // go away.
                if(mediaPlayer!=null){
                    // Resume playback once a new surface becomes available
                    resumeOnSurfaceReady = true;
                    stopPlayback();
                }
                if(SimplePlayerEngine.this.surface!=null){
                    SimplePlayerEngine.this.surface.release();
                    SimplePlayerEngine.this.surface = null;
                }
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }


    /**
     * A seek in the wrong player state throws IllegalStateException, which is only printed, so
     * seeking is best-effort.
     */
    private void seekTo(int seekMs) {
        if(mediaPlayer!=null){
            try {
                LogUtil.debug("SimplePlayerView"," seekTo "+ seekMs);
                mediaPlayer.seekTo(seekMs);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Exceptions from a released or unprepared player are swallowed and reported as not playing.
     */
    public boolean isPlaying() {
        boolean playing = false;
        try {
            if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                playing = true;
            }
        }catch (Exception e){}
        return playing;
    }


    /**
     * startProgress and maxProgress are milliseconds: (path, 1000, 5000) plays from 1 s and
     * rewinds once the position passes 5 s. Preparation is posted to the view's message queue, so
     * it runs later on the UI thread.
     */
    public void loadSource(final String filePath,int startProgress,int maxProgress) {

        this.dataSource = filePath;
        this.startProgress = startProgress;
        this.maxProgress = maxProgress;

        post(new Runnable() {
            @Override
            public void run() {
                prepareMediaPlayer();
            }
        });
    }


    /**
     * Plays the whole file from the beginning, with no upper bound.
     */
    public void setDataSource(String filePath) {

      loadSource(filePath, 0, -1);
    }


    /**
     * Only sets the label text; the seek bar range comes from the player's own duration.
     */
    public void setDuration(long duration) {
        if(durationView!=null) {
            this.duration = duration;
            durationView.setText(DateTimeUtil.formatDuration(duration,false));
        }
    }

   boolean resumeOnSurfaceReady = false;

    /**
     * Checks the path, releases any earlier player, then builds a new one bound to the current
     * surface and prepares it synchronously. Without a surface it returns after releasing, and a
     * later play() or a surface-ready resume has to try again.
     */
    private synchronized void  prepareMediaPlayer() {
        if(dataSource==null){
            Toast.makeText(getContext(),"文件路径不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!new File(dataSource).exists()){
            Toast.makeText(getContext(),"文件路径不存在",Toast.LENGTH_SHORT).show();
            return;
        }
         try {
            stopPlayback();
             LogUtil.debug("surface ="+surface+"loadDataSource "+ dataSource);
            // No player is created before a surface exists; any earlier player was already
            // released just above.
            if(surface==null)return;
            this.mediaPlayer = new MediaPlayer();
             mediaPlayer.setDataSource(dataSource);
             // At the end of the file the player is rewound to startProgress and paused, not
             // released.
             mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                 @Override
                 public void onCompletion(MediaPlayer mp) {
                     playButton.setEnabled(true);
                     resetToFirst();
                 }
             });
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The seek bar works in milliseconds, like the player's duration and
                    // positions.
                    seekBar.setMax((int)mediaPlayer.getDuration());
                    seekBar.setProgress(startProgress);
                    seekTo(startProgress);
                    // Starts playback straight away when this preparation was triggered by play().
                    if(playRequested)startPlayback();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastUtils.showToast(AppContext.getContext(), "不支持该视频播放~");
                    stopPlayback();
                    // Returning false lets MediaPlayer call the completion listener as well; by
                    // then stopPlayback has cleared the player, so resetToFirst finds nothing to
                    // rewind.
                    return false;
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    userSeeking = false;
                }
            });

            mediaPlayer.prepare();
        }catch (Exception e){
            e.printStackTrace();
            // A partly built player is released, so the next attempt starts from a null player.
            if(mediaPlayer!=null){
                mediaPlayer.release();
                mediaPlayer = null;
            }
            ToastUtils.showToast(AppContext.getContext(), "不支持该视频播放~");
        }
    }

    boolean playRequested =false;

    /**
     * The flag is set first so the prepared listener starts playback when a player has to be
     * created here.
     */
    public void play() {
        playRequested = true;
        if(mediaPlayer==null){
            prepareMediaPlayer();
        }else {
            startPlayback();
        }
    }
    /**
     * Does nothing without a player, or while already playing, so repeated calls do not add extra
     * timers.
     */
    public void startPlayback() {
        try{
            if(mediaPlayer==null)return;
            if(isPlaying())return;
            mediaPlayer.start();
            // Only one polling timer is kept; any earlier one is cancelled before it is replaced.
            if(timer!=null){
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Polling stops during a drag, so timer updates do not move the thumb under
                    // the user's finger.
                    if (mediaPlayer != null && !userSeeking){
                        try {
                            int progress = mediaPlayer.getCurrentPosition();
                            setProgress(progress);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Polls every 20 ms starting at once, on the Timer's background thread.
            timer.schedule(timerTask,0,20);
        }catch (Exception e){
            e.printStackTrace();
        }
        updatePlayIcon();
    }


    /**
     * Keeps the player prepared at its current position, so the next play() resumes from there.
     */
    public void pause() {
        try {
            if(isPlaying()){
                mediaPlayer.pause();
                paused = true;
                playButton.setEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        updatePlayIcon();

    }

    /**
     * The icon follows the player's real state, so every play, pause, stop and rewind refreshes
     * it.
     */
    public void updatePlayIcon() {

       boolean playing = false;
        try {
            playing = isPlaying();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(playing){
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_stop));
        }else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.dk_edit_icon_play));
        }
    }


    /**
     * Cancels polling, clears playRequested, unbinds and releases the player, and moves the seek
     * bar back to startProgress. With no player it only resets paused and refreshes the icon.
     */
    public void stopPlayback() {
        paused = false;
        try {
            if(mediaPlayer!=null){
                if(timer!=null){
                    timer.cancel();
                }
                playRequested = false;
                mediaPlayer.stop();
                mediaPlayer.setSurface(null);
                mediaPlayer.release();
                mediaPlayer = null;
                setProgress(startProgress);
                playButton.setEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        updatePlayIcon();
    }

    /**
     * Called on completion and when the position passes maxProgress. It stops polling, seeks to
     * startProgress and pauses, keeping the player for the next play().
     */
    public void resetToFirst() {
        try {
            LogUtil.debug("SimplePlayerView"," resetToFirst ");
            if(mediaPlayer!=null){
                paused = true;
                if(timer!=null){
                    timer.cancel();
                }

                seekTo(startProgress);
                mediaPlayer.pause();
                setProgress(startProgress);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        updatePlayIcon();
    }

    private void setProgress(final int progress) {

        LogUtil.debug("SimplePlayerView"," Progress ="+progress);
        // Past the end of the clip: rewind to its start
        if(maxProgress!=-1 && progress> maxProgress){
            // Posted because setProgress usually runs on the Timer thread, while resetToFirst
            // changes the play button.
            post(new Runnable() {
                @Override
                public void run() {
                    resetToFirst();
                }
            });
            return;
        }


        // The label only changes when the whole second changes: 2500 and 2999 ms both give 2, so
        // only the step to 3000 ms posts new text.
        final int curSecond = progress/ 1000;
        if(curDurationView!=null && lastSecond!= curSecond) {
            // Skipped until the label has been laid out; lastSecond stays the same, so the next
            // tick tries again.
            if (curDurationView.getWidth() != 0) {
                lastSecond = curSecond;
                curDurationView.post(new Runnable() {
                    @Override
                    public void run() {
                        curDurationView.setText(DateTimeUtil.formatDuration(progress, false));
                    }
                });
            }
        }
        seekBar.setProgress(progress);
    }
    /**
     * The last whole second written to the elapsed-time label.
     */
    int lastSecond = 0;

    /**
     * Releases the player when the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
    }


}
