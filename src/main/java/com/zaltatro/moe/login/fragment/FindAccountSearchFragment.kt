/*
 * Implements a find-account screen that checks the typed account, obtains an auth token and
 * searches with it. The search never runs straight from the button. It runs from onActivityResult,
 * once a request-code-100 result carries KEY_AUTH_TOKEN. searchAccount sends the request, and the
 * reply comes back through onLogicCallback. handleSearchResult then sends the user to a message,
 * to phone login, or to a WeChat or QQ confirm dialog. authToken is shared state: onActivityResult
 * sets it, and searchAccount and both confirm listeners read it.
 */
package com.zaltatro.moe.login.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ClickTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.showSingleTipsDialogCancelable
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.kotlin.showTipsDialog
import com.zaltatro.moe.login.findaccount.FindAccountQqLoginHelper
import com.zaltatro.moe.login.findaccount.FindAccountWechatLoginHelper
import com.zaltatro.moe.login.findaccount.entity.SearchAccountInfoEntity
import com.zaltatro.moe.login.findaccount.mInterface.impl.FindAccountPresenter
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.utils.ProgressDialogManager
import com.zaltatro.moe.videoupload.eidtvideo.CloseEvent
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import kotlin.LazyThreadSafetyMode
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions
import kotlinx.android.synthetic.main.fragment_find_account_search.*

@ContainerOptions(cache = CacheImplementation.SPARSE_ARRAY)
class FindAccountSearchFragment : BaseCompatFragment() {
    // Created on first use with no locking, so it must only be touched from the main thread; it
    // keeps whatever context the fragment had at that first call.
    private val newLoadingUtil by lazy(
        LazyThreadSafetyMode.NONE
    ) { ProgressDialogManager(context) }
    // An empty value means no token yet, which makes searchAccount do nothing.
    private var authToken = ""//认证token

    private val mUserAPI by lazy(
        LazyThreadSafetyMode.NONE
    ) { RetrofitApiClient.getInstance().createService(UserApi::class.java)}

    override fun getLayoutId(): Int {
        return R.layout.fragment_find_account_search
    }

    override fun addListeners() {
        super.addListeners()
        // Only validates the input here; the typed text is read again in searchAccount after the
        // token arrives.
        search_account_tv.setOnClickListener {
            val text = find_account_et?.text.toString()
            // Whitespace-only input such as "   " counts as empty and stops before navigating.
            if (text.trim().isEmpty()){
                "请输入帐号".showToast()
                return@setOnClickListener
            }
            AppNavigator.push(this)
        }

        contact_tv.setOnClickListener {
            //客服
            AppNavigator.openFeedbackPage(context)
        }
    }

    /**
     * 搜索该帐号
     */
    private fun searchAccount() {
        // Guards against a missing token extra, which onActivityResult turns into an empty string.
        if (authToken.isNotEmpty()) {//认证成功才进行搜索相关帐号
            newLoadingUtil.showDialog()
            // Sends the trimmed account text. The 200 passed here is the same base that
            // onLogicCallback uses to tell success from failure.
            mUserAPI.findOrigGetAccount(find_account_et?.text.toString().trim(), authToken).bindOwnerCallback(this, this, 200)
        }
    }

    /**
     * 处理搜索结果
     */
    private fun handleSearchResult(searchFindAccountInfoEntity: SearchAccountInfoEntity?) {
        // A null entity is ignored without any message.
        searchFindAccountInfoEntity?.apply {
            // Any mIsFind of zero or below, for example 0 or -1, counts as not found.
            if (mIsFind <= 0) {/////查找不到帐号
                "查不到该帐号".showToast()
                return
            }
            // When mIskg2 is positive, only the last login method is shown and the mRegType
            // routing below is skipped.
            if (mIskg2 > 0) {//提示上次的登录方式
                showLastLoginType(mRegType, mobile.orEmpty())
                return
            }
            // 1 opens phone login, 2 and 3 ask for confirmation before starting WeChat or QQ
            // login, and any other value only shows a toast.
            when (mRegType) {
                1 -> {//可手机号登陆
                    context?.apply {
                        AppNavigator.openPhoneLogin(
                                this,
                                Bundle().apply {
                                    // The phone login page gets both the token and the whole
                                    // search result.
                                    putString("KEY_AUTH_TOKEN", authToken)
                                    putParcelable("KEY_SEARCH_ACCOUNT_INFO", searchFindAccountInfoEntity)
                                })

                    }
                }
                2 -> {//可微信登陆
                    val message = "该帐号已绑定微信,请使用微信登录"
                    showLoginPrompt(message, WeChatLoginListener(searchFindAccountInfoEntity, this@FindAccountSearchFragment))
                }
                3 -> {//QQ登陆
                    val message = "该帐号已绑定QQ,请用QQ登录"
                    showLoginPrompt(message, QqLoginListener(searchFindAccountInfoEntity, this@FindAccountSearchFragment))
                }
                else -> "未知登陆类型".showToast()
            }
        }

    }

