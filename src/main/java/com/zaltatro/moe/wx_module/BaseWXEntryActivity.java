package com.zaltatro.moe.wx_module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat returns to: it reads WeChat's answer and closes. An authorization goes to
 * handlerInfo or handlerError, a share to KGWXApi's share callback. lastWhat holds the type of the
 * last authorization answer handled, so that one answer is handled once; a new request resets it
 * to -1.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static int lastWhat = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!KGWXApi.getInstance().getApi(this).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (lastWhat != ConstantsAPI.COMMAND_SENDAUTH) {
                lastWhat = ConstantsAPI.COMMAND_SENDAUTH;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                    handlerInfo(new WXAuthResult(((SendAuth.Resp) resp).code));
                } else {
                    handlerError(resp.errCode);
                }
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            WXShareCallback callback = KGWXApi.getInstance().getShareCallback();
            if (callback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onWxShareSuccess(resp.errCode);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    callback.onWxShareCancel(resp.errCode, resp.errStr);
                } else {
                    callback.onWxShareError(resp.errCode, resp.errStr);
                }
            }
        }
        finish();
    }

    /**
     * An authorization that WeChat granted.
     */
    public void handlerInfo(WXAuthResult resp) {
    }

    /**
     * An authorization that failed, with WeChat's error code.
     */
    public void handlerError(int errCode) {
    }
}
