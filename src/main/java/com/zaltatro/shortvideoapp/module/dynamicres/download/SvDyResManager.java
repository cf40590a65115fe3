/*
 * Keeps local dynamic resources in step with a remote config. init fetches the config, caches the
 * raw text in SharedPreferences and falls back to that cache when the fetch fails. parseConfig
 * turns the text into a name-to-item map, and checkAndDownload queues each item that needs
 * fetching. The shared SvResDownloader reports back through downloadCallback, which stores
 * versions and fans events out to the listeners. ready becomes true once nothing is left to fetch.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.download.DownloadListener;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResProtocol;
import com.zaltatro.shortvideoapp.module.dynamicres.SvResItem;
import com.zaltatro.video.utils.AudioFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态资源下载的管理类
 */
public class SvDyResManager {
    private DynamicResProtocol dynamicResProtocol;
    private SvResDownloader downloader;
    private Map<String, SvResItem> resMap;
    private SharedPreferences prefs;
    private static volatile SvDyResManager sInstance;
    /**
     * loaded stops repeat fetches. A failed fetch resets it, so the next init tries the network
     * again.
     */
    private boolean loaded = false;
    private volatile boolean released = false;
    private volatile boolean ready = false;

    public static SvDyResManager getInstance() {
        if (sInstance == null) {
            synchronized (SvDyResManager.class) {
                if (sInstance == null) {
                    sInstance = new SvDyResManager();
                }
            }
        }
        return sInstance;
    }

    private List<DownloadListener> listeners = new ArrayList<>();

    private SvDyResManager() {
        downloader = SvResDownloader.getInstance();
        downloader.setCallback(downloadCallback);
        prefs = AppContext.getContext().getSharedPreferences("svdyres", Context.MODE_PRIVATE);
    }

    public void init(Context context) {

        // After a successful fetch, a second init never fetches again. If work is still pending,
        // it re-runs checkAndDownload on the current map, and the downloader skips digests it
        // already holds.
        if (loaded) {
            if (isReady()) {
                return;
            } else {
                if (hasResMap()) {
                    checkAndDownload();
                }
                return;
            }
        }

        loaded = true;

        if (dynamicResProtocol == null) {
            dynamicResProtocol = new DynamicResProtocol(context);
        }

        dynamicResProtocol.fetchConfig(new FxProtocolClient.ResponseHandler() {

            @Override
            public void onSuccess(String s) {
                // The raw text is cached before parsing, so the fallback in onFail gets the last
                // text that arrived, even if that text failed to parse.
                loaded = true;
                saveValue("svdyres", s);
                // released guards against a response that arrives after release(), which has
                // already cleared the map and stopped the downloader.
                if (!released) {
                    parseConfig(s);
                }
            }


            @Override
            public void onNetworkError() {
                onFail(600001, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer integer, String message) {
                loaded = false;
                // Falls back to the config text saved by the last successful fetch.
                String value = loadValue("svdyres", "");
                if (!released) {
                    parseConfig(value);
                }
            }
        });

    }


    public void release() {
        released = true;
        downloader.release();
        if (resMap != null) {
            resMap.clear();

        }
        // Dropping the singleton makes the next getInstance build a new manager, which re-attaches
        // its own callback to the same SvResDownloader instance.
        sInstance = null;
    }

    private DownloadListener<SvResItem> downloadCallback = new DownloadListener<SvResItem>() {

        @Override
        public void onStateChanged(SvResItem track, int state, String etag, int ex) {
            // 5：下载完成
            if (state == 5) {
                // The version is stored as soon as the transfer completes, while the job checks
                // the digest and moves the file on another thread. A stored version alone
                // therefore does not prove the files are in place, which is why checkAndDownload
                // also requires the .ver marker.
                saveValue(track.resName + ".ver", track.version);

            }

            for (DownloadListener<SvResItem> item : listeners) {
                if (item != null) {
                    item.onStateChanged(track, state, etag, ex);
                }
            }

        }

        @Override
        public void onAllFinished() {
            if (!ready) {
                ready = true;
                prefs.edit().commit();
            }
            for (DownloadListener<SvResItem> item : listeners) {
                if (item != null) {
                    item.onAllFinished();
                }
            }
        }

        @Override
        public void onProgress(SvResItem track, int progress) {
            for (DownloadListener<SvResItem> item : listeners) {
                if (item != null) {
                    item.onProgress(track, progress);
                }
            }
        }

    };

    public boolean isResDownloaded(String res) {
        String resPath = AppPaths.rootDir + "svdyres" + File.separator + res;
        // Presence is judged only by the .ver file written after a verified download; the stored
        // version number is not consulted.
        return AudioFileUtil.exists(resPath + File.separator + ".ver");
    }


    public boolean isReady() {
        return ready;
    }


    private <T> void saveValue(String key, T value) {
        if (value instanceof String) {
            prefs.edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            prefs.edit().putInt(key, (Integer) value).apply();
        }
    }

    /**
     * The type of the default value picks the getter, so loadValue(key, -1) reads an int and
     * loadValue(key, "") reads a string. Any other type returns null.
     */
    private <T> T loadValue(String key, T value) {
        if (value instanceof String) {
            return (T) prefs.getString(key, (String) value);
        } else if (value instanceof Integer) {
            return (T) (Integer) prefs.getInt(key, (Integer) value);
        }
        return null;

    }

    private void parseConfig(String value) {
        try {
            // On malformed JSON the exception is caught and resMap keeps whatever map it held
            // before.
            resMap = (Map<String, SvResItem>) JsonUtils.fromJson(value, new TypeToken<Map<String, SvResItem>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }


        checkAndDownload();

    }

    private void checkAndDownload() {
        if (hasResMap()) {
            List<SvResItem> items = null;
            for (String resName : resMap.keySet()) {
                SvResItem item = resMap.get(resName);
                String localPath = AppPaths.rootDir + "svdyres" + File.separator + resName;
                // The map key becomes a folder name, so a key that resolves outside svdyres, such
                // as one containing "../", is skipped.
                if (item != null && isInsideDir(AppPaths.rootDir + "svdyres", localPath)) {
                    item.resName = resName;
                    item.localPath = localPath;
                    boolean exists = AudioFileUtil.exists(item.localPath + File.separator + ".ver");
                    int old = loadValue(resName + ".ver", -1);
                    // An item is queued when the config version is higher than the stored one or
                    // the marker is missing. Stored 2 with config 3 queues it, and a resource
                    // never stored reads -1, so any version of 0 or more is queued.
                    if (item.version > old || !exists) {
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(item);
                    }
                }
            }
            if (items == null || items.isEmpty()) {
                ready = true;
                for (DownloadListener<SvResItem> item : listeners) {
                    if (item != null) {
                        item.onAllFinished();
                    }
                }
            } else {
                downloader.startDownload(items);
            }
        }
    }

    private boolean hasResMap() {
        return (resMap != null && !resMap.isEmpty());
    }

    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as svdyres2 from passing the prefix test,
            // and it also rejects the base folder itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
