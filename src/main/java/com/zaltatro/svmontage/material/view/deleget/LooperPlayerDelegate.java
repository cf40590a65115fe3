/*
 * Plays one material video between a start and end time as a pausable loop, with taps on the
 * player view or the play button toggling it. showPreview stores the range and installs
 * completion, surface and prepared listeners. It then either seeks a player that is already loaded
 * or loads the material's link, and both paths reach the shared seekCompleteListener, which starts
 * playback and shows the view. The looping and surfaceDestroyed flags carry state across lifecycle
 * calls, and onResume re-enters showPreview from them. attachView must run before any playback
 * call, because it resolves the views.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideoapp.widget.SurfaceTextureAdapter;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.ItemPreviewContract;
import com.zaltatro.svmontage.material.view.wigter.FixRatePlayView;

import rx.Subscription;

/**
 * 循环播放的控制器
 *
 */
public class LooperPlayerDelegate extends BaseDelegate implements View.OnClickListener, ItemPreviewContract.PreviewView {

    private  ItemPreviewContract.DetailPresenter presenter;

    /** 循环播放控件 */
    private FixRatePlayView looperPlayerView;

    /** 播放按钮 */
    private ImageView playButton;

    /** 循环播放的开始时间 */
    private long startTime;

    /** 循环播放的结束时间 */
    private long endTime;

    /** 循环的时间段 */
    private long loopDuration;

    private Subscription subscription;

    /**
     * True from showPreview until stopPlayback, and onResume restarts the loop only while it is
     * set.
     */
    private boolean looping;

    /**
     * Set when the texture surface is torn down and cleared when it comes back; while set,
     * onResume passes alreadyPrepared false, so the source is loaded again.
     */
    private boolean surfaceDestroyed;

    /**
     * Keeps the surface listener from being registered again on every showPreview call, which
     * would stack duplicate adapters on the view.
     */
    private boolean surfaceListenerAdded;

    private View rootView;

    private VideoMaterialEntity material;

    public LooperPlayerDelegate(Activity activity, VideoMaterialEntity material) {
        super(activity);
        this.material = material;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        this.rootView = rootView;
        initViews();
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isAlive() {
        return !isHostInvalid();
    }

    public void initViews() {
        looperPlayerView = rootView.findViewById(R.id.sv_video_edit_looper_player);
        looperPlayerView.setOnClickListener(this);

        playButton = rootView.findViewById(R.id.sv_video_play_btn);
        playButton.setOnClickListener(this);
    }

    @Override
    public  void showPreview(long start,long end,boolean alreadyPrepared) {
        // Set before the null-material check, so onResume keeps calling showPreview even when
        // there is no material to play.
        looping = true;
        //播放时隐藏播放按钮
        setPlayButtonVisibility(View.INVISIBLE);
        this.startTime = start;
        this.endTime = end;

        // Example: start 1000 and end 4000 give 3000, and the completion handler seeks to endTime
        // minus loopDuration, which is 1000, back at the loop start.
        loopDuration = endTime - startTime;
        if (material == null)
            return;

        // Replaced on each call, so the handler always reads the current startTime and endTime
        // fields.
        looperPlayerView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                LogUtil.debug("mLooperPlayerView  onCompletion");
                // 播放完成以后，先暂停，然后再设置为起始位置
                looperPlayerView.pause();
                looperPlayerView.seekTo((int) (endTime - loopDuration));
            }
        });
        if (!surfaceListenerAdded) {
        surfaceListenerAdded = true;
        looperPlayerView.addSurfaceTextureListener(new SurfaceTextureAdapter(){
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                // Only acts after a destroy, restarting from startTime once the surface is back;
                // the first time the surface becomes available, nothing happens here.
                if(surfaceDestroyed){
                    surfaceDestroyed = false;
                    looperPlayerView.seekTo((int) startTime);
                    looperPlayerView.start();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceDestroyed = true;
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
        }
        // On a freshly loaded source this applies the picture parameters, seeks to startTime and
        // hands later seek completions to seekCompleteListener, which starts playback.
        looperPlayerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                PictureParamNode node = new PictureParamNode();
                node.pictureEffectMode = 2;
                node.gaussParam = 1;
                looperPlayerView.getEditEffectWrapper().setPictureParam(node);
                LogUtil.debug("changeVideoCanvas  gauss");
                looperPlayerView.seekTo((int) startTime);
                looperPlayerView.setOnSeekCompleteListener(seekCompleteListener);
            }
        });

        // The player already holds the source, so it is paused and the seek listener is attached
        // before seeking, and the seek completion restarts the loop at startTime without
        // reloading.
        if (alreadyPrepared) {
            looperPlayerView.pause();
            looperPlayerView.setOnSeekCompleteListener(seekCompleteListener);
            looperPlayerView.seekTo((int) startTime);
            return;
        }
        // Not yet prepared: loading the link leads to the prepared listener above.
        looperPlayerView.setDataSource(material.link);
    }

    @Override
    public void onResume() {
        super.onResume();
        // alreadyPrepared is the inverse of surfaceDestroyed, so a destroyed surface forces
        // setDataSource while an intact one only seeks.
        if(looping)
            showPreview(startTime, endTime, !surfaceDestroyed);
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    public void pausePlayback() {
        looperPlayerView.pause();
        unsubscribeTimer();
        setPlayButtonVisibility(View.VISIBLE);
    }

    public void stopPlayback() {
        // Clearing looping stops onResume from restarting, and dropping the seek listener keeps a
        // pending seek from starting playback again; the view stays hidden until a later seek
        // completion shows it.
        looping = false;
        looperPlayerView.setOnSeekCompleteListener(null);
        looperPlayerView.stop();
        looperPlayerView.setVisibility(View.INVISIBLE);
        unsubscribeTimer();
    }

    public void togglePlayback() {
        // Resuming goes through showPreview with alreadyPrepared true, so playback restarts from
        // startTime, not from where it was paused.
        if(looperPlayerView.isPlaying()){
            pausePlayback();
        } else {
            showPreview(startTime, endTime, true);
        }
    }

    OnSeekCompleteListener seekCompleteListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(EditPlayer player) {
            // isPause comes from the base delegate; while it is set, a finished seek leaves the
            // player stopped.
            if (isPause)
                return;
            looperPlayerView.start();
            // A hidden view, as left by stopPlayback, is shown 50 ms after playback starts.
            if(looperPlayerView.getVisibility() != View.VISIBLE)
                looperPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        looperPlayerView.setVisibility(View.VISIBLE);
                    }
                },50);
            looperPlayerView.notifyPlayStarted();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }

    private void unsubscribeTimer() {
        if (subscription != null){
            subscription.unsubscribe();
        }
    }

    private void setPlayButtonVisibility(int visibility) {
        playButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // The player surface and the play button share the same toggle.
        if (view.getId() == R.id.sv_video_edit_looper_player || view.getId() == R.id.sv_video_play_btn) {
            togglePlayback();
        }
    }


    @Override
    public void setPresenter(FrameStateRestorer presenter) {
        this.presenter = (ItemPreviewContract.DetailPresenter) presenter;
    }
}
