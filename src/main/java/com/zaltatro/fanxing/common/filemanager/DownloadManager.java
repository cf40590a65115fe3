package com.zaltatro.fanxing.common.filemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.video.route.module.shortvideo.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files by key into a folder, one task per key, and tells its listeners (on the main
 * thread) each change of a task: 2 started, 5 progress, 1 finished, 4 failed, 3 cancelled by
 * removeItem, 6 the key already has a running task. A file that is already there finishes at once
 * with file status 2. Tasks are kept in memory until removed.
 */
public class DownloadManager {

    /** Error code of a bad address or a failed read or write; HTTP errors give the HTTP code. */
    private static final int ERROR_IO = -1;

    private static volatile DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadItem> items = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public interface DownloadListener {
        void onItemChanged(DownloadItem item);

        void onItemRemoved(String key);
    }

    private DownloadManager() {
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public DownloadItem getItem(String key) {
        return key == null ? null : items.get(key);
    }

    /**
     * Fetches url into dir under the key's MD5 plus the address's extension. The file is written
     * under a ".tmp" name and renamed when complete.
     */
    public void download(String url, String key, String dir, int type) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DownloadItem running = items.get(key);
        if (running != null && (running.getState() == 2 || running.getState() == 5)) {
            DownloadItem busy = new DownloadItem(key, running.getFilePath(), type);
            busy.setState(6);
            notifyChanged(busy);
            return;
        }
        final File file = new File(dir, CacheKeyUtils.md5(key) + extensionOf(url));
        final DownloadItem item = new DownloadItem(key, file.getPath(), type);
        items.put(key, item);
        if (file.isFile()) {
            item.setFileStatus(2);
            item.setTotalSize(file.length());
            item.setDownloadedSize(file.length());
            item.setState(1);
            notifyChanged(item);
            return;
        }
        item.setState(2);
        notifyChanged(item);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            fail(item, ERROR_IO);
            return;
        }
        Call call = client.newCall(request);
        calls.put(key, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finishCall(call, item, ERROR_IO);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int error = 0;
                try {
                    if (!response.isSuccessful()) {
                        error = response.code();
                    } else if (!save(response.body(), file, item)) {
                        error = ERROR_IO;
                    }
                } catch (IOException e) {
                    error = ERROR_IO;
                } finally {
                    response.close();
                }
                finishCall(call, item, error);
            }
        });
    }

    /** Cancels the key's task if it runs (state 3), forgets it and tells onItemRemoved. */
    public void removeItem(final String key) {
        if (key == null) {
            return;
        }
        Call call = calls.remove(key);
        DownloadItem item = items.remove(key);
        if (call != null && item != null) {
            call.cancel();
            item.setState(3);
            notifyChanged(item);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onItemRemoved(key);
                }
            }
        });
    }

    private boolean save(ResponseBody body, File file, DownloadItem item) throws IOException {
        if (body == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        long total = body.contentLength();
        item.setTotalSize(total);
        long done = 0;
        long reported = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                item.setDownloadedSize(done);
                // At most one progress event per percent, or per 256 KB when the size is unknown.
                long step = total > 0 ? Math.max(1, total / 100) : 256 * 1024;
                if (done - reported >= step) {
                    reported = done;
                    item.setState(5);
                    notifyChanged(item);
                }
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        item.setTotalSize(done);
        return tmp.renameTo(file);
    }

    private void finishCall(Call call, DownloadItem item, int error) {
        // A task that removeItem cancelled was already reported and forgotten.
        if (call.isCanceled() || !calls.remove(item.getKey(), call)) {
            return;
        }
        if (error != 0) {
            fail(item, error);
        } else {
            item.setState(1);
            notifyChanged(item);
        }
    }

    private void fail(DownloadItem item, int error) {
        item.setErrorCode(error);
        item.setState(4);
        notifyChanged(item);
    }

    /** Listeners get a copy as it stands now, so a late event never shows a later state. */
    private void notifyChanged(DownloadItem task) {
        final DownloadItem item = new DownloadItem(task.getKey(), task.getFilePath(), task.getType());
        item.setState(task.getState());
        item.setFileStatus(task.getFileStatus());
        item.setErrorCode(task.getErrorCode());
        item.setDownloadedSize(task.getDownloadedSize());
        item.setTotalSize(task.getTotalSize());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onItemChanged(item);
                }
            }
        });
    }

    /** ".mp4" of "http://host/a/b.mp4?x=1"; "" when the last path part has no dot. */
    private static String extensionOf(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 && name.length() - dot <= 6 ? name.substring(dot) : "";
    }
}
