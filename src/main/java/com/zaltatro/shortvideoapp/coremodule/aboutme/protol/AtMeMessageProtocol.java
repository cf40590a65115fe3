/*
 * Requests one page of messages that mention the user. It sends the page, the size and, when the
 * logged-in id is positive, that id as pid. The request goes through requestAsync under the
 * MSG_ATME_LIST config key, and the caller's handler receives the response unchanged.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class AtMeMessageProtocol extends FxProtocolClient {
    public AtMeMessageProtocol(Context context) {
        super(context);
    }

    public void requestAtMeMessages(final int page, final int pageSize, final ResponseHandler handler){
        setPrependBase(false);
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("page", page);
            jsonParams.put("size", pageSize);
            // With no positive logged-in id, pid is left out of the request entirely rather than
            // sent as 0.
            if (UserInfoManager.getKugouId() > 0) {
                jsonParams.put("pid", UserInfoManager.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("http://api.example/mfx-shortvideo/msg/atme/list", jsonParams, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MSG_ATME_LIST;
    }
}
