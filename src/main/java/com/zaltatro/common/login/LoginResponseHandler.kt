package com.zaltatro.common.login

import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.login.entity.KugouUserInfoEntity
import com.zaltatro.moe.login.presenter.ThirdPartyLoginRequest
import com.zaltatro.moe.utils.ProgressDialogManager
import com.zaltatro.moe.wx_module.WXAuthResult
import com.zaltatro.qq_module.QQEntityBuild
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the account server's reply to a third-party login and, with the account it names, logs
 * in to the app through the login request, as the login type chosen last.
 */
class LoginResponseHandler(private val loadingDialog: ProgressDialogManager?,
                           private val logic: ThirdPartyLoginRequest?,
                           private val wxAuthResult: WXAuthResult?,
                           private val qqEntity: QQEntityBuild?) : Callback<ResponseBody> {

    companion object {
        /** The way the user chose to log in; each login screen sets it before it starts. */
        @JvmField
        var loginType: Int = 0
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val user = parse(response.body()?.string())
        if (user == null || logic == null) {
            loadingDialog?.hideDialog()
            return
        }
        logic.kgLogin(user.userid ?: "", user.token ?: "", user.nickname ?: "", user.pic ?: "",
                user.sex, user.birthday ?: "", loginType)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        loadingDialog?.hideDialog()
        ToastUtils.show(MyApplication.getContext(), "登录失败，请稍后再试")
    }

    /** The user of the reply; null for an error reply, whose text is shown. */
    private fun parse(body: String?): KugouUserInfoEntity? {
        if (body.isNullOrEmpty()) {
            return null
        }
        try {
            val json = JSONObject(body)
            val data = json.optString("data", "")
            if (data.isEmpty()) {
                return null
            }
            if (json.optInt("status", 0) == 0 && json.optInt("error_code", -1) > 0) {
                ToastUtils.show(MyApplication.getContext(), data)
                return null
            }
            return GsonUtils.getGson().fromJson(data, KugouUserInfoEntity::class.java)
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
        }
        return null
    }
}
