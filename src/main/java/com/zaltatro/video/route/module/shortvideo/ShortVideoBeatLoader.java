package com.zaltatro.video.route.module.shortvideo;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.shortvideo.audio.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.audio.BeatProgressListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

/**
 * Loads the songs of beat templates and the audio to play, handed out by {@link IDownloader}.
 */
public interface ShortVideoBeatLoader {

    /** Whether the loading dialog shows while a beat loads; retry follows it. */
    void setShowLoading(boolean showLoading);

    void downloadPlayAudio(AudioEntity entity, AudioDownloadCallback listener);

    void downloadBeat(Context context, BeatEntity beat, BeatProgressListener beatListener);

    /** Tells the user why a song can't be recorded, by the result type. */
    void showRecordError(Context context, int type, int errorCode, DialogUtils.ButtonListener listener);

    /** Tells the user why a song can't be played, by the result type. */
    void showPlayError(Context context, int type, int errorCode);

    /** Cancels the downloads that are running. */
    void stopDownloads();

    void release();

    /** The finished download of the key, or null. */
    DownloadItem getDownloadItem(String key);
}