    // Holds the fragment, and on confirm reads its activity, lifecycle and authToken as they are
    // at click time, not when the dialog was built.
    private class WeChatLoginListener(private val entity: SearchAccountInfoEntity, private val authFragment: FindAccountSearchFragment) : ConfirmDialog.ConfirmListener {
        override fun onConfirm() {
            FindAccountWechatLoginHelper().startLogin(authFragment.activity,authFragment.lifecycle,entity.mRegType,authFragment.authToken,entity.mUserId,FindAccountPresenter(authFragment.activity,entity,authFragment.lifecycle))
        }
    }

    private class QqLoginListener(private val entity: SearchAccountInfoEntity, private val authFragment: FindAccountSearchFragment) : ConfirmDialog.ConfirmListener {
        override fun onConfirm() {
            FindAccountQqLoginHelper().startLogin(authFragment.activity,authFragment.lifecycle,entity.mRegType,authFragment.authToken,entity.mUserId,FindAccountPresenter(authFragment.activity,entity,authFragment.lifecycle))
        }
    }

    /**
     * 处理上次的登陆方式
     */
    private fun showLastLoginType(
            loginType: Int,
            mobile: String
    ) {
        // Uses the same type codes as handleSearchResult: 1 phone, 2 WeChat, 3 QQ.
        when (loginType) {
            // mobile comes in as orEmpty(), so a null number leaves a blank in the sentence.
            1 -> " 您上一次的登录方式为尾号${mobile}的手机，请返回登录界面直接登录".showToast()
            2 -> "您上一次的登录方式为微信，请返回登录界面直接登录".showToast()
            3 -> "您上一次的登录方式为QQ，请返回登录界面直接登录".showToast()
            else ->  "未知登陆类型".showToast()
        }
    }

    /**
     * 登陆提示框
     */
    private fun showLoginPrompt(
            message: String?,
            confirmListener: ConfirmDialog.ConfirmListener
    ) {
        // A null message shows no dialog at all.
        message?.apply {
            showSingleTipsDialogCancelable(
                    context,
                    "立即登录",
                    true,
                    confirmListener)
        }
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
        super.onLogicCallback(geter, callbackCode)
        // Runs for every callback code, so the loading dialog closes on success and on failure
        // alike.
        newLoadingUtil.hideDialog()
        // Success is the code derived from the same base 200 used in searchAccount; a non-entity
        // payload shows a data-error toast.
        if(callbackCode == 200.offsetBy200()){
            if(geter?.returnObject is SearchAccountInfoEntity)handleSearchResult(geter?.returnObject as SearchAccountInfoEntity)
            else "数据异常".showToast()
        }
        else if (callbackCode == filterCode(200,callbackCode)) {
            // Reached when filterCode with base 200 hands back the code unchanged; the server
            // return code then picks the handling.
            when(geter?.getReturnCode()){
                // Risk block. Confirming opens the feedback page, and both the confirm and the
                // cancel are tracked.
                100064 ->{
                    val reportProblemListener =
                        ConfirmDialog.ConfirmListener {
                            ClickTracker.sendClick20160()
                            AppNavigator.openFeedbackPage(context)
                        }
                    // The server message wins when it is present and non-empty; otherwise the
                    // local fallback text is used.
                    val message: String =
                        if (geter != null && !geter.message.isNullOrEmpty()) geter.message
                        else "您的身份信息被检测有风险\n如果您被系统误判,请告诉我们"
                    message.showTipsDialog(context, reportProblemListener, "报告问题", "操作被阻止")
                            ?.setCancelListener(ConfirmDialog.CancelListener { ClickTracker.sendReportCancelClick() })

                }
                // No binding on the account. Confirming leads to manual appeal through the
                // feedback page.
                100065->{
                    val appealListener = ConfirmDialog.ConfirmListener {
                        ClickTracker.sendClick20164()
                        AppNavigator.openFeedbackPage(context)
                    }
                    val  message: String =
                        if (geter != null && !geter.message.isNullOrEmpty()) geter.message
                        else "该帐号无任何绑定,请进行人工申诉"

                   message.showTipsDialog(context, appealListener)
                            ?.setCancelListener(ConfirmDialog.CancelListener { ClickTracker.sendAppealCancelClick() })
                }
                else->{
                    // Other failures show the server message only if there is one.
                    geter?.getMessage()?.apply {
                        this.showToast()
                    }
                }
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result returns quietly; any other non-OK code shows an error toast.
        if (resultCode == Activity.RESULT_CANCELED) return
        if (resultCode != Activity.RESULT_OK) {
            "数据有误".showToast()
            return
        }
        if (requestCode == 100) {//拿到认证token后搜索帐号
            // A missing extra becomes an empty string, which makes the following searchAccount
            // call do nothing.
            authToken = data?.getStringExtra("KEY_AUTH_TOKEN") ?: ""
            searchAccount()
        }
    }

    // Finishes the whole host activity, not just this fragment.
    fun onEventMainThread(eventMessage: CloseEvent?) {
        activity?.finish()
    }

    // Shows the failure message from geter, falling back to the string resource when geter or its
    // message is null.
    companion object {
        /**
         * 请求失败时提示错误信息
         */
        fun showRequestError(geter: UIGeter?) {
            (geter?.message ?: getStringRes(R.string.find_account_req_error_tips)).showToast()
        }
    }


}
