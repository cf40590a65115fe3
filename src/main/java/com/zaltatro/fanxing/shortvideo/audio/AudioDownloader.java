/*
 * Resolves songs, user audio, beats and accompaniments to a playable URL through protocol
 * requests, downloads the file through a shared DownloadManager, and reports back through
 * DownloadResultCallback. Every entry point except downloadAccompany ends in downloadAudioFile.
 * That method reports an already finished cached file at once, or else registers the callback
 * under a key and starts a download. The listener added by registerListener routes later state
 * changes for that key to the callback and drops the callback on a terminal state. pendingHash
 * holds the last URL started, so switching to another URL removes the unfinished download.
 */
package com.zaltatro.fanxing.shortvideo.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.filemanager.DownloadManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordBeatEntity;
import com.zaltatro.fanxing.shortvideo.protocol.AudioPlayProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.AudioRecordPlayProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.BeatInfoProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.song.protocol.UserAudioProtocol;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.PlayEntity;
import com.zaltatro.fanxing.shortvideo.entity.RecordAudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音频下载类
 */
public class AudioDownloader {
    private DownloadManager downloadManager;

    /**
     * True while a downloadRecordAudio or downloadMaterialAudio request is outstanding. Both
     * methods check it and return without calling the callback, and every one of their response
     * paths clears it.
     */
    private boolean requesting = false;
    /**
     * Set by fetchAndDownloadAudio and by downloadUserAudio's request path, and cleared in their
     * handlers. Only downloadUserAudio checks it, so an outstanding fetchAndDownloadAudio request
     * makes downloadUserAudio return silently when it needs a request.
     */
    private boolean fetching = false;
    private boolean paused = false;
    /**
     * Holds a URL despite its name. downloadAudioFile sets it when it starts a download, and any
     * terminal state in the listener resets it to empty.
     */
    private String pendingHash; // 最新已有但没有关闭的那个任务
    /**
     * Routes DownloadManager item updates to the callback registered under the item's key. It
     * receives nothing until registerListener adds it.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        // Removal notices are ignored, so callbacks learn about an item only through
        // onItemChanged.
        @Override
        public void onItemRemoved(String key) {
        }

        @Override
        public void onItemChanged(DownloadItem item) {
            // Null items are ignored, and a state other than the five handled below has no effect.
            if (item == null)
                return;
            // The callback can be absent, for example after clearAll or when the download was
            // started with a null callback. The terminal cases still clear pendingHash.
            DownloadResultCallback callback = callbacks.get(item.getKey());
            int status = item.getState();
            Logger.debug("Status : = " + status);
            switch (status) {
                case 5: // 下载中
                    if (callback != null) {
                        // The percentage is downloaded size over total size in float, truncated:
                        // 512 of 2048 bytes gives 0.25 * 100 = 25. A total of 0 yields Infinity or
                        // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                        callback.onProgress(item.getKey(), (int) (item.getDownloadedSize() * 1.0f / item.getTotalSize() * 1.0f * 100));
                    }
                    break;
                case 2: // 暂停
                    if (callback != null) {
                        callback.onPaused(item.getKey());
                    }
                    break;
                case 1: // 完成
                    // Every terminal state clears pendingHash, even for an item other than the one
                    // it named. The next downloadAudioFile call then has nothing to remove.
                    pendingHash = "";
                    if (callback != null) {
                        callback.onFinished(item.getKey(), item.getFilePath());

                    }

                    callbacks.remove(item.getKey());
                    break;
                case 3: // 取消
                    pendingHash = "";
                    if (callback != null) {
                        callback.onCancel(item.getKey());
                    }

                    callbacks.remove(item.getKey());
                    break;
                case 4: // 失败
                    pendingHash = "";
                    if (callback != null) {
                        callback.onError(item.getKey(), item.getErrorCode());
                    }
                    callbacks.remove(item.getKey());
                    break;
            }
        }
    };

    private ConcurrentMap<String, DownloadResultCallback> callbacks = new ConcurrentHashMap<>();

    private Queue<String> pendingQueue = new LinkedBlockingQueue<>();

    public AudioDownloader() {
        downloadManager = DownloadManager.getInstance(AppContext.getContext());
    }

    public void registerListener() {
        // Must run before downloads start for progress, pause, finish, cancel and failure to reach
        // callbacks. Without it, only an already finished file is reported.
        downloadManager.addListener(downloadListener);
    }

    public void unregisterListener() {
        downloadManager.removeListener(downloadListener);
    }


    /**
     * 获取作品mp3 url, 并下载
     */
    public void fetchAndDownloadAudio(final AudioEntity item, final DownloadResultCallback callback) {
        fetching = true;
        AudioPlayProtocol protocol = new AudioPlayProtocol(AppContext.getContext());
        protocol.requestPlay(item.hash, item.albumAudioId, item.audio_id + "", new FxProtocolClient.TypedObjectHandler<RecordAudioEntity>() {
            @Override
            public void onSuccess(RecordAudioEntity result) {
                fetching = false;
                String downloadUrl = getRecordAudioUrl(result);
                // Stored before the download starts, so onFinished can hand it to onComplete, even
                // on the immediate cached-file path.
                if (callback != null)
                    callback.setRecordAudio(result);
                if (!TextUtils.isEmpty(downloadUrl)) {
                    downloadAudioFile(downloadUrl, item.hash, callback);
                } else {
                    // An empty URL reports type 0 with a message as the first argument. Request
                    // failure or a network error reports -101.
                    if (callback != null)
                        callback.onError("歌曲下载失败", 0);
                }
            }

            @Override
            public void onFail(Integer errCode, String message) {
                fetching = false;
                if (callback != null)
                    callback.onError("", -101);
            }

            @Override
            public void onNetworkError() {
                fetching = false;
                if (callback != null)
                    callback.onError("", -101);
            }
        });
    }

