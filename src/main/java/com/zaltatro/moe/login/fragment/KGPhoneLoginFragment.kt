/*
 * Logs in with a phone number and an SMS code, then passes the logged-in user into a pre-bind step
 * for an account found earlier. initData reads the auth token and the searched account from the
 * arguments, and addListeners uses that account's mobile to build the input hint. The click
 * listener sends either to sendCaptcha or to submitLogin. submitLogin checks the input, shows one
 * shared loading dialog, and chains the login observable into the pre-bind source, dismissing the
 * dialog when the chain ends. The countdown timer is created on first use and cancelled along with
 * the view.
 */
package com.zaltatro.moe.login.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.base.utils.StringUtils
import com.zaltatro.moe.common.kotlin.showToast as showToastUi
import com.zaltatro.moe.login.findaccount.FindAccountPreBindSource
import com.zaltatro.moe.login.findaccount.LoginObservable
import com.zaltatro.moe.login.findaccount.PreBindObserver
import com.zaltatro.moe.login.findaccount.entity.FindAccountResultEntity
import com.zaltatro.moe.login.findaccount.entity.SearchAccountInfoEntity
import com.zaltatro.moe.login.findaccount.mInterface.impl.FindAccountPresenter
import com.zaltatro.moe.login.helper.LoginHelper
import com.zaltatro.moe.login.helper.TextCountDownTimer
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions
import kotlinx.android.synthetic.main.fragment_kg_phone_login.*

@ContainerOptions(cache = CacheImplementation.SPARSE_ARRAY)
class KGPhoneLoginFragment : BaseCompatFragment() {

    // Created on the first send and reused, so later taps restart the same countdown rather than
    // adding timers; onDestroyView cancels it and sets it back to null.
    private var countDownTimer: CountDownTimer? = null
    private var searchAccountInfo: SearchAccountInfoEntity? = null
    private var loadingDialog: LoadingDialog2? = null
    // Must be non-empty after initData, otherwise the host activity is finished; it is copied into
    // the pre-bind result entity.
    private var authToken: String? = ""
    private var phoneNumber: String = ""

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        authToken = bundle?.getString("KEY_AUTH_TOKEN", "")
        searchAccountInfo = bundle?.getParcelable("KEY_SEARCH_ACCOUNT_INFO")
        // The searched account's user id, not the typed number, is what later goes into the result
        // entity as the phone number.
        phoneNumber = searchAccountInfo?.mUserId ?: ""
        // If either the token or the account is missing, a toast is shown and the host activity is
        // finished.
        if (authToken.isNullOrEmpty() || searchAccountInfo == null) {
            "数据异常".showToastUi()
            activity?.finish()
        }
    }

    override fun addListeners() {
        super.addListeners()
        val mobile = searchAccountInfo?.mobile ?: ""
        // A non-empty mobile is formatted into the hint so the user is asked for the matching
        // number; otherwise a generic hint is used.
        et_phone.hint = if (mobile.isNotEmpty()) {
            String.format("请输入尾号为%s的手机号", mobile)
        } else {
            "请输入手机号"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val onClickListener = View.OnClickListener {
            when {
                it.id == R.id.btn_login -> {
                    submitLogin()
                }
                it.id == R.id.tv_send_captcha -> {
                    sendCaptcha()
                }
            }
        }
        view.findViewById<View>(R.id.btn_login).setOnClickListener(onClickListener)
        view.findViewById<View>(R.id.tv_send_captcha).setOnClickListener(onClickListener)
    }

    private fun sendCaptcha() {
        val phone = et_phone?.text?.trim().toString()

        // The countdown runs 60000 ms in 1000 ms ticks on the send button, and it starts before
        // the code request goes out.
        if (countDownTimer == null) {
            countDownTimer = TextCountDownTimer(tv_send_captcha, 60000, 1000)
        }
        countDownTimer?.start()

        // No code is requested while the fragment has no context.
        context?.let { LoginHelper.sendMobileCode(it, phone) }
    }

    @SuppressLint("CheckResult")
    private fun submitLogin() {
        val phone: String = et_phone?.text?.trim().toString()
        val code: String = et_captcha?.text?.trim().toString()
        // The checks run in order (empty phone, phone format, empty code), and the first failure
        // shows its toast and stops the submit before any dialog appears.
        if (TextUtils.isEmpty(phone)) {
            "请输入手机号".showToastUi()
            return
        }

        if (!StringUtils.isPhoneNumber(phone)) {
            getString(R.string.reg_err_num_valid).showToastUi()
            return
        }

        if (TextUtils.isEmpty(code)) {
            "请输入验证码".showToastUi()
            return
        }

        // The same dialog instance goes into the login observable and is dismissed in doFinally,
        // so it closes on both success and error.
        showLoadingDialog()
        LoginObservable.create(loadingDialog, phone, code)
                .map { userData ->
                    val kgUserEntity = userData.mKGUserEntity
                    // The logged-in user is stored on the presenter before the pre-bind request
                    // runs.
                    FindAccountPresenter.setPendingUser(kgUserEntity)
                    // Pairs the earlier auth token and account id with the new login's user id and
                    // token for the pre-bind source.
                    return@map FindAccountResultEntity(1, authToken, phoneNumber,
                            kgUserId = userData.userid,
                            kgToken = userData.token)
                }.flatMap { findAccountResultEntity ->
                    return@flatMap FindAccountPreBindSource
                            .create(findAccountResultEntity, lifecycle)
                }.doFinally {
                    loadingDialog?.dismiss()
                }
                .subscribe(PreBindObserver(lifecycle,
                        FindAccountPresenter(activity, searchAccountInfo, lifecycle)))

    }

    // Built once on first use and reused for later submits.
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2(activity)

        }
        loadingDialog?.show()
    }

    override fun getLayoutId(): Int = R.layout.fragment_kg_phone_login

    // The timer is cancelled before super so it stops updating the text view once the view is torn
    // down.
    override fun onDestroyView() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroyView()
    }
}
