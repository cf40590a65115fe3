/*
 * Requests one page of the videos a user has favorited, sending the user id, page and size through
 * requestBackground under USER_FAVORITE_SHORTVIDEO. The handler is a raw GenericObjectHandler, so
 * the caller chooses the result type; FavoriteVideoPresenter uses TopicDetailListEntity.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteVideoProtocol extends FxProtocolClient {
    public FavoriteVideoProtocol(Context context) {
        super(context);
    }

    /**
     * The id passes through as given; FavoriteVideoPresenter sends only positive ids.
     */
    public void requestFavorites(long kugouId, int page, int pageSize, GenericObjectHandler handler){
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("kugouId", kugouId);
            jRequest.put("page", page);
            jRequest.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/user/favorite/shortvideo", jRequest, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.USER_FAVORITE_SHORTVIDEO;
    }
}