    /**
     * 根据user_audio_id获取歌曲信息，并下载歌曲
     */
    public void downloadUserAudio(final AudioEntity item, final DownloadResultCallback callback) {
        // A filename already on the item is downloaded at once under user_audio_id, with no
        // request and no flag.
        if (!TextUtils.isEmpty(item.filename)) {// 协议中有
            downloadAudioFile(item.filename, item.user_audio_id, callback);

        } else {// 协议没有，通过api
            // A call arriving while fetching is true returns without notifying the callback.
            if (fetching) return;
            fetching = true;
            UserAudioProtocol usAudioProtocol = new UserAudioProtocol(AppContext.getContext());
            usAudioProtocol.request(item.user_audio_id, new FxProtocolClient.TypedObjectHandler<AudioEntity>() {
                @Override
                public void onSuccess(AudioEntity result) {
                    fetching = false;
                    String downloadUrl = result.filename;
                    downloadAudioFile(downloadUrl, item.user_audio_id, callback);

                }

                @Override
                public void onFail(Integer errCode, String message) {
                    fetching = false;
                    if (callback != null)
                        callback.onError("", -101);
                }

                @Override
                public void onNetworkError() {
                    fetching = false;
                    if (callback != null)
                        callback.onError("", -101);
                }
            });
        }
    }

