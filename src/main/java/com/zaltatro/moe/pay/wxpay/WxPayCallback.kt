/*
 * Base WeChat SDK event handler that turns a response of type 5 into onSuccess when errCode is 0
 * and into onError otherwise, with a null errStr passed on as an empty string; requests are
 * ignored.
 */
package com.zaltatro.moe.pay.wxpay

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

abstract class WxPayCallback : IWXAPIEventHandler {

    abstract fun onSuccess()

    abstract fun onError(errCode: Int, errMsg: String)

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            5 -> { // 支付结果
                when (resp.errCode) {
                    0 -> onSuccess()
                    else -> onError(resp.errCode, resp.errStr ?: "")
                }
            }
        }
    }
}
