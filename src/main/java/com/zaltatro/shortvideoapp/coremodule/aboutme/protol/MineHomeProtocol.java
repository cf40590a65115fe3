/*
 * Requests the profile home data for one user. It sends the viewed id, the self flag as
 * main_state, a share value derived from that flag, and the logged-in id as pid. The request goes
 * through requestBackground under USER_HOME, and the handler receives SVMineHomeEntity.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MineHomeProtocol extends FxProtocolClient {

    public MineHomeProtocol(Context context) {
        super(context);
    }

    /**
     * 获取个人主页信息
     * @param kugouId 用户ID
     * @param main_state 1表示是自己，0表示不是自己
     * @param handler {@link com.zaltatro.fanxing.core.protocol.FxProtocolClient.GenericObjectHandler}
     */
    public void requestHome(long kugouId, int main_state,
                                       GenericObjectHandler<SVMineHomeEntity> handler){
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("kugouId", kugouId);
            jRequest.put("main_state", main_state);
            // share mirrors main_state only for 1; any other value, such as 0 or 2, sends share 0.
            if (main_state == 1) {
                jRequest.put("share", 1);
            } else {
                jRequest.put("share", 0);
            }
            // pid is sent whether or not it equals kugouId, and whatever getKugouId returns is
            // sent unchecked.
            jRequest.put("pid", UserInfoManager.getKugouId());// 取当前用户id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/user/home", jRequest, handler);
    }
    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.USER_HOME;
    }
}
