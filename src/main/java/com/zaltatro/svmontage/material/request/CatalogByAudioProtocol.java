/*
 * Requests the catalog list for a piece of audio, sending its album audio id and BPM type as JSON
 * parameters through the base client's requestBackground.
 */
package com.zaltatro.svmontage.material.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.json.JSONObject;

/**
 * 描述: 获取音乐对应的目录列表
 */

public class CatalogByAudioProtocol extends FxProtocolClient {

    public CatalogByAudioProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MATERIAL_CATALOG;
    }

    public void loadCatalogByAudio(AudioEntity entity, ResponseHandler handler) {
        setPrependBase(false);
        JSONObject params = new JSONObject();
        // The entity fields are read inside the try, so a null entity is caught and printed, and
        // the request still goes out with empty params.
        try {
            // putOpt leaves the key out when the value is null.
            params.putOpt("mixsongid", entity.albumAudioId);
            params.putOpt("bpm", entity.getBpm_type());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String URL = "http://pre2.material.example/shortvideo/chuanchuan/material/catalog";
        requestBackground(URL, params, handler);
    }
}
