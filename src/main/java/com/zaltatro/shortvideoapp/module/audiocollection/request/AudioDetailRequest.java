/*
 * Builds the JSON body for one page of works that use a given song and sends it in the background,
 * leaving the reply to the caller's handler; the address passed is absolute and base prepending is
 * turned off first.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频-音乐聚合页：使用同一首音乐的作品列表，按页
 */
public class AudioDetailRequest extends FxProtocolClient {

    public AudioDetailRequest(Context context) {
        super(context);
    }

    /**
     * @param sourceType 来源类型
     * @param keySource  来源页标识
     * @param audioId    音乐id
     * @param source     来源
     * @param order      排序方式
     * @param page       页号
     * @param size       每页数据条数上限
     */
    public void requestVideos(int sourceType, int keySource, String audioId, String source, int order,
                              int page, int size, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("source_type", sourceType);
            json.put("key_source", keySource);
            // putOpt leaves the key out when the value is null, so a missing audio id or source
            // sends no field rather than a null one.
            json.putOpt("audio_id", audioId);
            json.putOpt("source", source);
            json.put("order", order);
            json.put("page", page);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("https://api.example/mfx-shortvideo/audio/videos", json, handler);
    }
}
