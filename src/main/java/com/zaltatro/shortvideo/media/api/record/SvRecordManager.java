/*
 * Fronts the recording and playback engine for a record screen: the constructor creates one
 * MVController, and almost every method forwards to it. When no controller is held, positions fall
 * back to 0, statuses to -1 and the size to zeros. init must run before the effect and camera
 * wrappers exist; it builds the effect wrapper around the controller and the GL surface, then
 * builds the camera wrapper around that effect wrapper. A flag records whether release has run,
 * and setting a new play source clears it.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

public class SvRecordManager implements IRecordManager {
    private static final String TAG = "SvRecordManager";
    /**
     * Assigned only in the constructor, so the null checks below pass for every instance built
     * through it.
     */
    private MVController mMVController;
    /**
     * Both wrappers stay null until init runs, and their getters at the end return null before
     * that.
     */
    private RecordCameraWrapper mRecordCameraWrapper;
    private RecordEffectWrapper mRecordEffectWrapper;
    /**
     * Set by release and cleared by setPlaySource; isDisplayReleased reports it.
     */
    private boolean isDisplayReleased = false;

    public SvRecordManager() {
        mMVController = new MVController();
    }

    /**
     * Restarts the app through its launcher entry, so the recorder engine is set up again before
     * a record page opens.
     */
    public static void launchSplashActivity(Activity activity) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // then nothing is started.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK lets the start work from any context task; CLEAR_TOP removes activities
            // above the launcher entry if it is already in the stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void init(Context context, GLSurfaceView mGLSurfaceView, boolean isAuto) {
        // The effect wrapper is built first because the camera wrapper takes it as an argument;
        // isAuto is passed through unchanged.
        mRecordEffectWrapper = new RecordEffectWrapper(context, mMVController, mGLSurfaceView, isAuto);
        // The cast needs context to be an Activity. Any other Context throws ClassCastException
        // here, after the effect wrapper has already been assigned.
        mRecordCameraWrapper = new RecordCameraWrapper((Activity) context, mRecordEffectWrapper);
    }

    @Override
    public void setPlaySource(String playSource) {
        if (null != mMVController) {
            mMVController.setPlaySource(playSource);
        }
        // A new source means the display is in use again, so the released flag is cleared.
        isDisplayReleased = false;
    }

    @Override
    public void setPlaySource(String playSource, long videoLengthUs) {
        if (null != mMVController) {
            mMVController.setPlaySource(playSource, videoLengthUs);
            // Unlike the one-argument overload, this one clears the flag only when a controller is
            // held.
            isDisplayReleased = false;
        }
    }

    @Override
    public void setAccompanyRecMode(boolean isAccompanyRecMode) {
        if (null != mMVController) {
            mMVController.isAccompanyRecMode(isAccompanyRecMode);
        }
    }

    @Override
    public void startPlay() {
        if (null != mMVController) {
            mMVController.startPlay();
        }
    }

    @Override
    public void pausePlay() {
        if (null != mMVController) {
            mMVController.pausePlay();
        }
    }

    @Override
    public void seekTo(int time) {
        if (null != mMVController) {
            mMVController.seekTo(time);
        }
    }

    @Override
    public void stopPlay() {
        if (null != mMVController) {
            mMVController.stopPlay();
        }
    }

    @Override
    public void setEffectType(int type) {
        if (null != mMVController) {
            mMVController.setVideoEffectType(type);
        }
    }

    @Override
    public void filterSwitch(String inputFile, float opacity, String blendFile, float inputOpacity, float blendOpacity) {
        if (null != mMVController) {
            mMVController.filterSwitch(inputFile, opacity, blendFile, inputOpacity, blendOpacity);
        }
    }

    @Override
    public void stopRecord() {
        if (null != mMVController) {
            mMVController.stopRecord();
        }
    }

    @Override
    public void stopRecord(boolean isFinished) {
        if (null != mMVController) {
            // isFinished is passed straight through; the no-argument overload calls the
            // controller's own no-argument stopRecord rather than this method.
            mMVController.stopRecord(isFinished);
        }
    }

    @Override
    public void pauseRecord() {
        if (null != mMVController) {
            mMVController.pauseRecord();
        }
    }

    @Override
    public void setPlaySpeed(int playSpeed) {
        if (null != mMVController) {
            mMVController.setPlaySpeed(playSpeed);
        }
    }

    @Override
    public void releaseRecordVideo() {
        if (null != mMVController) {
            mMVController.releaseRecordVideo();
        }
    }

    @Override
    public void startRecordVideo(VideoRecordParam param) {
        if (null != mMVController) {
            // Forwards to the controller's startRecordVideo2 entry.
            mMVController.startRecordVideo2(param);
        }
    }

    @Override
    public long getPlayPositionMs() {
        if (null != mMVController) {
            return mMVController.getPlayPositionMs();
        }
        // Positions and durations fall back to 0 when no controller is held.
        return 0;
    }

    @Override
    public long getRecordPositionMs() {
        if (null != mMVController) {
            return mMVController.getRecordPositionMs();
        }
        return 0;
    }

    @Override
    public long getPlayDurationMs() {
        if (null != mMVController) {
            return mMVController.getPlayDurationMs();
        }
        return 0;
    }

    @Override
    public int getPlayStatus() {
        if (null != mMVController) {
            return mMVController.getPlayStatus();
        }
        // -1 stands for an unknown status when no controller is held; getRecordStatus uses the
        // same value.
        return -1;
    }

    @Override
    public int getRecordStatus() {
        if (null != mMVController) {
            return mMVController.getRecordStatus();
        }
        return -1;
    }

    @Override
    public void release() {
        if (null != mMVController) {
            mMVController.release();
        }
        // Set even when no controller is held, so isDisplayReleased reports true after any release
        // call until the next setPlaySource.
        isDisplayReleased = true;
    }

    @Override
    public void setHeadsetMode(int status) {
        if (null != mMVController) {
            mMVController.setHeadsetMode(status);
        }
    }

    @Override
    public void setOnPreparedListener(MVController.OnPreparedListener listener) {
        // Each listener setter only registers the listener on the controller; the controller is
        // what later invokes it.
        if (null != mMVController) {
            mMVController.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener listener) {
        if (null != mMVController) {
            mMVController.setOnFirstFrameRenderListener(listener);
        }
    }

    @Override
    public void setOnStartRecordListener(MVController.OnStartRecordListener listener) {
        if (null != mMVController) {
            mMVController.setOnStartRecordListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(MVController.OnCompletionListener listener) {
        if (null != mMVController) {
            mMVController.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnSeekCompletion(MVController.OnSeekCompletionListener listener) {
        if (null != mMVController) {
            mMVController.setOnSeekCompletion(listener);
        }
    }

    @Override
    public void setOnErrorListener(MVController.OnErrorListener listener) {
        if (null != mMVController) {
            mMVController.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(MVController.OnInfoListener listener) {
        if (null != mMVController) {
            mMVController.setOnInfoListener(listener);
        }
    }

    @Override
    public void setSurfaceChangedListener(MVController.OnSurfaceChangedListener listener) {
        if (null != mMVController) {
            mMVController.setSurfaceChangedListener(listener);
        }
    }

    @Override
    public boolean isDisplayReleased() {
        return isDisplayReleased;
    }

    @Override
    public MVController getMVController() {
        // Returns the same instance every forwarding method uses, so calls made on it directly
        // share its state with this manager.
        return mMVController;
    }

    @Override
    public int[] getVideoSize() {
        // Index 0 holds the width and index 1 the height; both stay 0, giving {0, 0}, when no
        // controller is held.
        int[] wh = new int[2];
        if (null != mMVController) {
            wh[0] = mMVController.getVideoWidth();
            wh[1] = mMVController.getVideoHeight();
        }
        return wh;
    }

    @Override
    public RecordEffectWrapper getRecordEffectWrapper() {
        // Null until init has run.
        return mRecordEffectWrapper;
    }

    @Override
    public RecordCameraWrapper getRecordCameraWrapper() {
        return mRecordCameraWrapper;
    }

}
