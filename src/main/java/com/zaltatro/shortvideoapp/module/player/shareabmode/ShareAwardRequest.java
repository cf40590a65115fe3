/*
 * Sends one award call to the luck-draw award endpoint, carrying the award id and a cancel flag,
 * through a protocol client that does not prepend its base address to the full address given. The
 * reply is only logged in debug builds. Network errors are routed to onFail, which is empty, so
 * the caller never hears of a failure.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.content.Context;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAwardRequest extends FxProtocolClient {
    public ShareAwardRequest(Context context) {
        super(context);
        this.setPrependBase(false);
    }

    /**
     * The caller gets no callback. cancel is sent as 1 for true and 0 for false, so doAward(7,
     * true) posts award_id 7 with cancel 1.
     */
    public void doAward(long awardId, boolean cancel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("award_id", awardId);
            jsonObject.putOpt("cancel", cancel ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request("http://api.example/mfx-shortvideo/luckdraw/do_award",
                jsonObject, new ResponseHandler() {
                    @Override
                    public void onNetworkError() {
                        onFail(600001, "当前没有网络,请检查网络设置");
                    }

                    @Override
                    public void onSuccess(String success) {
                        if (Logger.DEBUG) {
                            Logger.debug("onSuccess: " + success);
                        }
                    }

                    @Override
                    public void onFail(Integer responseCode, String responseMessage) {
                    }
                });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Supplies the award protocol key to the base client in place of any default.
        return ProtocolKeys.LUCK_DRAW_DO_AWARD;
    }
}
