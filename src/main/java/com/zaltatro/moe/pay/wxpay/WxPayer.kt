/*
 * Builds a WeChat PayReq from an OrderDetail and sends it through an IWXAPI registered with this
 * payer's app id. pay stops with a toast when the order is missing, the order carries another app
 * id, WeChat is not installed or the supported API level is too low. A non-null callback is
 * registered with WXAPIEventDispatcher under a fixed request code. It is wrapped so that it is
 * unregistered after the first response.
 */
package com.zaltatro.moe.pay.wxpay

import android.content.Context
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.order.entity.OrderDetail
import com.zaltatro.moe.wxapi.WXAPIEventDispatcher
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxPayer(context: Context) {
    private val appId = "YOUR_WECHAT_APP_ID"
    /**
     * A fixed key means every pay call registers under the same code, so a later registration
     * shares the slot of any earlier one still waiting.
     */
    private val requestCode = 8899

    /**
     * The API object is created and registered with the same appId that pay compares against
     * OrderDetail.appId.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId)

    init {
        api.registerApp(appId)
    }

    fun isWxInstalled(): Boolean {
        return api.isWXAppInstalled
    }

    fun pay(orderDetail: OrderDetail?, callback: WxPayCallback?) {
        if (orderDetail == null || orderDetail.appId != appId) {
            "支付参数异常".showToast()
            return
        }

        if (!isWxInstalled()) {
            "支付失败，请先安装微信".showToast()
            return
        }

        // 客户端支持支付的最低 API 版本
        if (api.getWXAppSupportAPI() < 570425345) {
            "微信客户端版本过低，暂不支持支付".showToast()
            return
        }

        val request = PayReq()
        // All signing fields are copied unchanged from the order, so the server-side signature
        // must already match these values.
        request.appId = orderDetail.appId
        request.partnerId = orderDetail.partnerId
        request.prepayId = orderDetail.prepayId
        request.nonceStr = orderDetail.nonceStr
        request.timeStamp = orderDetail.timeStamp
        request.packageValue = orderDetail.packageValue
        request.sign = orderDetail.sign

        if (callback != null) {
            // Without a callback nothing is registered, and the payment result is not reported
            // back through this class.
            WXAPIEventDispatcher.getInstance().register(requestCode, WxRespForwarder(requestCode, callback))
        }

        api.sendReq(request)
    }

    /**
     * Relays WeChat events to the wrapped WxPayCallback and removes itself from the dispatcher
     * once a response arrives.
     */
    private class WxRespForwarder(private val requestCode: Int, private val listener: WxPayCallback) : IWXAPIEventHandler {

        override fun onReq(req: BaseReq) {
            listener.onReq(req)
        }

        override fun onResp(resp: BaseResp) {
            listener.onResp(resp)
            // 用完取消注册
            WXAPIEventDispatcher.getInstance().unregister(requestCode)
        }
    }
}
