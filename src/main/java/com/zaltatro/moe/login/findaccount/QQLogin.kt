/*
 * Wraps the QQ login SDK in an RxJava Observable that emits one QQEntityBuild with the open id and
 * access token, then completes. Each factory passes a pre-login action that selects which app id
 * the shared QQShareHelper uses. subscribe runs that action, starts login, and maps the listener's
 * complete, cancel and error callbacks onto the emitter, showing a toast on each failure.
 */
package com.zaltatro.moe.login.findaccount

import android.app.Activity
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.qq_module.QQEntityBuild
import com.zaltatro.qq_module.QQShareHelper
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.json.JSONObject

class QQLogin(private val activity: Activity, private val onBeforeLogin: (() -> Unit)?) : ObservableOnSubscribe<QQEntityBuild> {

    companion object {

        /**
         * 使用QQ登录
         */
        fun loginQQ(activity: Activity): Observable<QQEntityBuild> {
            // Login starts per subscription, not at creation; the default app id is selected just
            // before starting.
            return Observable.create(QQLogin(activity, {
                QQShareHelper.getInstance().useDefaultAppId(MyApplication.getContext())
            }))
        }

        /**
         * 使用第二个QQ登录
         */
        fun logoutQQ(activity: Activity): Observable<QQEntityBuild> {
            return Observable.create(QQLogin(activity, {
                QQShareHelper.getInstance().useSecondAppId(MyApplication.getContext())
            }))
        }

    }

    override fun subscribe(emitter: ObservableEmitter<QQEntityBuild>) {
        if (emitter.isDisposed) {
            return
        }
        // invoke returns Unit, so startLogin runs only when a pre-login action was supplied; both
        // factories always supply one.
        onBeforeLogin?.invoke()?.let {
            QQShareHelper.getInstance().startLogin(activity, object : IUiListener {
                override fun onWarning(p0: Int) {
                }

                override fun onComplete(p0: Any?) {
                    val data = parseUserInfo(p0)
                    if (data != null) {
                        emitter.onNext(data)
                        emitter.onComplete()
                    } else {
                        "数据解析异常".showToast()
                        emitter.onError(MoeLoginException("数据解析异常", null))
                    }
                }

                override fun onCancel() {
                    "取消登录".showToast()
                    emitter.onError(MoeLoginException("取消登录", null))
                }

                override fun onError(p0: UiError?) {
                    // The toast shows the SDK error code, while the exception carries the SDK
                    // message, which may be null.
                    String.format("发生未知错误:%s", p0?.errorCode).showToast()
                    emitter.onError(MoeLoginException(p0?.errorMessage, null))
                }

            })
        }
    }

    /**
     * 解析QQ用户信息
     */
    fun parseUserInfo(bean: Any?): QQEntityBuild? {
        // Only a JSONObject whose ret is 0 yields an entity; a missing ret also counts as 0, and
        // missing fields become empty strings. E.g. {"ret":0,"openid":"A","access_token":"T"}
        // gives openId A and token T, while ret 100 or a non-JSON value returns null.
        if (bean is JSONObject) {
            val token: String = bean.optString("access_token", "")
            val openId: String = bean.optString("openid", "")
            val code = bean.optInt("ret", 0)
            if (code == 0) {
                return QQEntityBuild().apply {
                    this@apply.openId = openId
                    this@apply.token = token
                }
            }
        }
        return null
    }

}
