/*
 * Drives the downloads behind picking a song or a beat template for recording, shows their
 * progress in one shared loading dialog, and hands each result to a caller's callback. A song goes
 * through up to four steps chained by callbacks: the audio file, its lyric, the accompaniment file
 * and the accompaniment's lyric. Each step moves the shared downloadProgress field to a milestone
 * (40, 60, 80, 90 or 100). RetryAction reads that field to choose which step to run again.
 * Callbacks may arrive on any thread, so all dialog and listener work is routed through
 * runOnMainThread. Calling release() unregisters from the downloader and drops any posted work.
 */
package com.zaltatro.fanxing.shortvideo.audio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.player.AccompanyDownloader;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.fanxing.shortvideo.entity.RecordAudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;
import com.zaltatro.video.route.module.shortvideo.ShortVideoBeatLoader;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.File;
import java.util.List;

public class RecordMaterialDownloadManager implements ShortVideoBeatLoader {
    /**
     * When true, a failed lyric, accompaniment or download step offers a retry button in the
     * loading dialog instead of reporting the failure to the caller right away.
     */
    private boolean retryEnabled;
    /**
     * When false, showLoadingDialog returns at once, so none of the download paths creates a
     * dialog.
     */
    private boolean showLoading = true;

    @Override
    public void setShowLoading(boolean showLoading) {
        // Retry needs the loading dialog as its surface, so turning loading off also turns retry
        // off, and turning it on turns retry on.
        this.showLoading = showLoading;
        setRetryEnabled(showLoading);
    }

    /**
     * When false, a new loading dialog is still built and updated but is not shown;
     * showDialogIfNeeded can show it later.
     */
    private boolean dialogShowEnabled = true;

    public void setDialogShowEnabled(boolean enabled) {
        this.dialogShowEnabled = enabled;
    }

