/*
 * Requests recommended audios from one of two addresses, chosen by the protocolType given at
 * construction. A value of 1 selects the general address and config key; any other value selects
 * the audios ones. page and size become an offset, and a positive catalog id narrows the query.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

/**
 * 节奏提取推荐分组
 */
public class RecommendProtocol extends FxProtocolClient {

    /**
     * Both requestRecommend and getConfigKey read this final field, so one instance always pairs
     * an endpoint with its matching config key.
     */
    private final int protocolType;

    public RecommendProtocol(Context context, int protocolTypeCatalogId) {
        super(context);
        this.protocolType = protocolTypeCatalogId;
    }

    public void requestRecommend(int page, int size, ResponseHandler handler) {
        requestRecommend(page, size, 0, handler);
    }

    public void requestRecommend(int page, int size, int catalogId, ResponseHandler handler) {
        setPrependBase(false);
        if (protocolType == 1) {
            JSONObject baseUrl = new JSONObject();
            try {
                // A positive catalogId sends only is_tab, so page and size are ignored; catalogId
                // 5 gives {"is_tab":5}.
                if (catalogId > 0) {
                    baseUrl.putOpt("is_tab", catalogId);
                } else {
                    // Page 1, size 20 and catalogId 0 give offset 20, size 20 and is_tab 0.
                    baseUrl.putOpt("offset", (page * size));
                    baseUrl.putOpt("size", size);
                    baseUrl.putOpt("is_tab", catalogId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.requestBackground("http://api.service.example/mfx-shortvideo/kadian/recommend/general", baseUrl, handler);

        } else {
            JSONObject baseUrl = new JSONObject();
            int offset = (page * size);
            try {
                baseUrl.putOpt("offset", offset);
                baseUrl.putOpt("size", size);
                // Here the catalog id is sent as type, and only when it is positive; offset and
                // size are always sent.
                if (catalogId > 0) {
                    baseUrl.putOpt("type", catalogId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.requestBackground("http://api.service.example/mfx-shortvideo/kadian/recommend/audios", baseUrl, handler);
        }
    }

    @Override
    protected FxConfigKey getConfigKey() {
        if (protocolType == 1) {
            return ProtocolKeys.KADIAN_RECOMMEND_GENERAL;
        }
        return ProtocolKeys.KADIAN_RECOMMEND_AUDIOS;
    }
}
