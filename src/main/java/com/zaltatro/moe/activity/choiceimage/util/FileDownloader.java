/*
 * Downloads one URL to one file path and reports the outcome through DownloadCallback. The
 * constructor only stores the path, URL and listener. start() then runs urlDownloadTask directly
 * on the calling thread, so it blocks until the stream ends and the callbacks fire on that thread.
 * Each task streams the response into a FileOutputStream chunk by chunk and reports success with
 * the save path; on an exception it may delete what was written, then reports failure. A second
 * task does the same transfer through an enqueued OkHttp call instead of URLConnection.
 */
package com.zaltatro.moe.activity.choiceimage.util;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件
 */
public class FileDownloader {
    private String savePath;
    private String url;
    private DownloadCallback listener;

    public FileDownloader(String savePath, String url, DownloadCallback listener) {
        this.listener = listener;
        this.url = url;
        this.savePath = savePath;
    }

    /**
     * Blocking transfer over java.net.URL; it runs on whatever thread calls start(), and the
     * listener is invoked on that same thread.
     */
    private Runnable urlDownloadTask = new Runnable() {
        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(FileDownloader.this.url);
                is = url.openConnection().getInputStream();
                byte[] buf = new byte[1204];
                int len;
                // The output file is opened only after the connection's stream is obtained, so a
                // failed connection leaves any existing file at savePath untouched.
                fos = new FileOutputStream(new File(savePath));
                // read returns -1 at end of stream; each pass writes exactly the len bytes just
                // read, so a short final read does not write stale buffer bytes.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                if (listener != null) {
                    listener.onDownloadSucceeded(savePath);
                }
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
                // fos is non-null only once the file was opened, so deletion happens only when
                // this run may have written part of the file.
                if (fos != null) {
                    new File(savePath).delete();
                }
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        if (KGLog.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        if (KGLog.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Asynchronous variant: enqueue returns at once and OkHttp invokes the callback on its own
     * worker thread.
     */
    private Runnable okHttpDownloadTask = new Runnable() {
        @Override
        public void run() {
            Request request = new Request.Builder().url(url).build();
            // Builds a separate client from the shared client's configuration and issues the
            // request on it.
            Call call = OkHttpClientUtil.getInstall().getOkHttpClient().newBuilder().build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (listener != null) {
                        // Failure is posted to the main looper, so onDownloadFailed runs on the UI
                        // thread here, while the success path in onResponse calls back on the
                        // OkHttp thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadFailed();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    byte[] buf = new byte[1024];
                    int len;
                    FileOutputStream fos = null;
                    File file = new File(savePath);
                    try {
                        is = response.body().byteStream();
                        //文件下载
                        if (KGLog.isDebug()) {
                            KGLog.d("DonwloadSaveImg", "mp3 最终路径：" + file);
                        }
                        // 写入到文件
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        //文件下载完成
                        if (listener != null) {
                            listener.onDownloadSucceeded(savePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            if (file.exists()) {
                                file.delete();
                            }
                            listener.onDownloadFailed();
                        }
                    } finally {
                        if (is != null)
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
    };

    /**
     * Runs the URL task synchronously, so the caller decides which thread does the network and
     * file work.
     */
    public void start() {
        urlDownloadTask.run();
    }

    /**
     * Receives the outcome; onDownloadSucceeded gets the same savePath given to the constructor.
     */
    public interface DownloadCallback {
        void onDownloadSucceeded(String path);

        void onDownloadFailed();
    }
}
