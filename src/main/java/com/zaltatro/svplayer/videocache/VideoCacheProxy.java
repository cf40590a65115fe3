/*
 * Caches HTTP videos as files named after an MD5 of the URL. download starts at most one worker
 * thread per URL, tracked in the downloads map. The worker writes to a part file, renames it to
 * the cache name once the read is complete, and reports percent and speed through notifyProgress,
 * which posts the calls to the main thread. isCached and getProxyUrl only check whether the final
 * file exists, so a URL counts as cached from the rename on. Two separate locks guard the listener
 * map and the download map.
 */
package com.zaltatro.svplayer.videocache;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.svplayer.log.PlayerLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * File cache of videos fetched over HTTP. A URL is downloaded once into the cache folder, first
 * under a ".download" name and renamed when complete; from then on players open the file
 * instead of the URL. Listeners hear the progress of each URL on the main thread.
 */
public class VideoCacheProxy {

    private static final String TAG = "VideoCacheProxy";

    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<DownLoadProgressListener>> listeners = new HashMap<>();
    /**
     * Holds at most one running download per URL; the worker removes its own entry when it ends.
     */
    private final Map<String, Download> downloads = new HashMap<>();

    public VideoCacheProxy(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** True when the whole file of the URL is in the cache. */
    public boolean isCached(String url) {
        // The null check also keeps fileName from being called with null.
        return url != null && getCacheFile(url).exists();
    }

    /** The cached file's path when the URL is cached, else the URL itself. */
    public String getProxyUrl(String url) {
        return isCached(url) ? getCacheFile(url).getAbsolutePath() : url;
    }

    /** A listener added for a URL that is cached already hears 100 at once. */
    public void registerProgressListener(DownLoadProgressListener listener, String url) {
        if (listener == null || url == null) {
            return;
        }
        synchronized (listeners) {
            List<DownLoadProgressListener> list = listeners.get(url);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                listeners.put(url, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        // Checked outside the lock. notifyProgress sends to the whole list for the URL, so
        // listeners registered earlier also hear 100 again.
        if (isCached(url)) {
            notifyProgress(url, 100, 0);
        }
    }

    public void unregisterCacheListener(DownLoadProgressListener listener, String url) {
        synchronized (listeners) {
            List<DownLoadProgressListener> list = listeners.get(url);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    listeners.remove(url);
                }
            }
        }
    }

    /** Removes the listener from every URL it listens to. */
    public void unregisterProgressListener(DownLoadProgressListener listener) {
        synchronized (listeners) {
            for (Iterator<List<DownLoadProgressListener>> it = listeners.values().iterator(); it.hasNext(); ) {
                List<DownLoadProgressListener> list = it.next();
                list.remove(listener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    File getCacheFile(String url) {
        return new File(cacheDir, fileName(url));
    }

    /**
     * Starts downloading the URL unless it is cached or already downloading. maxBytes below 0
     * fetches the whole file; otherwise only that many bytes are fetched, which warms the
     * connection and the server but does not make the URL cached.
     */
    public void download(String url, long maxBytes) {
        // Only URLs starting with "http", which includes https, are fetched; a local path or a
        // cached URL starts nothing.
        if (url == null || !url.startsWith("http") || isCached(url)) {
            return;
        }
        synchronized (downloads) {
            // A second call for a URL that is already downloading is ignored, even with a
            // different maxBytes.
            if (downloads.containsKey(url)) {
                return;
            }
            Download download = new Download(url, maxBytes);
            downloads.put(url, download);
            // Started while the lock is held, so the entry is in the map before the worker's
            // finally block can try to remove it.
            download.start();
        }
    }

    /** Stops the download of the URL; the partial file is dropped. */
    public void cancel(String url) {
        synchronized (downloads) {
            Download download = downloads.remove(url);
            if (download != null) {
                // The flag stops the read loop before the next chunk and blocks the rename, so a
                // cancelled download never becomes cached.
                download.cancelled = true;
                download.interrupt();
            }
        }
    }

    private void notifyProgress(final String url, final int percent, final float speed) {
        final List<DownLoadProgressListener> list;
        synchronized (listeners) {
            List<DownLoadProgressListener> current = listeners.get(url);
            list = current == null ? null : new ArrayList<>(current);
        }
        if (list == null) {
            return;
        }
        // Posted to the main looper, so listeners are never called on the worker thread and
        // updates arrive in posting order.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownLoadProgressListener l : list) {
                    l.onProgress(url, percent, speed);
                }
            }
        });
    }

    private static String fileName(String url) {
        String ext = "";
        String path = url;
        // The query is cut off only to find the extension. The hash still covers the full URL, so
        // URLs that differ only in their query get different files.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
            ext = path.substring(dot);
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest(url.getBytes("UTF-8"))) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, which gives a
                // 32-character name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb + ext;
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(url.hashCode()) + ext;
        }
    }

    private class Download extends Thread {
        final String url;
        final long maxBytes;
        volatile boolean cancelled;

        Download(String url, long maxBytes) {
            super("video-cache");
            this.url = url;
            this.maxBytes = maxBytes;
        }

        @Override
        public void run() {
            File target = getCacheFile(url);
            // The thread id in the part name keeps an older cancelled worker and a newer one for
            // the same URL from writing the same part file.
            File part = new File(target.getPath() + "." + getId() + ".download");
            HttpURLConnection connection = null;
            try {
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // This is -1 when the server sends no length. Percent then stays 0, and any full
                // read counts as complete.
                long length = connection.getContentLength();
                long startMs = SystemClock.elapsedRealtime();
                long done = 0;
                int lastPercent = -1;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // A warm-up fetch stops once maxBytes are read. The return still runs the
                        // finally block, which deletes the part file, so nothing is cached.
                        if (maxBytes >= 0 && done >= maxBytes) {
                            return;
                        }
                        // Capped at 99 so only the rename path reports 100. For example, 3 MB read
                        // of 10 MB gives 30, and a report goes out only when the whole percent
                        // changes.
                        int percent = length > 0 ? (int) Math.min(99, done * 100 / length) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startMs);
                            // Bytes times 1000, divided by 1024 and by the elapsed ms, gives KB/s:
                            // 2,048,000 bytes in 1000 ms is 2000. elapsed is at least 1, so the
                            // division never hits zero.
                            notifyProgress(url, percent, done * 1000f / 1024f / elapsed);
                        }
                    }
                }
                // A short read with a known length, or a failed rename, sends no 100 and leaves
                // the part file for the finally block to delete.
                if (!cancelled && (length <= 0 || done == length) && part.renameTo(target)) {
                    long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startMs);
                    notifyProgress(url, 100, done * 1000f / 1024f / elapsed);
                }
            } catch (IOException e) {
                PlayerLog.e(TAG, "download failed " + url + ": " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // After a good rename no file remains at the part path, so this removes only
                // leftovers of failed, cancelled or warm-up runs.
                part.delete();
                synchronized (downloads) {
                    // After a cancel, the map may hold a newer download of the same URL. The
                    // identity check removes only this thread's own entry.
                    if (downloads.get(url) == this) {
                        downloads.remove(url);
                    }
                }
            }
        }
    }
}