    /**
     * 下载节奏卡点文件
     */
    public void downloadBeat(final Context context, final BeatEntity beat, final DownloadResultCallback callback) {
        // Only the first URL of beat.play counts. onPrepare runs on both paths, but onReady runs
        // only after a successful beat-info request.
        String downloadUrl = getPlayUrl(beat.play);
        if (callback != null)
            callback.onPrepare(context);
        if (TextUtils.isEmpty(downloadUrl)) {
            BeatInfoProtocol beatProtocol = new BeatInfoProtocol(AppContext.getContext());
            // No flag guards this request, so repeated calls each send one.
            beatProtocol.request(beat.audio.hash, beat.audio.albumAudioId, beat.audio.audio_id + "", 1, new FxProtocolClient.TypedObjectHandler<RecordBeatEntity>() {
                @Override
                public void onSuccess(RecordBeatEntity info) {
                    if (callback != null) {
                        callback.onReady();
                    }
                    String downloadUrl = getPlayUrl(info.play);
                    Logger.debug("DownloadAudioImpl", "downloadBeatAudio downloadUrl = " + downloadUrl);
                    if (TextUtils.isEmpty(downloadUrl)) {
                        if (callback != null) {
                            callback.onError("", -100);
                        }
                    } else {
                        // Keyed by the hash in the response's kadian audio, not by
                        // beat.audio.hash, which the direct path uses.
                        downloadAudioFile(downloadUrl, info.kadian.audio.hash, callback);
                    }
                }

                @Override
                public void onFail(Integer errCode, String message) {
                    if (callback != null) {
                        callback.onError("", -101);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (callback != null) {
                        callback.onError("", -101);
                    }
                }
            });
        } else {
            downloadAudioFile(downloadUrl, beat.audio.hash, callback);
        }
    }

    /**
     * 录制页用的歌曲信息协议
     */
    public void downloadRecordAudio(final Context context, final AudioEntity item, final DownloadResultCallback callback) {
        // Dropped silently while requesting is set, including while a downloadMaterialAudio
        // request is outstanding.
        if (requesting) {
            return;
        }
        requesting = true;
        if (callback != null)
            callback.onPrepare(context);
        AudioRecordPlayProtocol recordPlayProtocol = new AudioRecordPlayProtocol(AppContext.getContext());
        recordPlayProtocol.requestRecordPlay(item.hash, item.albumAudioId, item.audio_id + "", new FxProtocolClient.TypedObjectHandler<RecordAudioEntity>() {
            @Override
            public void onSuccess(final RecordAudioEntity entity) {
                requesting = false;
                if (callback != null) {
                    callback.onReady();
                    callback.setRecordAudio(entity);
                }

                // When the item is to be downloaded in the record page, the replacement check is
                // skipped and the file is stored under item.hash.
                if (item.downloadMatrialInRecordPage) {
                    String downloadUrl = getRecordAudioUrl(entity);
                    Logger.debug("DownloadAudioImpl", "download audio url = " + downloadUrl);
                    if (TextUtils.isEmpty(downloadUrl)) {
                        if (callback != null)
                            callback.onError("", -100);
                    } else {
                        downloadAudioFile(downloadUrl, item.hash, callback);
                    }
                } else {
                    // The replacement dialog is shown only when a callback exists. With a null
                    // callback and is_replace set, this response ends here with no download.
                    if (entity.is_replace) {
                        if (callback != null) {
                            // onStart comes before the dialog, and nothing is downloaded until the
                            // user answers.
                            callback.onStart();
                            String msg = context.getString(R.string.fx_sv_replace_audio_tip, entity.info.audio_name);
                            String okText = context.getString(R.string.fx_sv_start_record);
                            String cancelText = context.getString(R.string.fx_sv_cancel);
                            DialogUtils.showPlainDialogCancelable(context, msg, okText, cancelText, false, new DialogUtils.ButtonListener() {
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    // Accepting repeats onPrepare and downloads the replacement's
                                    // URL under entity.info.hash, not item.hash.
                                    callback.onPrepare(context);
                                    String downloadUrl = getRecordAudioUrl(entity);
                                    downloadAudioFile(downloadUrl, entity.info.hash, callback);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                    // Declining reports onRemoved with the replacement's hash and
                                    // records a statistics event; no download starts.
                                    dialog.dismiss();
                                    callback.onRemoved(entity.info.hash);
                                    StatisticsReporter.onEvent("dk_record_click_paid_music");
                                }
                            });
                        }
                    } else {
                        String downloadUrl = getRecordAudioUrl(entity);
                        Logger.debug("DownloadAudioImpl", "download audio url = " + downloadUrl);
                        if (TextUtils.isEmpty(downloadUrl)) {
                            if (callback != null)
                                callback.onError("", -100);
                        } else {
                            downloadAudioFile(downloadUrl, item.hash, callback);
                        }
                    }
                }
            }

            @Override
            public void onFail(Integer errCode, String message) {
                requesting = false;
                if (callback != null) {
                    callback.onError("", -101);
                }
            }

            @Override
            public void onNetworkError() {
                requesting = false;
                if (callback != null) {
                    callback.onError("", -101);
                }
            }
        });
    }

