/*
 * Lists MP4 videos from the device's external MediaStore on a background thread and passes them to
 * the loader callback. startLoading ignores its arguments and starts a new thread on every call.
 * The thread runs the query and builds a LocalVideoEntity for each row whose file still exists. It
 * then closes the cursor and reports an error for an empty list or a UIGeter holding the list.
 * Both notifications are made on that worker thread, not the main thread.
 */
package com.zaltatro.moe.videoupload.localvideo;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.MyApplication;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class LocalVideoLoader extends JsonListLoader<LocalVideoEntity> {

    public LocalVideoLoader(String url, LogicCallback callback) {
        super(url, callback);
    }

    public void startLoading(Object... params) {
        queryLocalVideos();
    }

    @Override
    protected ArrayList<LocalVideoEntity> parseItemsFromJson(String json, UIGeter uiGeter) throws JSONException {
        return null;
    }

    private void queryLocalVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalVideoEntity> videoEntityList = new ArrayList<>();
                ArrayList<Integer> videoIdList = new ArrayList<>();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED};
                // Keeps only rows with MIME type video/mp4 and a duration of at least 3000 ms,
                // newest modification first; a null cursor skips reading and leads to the error
                // path.
                Cursor cursor = MyApplication.getContext().getContentResolver().query(uri, projection, MediaStore.Video.Media.MIME_TYPE + "=? and " + MediaStore.Video.Media.DURATION + ">=? ", new String[]{"video/mp4", String.valueOf(3000)}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    int nameIdx;
                    int pathIdx;
                    int durIdx;
                    int sizeIdx;
                    int codecIdx;
                    int idIndex;
                    while (cursor.moveToNext()) {
                        idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                        int id = cursor.getInt(idIndex);
                        videoIdList.add(id);
                        pathIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        String dataPath = cursor.getString(pathIdx);

                        durIdx = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                        int dur = cursor.getInt(durIdx);

                        sizeIdx = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                        // Converted to kilobytes with integer division, so 1500 bytes becomes 1.
                        long size = cursor.getLong(sizeIdx) / 1024;

                        File file = new File(dataPath);

                        nameIdx = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                        String name = cursor.getString(nameIdx);

                        codecIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                        long dmTime = cursor.getLong(codecIdx);

                        pathIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        String thumbImg = cursor.getString(pathIdx);

                        // MediaStore rows can outlive their files; rows whose path is not an
                        // existing regular file are dropped.
                        if (file.isFile()) {
                            videoEntityList.add(new LocalVideoEntity(dataPath, "", dur, size, name, dmTime, id));
                        }

                    }
                    cursor.close();
                }

                UIGeter uiGeter = new UIGeter();
                // An empty list, whether from no matches, a null cursor or every file missing, is
                // reported as an error rather than an empty result.
                if (videoEntityList.size() == 0) {
                    uiGeter.setSuccess(false);
                    LocalVideoLoader.this.notifyError(uiGeter.getMessage(), 32503);
                } else {
                    uiGeter.setSuccess(true);
                    uiGeter.setReturnObject(videoEntityList);
                    LocalVideoLoader.this.notifyResult(uiGeter, 32500);
                }
            }
        }).start();

    }

}
