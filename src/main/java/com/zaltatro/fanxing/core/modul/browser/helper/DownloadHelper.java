/*
 * Starts WebView downloads through the system DownloadManager, with a fallback that hands the URL
 * to another app through a view intent. createDownloadListener hands out a listener that shares
 * this helper's context. On each download the listener picks a file name and skips a URL whose
 * download is already running. Otherwise it queues a request into the public Downloads folder.
 * Below API 9, or when any step of that path throws, the URL is opened with ACTION_VIEW instead.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;

public class DownloadHelper
{
    /**
     * Used for the DownloadManager service, the toasts and starting the fallback activity, so it
     * must stay valid for as long as the WebView can start downloads.
     */
    private Context context;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    /**
     * A new listener is built on each call, but every listener reads the same context field.
     */
    public DownloadListener createDownloadListener() {
        return new DownloadStartListener();
    }

    class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType,
                                    long contentLength) {
            // Only this branch uses DownloadManager; older devices go straight to the ACTION_VIEW
            // fallback below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // 开启系统的下载管理器服务

                try {
                    String fileName = FileUtils.getFileName(url);
                    // When no name can be taken from the URL, or it comes back as the whole URL,
                    // the URL's hash is used, so a name can look like "-1402867234".
                    if(TextUtils.isEmpty(fileName) || fileName.equals(url)) {
                        fileName = String.valueOf(url.hashCode());
                    }
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // 此处屏蔽了重复点击下载的逻辑
                    Cursor cur = dm.query(new DownloadManager.Query());
                    if (cur != null) {
                        try {
                            if (cur.moveToFirst()) {
                                while (!cur.isAfterLast()) {
                                    // A match needs both the same URI string and the running
                                    // status, so a pending, paused, failed or finished entry for
                                    // the URL does not block a new request.
                                    if (url.equals(cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI)))
                                            && cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
                                        ToastUtils.showToast(context, "已经在下载中...");
                                        // Returning here also skips the ACTION_VIEW fallback, so a
                                        // repeated tap only shows the toast.
                                        return;
                                    }
                                    cur.moveToNext();
                                }
                            }
                        } finally {
                            if( cur != null ) {
                                cur.close();
                            }
                        }
                    }
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request reqeust = new DownloadManager.Request(uri);
                    reqeust.setTitle(fileName);
                    reqeust.setDescription("正在下载...");
                    if(!TextUtils.isEmpty(mimeType)) {
                        reqeust.setMimeType(mimeType);
                    }
                    reqeust.setVisibleInDownloadsUi(true);
                    reqeust.setShowRunningNotification(true);
                    if (Build.VERSION.SDK_INT >= 11) {
                        reqeust.allowScanningByMediaScanner();
                        reqeust.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    reqeust.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    //调用下载
                    dm.enqueue(reqeust);
                    ToastUtils.showToast(context, "正在下载中...");
                    // This return keeps the fallback below for the cases where the SDK is too old
                    // or the try block threw.
                    return;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because startActivity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
