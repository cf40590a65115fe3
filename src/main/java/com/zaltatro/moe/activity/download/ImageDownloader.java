/*
 * Downloads one image URL to a file and reports the result through DownloadCallback. start runs
 * downloadRunnable on a new thread, which copies the URL's bytes into the path given to the
 * constructor. Both outcomes are posted to the main looper, so the listener runs on the UI thread
 * while the copy runs on the worker. A deprecated runnable does the same through the shared OkHttp
 * client, saving under the external storage download directory with a name taken from the URL.
 */
package com.zaltatro.moe.activity.download;

import android.os.Environment;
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloader {
    private String url;
    /**
     * May be null; every callback site checks it before posting.
     */
    private DownloadCallback listener;
    private String savePath;

    /**
     * Nothing is checked here; a bad URL or path only shows up as onError once the download runs.
     */
    public ImageDownloader(String path, String url, DownloadCallback listener) {
        this.listener = listener;
        this.url = url;
        savePath = path;

    }


    /**
     * Any exception, including a malformed URL or an unwritable path, ends in onError. Success is
     * posted only after the whole body is written and flushed.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = new URL(url).openConnection().getInputStream();

                fos = new FileOutputStream(new File(savePath));
                int len = 0;
                // Each read moves at most 1204 bytes, and only len bytes are written, because the
                // final read usually fills part of the buffer.
                byte[] buff = new byte[1204];
                while ((len = is.read(buff)) != -1) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(savePath);
                        }
                    });
                }
            } catch (Exception e) {
                if (KGLog.isDebug()) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            } finally {
                // Both streams are closed on every path. An error while closing is printed only in
                // debug builds and does not change the callback already posted.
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
     * Each call starts another thread on the same runnable; no state marks a download as in
     * progress.
     */
    public void start() {
        new Thread(downloadRunnable).start();
    }

    @Deprecated
    private Runnable legacyDownloadRunnable = new Runnable() {

        @Override
        public void run() {
            Request request = new Request.Builder().url(url).build();
            OkHttpClient okHttpClient = OkHttpClientUtil.getInstall().getOkHttpClient();
            // enqueue runs the call on OkHttp's threads, so no extra thread is needed, and the
            // results are passed to the main looper as in downloadRunnable.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                listener.onError();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buff = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    //储存下载文件的目录
                    String savePath = ensureSaveDir();
                    try {
                        is = response.body().byteStream();
                        File file = new File(savePath, getFileName(url));
                        KGLog.d("DonwloadSaveImg", "最终路径：" + file);
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buff)) != -1) {
                            fos.write(buff, 0, len);
                        }
                        fos.flush();
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    listener.onSuccess(ImageDownloader.this.savePath);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    listener.onError();
                                }
                            });
                        }
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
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
     * onError carries no cause; downloadRunnable only prints the exception in debug builds.
     */
    public interface DownloadCallback {
        void onSuccess(String savePath);

        void onError();
    }

    /**
     * Returns the text after the last slash: "a/b.png" gives "b.png". With no slash, lastIndexOf
     * gives -1, the start becomes 0 and the whole URL is returned.
     */
    private String getFileName(String url) {

        int end = url.lastIndexOf("/") + 1;
        return url.substring(end);
    }

    private String ensureSaveDir() throws IOException {
        String sd = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sd + "/download/");
        // mkdirs returns false when the directory already exists or cannot be made. In that case
        // createNewFile is tried on the same path, and it returns false without throwing when
        // something is already there.
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        String savePath = file.getAbsolutePath();
        KGLog.d("DonwloadSaveImg", "下载目录：" + savePath);
        return savePath;
    }
}
