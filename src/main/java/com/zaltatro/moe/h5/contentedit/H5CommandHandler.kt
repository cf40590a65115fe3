/*
 * Maps integer command codes from the H5 page to native screens, and shows a toast for any code it
 * does not know. Codes 9 to 12 are gated by checkBindPhone, which reads the shared
 * H5Fragment.bindState. A negative state triggers fetchBindInfo and refuses the command. Zero
 * opens a dialog leading to phone binding, and a positive state lets the auth screen open.
 * fetchBindInfo writes bindState back from the account service response, so the gate can pass only
 * on a later command, after that request has completed.
 */
package com.zaltatro.moe.h5.contentedit

import android.content.Context
import com.jalratia.wsing.api.ApiSigner
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.authentication.ui.ApplyAuthActivity
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.ui.RecPostActivity
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.h5.H5Fragment
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.ui.ChangeBindPhoneActivity
import com.zaltatro.moe.me.ui.CnActivity
import com.zaltatro.moe.me.ui.IdentityPhotoActivity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.dialog.ConfirmDialog

class H5CommandHandler(private val fragment: H5Fragment?, private val context: Context?) {

    /**
     * Retrofit service created once per handler and used by fetchBindInfo to read the current
     * user's bind info.
     */
    private val accountService: UserApi = RetrofitApiClient.getInstance().createService(UserApi::class.java)

    /**
     * Falls back to the application context when the handler was built with a null context, so
     * string lookups and activity starts always have a context.
     */
    private val safeContext: Context
        get() = context ?: MyApplication.getContext()

    fun dispatchCommand(code: Int) {
        when (code) {
            1 -> { // 发帖
                (fragment?.activity as? H5Activity)?.toSendCommunityActivity()
            }
            2 ->
                RecPostActivity.start(safeContext)
            3 ->
                RecPostActivity.start(safeContext)
            4 ->
                RecPostActivity.start(safeContext)
            5 ->
                RecPostActivity.start(safeContext)
            6 -> // 打开活跃任务
                AppNavigator.openPlanInsidePageDefault(safeContext, "活跃任务")
            7 ->
                CnActivity.startActivity(safeContext)
            8 -> //头像、身份证
                IdentityPhotoActivity.startActivity(safeContext)
            // Each auth code passes its own type to ApplyAuthActivity, for example code 11 starts
            // it with 3, but only after checkBindPhone returns true.
            9 ->
                if (checkBindPhone()) ApplyAuthActivity.start(safeContext, 1)
            10 ->
                if (checkBindPhone()) ApplyAuthActivity.start(safeContext, 2)
            11 ->
                if (checkBindPhone()) ApplyAuthActivity.start(safeContext, 3)
            12 ->
                if (checkBindPhone()) ApplyAuthActivity.start(safeContext, 4)
            else -> safeContext.getString(R.string.app_update_tips).showToast()
        }
    }

    /**
     * Returns true only when bindState is positive; without a fragment it refuses outright,
     * because fetchBindInfo needs the fragment as the owner of its callback.
     */
    private fun checkBindPhone(): Boolean {
        fragment ?: return false
        if (H5Fragment.bindState < 0) {
            // With the state still unknown, the fetch is started and this tap is refused; the
            // user's next tap sees the fetched value, if the request has completed by then.
            fetchBindInfo()
            return false
        } else if (H5Fragment.bindState == 0) {
            val dialog = ConfirmDialog(safeContext)
            dialog.setMessage(safeContext.getString(R.string.bind_phone_before_auth))
            dialog.setConfirmText("确定")
            dialog.setCancelText("取消")
            dialog.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // The bind screen receives a new entity whose bind_info is an empty bean
                    // rather than null.
                    val entity = BindInfoEntity()
                    entity.bind_info = BindInfoEntity.BindInfoBean()
                    ChangeBindPhoneActivity.startActivity(safeContext, entity)
                }

            })
            dialog.show()
            return false
        } else {
            return true
        }
    }

    /**
     * Records 1 in bindState when the response carries a non-empty mobile number, and 0 when the
     * number is empty or the payload is not a BindInfoEntity. A failed or null result leaves
     * bindState unchanged, so a still-negative state makes checkBindPhone fetch again. Nothing
     * happens without a fragment.
     */
    fun fetchBindInfo() {
        fragment ?: return
        val userId = MoeUserDao.getUserID()
        val params = ApiSigner.signParams(null, null)
        val call = accountService.bindInfo(userId, params)
        call.bindOwnerCallback(fragment, object : BaseLogic.LogicCallback {
            override fun onLogicCallback(geter: UIGeter?, requestId: Int) {
                geter ?: return
                if (geter.isSuccess) {
                    if (geter.returnObject is BindInfoEntity) {
                        val entity = geter.returnObject as BindInfoEntity
                        if (entity.bind_info?.mobile.isNullOrEmpty()) {
                            H5Fragment.bindState = 0
                        } else {
                            H5Fragment.bindState = 1
                        }
                    } else {
                        H5Fragment.bindState = 0
                    }
                }
            }

        }, 1)
    }
}
