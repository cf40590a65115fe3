/*
 * A base FileDownloader listener that only logs lifecycle events, tagging each one with the
 * current process name so callbacks from different processes can be told apart. It keeps no
 * bookkeeping of its own. The downloader's anonymous subclass overrides pending, progress,
 * completed, paused and error to forward state, and it calls these bodies through super first.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.util.Log;

import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class SvBaseDownLoadListener extends FileDownloadListener {

    private static final String TAG = "SvBaseDownLoadListener";

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
        Log.d(TAG, "started in process: " + AppContextHolder.processName +  ",task: "+task.getId());

    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        Log.d(TAG, "connected in process: " + AppContextHolder.processName + ",etag: "+etag);

    }

    /**
     * Logs nothing, so progress updates add no log lines; subclasses that override it still run
     * this no-op first.
     */
    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
        super.blockComplete(task);
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {
        super.retry(task, e, soFarBytes, totalBytes);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d(TAG, "pending in process: " + AppContextHolder.processName );

    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Log.d(TAG, "completed in process: " + AppContextHolder.processName );

    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d(TAG, "paused in process: " + AppContextHolder.processName );

    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        // Errors go to the standard error stream instead of through TAG, and nothing else happens
        // here. Whether a file is retried depends on the queue's auto-retry setting, not on this
        // method.
        e.printStackTrace();
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Log.d(TAG, "warn in process: " + AppContextHolder.processName );

    }

}
