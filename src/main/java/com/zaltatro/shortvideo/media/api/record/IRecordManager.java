/*
 * Declares what the record page drives: playing a source, recording camera and sound, switching
 * effects and filters, and reading back positions, durations and statuses. Player and recorder
 * events reach the page through listener types that MVController declares. The camera, effect and
 * controller objects are handed out for direct use.
 */
package com.zaltatro.shortvideo.media.api.record;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

/**
 * The recorder of the record page: plays the source, records camera and sound, and hands out the
 * camera and effect wrappers.
 */
public interface IRecordManager {
    void init(Context context, GLSurfaceView mGLSurfaceView, boolean isAuto);

    void setPlaySource(String playSource);

    /**
     * This overload takes the source's length as videoLengthUs, while the position and duration
     * getters below return milliseconds.
     */
    void setPlaySource(String playSource, long videoLengthUs);

    void setAccompanyRecMode(boolean isAccompanyRecMode);

    void startPlay();

    void pausePlay();

    void seekTo(int time);

    void stopPlay();

    void setEffectType(int type);

    void filterSwitch(String inputFile, float opacity, String blendFile, float inputOpacity, float blendOpacity);

    void stopRecord();

    void stopRecord(boolean isFinished);

    void pauseRecord();

    void setPlaySpeed(int playSpeed);

    void releaseRecordVideo();

    void startRecordVideo(VideoRecordParam param);

    long getPlayPositionMs();

    long getRecordPositionMs();

    long getPlayDurationMs();

    int getPlayStatus();

    int getRecordStatus();

    void release();

    void setHeadsetMode(int status);

    void setOnPreparedListener(MVController.OnPreparedListener listener);

    void setOnFirstFrameRenderListener(MVController.OnFirstFrameRenderListener listener);

    void setOnStartRecordListener(MVController.OnStartRecordListener listener);

    void setOnCompletionListener(MVController.OnCompletionListener listener);

    void setOnSeekCompletion(MVController.OnSeekCompletionListener listener);

    void setOnErrorListener(MVController.OnErrorListener listener);

    void setOnInfoListener(MVController.OnInfoListener listener);

    void setSurfaceChangedListener(MVController.OnSurfaceChangedListener listener);

    boolean isDisplayReleased();

    /**
     * This is the controller whose nested listener types the setters above accept.
     */
    MVController getMVController();

    int[] getVideoSize();

    RecordEffectWrapper getRecordEffectWrapper();

    RecordCameraWrapper getRecordCameraWrapper();
}
