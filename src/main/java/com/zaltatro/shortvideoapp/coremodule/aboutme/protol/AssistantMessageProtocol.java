/*
 * Requests one page of assistant messages. It sends the page and size and, when the logged-in id
 * is positive, that id as pid. The request goes through requestBackground under the
 * MSG_ASSISTANT_LIST config key, and the caller's handler receives the response as is.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantMessageProtocol extends FxProtocolClient {
    public AssistantMessageProtocol(Context context) {
        super(context);
    }

    public void requestAssistantMessages(final int page, final int pageSize, ResponseHandler handler){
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
        super.requestBackground("http://api.example/mfx-shortvideo/msg/zhushou/list", jsonParams, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MSG_ASSISTANT_LIST;
    }
}
