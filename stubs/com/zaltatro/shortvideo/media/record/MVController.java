// Stand-in for the native MV recording engine.
package com.zaltatro.shortvideo.media.record;

/**
 * Stand-in for the native MV engine (recorder and accompaniment player), whose libraries are not
 * rebuilt here. It keeps the state the app reads and tells the listeners what a device without
 * that engine does: a play source is prepared and plays, seeks complete, and a recording can't
 * start (onError with {@link #ERROR_NO_ENGINE}).
 */
public class MVController {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARED = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_STOPPED = 4;

    /** Error "what": there is no native engine to record with. */
    public static final int ERROR_NO_ENGINE = -1;

    public interface OnPreparedListener {
        void onPrepared(MVController controller, int arg1, int arg2);
    }

    public interface OnFirstFrameRenderListener {
    }

    public interface OnStartRecordListener {
        void onPrepareRecord(MVController controller);

        void onStartRecord(MVController controller);
    }

    public interface OnCompletionListener {
        void onCompletion(MVController controller);
    }

    public interface OnSeekCompletionListener {
        void OnSeekCompletion(MVController controller);
    }

    public interface OnErrorListener {
        void onError(MVController controller, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(MVController controller, int what, int arg1, String extendInfo);
    }

    public interface OnSurfaceChangedListener {
        void onSurfaceChanged();

        void onSurfaceCreated();

        void onDrawFrame();
    }

    private OnPreparedListener preparedListener;
    private OnFirstFrameRenderListener firstFrameRenderListener;
    private OnStartRecordListener startRecordListener;
    private OnCompletionListener completionListener;
    private OnSeekCompletionListener seekCompletionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnSurfaceChangedListener surfaceChangedListener;

    private String playSource;
    private long playDurationMs;
    private long playPositionMs;
    private long playStartedAt;
    private int playStatus = STATUS_IDLE;
    private int recordStatus = STATUS_IDLE;
    private boolean accompanyRecMode;
    private int playSpeed;
    private int headsetMode;
    private int videoEffectType;

    public void setPlaySource(String playSource) {
        setPlaySource(playSource, 0);
    }

    /** videoLengthUs: the source's length in microseconds, 0 when unknown. */
    public void setPlaySource(String playSource, long videoLengthUs) {
        this.playSource = playSource;
        playDurationMs = videoLengthUs / 1000;
        playPositionMs = 0;
        playStatus = STATUS_PREPARED;
        if (preparedListener != null) {
            preparedListener.onPrepared(this, 0, 0);
        }
    }

    public void isAccompanyRecMode(boolean accompanyRecMode) {
        this.accompanyRecMode = accompanyRecMode;
    }

    public void startPlay() {
        if (playSource != null && playStatus != STATUS_PLAYING) {
            playStartedAt = System.currentTimeMillis();
            playStatus = STATUS_PLAYING;
        }
    }

    public void pausePlay() {
        if (playStatus == STATUS_PLAYING) {
            playPositionMs = getPlayPositionMs();
            playStatus = STATUS_PAUSED;
        }
    }

    public void stopPlay() {
        playPositionMs = 0;
        playStatus = STATUS_STOPPED;
    }

    public void seekTo(int timeMs) {
        playPositionMs = Math.max(0, timeMs);
        playStartedAt = System.currentTimeMillis();
        if (seekCompletionListener != null) {
            seekCompletionListener.OnSeekCompletion(this);
        }
    }

    /** The play position, ending at the source's length when that is known. */
    public long getPlayPositionMs() {
        long position = playPositionMs;
        if (playStatus == STATUS_PLAYING) {
            position += System.currentTimeMillis() - playStartedAt;
        }
        return playDurationMs > 0 ? Math.min(position, playDurationMs) : position;
    }

    public long getPlayDurationMs() {
        return playDurationMs;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlaySpeed(int playSpeed) {
        this.playSpeed = playSpeed;
    }

    public void setHeadsetMode(int headsetMode) {
        this.headsetMode = headsetMode;
    }

    public void setVideoEffectType(int type) {
        videoEffectType = type;
    }

    /** Cross-fades two filter files; there is no engine to draw them. */
    public void filterSwitch(String inputFile, float opacity, String blendFile, float inputOpacity, float blendOpacity) {
    }

    /** Recording needs the native engine: the error listener is told it can't start. */
    public void startRecordVideo2(VideoRecordParam param) {
        recordStatus = STATUS_STOPPED;
        if (errorListener != null) {
            errorListener.onError(this, ERROR_NO_ENGINE, 0);
        }
    }

    public void pauseRecord() {
        if (recordStatus == STATUS_PLAYING) {
            recordStatus = STATUS_PAUSED;
        }
    }

    public void stopRecord() {
        stopRecord(false);
    }

    public void stopRecord(boolean isFinished) {
        recordStatus = STATUS_STOPPED;
    }

    public void releaseRecordVideo() {
        recordStatus = STATUS_IDLE;
    }

    public long getRecordPositionMs() {
        return 0;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    /** The size of the recorded video: none is recorded. */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void release() {
        stopPlay();
        releaseRecordVideo();
        playSource = null;
    }

    // Called by the camera render on the GL thread.

    public void setDisplayRecordVideo() {
    }

    public void onSurfaceCreated() {
        if (surfaceChangedListener != null) {
            surfaceChangedListener.onSurfaceCreated();
        }
    }

    public void onSurfaceChanged() {
        if (surfaceChangedListener != null) {
            surfaceChangedListener.onSurfaceChanged();
        }
    }

    /** A camera frame drawn into texture; nothing records it. */
    public void disponseCameraData(int texture, float[] matrix, long timestamp) {
        if (surfaceChangedListener != null) {
            surfaceChangedListener.onDrawFrame();
        }
    }

    public void onDrawFrame() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener) {
        firstFrameRenderListener = listener;
    }

    public void setOnStartRecordListener(OnStartRecordListener listener) {
        startRecordListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompletion(OnSeekCompletionListener listener) {
        seekCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setSurfaceChangedListener(OnSurfaceChangedListener listener) {
        surfaceChangedListener = listener;
    }
}
