/*
 * Fetches the extras that recording to a song needs, through one shared instance. loadLyric asks
 * the lyric endpoint for a file address and offset, then either reports a file already cached
 * under the song's hash or downloads it on a new thread and reports the result on the main thread.
 * loadAccompanyInfo asks the accompaniment endpoint and parses the reply into an
 * AccompanyInfoEntity. Both requests carry the same user and app fields from baseParams.
 */
package com.zaltatro.fanxing.shortvideo.song.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.protocol.AppInfo;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches what recording to a song needs besides the song itself: the song's lyric file (kept in
 * the krc cache folder, named by hash) and the accompaniment's info.
 */
public class AccompanyDownloader {

    /** Results of the two loads; each caller overrides the callbacks of its load. */
    public static abstract class SongDownloadListener {
        /** The lyric file's local path and the lyric's time offset in milliseconds. */
        public void onLyricSuccess(String lyric, int adjust) {
        }

        /**
         * Called when the hash is empty, the request fails, the reply has no address for an
         * uncached file, or the download fails.
         */
        public void onLyricFail() {
        }

        public void onAccompanyInfoSuccess(AccompanyInfoEntity info) {
        }

        /**
         * Called when the request fails, or the reply cannot be parsed or has no real hash.
         */
        public void onAccompanyInfoFail() {
        }
    }

    private static final String LYRIC_DIR = "krc";
    /**
     * Created lazily by getInstance and then kept.
     */
    private static AccompanyDownloader instance;

    /**
     * Lets the download thread deliver its result on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized AccompanyDownloader getInstance() {
        if (instance == null) {
            instance = new AccompanyDownloader();
        }
        return instance;
    }

    /**
     * Loads the lyric of the song with this hash. The lyric's address and offset are requested;
     * a file cached before is used with that offset, otherwise the file is fetched.
     */
    public void loadLyric(Context context, final String hash, String name, long durationMs, final SongDownloadListener listener) {
        // No request is sent without a hash, since the hash names both the request and the cache
        // file.
        if (TextUtils.isEmpty(hash)) {
            listener.onLyricFail();
            return;
        }
        // For hash abc the cached file is abc.krc inside the folder CacheDirUtils gives for krc.
        final File file = new File(CacheDirUtils.getCacheDir(context, LYRIC_DIR), hash + ".krc");
        JSONObject json = baseParams();
        try {
            json.put("hash", hash);
            json.put("name", name);
            json.put("duration", durationMs);
        } catch (JSONException e) {
            // A JSONException here is only logged, and the request goes out with the fields put so
            // far.
            e.printStackTrace();
        }
        new Request(context).send("https://api.example/mfx-shortvideo/audio/lyric", json, new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                final String url = data.optString("url");
                final int adjust = data.optInt("adjust");
                // The request is made even when the file is cached, because the offset comes only
                // from the reply; length() is 0 for a missing file, so an empty file counts as
                // absent too.
                if (file.length() > 0) {
                    listener.onLyricSuccess(file.getAbsolutePath(), adjust);
                    return;
                }
                // With no address and no cached file there is nothing to fetch.
                if (TextUtils.isEmpty(url)) {
                    listener.onLyricFail();
                    return;
                }
                // fetch blocks on network and disk, so it runs on its own thread; the result is
                // posted back through mainHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ok = fetch(url, file);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ok) {
                                    listener.onLyricSuccess(file.getAbsolutePath(), adjust);
                                } else {
                                    listener.onLyricFail();
                                }
                            }
                        });
                    }
                }, "lyric-download").start();
            }

            @Override
            public void onNetworkError() {
                listener.onLyricFail();
            }

            @Override
            public void onFail(Integer code, String msg) {
                listener.onLyricFail();
            }
        });
    }

    /** Requests the accompaniment of a song: its hash, length and names. */
    public void loadAccompanyInfo(Context context, String audioId, String hash, final SongDownloadListener listener) {
        JSONObject json = baseParams();
        try {
            json.put("audio_id", audioId);
            json.put("hash", hash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Request(context).send("https://api.example/mfx-shortvideo/audio/accompany", json, new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                AccompanyInfoEntity info = null;
                try {
                    // Gson fills fields by their names, so the reply's keys must match the
                    // entity's field names such as real_hash.
                    info = new Gson().fromJson(data.toString(), AccompanyInfoEntity.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // A reply without real_hash counts as failure, since that hash is what the
                // accompaniment's file is fetched by.
                if (info != null && !TextUtils.isEmpty(info.getRealHash())) {
                    listener.onAccompanyInfoSuccess(info);
                } else {
                    listener.onAccompanyInfoFail();
                }
            }

            @Override
            public void onNetworkError() {
                listener.onAccompanyInfoFail();
            }

            @Override
            public void onFail(Integer code, String msg) {
                listener.onAccompanyInfoFail();
            }
        });
    }

    private static JSONObject baseParams() {
        JSONObject json = new JSONObject();
        try {
            // The values are read at each call, so a changed login shows on the next request.
            json.put("kugouId", UserInfoManager.getKugouId());
            json.put("token", UserInfoManager.getToken());
            json.put("appid", 2881);
            json.put("mid", AppInfo.getMid());
            json.put("version", AppInfo.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Writes url's body to file through a temporary file; false on any failure. */
    private static boolean fetch(String url, File file) {
        // Writing to a .tmp sibling keeps a broken download from leaving a partial file at the
        // cached path, which loadLyric would take as a finished lyric.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails without writing anything.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams close even when copying throws; the exception then reaches the
                // catch, which deletes the temp file.
                out.close();
                in.close();
            }
            // Success needs a non-empty body and a successful rename onto the cache path.
            return tmp.length() > 0 && tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial temp file so no stale .tmp is left.
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class Request extends FxProtocolClient {
        Request(Context context) {
            super(context);
        }

        void send(String url, JSONObject json, ResponseHandler handler) {
            // The URLs passed here are complete, so no base is prepended.
            setPrependBase(false);
            requestBackground(url, json, handler);
        }
    }
}
