/*
 * Runs the QQ branch of finding an account. After a QQ login result and a second QQ result arrive,
 * it logs into the account service with the second one's identity and stores the returned user as
 * pending in the presenter. It then sends a pre-bind request, whose entity reaches the listener
 * through PreBindObserver. The two QQ results are kept in fields between steps because later
 * stages need the first one's openId and token. A loading dialog covers the whole chain and is
 * dismissed on completion, error or disposal.
 */
package com.zaltatro.moe.login.findaccount

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.login.findaccount.entity.FindAccountPreBindEntity
import com.zaltatro.moe.login.findaccount.entity.FindAccountResultEntity
import com.zaltatro.moe.login.findaccount.mInterface.PreBindCallback
import com.zaltatro.moe.login.findaccount.mInterface.impl.FindAccountPresenter
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import com.zaltatro.qq_module.QQEntityBuild
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class FindAccountQqLoginHelper {
    private val tag = "FindAccountQQLoginUtil"

    private var loadingDialog: LoadingDialog2? = null

    private var activity: Activity? = null

    private var qqInfo: QQEntityBuild? = null

    private var platformQqInfo: QQEntityBuild? = null

    /**
     * 使用f1A转f2A
     */
    fun startLogin(
            activity: Activity?, mLifecycle: Lifecycle, regType: Int, state: String?, code: String?, listener: PreBindCallback?) {
        this.activity = activity
        // Without an activity neither the dialog nor the QQ calls can run, so a toast is shown and
        // nothing else starts.
        if (this.activity == null) {
            "数据有误".showToast()
            return
        }
        // The dialog is created once per helper and reused on later calls.
        if (loadingDialog == null)
            loadingDialog = LoadingDialog2(activity)
        loadingDialog?.show()
        // Both observables are built here, but the second is subscribed only inside flatMap, after
        // the first emits.
        val f1AObservable = QQLogin.loginQQ(this.activity!!)
        val f2AObservable = QQLogin.Companion.logoutQQ(this.activity!!)

        val observer = PreBindObserver(mLifecycle, listener)

        // The 300 ms delay sits between the first QQ result and the subscription to the second.
        f1AObservable.delay(300, TimeUnit.MILLISECONDS)
                .flatMap {
                    qqInfo = it
                    f2AObservable
                }
                .flatMap {
                    platformQqInfo = it
                    // The second QQ result, not the first, supplies the openId and token for the
                    // account-service login.
                    ThirdPartyLoginSource.ThirdPartyLoginFactory.fromQq(it)
                }
                .map {
                    FindAccountPresenter.setPendingUser(it.mKGUserEntity)
                    // The openId and token in the pre-bind entity come from the first QQ result
                    // held in qqInfo, while the account id and token come from the account-service
                    // user.
                    FindAccountResultEntity(regType, state, code,
                            qqInfo?.openId, qqInfo?.token, kgUserId = it.userid, kgToken = it.token)
                }
                .flatMap(QqPreBindMapper(mLifecycle))
                .doFinally {
                    loadingDialog?.dismiss()
                }
                .subscribe(observer)
    }

    private class QqPreBindMapper(private val lifecycle: Lifecycle?)
        : Function<FindAccountResultEntity, Observable<FindAccountPreBindEntity>> {
        override fun apply(t: FindAccountResultEntity): Observable<FindAccountPreBindEntity> {
            return FindAccountPreBindSource.FindAccountPreBindFactory.create(t, lifecycle)
        }
    }
}
