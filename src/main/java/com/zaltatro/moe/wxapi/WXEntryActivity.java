/*
 * Forwards WeChat authorization results and error codes to the listener held by the KGWXApi
 * singleton after the base activity's own handling runs. Each callback checks both the singleton
 * and its listener for null, so with no listener set only the superclass handles the result.
 */
package com.zaltatro.moe.wxapi;

import com.zaltatro.moe.wx_module.BaseWXEntryActivity;
import com.zaltatro.moe.wx_module.KGWXApi;
import com.zaltatro.moe.wx_module.WXAuthResult;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void handlerInfo(WXAuthResult resp) {
        super.handlerInfo(resp);
        if(KGWXApi.getInstance() != null && KGWXApi.getInstance().getListener() != null){
            KGWXApi.getInstance().getListener().onResult(resp);
        }
    }

    @Override
    public void handlerError(int errCode) {
        super.handlerError(errCode);
        if(KGWXApi.getInstance() != null && KGWXApi.getInstance().getListener() != null){
            KGWXApi.getInstance().getListener().onError(errCode);
        }
    }
}
