/*
 * Requests one page of a user's fans or followed users; the constructor's listType fixes which
 * one. The request sends the viewed id, the page, the size and the logged-in id as pid. The
 * request URL and getConfigKey both switch on listType, using 0 for fans and 1 for follows.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class SVMineFansFollowListProtocol extends FxProtocolClient {

    /**
     * With SOURCE retention the annotation serves only for compile-time checks; at run time
     * listType is a plain int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int fans = 0;
        int follows = 1;
    }

    @Type
    private int listType;

    public SVMineFansFollowListProtocol(Context context, @Type int listType) {
        super(context);
        this.listType = listType;
    }

    public void requestList(long kugouId, int page, int pageSize,
                          GenericObjectHandler<SVMineFansFollowListEntity> handler){
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("kugouId", kugouId);
            jRequest.put("page", page);
            jRequest.put("size", pageSize);
            jRequest.put("pid", UserInfoManager.getKugouId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        String url = null;
        switch (listType) {
            case Type.fans:
                url = "http://api.example/mfx-shortvideo/user/status-fans";
                break;
            case Type.follows:
                url = "http://api.example/mfx-shortvideo/user/status-follows";
                break;
        }
        // A listType other than 0 or 1 leaves url null, so the request is dropped without calling
        // the handler.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        super.requestBackground(url, jRequest, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        switch (listType) {
            case Type.fans:
                return ProtocolKeys.USER_STATUS_FANS;

            case Type.follows:
                return ProtocolKeys.USER_STATUS_FOLLOWS;
        }

        // A listType that matches neither constant gets a null config key.
        return null;
    }
}
