/*
 * Handles a pre-bind result. When it needs confirmation, a tips dialog is shown, and on confirm
 * the confirm token is sent to UserApi so the returned session can be used to log in. Otherwise it
 * logs in directly with the session it already carries. Both paths end in loginSuccess, which
 * stores user, session and id through MoeUserDao, posts a CloseEvent, finishes the activity and
 * returns to main. The user stored there comes from the companion's pendingUser, so setPendingUser
 * must run before a result arrives.
 */
package com.zaltatro.moe.login.findaccount.mInterface.impl

import android.app.Activity
import android.arch.lifecycle.Lifecycle

import com.jalratia.wsing.api.SecureTokenUtil
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.analytics.ClickTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindLifecycleCallbackWithCode
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.showSpannableTipsDialog
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.login.findaccount.entity.FindAccountBindEntity
import com.zaltatro.moe.login.findaccount.entity.FindAccountPreBindEntity
import com.zaltatro.moe.login.findaccount.entity.SearchAccountInfoEntity
import com.zaltatro.moe.login.findaccount.mInterface.PreBindCallback
import com.zaltatro.moe.login.fragment.FindAccountSearchFragment
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.user.KGUserEntity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.videoupload.eidtvideo.CloseEvent
import com.zaltatro.moe.widget.dialog.ConfirmDialog

import de.greenrobot.event.EventBus

/**
 * Description:"预绑定账号结果"处理器
 */

class FindAccountPresenter(private val activity: Activity?,private val searchInfo:SearchAccountInfoEntity?,private val lifecycle:Lifecycle?) :PreBindCallback{
    override fun onPreBindResult(entity: FindAccountPreBindEntity?) {
        // A null entity does nothing: it shows no dialog and starts no login.
        entity?.run {
            if (entity.isNeedComfirm()) {
                showConfirmDialog(this)
            } else {
               loginWithSession(this)
            }
        }
    }

    private fun loginWithSession(entity: FindAccountPreBindEntity) {
        val session = entity.session
        // A missing session becomes empty strings, and the empty user id then stops loginSuccess
        // at its toast.
        loginSuccess(session?.getSessionJson() ?: "", session?.user_id ?: "")
    }

    private fun showConfirmDialog(entity: FindAccountPreBindEntity) {
        entity.comfirmUserTips(searchInfo?.mNickName).showSpannableTipsDialog(activity, object:ConfirmDialog.ConfirmListener{
            override fun onConfirm() {
                ClickTracker.sendClick20161()
                // The confirm token is put in a map passed through SecureTokenUtil.token, and a
                // null comfirm_token is sent as an empty string.
                serviceLazy.findOrigComfirmBind(SecureTokenUtil.token(mutableMapOf<String, Any>("comfirm_token" to
                        (entity.comfirm_token ?: "")))).bindLifecycleCallbackWithCode(lifecycle, 400) { geter, code ->
                    when(code){
                        // The when compares code against each branch value. The value of
                        // 400.offsetBy200() goes to handleBindEntity, the value of filterCode(400,
                        // code) shows the request error, and any other code is ignored.
                        400.offsetBy200()->{handleBindEntity(geter)}
                        filterCode(400,code)-> {FindAccountSearchFragment.showRequestError(geter)}
                    }
                }
            }

        })?.setCancelListener(ConfirmDismissListener)
    }

    private fun handleBindEntity(geter: UIGeter?) {
        // Anything but a FindAccountBindEntity, including a null geter, is reported as a request
        // error.
        if (geter != null && geter.returnObject is FindAccountBindEntity){
            val entity = geter.returnObject as FindAccountBindEntity
            loginSuccess(entity.session?.getSessionJson() ?: "", entity.session?.user_id ?: "")

        }else{
            FindAccountSearchFragment.showRequestError(geter)
        }
    }
    private fun loginSuccess(session: String,userId:String) {
        if (userId.isEmpty()){
            "登录异常,请联系客服".showToast()
            return
        }
        // pendingUser lives in the companion and is shared by all instances, so the user saved
        // here is whichever one setPendingUser stored last.
        MoeUserDao.saveUserEntity(pendingUser)
        MoeUserDao.saveUserSession(session)
        MoeUserDao.saveUserID(userId)
        EventBus.getDefault().post(CloseEvent())
        activity?.finish()
        AppNavigator.returnToMain(activity)
        MoeUserDao.loginSuccsess()
    }
    object ConfirmDismissListener :ConfirmDialog.CancelListener{
        override fun onCancel() {
            ClickTracker.sendClick20160()
        }
    }

    private val serviceLazy by lazy(LazyThreadSafetyMode.NONE){
        RetrofitApiClient.getInstance().createService(UserApi::class.java)
    }
    companion object {
        private var pendingUser:KGUserEntity?=null
        fun setPendingUser(user:KGUserEntity?){
            pendingUser=user
        }
    }
}