    /**
     * 下载歌曲mp3文件，信息取自 user_audio_id
     *
     * @param item 歌曲对象
     * @param callback 下载回调
     */
    public void downloadMaterialAudio(final Context context, final AudioEntity item, final DownloadResultCallback callback) {
        // Shares the requesting flag with downloadRecordAudio, so either one blocks the other
        // until its response arrives.
        if (requesting) return;
        requesting = true;
        if (callback != null)
            callback.onPrepare(context);
        String downloadUrl = item.filename;
        // The item's filename is used directly only when downloadMatrialInRecordPage is false.
        // When it is true, the request is always sent, even if filename is set, and the response
        // also fills in the item's details.
        if (!item.downloadMatrialInRecordPage && !TextUtils.isEmpty(downloadUrl)) {
            // Cleared on this synchronous path; otherwise every later call to either guarded
            // method would return early.
            requesting = false;
            downloadAudioFile(downloadUrl, item.user_audio_id, callback);
        } else {
            UserAudioProtocol protocol = new UserAudioProtocol(AppContext.getContext());
            protocol.request(item.user_audio_id, new FxProtocolClient.TypedObjectHandler<AudioEntity>() {
                @Override
                public void onSuccess(AudioEntity entity) {
                    requesting = false;
                    if (item.downloadMatrialInRecordPage) {
                        // Writes display fields into the caller's own item object. An audio_type
                        // of 0 or below becomes 3, so -1 becomes 3 while 2 stays 2.
                        item.img = entity.img;
                        item.song_name = entity.song_name;
                        item.nick_name = entity.nick_name;
                        if (item.audio_type <= 0) {
                            item.audio_type = 3;
                        }
                    }
                    String downloadUrl = entity.filename;
                    downloadAudioFile(downloadUrl, item.user_audio_id, callback);
                }

                @Override
                public void onFail(Integer errCode, String message) {
                    requesting = false;
                    if (callback != null) {
                        callback.onError("", -101);
                    }
                }

                @Override
                public void onNetworkError() {
                    requesting = false;
                    if (callback != null) {
                        callback.onError("", -101);
                    }
                }
            });
        }
    }

    /**
     * 下载歌曲
     *
     * @param downloadUrl 歌曲播放url
     * @param key 标识唯一一首歌
     */
    public void downloadAudioFile(final String downloadUrl, final String key, final DownloadResultCallback callback) {
        //不同url认为是切换过了，取消上一次的下载任务
        if (!TextUtils.equals(downloadUrl, pendingHash)) {
            // Runs only when the URL differs from pendingHash, so a repeat request for the same
            // URL never removes its own running download. An earlier unfinished one is removed and
            // pendingHash is emptied.
            removeStaleItem(pendingHash);
            pendingHash = "";
        }

        // Looked up by key, not by URL, so a file finished earlier under the same key is reused
        // even if the URL has changed.
        final DownloadItem completedItem = findCompletedItem(key);
        Logger.debug(" downloadAudioFile item " + completedItem);
        if (completedItem != null) {//已经下载，直接触发回调
            if (callback != null) {
                Logger.debug(" downloadAudioFile  onComplete item " + completedItem);
                // The cached path calls onPaused and then onFinished before returning, and does
                // not register the callback.
                callback.onPaused(completedItem.getKey());
                callback.onFinished(completedItem.getKey(), completedItem.getFilePath());
            }
        } else {//开始下载
            pendingHash = downloadUrl;
            if (callback != null)
                callbacks.put(key, callback);
            String targetDir = CacheDirUtils.getCacheDir(AppContext.getContext()).getAbsolutePath();
            downloadManager.download(downloadUrl, key, targetDir, 3);
        }
    }

    /**
     * Never touches pendingHash, so URL switches and clearAll's stale removal leave accompaniment
     * downloads running, though clearAll still drops their callbacks.
     */
    public void downloadAccompany(AccompanyInfoEntity info, final DownloadResultCallback callback) {
        DownloadItem completedItem = findCompletedItem(info.getHash());
        if (completedItem != null) {//已经下载，直接触发回调
            if (callback != null) {
                callback.onPaused(completedItem.getKey());
                callback.onFinished(completedItem.getKey(), completedItem.getFilePath());
            }
        } else {//开始下载
            // Registered before the request so that failAccompany and the listener both find it
            // under the same hash.
            if (callback != null)
                callbacks.put(info.getHash(), callback);
            // The accompaniment's file is found by its own hash; it is stored under the song's.
            final String key = info.getHash();
            // Sends the real hash with an empty album audio id. setRecordAudio is never called
            // here, so onComplete gets whatever entity the callback already held, which is null
            // for a new callback.
            new AudioRecordPlayProtocol(AppContext.getContext()).requestRecordPlay(info.getRealHash(), "",
                    info.getAudio_id() + "", new FxProtocolClient.TypedObjectHandler<RecordAudioEntity>() {
                        @Override
                        public void onSuccess(RecordAudioEntity entity) {
                            String url = getRecordAudioUrl(entity);
                            if (TextUtils.isEmpty(url)) {
                                failAccompany(key, -100);
                            } else {
                                String targetDir = CacheDirUtils.getCacheDir(AppContext.getContext()).getAbsolutePath();
                                downloadManager.download(url, key, targetDir, 2);
                            }
                        }

                        @Override
                        public void onFail(Integer errCode, String message) {
                            failAccompany(key, -101);
                        }

                        @Override
                        public void onNetworkError() {
                            failAccompany(key, -101);
                        }
                    });
        }
    }