    /**
     * 主动显示 loading 弹窗
     */
    public void showDialogIfNeeded(boolean enabled) {
        // The flag is stored even when there is no dialog yet, so a dialog created later by
        // showLoadingDialog follows it.
        setDialogShowEnabled(enabled);
        // Only an existing dialog is shown. It is first set to the last milestone reached, so a
        // dialog shown late does not start from zero.
        if (loadingDialog != null && enabled) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.updateProgress(downloadProgress);
                    loadingDialog.show();
                }
            });
        }
    }

    /**
     * Shared milestone of the current song or beat download: 10 when the downloader is ready, 40
     * after the audio file, 60 after its lyric, 80 after the accompaniment file, 90 after the
     * accompaniment lyric, 100 when nothing is left. Failure handlers set it to 0. One instance
     * tracks one download at a time, because parallel downloads would overwrite each other's
     * value.
     */
    int downloadProgress = 0;
    private OnBackPressedListener backPressedListener;
    private DownloadProgressDialog loadingDialog;
    private VideoTopicExtraInfoEntity topicInfo;
    private int recordMode;
    private int minDuration;
    /**
     * Does the actual file and metadata downloads. Its listener is registered in the constructor
     * and unregistered in release().
     */
    AudioDownloader downloadManager;
    private AccompanyDownloader accompanyDownloader;
    private AudioPlayer songPlayer;
    private Handler mainHandler;
    /**
     * Audio that was playing when loadPendingAudio ran; restorePendingAudio plays it again.
     */
    private AudioEntity pendingAudio;
    /**
     * Defaults to record mode 0, the mode that opens the recorder and uses the fixed 5-second
     * minimum in checkDuration.
     */
    public RecordMaterialDownloadManager() {
        this(0);
    }

    /**
     * The mode decides two things: which minimum-length rule checkDuration applies, and whether
     * enterRecordMode opens the recorder (0) or returns the song to the calling Activity (1). The
     * Handler is bound to the main looper so that runOnMainThread can post from worker threads.
     */
    public RecordMaterialDownloadManager(int mode) {
        this.recordMode = mode;
        mainHandler = new Handler(Looper.getMainLooper());
        downloadManager = new AudioDownloader();
        // The listener must be registered before any download starts. release() is the matching
        // call that unregisters it.
        downloadManager.registerListener();
        songPlayer = AudioPlayer.getInstance();
        accompanyDownloader = AccompanyDownloader.getInstance();
    }

    /**
     * Starts the song download directly when no topic is set, when the topic has no audio list, or
     * when the song's hash matches one of the topic's songs ignoring case. Otherwise it asks the
     * user to confirm first, because the song cannot join the selected topic. The entity's hash
     * must be non-null for the comparison.
     */
    public void checkTopicAndSelect(Context context, final AudioEntity entity, final AudioDownloadCallback listener) {
        boolean contains = false;
        if (topicInfo != null && topicInfo.getAudioInfoList() != null && !topicInfo.getAudioInfoList().isEmpty()) {
            List<TopicEntity.AudioInfo> infoList = topicInfo.getAudioInfoList();
            for (int i = 0; i < infoList.size(); i++) {
                if (entity.hash.equalsIgnoreCase(infoList.get(i).hash)) {
                    contains = true;
                    break;
                }
            }
        } else {
            // A topic without a song list puts no limit on the choice, so it counts as a match.
            contains = true;
        }
        if (contains) {
            downloadAudio(context, entity, listener);
        } else {
            // Only the positive button continues to downloadAudio. Cancel just closes the dialog,
            // and the listener hears nothing.
            DialogUtils.showConfirmDialog(context, null, "如使用该歌曲将无法参加当前已选择的话题，是否继续更换歌曲", "继续更换", "取消", new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    downloadAudio(context, entity, listener);
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Downloads a song for preview playback through SilentDownloadListener. Its dialog is
     * dismissed as soon as the download starts, and progress goes to the caller without scaling.
     * User-uploaded audio (is_user_audio == 1) only needs a file path. Other audio first fetches
     * record metadata and then copies its trim range onto the entity. Both paths end with status 1
     * and error code 0 on the main thread. The entity passed in is changed in place.
     */
    @Override
    public void downloadPlayAudio(final AudioEntity entity, final AudioDownloadCallback listener) {
        boolean is_user_audio = entity.is_user_audio == 1;
        if (is_user_audio) {
            downloadManager.downloadUserAudio(entity, new SilentDownloadListener(entity, listener) {
                @Override
                public void onFinished(String key, final String path) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("RecordMatrialDownloadManager", "downloadPlayAudio isUserAudio path = " + path);
                            // The path is written onto the caller's entity itself, not a clone as
                            // in downloadAudio, so the caller can play it right away.
                            entity.path = path;
                            if (listener != null) {
                                listener.onProgress(entity, 1, 0);
                            }
                        }
                    });
                }
            });
        } else {
            downloadManager.fetchAndDownloadAudio(entity, new SilentDownloadListener(entity, listener) {
                @Override
                public void onComplete(String key, final RecordAudioEntity audio, final String path) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null metadata object still reports status 1. In that case the
                            // entity's path and range are left as they were.
                            if (audio != null) {
                                LogUtil.debug("RecordMatrialDownloadManager", "downloadPlayAudio  path = " + path);
                                entity.path = path;
                                entity.is_part = audio.is_part;
                                entity.is_replace = audio.is_replace;
                                // A partial song takes its range from the play offset in
                                // milliseconds, and only when that offset is present. A full song
                                // takes start, end and duration from the info block instead.
                                if (audio.is_part) {
                                    if (audio.play != null && audio.play.hash_offset != null) {
                                        int start = audio.play.hash_offset.start_ms;
                                        int end = audio.play.hash_offset.end_ms;
                                        entity.start = start;
                                        entity.end = end;
                                    }
                                } else {
                                    entity.start = audio.info.start;
                                    entity.end = audio.info.end;
                                    entity.duration = String.valueOf(audio.info.duration);
                                }
                            }
                            if (listener != null) {
                                listener.onProgress(entity, 1, 0);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Downloads a beat template's audio and then, if needed, its lyric, reporting through the beat
     * listener. Status 1 with error -1 means success; status -1 with error -102 means the
     * transcode or the lyric failed. The dialog's scaled progress is used only when the audio has
     * lyrics enabled. Otherwise the raw template progress goes straight to the listener's onError
     * method as it stands.
     */
    @Override
    public void downloadBeat(final Context context, final BeatEntity beat, final BeatProgressListener beatListener) {
        downloadManager.downloadBeat(context,
                beat,
                new DialogDownloadListener(context, beat.audio, beatListener) {
                    @Override
                    public void onProgress(String key, int progress) {
                        // audio 下载进度
                        if (beat.audio.enableDownloadAudioLyric) {
                            // The inherited handler halves the percentage and caps it at 40, so
                            // for example 60% shows as 30.
                            super.onProgress(key, progress);
                        } else {
                            // 模板下载进度
                            if (beatListener != null) {
                                beatListener.onError(progress);
                            }
                        }
                    }

                    @Override
                    public void onComplete(String key, RecordAudioEntity audio, final String path) {
                        if (beat.audio.enableDownloadAudioLyric) {
                            // 模板音频下载完成，进度到40
                            downloadProgress = 40;
                            // The 40 milestone is set only when a lyric step follows. Without one,
                            // downloadBeatAudio jumps straight to 100.
                            updateLoadingProgress(downloadProgress);
                        }
                        // The codec is read with ffprobe from the downloaded file itself. An
                        // unreadable file gives an empty codec name and takes the non-mp3 branch.
                        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);
                        String codecName = "";
                        if (mediaInfo != null) {
                            codecName = mediaInfo.audio_codec_name;
                        }
                        if (!TextUtils.isEmpty(codecName) && codecName.equals("mp3")) {
                            String url = downloadManager.getPlayUrl(beat.play);
                            // The transcoded copy is cached as an .m4a file named by the MD5 of
                            // the play URL. The same beat therefore always maps to the same output
                            // path.
                            final String newPath = CacheDirUtils.getCacheDir(AppContext.getContext()).getAbsolutePath() + "/" + CacheKeyUtils.md5(url) + ".m4a";
                            // Any earlier output at that path is deleted first, so the transcoder
                            // never starts from a stale or half-written file.
                            if (AudioFileUtil.exists(newPath)) {
                                AudioFileUtil.delete(new File(newPath));
                            }
                            // Only success and failure continue the chain. Cancel and progress
                            // callbacks are ignored, so a cancelled transcode sends no status to
                            // the beat listener.
                            AudioTranscodeApi audioApi = new AudioTranscodeApi(path, newPath, new IProcessCallback() {
                                @Override
                                public void onSuccess() {
                                    beat.audio.path = newPath;
                                    downloadBeatAudio(context, beat, beatListener);
                                }

                                @Override
                                public void onFail() {
                                    // A transcode failure is reported with the same -102 code as a
                                    // lyric failure, so callers cannot tell the two apart.
                                    downloadProgress = 0;
                                    notifyBeatStatus(beat, -1, -102, beatListener);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                            audioApi.cutAudio(-1, -1);
                            audioApi.transcode(true);
                        } else {
                            // Audio in a non-mp3 format is used as downloaded, with no transcode
                            // step.
                            beat.audio.path = path;
                            downloadBeatAudio(context, beat, beatListener);
                        }
                    }
                }
        );
    }

    /**
     * 下载模板音频对应的歌词
     */
    private void downloadBeatAudio(final Context context, final BeatEntity beat, final BeatProgressListener listener) {
        // Last step for a beat. It reaches milestone 100 and status 1 either immediately, when
        // lyrics are disabled, or after the lyric loads. The lyric is looked up by the audio's
        // hash, name and play duration.
        final AudioEntity audio = beat.audio;
        // With lyrics disabled, the audio file is all the beat needs, so the step reports success
        // without any network call.
        if (!audio.enableDownloadAudioLyric) {
            // 不需要下载
            downloadProgress = 100;
            updateLoadingProgress(downloadProgress);
            notifyBeatStatus(beat, 1, -1, listener);
            return;
        }
        // The lyric path and its millisecond adjustment are stored on the beat's own audio entity,
        // which the listener then receives inside the beat.
        AccompanyDownloader.getInstance().loadLyric(context, audio.hash, audio.audio_name, audio.playDurationMs, new AccompanyDownloader.SongDownloadListener() {
            @Override
            public void onLyricSuccess(String lyric, int adjust) {
                LogUtil.debug("RecordMatrialDownloadManager", "download_record_audio_lyric  path = " + lyric);
                audio.lyricPath = lyric;
                audio.lyricAdjustMs = adjust;
                downloadProgress = 100;
                updateLoadingProgress(downloadProgress);
                notifyBeatStatus(beat, 1, -1, listener);
            }

            @Override
            public void onLyricFail() {
                // Lyric failure is reported directly and never goes through showRetryDialog, even
                // when retryEnabled is set.
                downloadProgress = 0;
                notifyBeatStatus(beat, -1, -102, listener);
            }
        });
    }

    /**
     * Downloads a song for recording, with the loading dialog. Results go to a clone of the
     * entity, or to the entity itself if clone() returns null. The caller's entity is not changed
     * unless that fallback is used. User audio ends here with the duration check. Other audio
     * continues through downloadLyric and the accompaniment steps, and status 1 arrives only when
     * the whole chain has finished.
     */
    public void downloadAudio(final Context context, final AudioEntity entity, final AudioDownloadCallback listener) {
        boolean is_user_audio = entity.is_user_audio == 1;
        if (is_user_audio) {
            // User-uploaded audio has no lyric or accompaniment, so once the file is present the
            // only remaining step is the length check.
            downloadManager.downloadMaterialAudio(context, entity, new DialogDownloadListener(context, entity, listener) {
                @Override
                public void onFinished(String key, String path) {
                    LogUtil.debug("RecordMatrialDownloadManager", "download_record_audio isUserAudio path = " + path);
                    AudioEntity audioEntity = (AudioEntity) entity.clone();
                    if (audioEntity == null) {
                        audioEntity = entity;
                    }
                    audioEntity.path = path;
                    // checkDuration reports status 6 or 7 to the listener itself when the song is
                    // too short, so the else branch only resets the milestone.
                    if (checkDuration(audioEntity, listener)) {
                        final FfprobeApi probe = new FfprobeApi();
                        MediaInfo mediaInfo = probe.getMediaInfo(path);
                        if (mediaInfo != null) {
                            // The end of the range is the full file length from ffprobe. For
                            // example, 183.4 seconds gives an end of 183400 ms.
                            audioEntity.end = (int) (mediaInfo.audio_duration * 1000.0);
                        }
                        downloadProgress = 100;
                        updateLoadingProgress(downloadProgress);
                        notifyAudioStatus(audioEntity, 1, -1, listener);
                    } else {
                        downloadProgress = 0;
                    }
                }
            });
        } else {
            // Platform audio comes with record metadata whose part and replace flags decide the
            // trim range and the statistics event below.
            downloadManager.downloadRecordAudio(context, entity, new DialogDownloadListener(context, entity, listener) {
                @Override
                public void onComplete(String key, RecordAudioEntity audio, final String path) {
                    LogUtil.debug("RecordMatrialDownloadManager", "download_record_audio  path = " + path);
                    if (!TextUtils.isEmpty(path)) {
                        // An empty path counts as a failed download and is reported as status 3,
                        // the same status as a non-network download error.
                        AudioEntity audioEntity = (AudioEntity) entity.clone();
                        if (audioEntity == null) {
                            audioEntity = entity;
                        }
                        // The metadata is copied first. The explicit assignments below then
                        // override path, flags and range with the values from this download.
                        audioEntity.copyRecordAudioEntity(audio);
                        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);
                        String codecName = "";
                        if (mediaInfo != null) {
                            codecName = mediaInfo.audio_codec_name;
                        }
                        LogUtil.debug("RecordMatrialDownloadManager", "download_record_audio  codecName = " + codecName);
                        // audioFileType is 2 for mp3 and 1 for aac or m4a. When ffprobe gives no
                        // codec, the URL suffix decides. With an unknown codec and an unknown
                        // suffix, the field keeps whatever value the clone had.
                        if (!TextUtils.isEmpty(codecName)) {
                            if (codecName.equals("mp3")) {
                                audioEntity.audioFileType = 2;
                            } else if (codecName.equals("aac")) {
                                audioEntity.audioFileType = 1;
                            }
                        } else {
                            String url = downloadManager.getRecordAudioUrl(audio);
                            if (url.endsWith(".m4a")) {
                                audioEntity.audioFileType = 1;
                            } else if (url.endsWith(".mp3")) {
                                audioEntity.audioFileType = 2;
                            }
                        }
                        audioEntity.path = path;
                        audioEntity.is_part = audio.is_part;
                        audioEntity.is_replace = audio.is_replace;
                        // For partial songs, the offset range is stored both as the playback range
                        // and in mPartStart/mPartEnd. Full songs keep the range set by
                        // copyRecordAudioEntity.
                        if (audio.is_part && (audio.play != null && audio.play.hash_offset != null)) {
                            int start = audio.play.hash_offset.start_ms;
                            int end = audio.play.hash_offset.end_ms;
                            audioEntity.start = start;
                            audioEntity.end = end;
                            audioEntity.mPartStart = start;
                            audioEntity.mPartEnd = end;
                        }

                        // Reaching 40 marks the audio file as done. A retry at this milestone
                        // starts again from downloadLyric.
                        downloadProgress = 40;
                        updateLoadingProgress(downloadProgress);
                        downloadLyric(context, audioEntity, listener);
                    } else {
                        // Error code -1 with status 3 matches what the dialog listener reports for
                        // non-network download errors.
                        downloadProgress = 0;
                        notifyAudioStatus(entity, 3, -1, listener);
                    }

                    // The paid-music event fires after both the success and the empty-path outcome
                    // whenever the song is a replacement or a partial song.
                    if (audio.is_replace || audio.is_part) {
                        StatisticsReporter.onEvent("dk_record_click_paid_music");
                    }
                }
            });
        }
    }

    /**
     * Sets playDurationMs from ffprobe and checks that enough audio remains after start. If the
     * file cannot be probed, the previous playDurationMs is kept. On failure it notifies the
     * listener, which also dismisses the dialog, and returns false; callers must not go on.
     */
    final boolean checkDuration(AudioEntity entity, AudioDownloadCallback listener) {
        final FfprobeApi probe = new FfprobeApi();
        MediaInfo mediaInfo = probe.getMediaInfo(entity.path);
        if (mediaInfo != null) {
            entity.playDurationMs = (int) (mediaInfo.audio_duration * 1000);
        }
        // 音频时长小于5秒，不能录制
        if (recordMode == 0) {
            // Mode 0 needs at least 5000 ms after start. For example, a 4.2 s file with start 0
            // gives 4200 - 0 < 5000, so the call reports status 6.
            boolean singing = entity.playDurationMs - entity.start < 5000;
            if (singing) {
                notifyAudioStatus(entity, 6, -1, listener);
                return false;
            }
        } else if (recordMode == 1) {
            // Mode 1 compares against the minimum set by setMinDuration, and a minimum of 0 or
            // less turns the check off. For example, minDuration 15000 with a 30000 ms file and
            // start 20000 gives 10000 < 15000, so the call reports status 7. Other modes never
            // fail here.
            boolean singing = entity.playDurationMs - entity.start < minDuration && minDuration > 0;
            if (singing) {
                notifyAudioStatus(entity, 7, -1, listener);
                return false;
            }
        }
        return true;
    }

    /**
     * Second step of the song chain, and also where the song length is checked for non-user audio.
     * On lyric success it moves to 60 and continues to downloadAccompany. On failure it offers a
     * retry or reports status 1 with error -102.
     */
    final void downloadLyric(final Context context, final AudioEntity entity, final AudioDownloadCallback listener) {
        // When lyrics are disabled, the chain ends here with success. This skips the duration
        // check and the accompaniment download, even if the accompaniment is enabled.
        if (!entity.enableDownloadAudioLyric) {
            downloadProgress = 100;
            notifyAudioStatus(entity, 1, -1, listener);
            return;
        }
        if (checkDuration(entity, listener)) {
            AccompanyDownloader.getInstance().loadLyric(context, entity.hash, entity.audio_name, entity.playDurationMs, new AccompanyDownloader.SongDownloadListener() {
                @Override
                public void onLyricSuccess(String lyric, int adjust) {
                    LogUtil.debug("RecordMatrialDownloadManager", "download_record_audio_lyric  path = " + lyric);
                    entity.lyricPath = lyric;
                    entity.lyricAdjustMs = adjust;
                    // Milestone 60 means a retry restarts at downloadAccompany.
                    downloadProgress = 60;
                    updateLoadingProgress(downloadProgress);
                    downloadAccompany(context, entity, listener);
                }

                @Override
                public void onLyricFail() {
                    // The reset to 0 runs before the retry dialog, so a retry started from this
                    // failure goes back to downloadAudio.
                    downloadProgress = 0;
                    if (retryEnabled) {
                        showRetryDialog(entity, listener);
                    } else {
                        notifyAudioStatus(entity, 1, -102, listener);
                    }
                }
            });
        } else {
            // checkDuration has already told the listener; only the shared milestone is reset.
            downloadProgress = 0;
        }
    }

    /**
     * Decides whether the accompaniment needs fetching. Success is reported at once when no info
     * is present and the accompaniment is disabled. It is also reported at once when info is
     * present and either both local files exist or the accompaniment is disabled. Info whose real
     * hash is non-empty goes straight to the file download. Every other case first loads the
     * accompaniment info by audio id and hash.
     */
    private void downloadAccompany(final Context context, final AudioEntity entity, final AudioDownloadCallback listener) {
        if (entity.accompanyInfo == null) {
            if (!entity.enableDownloadAccompany) {
                // 不需要下载伴奏
                downloadProgress = 100;
                notifyAudioStatus(entity, 1, -1, listener);
                return;
            }
        } else {
            // && binds tighter than ||, so this reads as (both files exist) or (accompaniment
            // disabled).
            if (FileUtils.exists(entity.accompanyInfo.path) && FileUtils.exists(entity.accompanyInfo.lyricPath) || !entity.enableDownloadAccompany) {
                // 不需要下载伴奏或伴奏和歌词存在
                LogUtil.debug("RecordMatrialDownloadManager", "download_record_accompany exist  path = " + entity.accompanyInfo.path);
                LogUtil.debug("RecordMatrialDownloadManager", "download_record_accompany_lyric exist  path = " + entity.accompanyInfo.lyricPath);
                downloadProgress = 100;
                notifyAudioStatus(entity, 1, -1, listener);
                return;
            }

            // A non-empty real hash means the info already names the file, so the extra info
            // request is skipped.
            if (!TextUtils.isEmpty(entity.accompanyInfo.getRealHash())) {
                // 伴奏信息存在则直接下载伴奏文件
                downloadAccompanyFile(context, entity, entity.accompanyInfo, listener);
                return;
            }
        }

        // 获取伴奏信息
        accompanyDownloader.loadAccompanyInfo(context, entity.audio_id + "", entity.hash,
                new AccompanyDownloader.SongDownloadListener() {
                    @Override
                    public void onAccompanyInfoSuccess(AccompanyInfoEntity info) {
                        LogUtil.debug("RecordMatrialDownloadManager", "download_record_accompany info success");
                        // The fetched info replaces any partial info on the entity. Later steps
                        // and retries read it from there.
                        entity.accompanyInfo = info;
                        downloadAccompanyFile(context, entity, entity.accompanyInfo, listener);
                    }

                    @Override
                    public void onAccompanyInfoFail() {
                        LogUtil.debug("RecordMatrialDownloadManager", "download_record_accompany info fail");
                        // Failure to load the accompaniment info uses error -103 when retry is
                        // off.
                        downloadProgress = 0;
                        if (retryEnabled) {
                            showRetryDialog(entity, listener);
                        } else {
                            notifyAudioStatus(entity, 1, -103, listener);
                        }
                    }
                });

    }

    /**
     * Third step: downloads the accompaniment file and maps its 0–100 progress onto the 60–80
     * band. It sets the 80 milestone and moves on to the accompaniment lyric, or on error offers a
     * retry or reports error -104.
     */
    private void downloadAccompanyFile(final Context context, final AudioEntity entity, final AccompanyInfoEntity info, final AudioDownloadCallback listener) {
        downloadManager.downloadAccompany(info, new AudioDownloader.DownloadResultCallback() {

            @Override
            public void onError(String key, int errorCode) {
                // Error -104 marks a failed accompaniment file download.
                downloadProgress = 0;
                if (retryEnabled) {
                    showRetryDialog(entity, listener);
                } else {
                    notifyAudioStatus(entity, 1, -104, listener);
                }
            }

            @Override
            public void onProgress(String key, int progress) {
                // For example, 50% gives 60 + (int)(20 * 0.5) = 70 and 100% gives 80. The cap
                // keeps the value inside the band, and downloadProgress itself is not changed
                // until the file finishes.
                int tempProgress = 60 + (int) (20 * (progress * 1.0f / 100));
                tempProgress = tempProgress > 80 ? 80 : tempProgress;
                updateLoadingProgress(tempProgress);
            }

            @Override
            public void onFinished(String key, String path) {
                // The path is written onto entity.accompanyInfo, not onto the info argument. The
                // two are the same object only when the caller passed entity.accompanyInfo, as
                // both callers in this class do.
                entity.accompanyInfo.path = path;
                downloadProgress = 80;
                updateLoadingProgress(downloadProgress);
                downloadAccompanyLyric(context, entity, info, listener);
            }
        });
    }

    /**
     * Last step of the song chain. It loads the accompaniment's lyric by its real hash, name and
     * real length, and on success sets milestone 90 and reports status 1. On failure it offers a
     * retry or reports error -105.
     */
    private void downloadAccompanyLyric(final Context context, final AudioEntity entity, final AccompanyInfoEntity info, final AudioDownloadCallback listener) {
        AccompanyDownloader.getInstance().loadLyric(context, info.getRealHash(), info.getAudio_name(),
                info.realLength, new AccompanyDownloader.SongDownloadListener() {
                    @Override
                    public void onLyricSuccess(String lyric, int adjust) {
                        LogUtil.debug("RecordMatrialDownloadManager", "download_record_accompany_lyric  path = " + lyric);
                        entity.accompanyInfo.lyricPath = lyric;
                        entity.accompanyInfo.lyricAdjustMs = adjust;
                        // The chain ends at 90 rather than 100. A later retry with this value does
                        // not match any case and falls into the default, which is downloadAudio.
                        downloadProgress = 90;
                        updateLoadingProgress(downloadProgress);
                        notifyAudioStatus(entity, 1, -1, listener);
                    }

                    @Override
                    public void onLyricFail() {
                        downloadProgress = 0;
                        if (retryEnabled) {
                            showRetryDialog(entity, listener);
                        } else {
                            notifyAudioStatus(entity, 1, -105, listener);
                        }
                    }
                });
    }

    /**
     * Download callback for the dialog-backed paths (downloadAudio and downloadBeat). It shows the
     * shared dialog, maps download progress onto the 0–40 band and turns errors, cancels and
     * removals into listener statuses 2, 3, 4 and 5. When retryEnabled is set, errors and cancels
     * show the retry button instead.
     */
    class DialogDownloadListener extends AudioDownloader.DownloadResultCallback {
        private Context context;
        private AudioDownloadCallback listener;
        private AudioEntity audio;

        public DialogDownloadListener(Context context, AudioEntity audio, AudioDownloadCallback listener) {
            this.context = context;
            this.audio = audio;
            this.listener = listener;
        }

        @Override
        public void onPrepare(Context context) {
            // 弹窗
            showLoadingDialog(context);
            // The hint is set on the main thread after showLoadingDialog has queued its own work.
            // On the main thread both run inline, so the dialog already exists when the hint is
            // applied.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && audio.downloadMatrialInRecordPage) {
                        loadingDialog.setHint("音乐下载中");
                    }
                }
            });
        }

        @Override
        public void onReady() {
            // Milestone 10 is stored but not pushed to the dialog. It also does not match any
            // RetryAction case, so a retry at this value runs downloadAudio.
            downloadProgress = 10;
        }

        @Override
        public void onProgress(String key, int progress) {
            // 下载进度的1/2
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Half of the file progress, capped at 40. For example, 90% shows as 45 capped
                    // to 40. The scaled value also goes to the listener's onError method as it
                    // stands.
                    int tempProgress = progress / 2;
                    tempProgress = tempProgress > 40 ? 40 : tempProgress;
                    updateLoadingProgress(tempProgress);
                    if (listener != null) {
                        listener.onError(tempProgress);
                    }
                }
            });
        }

        @Override
        public void onPaused(String key) {
            // A paused download releases the shared player before the dialog is shown again and
            // the listener is told the download has started.
            AudioPlayer.getInstance().release();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog(context);
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }

        @Override
        public void onError(String key, final int errorCode) {
            // recordAudio comes from the base callback class, not from this class. The paid-music
            // event is counted even when the download fails.
            if (recordAudio != null && (recordAudio.is_replace || recordAudio.is_part)) {
                StatisticsReporter.onEvent("dk_record_click_paid_music");
            }
            LogUtil.debug("RecordMatrialDownloadManager", "onError : key " + key + " errorCode " + errorCode);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (retryEnabled) {
                        showRetryDialog(DialogDownloadListener.this.audio, listener);
                    } else {
                        dismissLoadingDialog();
                        // No network, or error code -101 or -3, counts as a network problem
                        // (status 2); any other code is status 3. The error code itself is passed
                        // on.
                        if (!DeviceUtil.isNetworkAvailable(AppContext.getContext())
                                || errorCode == -101
                                || errorCode == -3) {
                            if (listener != null) {
                                listener.onProgress(DialogDownloadListener.this.audio, 2, errorCode);
                            }
                        } else {
                            if (listener != null) {
                                listener.onProgress(DialogDownloadListener.this.audio, 3, errorCode);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel(String key) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A cancel is treated like an error: it offers a retry when retry is enabled,
                    // and otherwise reports status 4 with code 0.
                    if (retryEnabled) {
                        showRetryDialog(DialogDownloadListener.this.audio, listener);
                    } else {
                        dismissLoadingDialog();

                        if (listener != null) {
                            listener.onProgress(DialogDownloadListener.this.audio, 4, 0);
                        }
                    }
                }
            });
        }

        @Override
        public void onRemoved(String key) {
            // Removal never offers a retry. It always closes the dialog and reports status 5.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    if (listener != null) {
                        listener.onProgress(DialogDownloadListener.this.audio, 5, 0);
                    }
                }
            });
        }
    }

    /**
     * Download callback for preview playback in downloadPlayAudio. It closes the dialog as soon as
     * the download starts and forwards raw progress. Errors and cancels always go to the listener
     * and never offer a retry. Before reporting, it copies the part flag from the base class's
     * recordAudio onto the entity.
     */
    class SilentDownloadListener extends AudioDownloader.DownloadResultCallback {
        private AudioEntity audio;
        private AudioDownloadCallback listener;

        public SilentDownloadListener(AudioEntity audio, AudioDownloadCallback listener) {
            this.audio = audio;
            this.listener = listener;
        }

        @Override
        public void onPrepare(Context context) {
            // 弹窗
            showLoadingDialog(context);
        }

        @Override
        public void onStart() {
            // The dialog only covers the time before the download starts. The transfer itself runs
            // without a visible dialog.
            dismissLoadingDialog();
        }

        @Override
        public void onPaused(String key) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }

        @Override
        public void onError(String key, final int errorCode) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The part flag is copied before reporting, so the caller's error handling
                        // sees whether the song was a partial one.
                        if (recordAudio != null && audio != null) {
                            audio.is_part = recordAudio.is_part;
                        }
                        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())
                                || errorCode == -101
                                || errorCode == -3) {
                            listener.onProgress(audio, 2, errorCode);
                        } else {
                            listener.onProgress(audio, 3, errorCode);
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel(String key) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (recordAudio != null && audio != null) {
                            audio.is_part = recordAudio.is_part;
                        }
                        listener.onProgress(audio, 4, 0);

                    }
                }
            });
        }

        @Override
        public void onProgress(String key, final int progress) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(progress);
                    }
                }
            });
        }
    }

    /**
     * Builds and shows the shared loading dialog on the main thread, unless loading is turned off.
     * A dialog that is already showing is reused. Otherwise a new one replaces the field, starting
     * at 0 and not dismissable by touch outside.
     */
    private void showLoadingDialog(final Context context) {
        if (!showLoading) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that exists but is hidden is not reused. It is replaced, which also
                // resets the shown progress to 0.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        return;
                    }
                }
                loadingDialog = new DownloadProgressDialog(context);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.updateProgress(0);
                // Back key presses are passed to backPressedListener on key release only, so one
                // press triggers it once.
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (backPressedListener != null) {
                                backPressedListener.onBackPressed();
                            }
                        }
                        // Returning false lets the dialog's normal back handling go on as well.
                        return false;
                    }
                });
                // The dialog is kept even when showing is disabled, so progress updates and
                // showDialogIfNeeded still have an instance to work on.
                if (dialogShowEnabled) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Closes the dialog on the main thread. When the dialog is showing, it first clears all
     * downloads in the downloader, so each success or failure notification that dismisses the
     * dialog also clears the queue. Dismissing is skipped when the dialog's context, or the base
     * context it wraps, is null or a finishing Activity.
     */
    public void dismissLoadingDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // clearAll runs before the context checks, so downloads are cleared even when
                    // the dismiss itself is skipped.
                    downloadManager.clearAll();

                    // dialog.getContext() 可能是 ContextThemeWrapper，需要解包检查 Activity 是否 finishing
                    Context context = loadingDialog.getContext();
                    if (!isContextAlive(context)) {
                        return;
                    }
                    // 如果是 ContextThemeWrapper，检查其底层 Activity 是否还活着
                    if (context instanceof ContextThemeWrapper) {
                        Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
                        if (!isContextAlive(baseContext)) {
                            return;
                        }
                    }

                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs the song chain again from the step named by the shared milestone: 0 or any unmatched
     * value goes to downloadAudio, 40 to downloadLyric, 60 to downloadAccompany and 80 to
     * downloadAccompanyLyric. At 100 it reports success without downloading again.
     */
    public class RetryAction {
        private Context context;
        private AudioEntity audio;
        private AudioDownloadCallback listener;

        public RetryAction(Context context, AudioEntity audio, AudioDownloadCallback listener) {
            this.context = context;
            this.audio = audio;
            this.listener = listener;
        }

        public void retry() {
            // The dialog is first set back to the current milestone, so the bar restarts from
            // where the chain will resume.
            if (downloadProgress != 100) {
                updateLoadingProgress(downloadProgress);
                // The default label shares the body of case 0, so an unmatched value such as 10 or
                // 90 restarts from the audio download.
                switch (downloadProgress) {
                    default:
                    case 0://播放的url
                        downloadAudio(context, audio, listener);
                        break;
                    case 40://歌词
                        downloadLyric(context, audio, listener);
                        break;
                    case 60://accompanyInfo
                        downloadAccompany(context, audio, listener);
                        break;
                    case 80://歌词 accompanyInfo
                        downloadAccompanyLyric(context, audio, audio.accompanyInfo, listener);
                        break;
                }
            } else {
                // 下载都成功了，直接回调成功
                notifyAudioStatus(audio, 1, -1, listener);
            }
        }
    }

    /**
     * Shows a retry button on the visible loading dialog. When no dialog is visible, the listener
     * gets status 2 with code 0 and no dialog is shown. When the dialog's Activity is finishing,
     * nothing is reported at all.
     */
    public void showRetryDialog(final AudioEntity entity, final AudioDownloadCallback listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // loading 弹窗不可见时，只通知错误不弹窗
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    if (listener != null) {
                        listener.onProgress(entity, 2, 0);
                    }
                    return;
                }

                // dialog.getContext() 可能是 ContextThemeWrapper，需要解包检查 Activity 是否 finishing
                Context context = loadingDialog.getContext();
                if (!isContextAlive(context)) {
                    return;
                }
                // 如果是 ContextThemeWrapper，检查其底层 Activity 是否还活着
                if (context instanceof ContextThemeWrapper) {
                    Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
                    if (!isContextAlive(baseContext)) {
                        return;
                    }
                }

                // The retry uses the dialog's own context, not the context of the original call,
                // so the restarted steps build their UI on the same window.
                final RetryAction retryAction = new RetryAction(context, entity, listener);
                loadingDialog.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryAction.retry();
                    }
                });
            }
        });

    }

    /**
     * Changes only the shown percentage on the main thread and leaves downloadProgress alone. It
     * does nothing when no dialog exists yet.
     */
    private void updateLoadingProgress(final int progress) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.updateProgress(progress);
                }
            }
        });
    }

    /**
     * 检查 Context 是否可用（Activity 未处于 finishing 状态）
     */
    private boolean isContextAlive(Context context) {
        // A context counts as alive unless it is null or an Activity that is finishing. Other
        // context types always pass.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * Topic used by checkTopicAndSelect to limit song choice and passed to the recorder in mode 0.
     * Null removes the limit.
     */
    public void setTopicInfo(VideoTopicExtraInfoEntity entity) {
        this.topicInfo = entity;
    }

    /**
     * Minimum remaining length in milliseconds for mode 1 in checkDuration. A value of 0 or less
     * turns that check off.
     */
    public void setMinDuration(int duration) {
        minDuration = duration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    /**
     * Can be called from any thread. The switch to recording always runs on the main thread
     * because it touches dialogs and Activities.
     */
    public void requestRecord(final Context context, final AudioEntity musicItem) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                enterRecordMode(context, musicItem);
            }
        });
    }

    /**
     * Both modes need context to be an Activity, because it is cast without a check. Mode 0 opens
     * the recorder with the current topic. Mode 1 stops the preview if it is playing this song,
     * returns the song to the caller under the "music" extra with RESULT_OK, and finishes the
     * Activity. Any other mode only closes the dialog.
     */
    private void enterRecordMode(Context context, AudioEntity entity) {
        LogUtil.debug("RecordMatrialDownloadManager", "### start enter record mode = " + recordMode);
        // Closing the dialog also clears the downloader's queue when the dialog is showing.
        dismissLoadingDialog();
        if (recordMode == 0) {
            SvRecordEntranceHelper helper = new SvRecordEntranceHelper((Activity) context);
            helper.openRecord(0, topicInfo, entity, null, 0);
        } else if (recordMode == 1) {
            songPlayer.stopIfCurrent(entity);
            Intent intent = new Intent();
            intent.putExtra("music", entity);
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void showRecordError(final Context context, int type, int errorCode, DialogUtils.ButtonListener listener) {
        switch (type) {
            case 3:
                ToastUtils.showToast(context, "版权所限，暂不支持录制", Gravity.CENTER);
                break;
            case 2:
            case -3:
                ToastUtils.showToast(context, "网络不佳，请重新再试", Gravity.CENTER);
                break;
            case 6:
                DialogUtils.showTwoButtonDialog(context,
                        (CharSequence) null,
                        "该音乐可录制长度小于视频最低长度要求，请您换一首歌曲",
                        "好的",
                        listener);
                break;
            case 7:
                DialogUtils.showTwoButtonDialog(context,
                        (CharSequence) null,
                        "该音乐长度小于视频长度，请您换一首歌曲",
                        "好的",
                        listener);
                break;
        }
    }

    @Override
    public void showPlayError(final Context context, int type, int errorCode) {
        switch (type) {
            case 3:
                ToastUtils.showToast(context, "版权所限，暂不支持试听", Gravity.CENTER);
                break;
            case 2:
                ToastUtils.showToast(context, "网络不佳，请重新再试", Gravity.CENTER);
                break;
        }
    }

    @Override
    public void release() {
        // Unregistering and clearing stop further download callbacks from reaching this instance.
        if (downloadManager != null) {
            downloadManager.unregisterListener();
            downloadManager.clearAll();
        }
        if (mainHandler != null) {
            // Removes pending main-thread posts, so status notifications queued before release
            // never reach their listeners.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Plays the audio saved by loadPendingAudio, if any. stop() clears it, so a restore after stop
     * does nothing.
     */
    public void restorePendingAudio() {
        if (pendingAudio != null) {
            songPlayer.play(pendingAudio, true);
        }
    }

    /**
     * Remembers the audio only if it is currently playing, and pauses it.
     * restorePendingAudio plays it again. The player is released either way.
     */
    public void loadPendingAudio() {
        if (songPlayer.getCurrentAudio() != null) {
            if (songPlayer.isPlaying()) {
                pendingAudio = AudioPlayer.getInstance().getCurrentAudio();
                songPlayer.pause();
            } else {
                pendingAudio = null;
            }
        } else {
            pendingAudio = null;
        }

        songPlayer.release();
    }

    /**
     * Stops the preview and forgets the audio kept for restorePendingAudio.
     */
    public void stop() {
        pendingAudio = null;
        songPlayer.stop();
    }

    /**
     * Cancels queued downloads without touching the dialog or the listener registration.
     */
    public void stopDownloads() {
        if (downloadManager != null) {
            downloadManager.clearAll();
        }
    }

    @Override
    public DownloadItem getDownloadItem(String key) {
        if (downloadManager != null) {
            // Only completed downloads are looked up. A key still downloading gives whatever the
            // downloader returns for an unfinished item.
            return downloadManager.findCompletedItem(key);
        }
        return null;
    }

    public void setRetryEnabled(boolean enabled) {
        this.retryEnabled = enabled;
    }

    /**
     * Runs the task inline on the main thread to keep ordering within the same call. From other
     * threads it posts to the main Handler, so the task runs later and after any earlier posts.
     */
    private void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // Posted tasks are dropped by release(), so work queued after release() has run is
            // lost as well.
            mainHandler.post(task);
        }
    }

    private void notifyBeatStatus(final BeatEntity beat, final int status, final int errorCode,
                                  final BeatProgressListener listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing first means the beat listener never sees a visible loading dialog,
                // and any queued downloads are cleared when the dialog was showing.
                dismissLoadingDialog();
                listener.onBeatProgress(beat, status, errorCode);
            }
        });
    }

    private void notifyAudioStatus(final AudioEntity audio, final int status, final int errorCode,
                                   final AudioDownloadCallback listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Every song status sent through here closes the dialog first, whether it reports
                // success, a length failure or a step error.
                dismissLoadingDialog();
                listener.onProgress(audio, status, errorCode);
            }
        });
    }

    /**
     * Called on key release of the back button while the loading dialog has focus. Null turns the
     * callback off.
     */
    public void setBackPressedListener(OnBackPressedListener listener) {
        this.backPressedListener = listener;
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }
}
