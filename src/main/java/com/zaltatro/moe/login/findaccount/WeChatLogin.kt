/*
 * Wraps WeChat authorization in an RxJava Observable that emits one WXAuthResult and completes.
 * Each subscription runs an optional pre-step, registers its callback on the shared KGWXApi
 * instance, then starts authorization. The callback must be set before startAuth, and a later
 * subscription replaces an earlier one's callback.
 */
package com.zaltatro.moe.login.findaccount

import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.wx_module.BaseWXEntryActivity
import com.zaltatro.moe.wx_module.KGWXApi
import com.zaltatro.moe.wx_module.WXAuthCallback
import com.zaltatro.moe.wx_module.WXAuthResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class WeChatLogin(private val onBeforeLogin: (() -> Unit)? = null) : ObservableOnSubscribe<WXAuthResult> {

    companion object {

        /**
         * 用户通过微信登录
         */
        fun loginWeChat(): Observable<WXAuthResult> {
            return Observable.create(WeChatLogin {
                KGWXApi.getInstance().login(MyApplication.getContext())
            })
        }

        fun cancelWeChatLogin(): Observable<WXAuthResult> {
            return Observable.create(WeChatLogin {
                KGWXApi.getInstance().cancelLogin(MyApplication.getContext())
                // This runs after cancelLogin; subscribe still registers a callback and calls
                // startAuth afterwards.
                BaseWXEntryActivity.lastWhat = -1
            })
        }

    }

    override fun subscribe(emitter: ObservableEmitter<WXAuthResult>) {
        onBeforeLogin?.invoke()
        // A null result counts as an error, so subscribers see either exactly one item followed by
        // completion, or an error.
        KGWXApi.getInstance().setAuthCallback(object : WXAuthCallback {
            override fun onAuthSuccess(wxAuthResult: WXAuthResult?) {
                if (wxAuthResult != null) {
                    emitter.onNext(wxAuthResult)
                    emitter.onComplete()
                } else {
                    emitter.onError(MoeLoginException())
                }
            }

            // Every error code ends in a MoeLoginException built with no arguments; only -2 and -4
            // also show a toast.
            override fun onAuthError(p0: Int) {
                // -2: user cancelled, -4: authorization denied
                when (p0) {
                    -2 -> "取消登录".showToast()
                    -4 -> "拒绝授权".showToast()
                }
                emitter.onError(MoeLoginException())
            }
        })
        KGWXApi.getInstance().startAuth(MyApplication.getContext())
    }

}
