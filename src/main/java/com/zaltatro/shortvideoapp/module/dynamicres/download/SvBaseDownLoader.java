/*
 * Runs a batch of resource downloads through one FileDownloader queue and turns the library's
 * per-file callbacks into per-item callbacks for a single DownloadListener. startDownload asks the
 * subclass for one job per item, records it in a map keyed by its message, and queues its library
 * task. The library listener finds the job by the task tag, which must equal that key. A completed
 * file is handed to its job through setMessage, the job then leaves the map, and onAllFinished
 * fires once the map is empty.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.download.DownloadListener;
import com.zaltatro.shortvideo.common.download.DownloadTask;
import com.zaltatro.shortvideo.common.download.ISvResDownloader;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载器基类，对异步下载队列进行简单封装
 */
public abstract class SvBaseDownLoader<T> implements ISvResDownloader<T> {

    protected FileDownloadQueueSet fileDownloader;
    /**
     * Holds the live jobs, keyed by getMessage(). A key is removed only when its download
     * completes, so a paused or failed job keeps blocking both re-queuing and onAllFinished.
     */
    protected ConcurrentHashMap<String, DownloadTask<T>> tasks;
    protected String rootDir;
    protected DownloadListener<T> callback;


    /**
     * 每个子类单独进行实现
     */
    public abstract DownloadTask<T> createTask(T item);


    public SvBaseDownLoader(String rootDir) {
        if (TextUtils.isEmpty(rootDir)) {
            throw new IllegalArgumentException("download root dir is not exist!");

        }
        this.rootDir = rootDir;
        tasks = new ConcurrentHashMap<>();

        // downloadListener is a field initializer, and Java runs field initializers before the
        // constructor body, so it is already set here.
        fileDownloader = new FileDownloadQueueSet(downloadListener);
        fileDownloader.setDirectory(this.rootDir);
        fileDownloader.setSyncCallback(true);
        fileDownloader.ignoreEachTaskInternalProgress();
        fileDownloader.setAutoRetryTimes(2);

    }

    // 状态值：1 等待，3 暂停/出错，5 完成；最后一个参数 4 表示出错
    private FileDownloadListener downloadListener = new SvBaseDownLoadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (task != null) {
                String msg = (String) task.getTag();
                onTaskStateChanged(msg, 1, task.getTargetFilePath(), 1);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (task != null) {
                String msg = (String) task.getTag();

                // Adding 0f makes the division floating point, and the result is clamped to 0..1
                // before scaling. For example, 512 of 2048 bytes gives 0.25 and progress 25.
                float percent = (soFarBytes + 0f) / totalBytes;
                percent = Math.max(0f, Math.min(1f, percent));
                int progress = (int) (percent * 100);
                onTaskProgress(msg, progress);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if (task != null) {
                String msg = (String) task.getTag();
                onTaskStateChanged(msg, 5, task.getTargetFilePath(), 5);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if (task != null) {
                String msg = (String) task.getTag();
                onTaskStateChanged(msg, 3, task.getTargetFilePath(), 3);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            e.printStackTrace();

            if (task != null) {
                String msg = (String) task.getTag();

                // An error reuses paused's state 3 and differs only in the last argument, so a
                // listener has to read that argument to tell a failure from a pause.
                onTaskStateChanged(msg, 3, task.getTargetFilePath(), 4);
            }
        }

    };


    public void startDownload(List<T> downloadTracks) {
        if (downloadTracks != null && !downloadTracks.isEmpty()) {
            Set<String> keys = tasks.keySet();
            List<BaseDownloadTask> tasks = new ArrayList<>();
            for (T item : downloadTracks) {

                DownloadTask<T> task = createTask(item);
                // 标的物是否是能够下载
                if (task != null && !TextUtils.isEmpty(task.getTag()) && !keys.contains(task.getMessage())) {

                    // Only SvKgDownloadJob exposes a library task, so jobs of any other type are
                    // recorded in the map but never queued.
                    if (task instanceof SvKgDownloadJob){
                        tasks.add(((SvKgDownloadJob)task).downloadTask);
                    }
                    startTask(task);
                }
            }
            if (!ListUtils.isEmpty(tasks)) {
                fileDownloader.downloadTogether(tasks);
                fileDownloader.start();

            }
            LogUtil.debug("dev-SvBaseDownLoader","startDownload: "+tasks.size());
            Logger.debug("SvBaseDownLoader", "startDownload: " + tasks.size());
        }

    }

    private void startTask(DownloadTask<T> task) {
        tasks.put(task.getMessage(), task);
    }


    /**
     * 各个子任务状态变化的回调
     */
    public void onTaskStateChanged(String msg, int state, String etag, int ex4) {

        DownloadTask<T> task = tasks.get(msg);
        if (state == 5) {
            if (task!=null){
                // For a completed file, the path argument is the downloaded file's path.
                // setMessage hands it to the job before the job is dropped from the map, and
                // SvKgDownloadJob starts its check and move from there.
                task.setMessage(etag);
            }
            tasks.remove(msg);
        }

        if (callback != null && task!=null) {
            callback.onStateChanged(task.getResult(), state, etag, ex4);
        }

        // This check runs after every state change, not only after completions. With jobs A and B,
        // A completing leaves one key and nothing fires; B completing empties the map and
        // onAllFinished fires.
        if (tasks.isEmpty() && callback != null){
            callback.onAllFinished();
        }

    }

    /**
     * 各个子任务进度变化的回调
     */
    public void onTaskProgress(String msg, int progress) {
        DownloadTask<T> task = tasks.get(msg);
        if (task != null) {
            task.setProgress(progress);
        }

        if (callback != null && task != null) {
            callback.onProgress(task.getResult(), progress);
        }
    }


    public void release() {

        // The map and the callback are cleared even when the service was never connected.
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().pause(downloadListener);
            FileDownloader.getImpl().unBindService();
        }
        tasks.clear();
        callback = null;

    }

    public void setCallback(DownloadListener<T> callback) {
        this.callback = callback;
    }
}
