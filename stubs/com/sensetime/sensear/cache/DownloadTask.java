// Stand-in for the SenseTime SenseAR SDK class DownloadTask (the SDK is not served by any
// registry): downloads one material's zip file into the cache folder as "<materialFileId>.zip",
// telling its listeners the progress and the result.
package com.sensetime.sensear.cache;

import android.os.AsyncTask;

import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask extends AsyncTask<Void, Integer, String> {

    /** Told by the task itself, for the cache's bookkeeping. */
    public interface DownloadTaskListener {
        void onCached(String cacheName, String zipFileName, int size);

        void onTaskFinished(SenseArMaterial material);
    }

    /** Error code handed to listeners when the download fails. */
    public static final int ERROR_DOWNLOAD = -2;

    private final SenseArMaterial material;
    private final URL url;
    private final String cacheDir;
    private final DownloadTaskListener taskListener;
    private final List<SenseArMaterialService.DownloadMaterialListener> listeners = new CopyOnWriteArrayList<>();
    private int size;

    public DownloadTask(SenseArMaterial material, URL url, String cacheDir,
                        SenseArMaterialService.DownloadMaterialListener listener, DownloadTaskListener taskListener) {
        this.material = material;
        this.url = url;
        this.cacheDir = cacheDir;
        this.taskListener = taskListener;
        addListener(listener);
    }

    public void addListener(SenseArMaterialService.DownloadMaterialListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Returns the zip file's name, null when the download failed or was cancelled. */
    @Override
    protected String doInBackground(Void... params) {
        String zipFileName = material.materialFileId + ".zip";
        File file = new File(cacheDir, zipFileName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                size = 0;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    size += n;
                    publishProgress(total > 0 ? size * 100 / total : 0, size);
                }
            } finally {
                in.close();
                out.close();
            }
            if (isCancelled()) {
                file.delete();
                return null;
            }
            return zipFileName;
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        for (SenseArMaterialService.DownloadMaterialListener listener : listeners) {
            listener.onProgress(material, values[0] / 100f, values[1]);
        }
    }

    @Override
    protected void onPostExecute(String zipFileName) {
        if (zipFileName != null) {
            taskListener.onCached(material.materialFileId, zipFileName, size);
            for (SenseArMaterialService.DownloadMaterialListener listener : listeners) {
                listener.onSuccess(material);
            }
        } else {
            for (SenseArMaterialService.DownloadMaterialListener listener : listeners) {
                listener.onFailure(material, ERROR_DOWNLOAD, "Download failed");
            }
        }
        taskListener.onTaskFinished(material);
    }

    @Override
    protected void onCancelled(String result) {
        taskListener.onTaskFinished(material);
    }
}
