/*
 * Fetches one page of audios for a catalog id from a fixed address and reports through the
 * caller's ResponseHandler. The page number is turned into an item offset.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

/**
 * 单个节奏分组中的音频信息
 */
public class CatalogAudiosProtocol extends FxProtocolClient {
    public CatalogAudiosProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.KADIAN_CATALOG_AUDIOS;
    }

    public void requestAudios(int audiosId, int page, int size, ResponseHandler handler) {
        JSONObject baseUrl = new JSONObject();
        try {
            baseUrl.putOpt("id", audiosId);
            // Pages start at 0 and the offset counts items, so page 2 with size 20 gives offset
            // 40.
            baseUrl.putOpt("offset", (page * size));
            baseUrl.putOpt("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        // This call takes no cache flag, unlike requestCatalogs.
        super.requestBackground("http://api.service.example/mfx-shortvideo/kadian/catalog/audios", baseUrl, handler);
    }
}
