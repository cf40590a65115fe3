/*
 * Runs the WeChat branch of finding an account in the same shape as the QQ flow. A WeChat result
 * is followed by a second one, and the second is exchanged for an account-service user. That user
 * is stored as pending in the presenter, and a pre-bind request is sent whose entity reaches the
 * listener through PreBindObserver. The first WeChat result is kept in a field so the later map
 * step can read it, and a loading dialog stays shown until the chain ends in any way.
 */
package com.zaltatro.moe.login.findaccount

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import com.zaltatro.moe.login.entity.KugouUserInfoEntity
import com.zaltatro.moe.login.findaccount.entity.FindAccountPreBindEntity
import com.zaltatro.moe.login.findaccount.entity.FindAccountResultEntity
import com.zaltatro.moe.login.findaccount.mInterface.PreBindCallback
import com.zaltatro.moe.login.findaccount.mInterface.impl.FindAccountPresenter
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import com.zaltatro.moe.wx_module.WXAuthResult
import io.reactivex.Observable
import io.reactivex.functions.Function

class FindAccountWechatLoginHelper {
    private val tag = "FindWechatLoginUtil"

    private var loadingDialog: LoadingDialog2? = null

    private lateinit var wxEntryBuild: WXAuthResult

    fun startLogin(
            activity: Activity?, mLifecycle: Lifecycle, regType: Int, state: String?, code: String?, listener: PreBindCallback?) {
        // The dialog is created on the first call and reused after that; doFinally dismisses it
        // whether the chain completes, fails or is disposed.
        if (loadingDialog == null)
            loadingDialog = LoadingDialog2(activity)
        loadingDialog?.show()

        // The first result supplies code and accessToken; the second supplies openId and
        // accessToken for the Kugou login.
        val wxF1Observer = WeChatLogin.Companion.loginWeChat()
        val wxF2Observer = WeChatLogin.Companion.cancelWeChatLogin()
        val observer = PreBindObserver(mLifecycle, listener)

        wxF1Observer
                .flatMap {
                    // wxEntryBuild is lateinit and is assigned only here; the chain order sets it
                    // before the map step reads it.
                    wxEntryBuild = it
                    wxF2Observer
                }
                .flatMap(WxUserInfoMapper)
                .map {
                    FindAccountPresenter.setPendingUser(it.mKGUserEntity)
                    FindAccountResultEntity(regType, state, code,
                            code = wxEntryBuild.code, token = wxEntryBuild.accessToken, kgUserId = it.userid, kgToken = it.token)
                }
                .flatMap(WechatPreBindMapper(mLifecycle))
                .doFinally {
                    loadingDialog?.dismiss()
                }
                .subscribe(observer)
    }

    /**
     * Holds no state, so one object instance serves every call.
     */
    private object WxUserInfoMapper : Function<WXAuthResult, Observable<KugouUserInfoEntity>> {
        override fun apply(kgWxEntryBuild: WXAuthResult): Observable<KugouUserInfoEntity> {
            return ThirdPartyLoginSource.ThirdPartyLoginFactory.fromWechat(kgWxEntryBuild)
        }
    }


    /**
     * Keeps the lifecycle so every pre-bind source it creates ties its request callback to the
     * same screen.
     */
    private class WechatPreBindMapper(private val lifecycle: Lifecycle?)
        : Function<FindAccountResultEntity, Observable<FindAccountPreBindEntity>> {
        override fun apply(t: FindAccountResultEntity): Observable<FindAccountPreBindEntity> {
            return FindAccountPreBindSource.FindAccountPreBindFactory.create(t, lifecycle)
        }

    }
}
