/*
 * Requests one page of the videos a user has liked, sending the user id, page and size through
 * requestBackground under USER_SHORTVIDEO_LIKES.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeListProtocol extends FxProtocolClient {

    public LikeListProtocol(Context context) {
        super(context);
    }
    /**
     * The handler is typed to SVMineLikeListEntity, so the response is handed over as that entity
     * type; page and size pass through without checks.
     */
    public void requestLikes(long kugouId, int page, int pageSize,
                                       GenericObjectHandler<SVMineLikeListEntity> handler){
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("kugouId", kugouId);
            jRequest.put("page", page);
            jRequest.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/user/shortvideo/likes", jRequest, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.USER_SHORTVIDEO_LIKES;
    }
}
