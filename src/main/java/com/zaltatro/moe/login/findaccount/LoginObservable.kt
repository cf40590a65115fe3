/*
 * Turns the callback-based login in LoginHelper into an RxJava Observable. Each subscription
 * starts a new login with the stored dialog, phone and captcha. A success string is parsed with
 * Gson into a user entity, which is emitted once and followed by completion. When parsing yields
 * null or throws, a toast is shown and the stream fails with MoeLoginException. Only onSuccess is
 * handled here, so any other outcome the helper has does not reach the emitter through this code.
 */
package com.zaltatro.moe.login.findaccount

import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.login.entity.KugouUserInfoEntity
import com.zaltatro.moe.login.helper.LoginHelper
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class LoginObservable : ObservableOnSubscribe<KugouUserInfoEntity> {
    private val tag: String = "FindMobileLogin"
    private val dialog: LoadingDialog2?
    private val phone: String?
    private val captcha: String?

    constructor(dialog: LoadingDialog2?, phone: String?, captcha: String?) {
        this.dialog = dialog
        this.phone = phone
        this.captcha = captcha
    }

    companion object {
        /**
         * Observable.create is cold, so every subscriber triggers its own login call.
         */
        fun create(dialog: LoadingDialog2?, phone: String?, captcha: String?): Observable<KugouUserInfoEntity> {
            return Observable.create(LoginObservable(dialog, phone, captcha))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<KugouUserInfoEntity>) {
        LoginHelper.login(dialog, phone, captcha, object : LoginHelper.LoginResultCallback {
            override fun onSuccess(loginResult: String?) {
                try {
                    val kugouEntity: KugouUserInfoEntity? =
                        GsonUtils.getGson().fromJson(loginResult, KugouUserInfoEntity::class.java)
                    // Gson returns null for null or empty input, which lands in the error branch.
                    if (kugouEntity != null) {
                        emitter.onNext(kugouEntity)
                        emitter.onComplete()
                    } else {
                        "".showToast()
                        emitter.onError(
                            MoeLoginException()
                        )
                    }
                } catch (e: Exception) {
                    if (KGLog.isDebug()) {
                        e.printStackTrace()
                    }
                    "".showToast()
                    emitter.onError(
                        MoeLoginException()
                    )
                }
            }

        })
    }

}