    /** -100: no URL for the accompaniment; -101: the request failed. */
    private void failAccompany(String key, int code) {
        // Removed before the call, so the callback hears this error once and no later listener
        // event for the key reaches it.
        DownloadResultCallback callback = callbacks.remove(key);
        if (callback != null) {
            callback.onError(key, code);
        }
    }

    /**
     * Looks the item up under the key derived from the URL and keeps it when its state is 1, so a
     * finished file stays reusable. Otherwise it asks the manager to remove the URL itself and
     * drops the callback under the derived key. Empty input does nothing.
     */
    private void removeStaleItem(String componentUrl) {
        if (TextUtils.isEmpty(componentUrl)) return;
        String key = toCacheKey(componentUrl);
        DownloadItem item = downloadManager.getItem(key);
        // 只移除未完成的任务
        if (item != null && item.getState() != 1) {
            downloadManager.removeItem(componentUrl);
            callbacks.remove(key);
        }
    }

    private String toCacheKey(String componentUrl) {
        // Empty input maps to an empty key instead of being hashed; any other URL goes through
        // CacheKeyUtils.md5.
        return TextUtils.isEmpty(componentUrl) ? "" : CacheKeyUtils.md5(componentUrl);
    }

    /**
     * Returns the item only when its state is 1, its path is non-empty and a regular file exists
     * there. Otherwise it returns null, and a stale path may be deleted along the way.
     */
    public DownloadItem findCompletedItem(String componentUrl) {
        DownloadItem downloadItem = downloadManager.getItem(componentUrl);
        if (downloadItem != null && !TextUtils.isEmpty(downloadItem.getFilePath()) && downloadItem.getState() == 1) {
            if (isExistingFile(downloadItem.getFilePath())) {//存在，返回
                return downloadItem;
            }
        }
        return null;
    }

    public static boolean isExistingFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File f = new File(filePath);
        if (!f.exists() || !f.isFile()) {//文件不存在，删掉
            // File.delete fails for a missing path and removes a directory only when it is empty;
            // its result is ignored.
            f.delete();
            return false;
        }
        return true;
    }

    /**
     * Removes the unfinished download at pendingHash and at each queued URL, then drops every
     * callback so later listener events reach no one.
     */
    public void clearAll() {
        if (!TextUtils.isEmpty(pendingHash)) {
            removeStaleItem(pendingHash);
        }
        while (!pendingQueue.isEmpty()) {
            removeStaleItem(pendingQueue.poll());
        }
        callbacks.clear();
    }

    /**
     * Returns only the first URL: {"", "b"} gives "" without trying "b". A null play, or a null or
     * empty array, also gives "".
     */
    public static String getPlayUrl(PlayEntity play) {
        if (play != null && play.url != null && play.url.length > 0 && !TextUtils.isEmpty(play.url[0]))
            return play.url[0];
        return "";
    }


    public static String getRecordAudioUrl(RecordAudioEntity entity) {
        if (entity != null && entity.play != null) {
            return getPlayUrl(entity.play);
        }
        return "";
    }

    /**
     * Base callback with empty methods. The componentUrl argument carries the download key, such
     * as a song hash or user_audio_id, not the URL, except where the fetch paths pass a message or
     * an empty string to onError.
     */
    public static class DownloadResultCallback {
        /**
         * Set through setRecordAudio by fetchAndDownloadAudio and downloadRecordAudio; the other
         * download methods leave it as it was.
         */
        protected RecordAudioEntity recordAudio;
        public void onPrepare(Context context) {

        }
        public void onPaused(String componentUrl) {

        }
        public void onProgress(String componentUrl, int progress) {

        }
        public void onCancel(String componentUrl) {

        }
        public void onRemoved(String componentUrl) {}
        /**
         * An override of onFinished that does not call super also skips onComplete.
         */
        public void onFinished(String componentUrl, String fileUrl) {
            onComplete(componentUrl, recordAudio, fileUrl);
        }
        public void onComplete(String componentUrl, RecordAudioEntity entity, String fileUrl) {

        }
        public void onStart() {

        }

        public void setRecordAudio(RecordAudioEntity result) {
            this.recordAudio = result;
        }
        /**
         * errorType is -100 when a response had no URL, -101 when a request failed or hit a
         * network error, 0 for an empty URL in fetchAndDownloadAudio, or otherwise the manager's
         * error code for a failed download.
         */
        public void onError(String componentUrl, int errorType) {

        }
        public void onReady() {

        }
    }
}
