/*
 * Exchanges a third-party identity for an account-service user. Each subscription sends one
 * open-platform login request with the stored partner id, open id, token, account and app id, then
 * parses the response body into a KugouUserInfoEntity. The companion factory fixes those values
 * for QQ and WeChat results. A parsed user gives onNext then onComplete. A transport failure,
 * empty body, missing data or server error gives onError, and server error text is shown as a
 * toast.
 */
package com.zaltatro.moe.login.findaccount

import com.zaltatro.common.login.OpenPlatLoginClient
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.login.entity.KugouUserInfoEntity
import com.zaltatro.moe.wx_module.WXAuthResult
import com.zaltatro.qq_module.QQEntityBuild
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ThirdPartyLoginSource(private val partnerId: Int,
                            private val openId: String?,
                            private val accessToken: String?,
                            private val mAccount: String?,
                            private val thirdAppId: String?)
    : ObservableOnSubscribe<KugouUserInfoEntity> {

    /**
     * partnerId
     * 微信：36
     * QQ: 1
     */
    companion object ThirdPartyLoginFactory {
        fun fromQq(qqInfo: QQEntityBuild): Observable<KugouUserInfoEntity> {
            return Observable.create(
                    ThirdPartyLoginSource(1, qqInfo.openId, qqInfo.token, OpenPlatLoginClient.QQ_ACCOUNT, "YOUR_QQ_APP_ID"))
        }

        fun fromWechat(wxInfo: WXAuthResult): Observable<KugouUserInfoEntity> {
            return Observable.create(
                    ThirdPartyLoginSource(36, wxInfo.openId, wxInfo.accessToken, "login@account.example", ""))
        }
    }

    /**
     * A new client is made for each subscription, and the Retrofit callback is what ends the
     * stream.
     */
    override fun subscribe(emitter: ObservableEmitter<KugouUserInfoEntity>) {
        OpenPlatLoginClient().requestOpenPlatLogin(partnerId, openId, accessToken,
                mAccount, thirdAppId, object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // On a transport failure the error carries the throwable's message.
                emitter.onError(MoeLoginException(t.message, null))
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val userInfo = parseBody(response)
                if (userInfo != null) {
                    emitter.onNext(userInfo)
                    emitter.onComplete()
                } else {
                    emitter.onError(MoeLoginException())
                }
            }
        })
    }

    private fun parseBody(response: Response<ResponseBody>): KugouUserInfoEntity? {
        // A null body and an empty body both end as null, which onResponse turns into an error.
        val respStr = response.body()?.string() ?: ""
        if (respStr.isEmpty()) {
            return null
        }

        try {
            val jsonObj = JSONObject(respStr)
            // optInt and optString fall back to the given defaults when a key is missing, so a
            // response without error_code counts as having no error code.
            val status = jsonObj.optInt("status", 0)
            val errCode = jsonObj.optInt("error_code", -1)
            val data = jsonObj.optString("data", "")

            // Missing or empty data returns null before the status is even checked.
            if (data.isNullOrEmpty()) {
                return null
            }

            // status 为 0 且带有错误码时，data 为错误提示
            if (status == 0 && errCode > 0) {
                data.showToast()
            } else {
                return GsonUtils.getGson().fromJson(data, KugouUserInfoEntity::class.java)
            }
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
        }
        return null
    }

}
