/*
 * Keeps a local set of splash-screen entries with their images and chooses one to show at launch.
 * requestSplashInfos asks JumpProtocol for entries. CacheCallback turns the reply into
 * SvSplashImageEntity objects, stores them as CodecUtils-encoded JSON in the default
 * SharedPreferences, and downloads each image into the "adimage" cache directory, named by the MD5
 * of its URL. getCachedSplash later decodes that list, keeps the entries whose time window covers
 * now and whose image file exists, and picks one, avoiding the one shown last. The shared MD5
 * naming links downloadImage, findCachedImage and trimCache.
 */
package com.zaltatro.fanxing.splash.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.CacheDirUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.jump.JumpProtocol;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.ui.SplashShowActivity;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.CodecUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideo.common.utils.StreamUtils;
import com.zaltatro.video.route.module.shortvideo.SplashProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashHelper implements SplashProvider {


    private SplashHelper() {
    }

    /**
     * The instance is created once, when the JVM first initialises InstanceHolder on the first
     * call.
     */
    public static SplashHelper getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final SplashHelper instance = new SplashHelper();
    }

    /**
     * Overwrites the whole stored list; apply() writes to disk asynchronously.
     */
    public static void saveCache(Context context, String jumps) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("FX3_SPLASH_IMAGE_INFOS_CACHE", jumps).apply();
    }

    @Override
    public SvSplashImageEntity getCachedSplash(Context context) {
        SvSplashImageEntity entity = null;
        List<SvSplashImageEntity> infos = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is the default when nothing has been shown yet; only positive ids are excluded below.
        Long lastShownSplashId = prefs.getLong("DK_SPLASH_LAST_SPLASH_ID", -1L);
        String base64 = prefs.getString("FX3_SPLASH_IMAGE_INFOS_CACHE", "");
        if (!TextUtils.isEmpty(base64)) {
            // An IOException or a JsonSyntaxException from decoding or parsing leaves entity null;
            // any other exception propagates.
            try {
                byte[] data = CodecUtils.decode(base64);
                String json = new String(data);
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<List<SvSplashImageEntity>>() {
                    }.getType();
                    infos = (List<SvSplashImageEntity>) JsonUtils.fromJson(json, type);
                    List<SvSplashImageEntity> validInfos = new ArrayList<>();
                    if (infos != null && !infos.isEmpty()) {//过滤不合格的闪屏
                        for (SvSplashImageEntity info : infos) {
                            // Both bounds are inclusive and are compared in the units of
                            // DisplayUtils.getCurrentTime().
                            if (info.end >= DisplayUtils.getCurrentTime() && info.start <= DisplayUtils.getCurrentTime()) {
                                String imgUrl = info.img;
                                // On a tall screen only img_x is considered. If it is empty or not
                                // yet downloaded, the entry is dropped, with no fallback to img.
                                if (isTallScreen(context)) {
                                    imgUrl = info.img_x;
                                }
                                File cachedImg = findCachedImage(imgUrl, context);
                                if (cachedImg != null) {
                                    info.localFilePath = cachedImg.getAbsolutePath();
                                    validInfos.add(info);
                                }
                            }
                        }
                    }
                    if (!validInfos.isEmpty()) {
                        // A single valid entry is returned even if it was the one shown last.
                        if (validInfos.size() == 1) {
                            entity = validInfos.get(0);
                        } else {
                            // Example: valid ids 5, 7 and 9, with 7 shown last, leave 5 and 9, and
                            // one of them is drawn uniformly at random.
                            if (lastShownSplashId > 0) {
                                for (Iterator<SvSplashImageEntity> i = validInfos.iterator(); i.hasNext();) {
                                    final SvSplashImageEntity svSplashImageEntity = i.next();
                                    if (svSplashImageEntity.action_id == lastShownSplashId) {
                                        i.remove();
                                    }
                                }
                            }
                            int index = new Random().nextInt(validInfos.size());
                            SvSplashImageEntity svSplashImageEntity = validInfos.get(index);
                            entity = svSplashImageEntity;
                        }
                    }


                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                Logger.error("splash parse cache infos error -> %s", e.getMessage());
            }


        }

        if (entity == null) {
            Logger.debug("splash cache infos -> ", "no cached splash");
        } else {
            Logger.debug("splash cache infos -> ", "cached splash: " + entity.action_id);
            // Recording the chosen id is what lets the next call rotate away from it.
            prefs.edit().putLong("DK_SPLASH_LAST_SPLASH_ID", entity.action_id).apply();
        }
        return entity;
    }

    private static boolean isTallScreen(Context context) {
        int w = DisplayUtils.getScreenWidth(context);
        int h = DisplayUtils.getScreenHeight(context);
        // Examples: 1080x2160 gives 2.0 and counts as tall; 1080x1920 gives about 1.778 and does
        // not; 1080x2340 gives about 2.17, nearer 2, so it is tall.
        float ratio = (float) h / w;

        // true when the ratio is at least as close to 2:1 as to 16:9
        return !(Math.abs(2.0F - ratio) > Math.abs(1.7786666F - ratio));

    }

    private static File findCachedImage(String imgUrl, Context context) {
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }

        // The file name is the MD5 of the unformatted URL, the same key downloadImage writes. A
        // partial download named key.temp never matches it.
        String keyString = CacheKeyUtils.md5(imgUrl);
        File dir = CacheDirUtils.getCacheDir(context, "adimage");
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (TextUtils.equals(file.getName(), keyString)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only starts the request; the results, including image downloads, are handled by
     * CacheCallback.
     */
    public static void requestSplashInfos(Context context) {
        JumpProtocol protocol = new JumpProtocol(context);
        protocol.setSync(true);
        protocol.requestJumps(new CacheCallback(context));
    }

    @Override
    public void showSplash(Context context, SvSplashImageEntity entity) {
        SplashShowActivity.showSplash(context, entity);
    }


    /**
     * Holds the Context weakly so the pending request does not keep it alive; if it has been
     * collected by the time of success, nothing is stored or downloaded. Network errors and
     * failures do nothing, which leaves the previous cache in place.
     */
    private static class CacheCallback extends FxProtocolClient.JsonArrayHandler {
        private WeakReference<Context> contextRef;

        public CacheCallback(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onNetworkError() {

        }

        @Override
        public void onSuccess(JSONArray data) {
            List<SvSplashImageEntity> parsedData = null;
            // A null array stores nothing. An empty array stores an empty list that replaces the
            // previous cache, so getCachedSplash then returns null.
            if (data != null) {
                parsedData = new ArrayList<>();
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    final JSONObject jo = data.optJSONObject(i);
                    // Elements that are not JSON objects are skipped.
                    if (jo != null) {
                        SvSplashImageEntity item = gson.fromJson(jo.toString(), SvSplashImageEntity.class);
                        JSONObject paramJson = jo.optJSONObject("params");
                        if (item != null) {
                            // jumpJson becomes {"pageType": action_type, "params": <params
                            // object>}, with params left out when absent. A JSONException is only
                            // printed, and only when Logger.DEBUG is set; whatever was built so
                            // far is kept.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("pageType", item.action_type);
                                if (paramJson != null) {
                                    json.put("params", paramJson);
                                }


                            } catch (JSONException e) {
                                if (Logger.DEBUG) {
                                    e.printStackTrace();
                                }
                            }
                            item.jumpJson = json.toString();
                            parsedData.add(item);
                        }
                    }
                }
            }
            final Context context = contextRef.get();
            if (parsedData != null && context != null) {
                String str = new Gson().toJson(parsedData);
                // Everything parsed is saved before any download starts, so getCachedSplash can
                // meet an entry whose image is not on disk yet; it is filtered out until the file
                // appears.
                SplashHelper.saveCache(context, CodecUtils.encode(str));
                if (!parsedData.isEmpty()) {
                    for (SvSplashImageEntity entity : parsedData) {
                        String img = entity.img;
                        if (isTallScreen(context)) {
                            img = entity.img_x;
                        }
                        if (!TextUtils.isEmpty(img)) {
                            // downloadImage does blocking HTTP, so the thread running onSuccess is
                            // held until every image has been fetched or has failed.
                            downloadImage(context, img);
                        }
                    }
                }
            }
        }

        @Override
        public void onFail(Integer errCode, String msg) {

        }
    }

    private static void downloadImage(Context context, String imgUrl) {
        File localFile;
        String name = CacheKeyUtils.md5(imgUrl);
        String realUrl = ImageUrlUtils.formatUrl(imgUrl);
        File dir = CacheDirUtils.getCacheDir(context, "adimage");
        // An existing file under the same key means this URL was already downloaded, so nothing is
        // fetched.
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (TextUtils.equals(name, file.getName())) {
                    Logger.info("SplashHelper", "\u6587\u4ef6\u5df2\u5b58\u5728\uff0c\u4e0d\u7528\u91cd\u65b0\u4e0b\u8f7d\uff0cname->%s,", new Object[]{name});
                    return;
                }
            }
        }
        localFile = new File(dir, name);

        DefaultHttpClient client = new DefaultHttpClient();
        // Allows 3 s to connect and 10 s of socket inactivity before a read fails.
        int timeoutConnection = 3 * 1000;
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
        int timeoutSocket = 10 * 1000;
        HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);

        HttpGet httpGet = new HttpGet(realUrl);
        // The body is written to key.temp and renamed afterwards, so the cache never holds a
        // partly written file under the real key.
        File tempFile = new File(localFile.getAbsolutePath() + ".temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            fos = new FileOutputStream(tempFile);
            HttpResponse response = client.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // A status outside 2xx returns before the rename, so no cached image is produced.
            if (statusCode < 200 || statusCode >= 300) {
                return;
            }
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            StreamUtils.copy(is, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(is);
            // Each call creates its own client, so its connection manager is shut down here on
            // every path.
            client.getConnectionManager().shutdown();
        }
        if (localFile.exists()) {
            localFile.delete();
        }
        // Trimming happens only after a successful rename, so a failed download never evicts an
        // older image.
        if (tempFile.renameTo(localFile)) {
            Logger.info("SplashHelper", "\u56fe\u7247\u4e0b\u8f7d\u5b8c\u6210\uff0cname->%s,", new Object[]{name});
            trimCache(context);
        }
    }

    /**
     * Runs after each successful download, so one deletion per call holds the count near 10: with
     * 11 files the oldest goes and 10 remain. The removed image may belong to a still-cached
     * entry, which getCachedSplash then drops until a later fetch downloads it again.
     */
    private static void trimCache(Context context) {
        File dir = CacheDirUtils.getCacheDir(context, "adimage");
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // The count includes .temp files. Only the single oldest file by modification time is
            // deleted.
            if (files.length > 10) {
                Arrays.sort(files, new FileModifiedComparator());
                files[0].delete();
            }
        }
    }

    /**
     * Orders files by ascending lastModified, so after sorting, index 0 is the oldest.
     */
    static class FileModifiedComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByModified((File) lhs, (File) rhs);
        }

        public int compareByModified(File lhs, File rhs) {
            long lm = lhs.lastModified();
            long rm = rhs.lastModified();
            // Returns the sign of the long difference rather than casting it to int, because a
            // cast would misorder files whose times differ by more than the int range.
            long ex = lm - rm;
            if (ex > 0l) {
                return 1;
            } else if (ex == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
