/*
 * Requests a song's smart-cut segments from the server in the background, sending the album audio
 * id and hash as a JSON body and passing the response to the caller's handler. loadCache is the
 * same request with an empty hash.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

/**
 * Description: 根据音乐歌曲hash获取智能剪切的分段
 */
public class AudioSegementRequest extends FxProtocolClient {
    public AudioSegementRequest(Context context) {
        super(context);
    }


    /**
     * 发起歌曲智能切分
     *
     * @param musicId 歌曲ID
     */
    public void requestSegments(String musicId, String hash, ResponseHandler handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips a pair whose value is null, so a null id or hash is left out of the
            // body.
            jsonObject.putOpt("album_audio_id", musicId);
            jsonObject.putOpt("hash", hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://shortvideo.example/mfx-shortvideo/audio/segements", jsonObject, handler);
    }

    /**
     * 不带hash请求分段数据
     *
     * @param musicId 音乐id
     */
    public void loadCache(String musicId, ResponseHandler handler) {
        // An empty string is not null, so the hash key is still sent, with an empty value.
        requestSegments(musicId, "", handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.AUDIO_SEGMENTS;
    }
}
