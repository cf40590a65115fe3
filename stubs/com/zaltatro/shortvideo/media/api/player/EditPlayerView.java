/*
 * Stand-in: the edit player view drives the native edit player (decoding, audio mixing, effects
 * and GL rendering), which is not rebuilt here. This view keeps the player's state: it reads a
 * source's size, rotation and duration with MediaMetadataRetriever and reports onPrepared, or
 * onError (what -1) when the source can't be read; a clip list plays as one timeline and reports
 * info 4 with the clip index when a seek moves into another clip; start, pause, seek and stop
 * update the state and call the listeners. No frames or sound are played.
 */
package com.zaltatro.shortvideo.media.api.player;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;

import java.util.List;

public class EditPlayerView extends TextureView {

    private final EditPlayer mPlayer = new EditPlayer();
    private final EditEffectWrapper mEffectWrapper = new EditEffectWrapper();

    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnInfoListener mOnInfoListener;
    private OnSurfaceTextureUpdatedListener mOnSurfaceTextureUpdatedListener;

    private boolean mPlaying;
    private int mPositionMs;
    private int mDurationMs;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoRotation;
    private boolean mAudioMute;
    private boolean mUseMediacodec;
    private String mBackgroundAudioPath;
    private List<EffectParam> mAudioEffects;
    /** Start of each clip on the joined timeline, when the source is a clip list. */
    private int[] mSegmentStartsMs;
    private int mSegmentIndex;

    public EditPlayerView(Context context) {
        super(context);
    }

    public EditPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditEffectWrapper getEditEffectWrapper() {
        return mEffectWrapper;
    }

    /** Opens a source and reports onPrepared, or onError when it can't be read. */
    public void setDataSource(String path) {
        mPlaying = false;
        mPositionMs = 0;
        mSegmentStartsMs = null;
        reportOpened(readSource(path));
    }

    /**
     * Opens clips joined one after another (each overlapping the next by its transition) as one
     * timeline, sized by the first clip; reports onPrepared, or onError when it can't be read.
     */
    public void setDataSource(List<SourceInfo> sources) {
        mPlaying = false;
        mPositionMs = 0;
        mSegmentIndex = 0;
        mSegmentStartsMs = null;
        boolean ok = sources != null && !sources.isEmpty();
        if (ok) {
            SourceInfo first = sources.get(0);
            if (first.meidaType == 1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(first.mSourcePath, options);
                mVideoWidth = options.outWidth;
                mVideoHeight = options.outHeight;
                mVideoRotation = 0;
                ok = options.outWidth > 0;
            } else {
                ok = readSource(first.mSourcePath);
            }
            mDurationMs = (int) (TransitionTimeUtils.getTotalDuration(sources) / 1000);
            mSegmentStartsMs = new int[sources.size()];
            int startMs = 0;
            for (int i = 0; i < sources.size(); i++) {
                mSegmentStartsMs[i] = startMs;
                SourceInfo info = sources.get(i);
                startMs += (int) ((info.mDurationS - info.mTransitionDurationS) * 1000);
            }
        }
        reportOpened(ok);
    }

    private void reportOpened(boolean ok) {
        if (ok) {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mPlayer);
            }
        } else if (mOnErrorListener != null) {
            mOnErrorListener.onError(mPlayer, -1, 0);
        }
    }

    private boolean readSource(String path) {
        if (path == null) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            mDurationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mVideoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoRotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void start() {
        mPlaying = true;
        mPlayer.start();
    }

    public void pause() {
        mPlaying = false;
    }

    /** Stops playback and goes back to the start. */
    public void stop() {
        mPlaying = false;
        mPositionMs = 0;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Moves to positionMs (kept within the duration) and reports onSeekComplete. */
    public void seekTo(int positionMs) {
        mPositionMs = Math.max(0, mDurationMs > 0 ? Math.min(positionMs, mDurationMs) : positionMs);
        mPlayer.seekTo(mPositionMs);
        updateSegmentIndex();
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(mPlayer);
        }
    }

    /** Reports info 4 with the clip index when the position moves into another clip. */
    private void updateSegmentIndex() {
        if (mSegmentStartsMs == null) {
            return;
        }
        int index = 0;
        while (index + 1 < mSegmentStartsMs.length && mSegmentStartsMs[index + 1] <= mPositionMs) {
            index++;
        }
        if (index != mSegmentIndex) {
            mSegmentIndex = index;
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mPlayer, 4, index);
            }
        }
    }

    public int getCurrentPosition() {
        return mPositionMs;
    }

    public int getDuration() {
        return mDurationMs;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoRotation() {
        return mVideoRotation;
    }

    public void setAudioMute(boolean mute) {
        mAudioMute = mute;
    }

    public void setUseMediacodecForVideo(boolean useMediacodec) {
        mUseMediacodec = useMediacodec;
    }

    /** The accompaniment mixed in from startMs to endMs. */
    public void addBackgroundAudioPath(String path, long startMs, long endMs, boolean loop) {
        mBackgroundAudioPath = path;
    }

    public void setAudioEffectList(List<EffectParam> effects) {
        mAudioEffects = effects;
    }

    /**
     * Sets where the DJ song starts and returns the offset in milliseconds that the player uses;
     * without the native DJ engine, that is the given start.
     */
    public int getAndSetAudioDJStartTime(String path, int startMs) {
        return startMs;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnSurfaceTextureUpdatedListener(OnSurfaceTextureUpdatedListener listener) {
        mOnSurfaceTextureUpdatedListener = listener;
    }
}
