/*
 * Maps the numeric states of type-1 items to listener calls: 2 starts, 5 reports progress, 1
 * completes, 3 or 4 fail, and 6 only shows a toast. The opus given to setOpusInfo goes to
 * onDownloadStart and to the save statistic, so it should be set before the download starts. The
 * downloading flag turns true on start and false on completion or failure.
 */
package com.zaltatro.shortvideoapp.module.player.download;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaltatro.fanxing.common.filemanager.DownloadManager;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.MediaStoreUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Process-wide singleton. It forwards DownloadManager state changes for type-1 items to
 * registered listeners, reports save statistics and copies finished videos into the system media
 * library.
 */
public class VideoDownloadManager {
    /**
     * Created lazily by getInstance. release leaves this reference set, so later getInstance calls
     * return the same object without adding the DownloadManager listener again.
     */
    private static VideoDownloadManager instance;
    private DownloadManager downloadManager;
    /**
     * Read through isDownloading and changed only by the DownloadManager callback or release.
     */
    private boolean downloading = false;
    /**
     * Context for the current download: the opus passed to popups and reported in statistics, and
     * sourceType, which is sent with the share-save event.
     */
    private OpusInfo opusInfo;
    private int sourceType;
    private List<DownloadStateListener> listeners;
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onItemChanged(DownloadItem downloadItem) {
            // Items of other types in the shared DownloadManager are ignored.
            if (downloadItem == null || downloadItem.getType() != 1) {
                return;
            }
            if (downloadItem.getState() == 2) {
                downloading = true;
                // A null entry in the list is skipped; each listener is called in the order it was
                // added.
                for (int i=0; listeners!=null && i<listeners.size(); i++) {
                    DownloadStateListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadStart(downloadItem, opusInfo);
                    }
                }
            } else if (downloadItem.getState() == 5) {
                for (int i=0; listeners!=null && i<listeners.size(); i++) {
                    DownloadStateListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadProgress(downloadItem);
                    }
                }
            } else if (downloadItem.getState() == 1) {
                // Statistics are sent only when an opus is set. A share-triggered download reports
                // state 1 if getKugou_id() equals the current user's id and 2 otherwise, with the
                // source type, then clears isShareDownloading so later saves send the plain event.
                if (opusInfo != null) {
                    if (opusInfo.isShareDownloading) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            if (opusInfo.getKugou_id() == UserInfoManager.getKugouId()) {
                                jsonObject.put("state", "1");
                            } else {
                                jsonObject.put("state", "2");
                            }
                            StatisticsReporter.onEvent("dk_video_play_share_success_save", opusInfo.id, "" + sourceType, BeatPointStatistics.escapeQuotes(jsonObject.toString()));
                            opusInfo.isShareDownloading = false;
                        } catch (Exception e) {
                            // If building or sending the report throws, no event is sent and
                            // isShareDownloading stays set.
                            e.printStackTrace();
                        }
                    } else {
                        StatisticsReporter.onEvent("dk_video_play_share_success_save", opusInfo.id);
                    }
                }

                // File status 2 only adds a toast; listeners are still notified and the gallery
                // task still runs.
                if (downloadItem.getFileStatus() == 2) {
                    ToastUtils.showToast(AppContext.getContext(), AppContext.getContext().getString(R.string.sv_download_video_file_exist), Toast.LENGTH_SHORT);
                }
                for (int i=0; listeners!=null && i<listeners.size(); i++) {
                    DownloadStateListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadComplete(downloadItem);
                    }
                }
                // Gallery insertion runs off the UI thread, and downloading turns false at once,
                // before that task ends.
                new SaveToGalleryTask().execute(downloadItem);
                downloading = false;
            } else if (downloadItem.getState() == 4 || downloadItem.getState() == 3) {
                for (int i=0; listeners!=null && i<listeners.size(); i++) {
                    DownloadStateListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadFail();
                    }
                }
                ToastUtils.showToast(AppContext.getContext(), AppContext.getContext().getResources().getString(R.string.sv_download_video_fail), Toast.LENGTH_SHORT);
                downloading = false;
            } else if (downloadItem.getState() == 6){
                // State 6 shows a toast only; listeners and the downloading flag are left
                // unchanged.
                ToastUtils.showToast(AppContext.getContext(), AppContext.getContext().getResources().getString(R.string.sv_download_video_has_download_task), Toast.LENGTH_SHORT);
            }
            // Only state 4 removes the task from DownloadManager. State 3 also ends in failure,
            // but its task stays registered.
            if (downloadItem.getState() == 4) {
                downloadManager.removeItem(downloadItem.getKey());
            }
        }

        @Override
        public void onItemRemoved(String s) {

        }
    };

    private VideoDownloadManager() {
        // The DownloadManager listener is registered once, when getInstance first builds the
        // instance.
        this.downloadManager = DownloadManager.getInstance(AppContext.getContext());
        this.downloadManager.addListener(this.downloadListener);
        this.listeners = new ArrayList<DownloadStateListener>();
    }

    public static VideoDownloadManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadManager();
                }
            }
        }
        return instance;
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public void setOpusInfo(OpusInfo opusInfo, int sourceType) {
        this.opusInfo = opusInfo;
        this.sourceType = sourceType;
    }

    public void addListener(DownloadStateListener listener) {
        // contains uses equals, so adding a listener twice still delivers each event to it once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(DownloadStateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Detaches from DownloadManager and clears all listeners. Events that arrive afterwards are
     * no longer forwarded.
     */
    public void release() {
        this.downloadManager.removeListener(this.downloadListener);
        this.opusInfo = null;
        this.downloading = false;
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }

    /**
     * 保存视频到相册
     */
    class SaveToGalleryTask extends AsyncTask<DownloadItem, Integer, Void> {
        @Override
        protected Void doInBackground(DownloadItem... params) {
            // Only the first item is read; the completion handler always passes exactly one.
            DownloadItem item = params[0];
            // The file size and the current time are passed with the path to
            // MediaStoreUtils.insertVideo.
            long fileLength = FileUtils.getFileSize(item.getFilePath());

            //将下载好的视频保存到系统媒体库
            MediaStoreUtils.insertVideo(AppContext.getContext(), item.getFilePath(), System.currentTimeMillis(), fileLength);

            //通知相册扫描文件
            Uri uri = Uri.fromFile(new File(item.getFilePath()));
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so gallery
            // apps can list it.
            AppContext.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return null;
        }

    }
}
