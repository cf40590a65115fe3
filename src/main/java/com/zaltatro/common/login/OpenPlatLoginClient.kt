/*
 * Builds the JSON body of a third-party login from the platform's open id and access token, signs
 * it together with the common client parameters, and posts it to the account server's login
 * endpoint, handing the raw reply to the caller's callback. A null id, token, account or app id is
 * sent as an empty string rather than left out, so the body always carries all five fields.
 */
package com.zaltatro.common.login

import com.zaltatro.framework.http.utils.OkHttpClientUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Callback
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Logs in to the account server with a third-party platform's grant (partner 1 is QQ, 36 is
 * WeChat). The reply body reaches the callback as it is.
 */
class OpenPlatLoginClient {

    companion object {
        /** The account name that stands for the QQ platform. */
        const val QQ_ACCOUNT = "qq@openplat.example"

        @JvmField
        var appId: String = QQ_ACCOUNT
    }

    interface OpenPlatApi {
        @POST("login_by_openplat")
        fun login(@QueryMap params: Map<String, String>, @Body body: RequestBody): retrofit2.Call<ResponseBody>
    }

    fun requestOpenPlatLogin(partnerId: Int, openId: String?, accessToken: String?, account: String?,
                             thirdAppId: String?, callback: Callback<ResponseBody>) {
        val json = JSONObject()
        json.put("partnerid", partnerId)
        json.put("openid", openId ?: "")
        json.put("access_token", accessToken ?: "")
        json.put("account", account ?: "")
        json.put("third_appid", thirdAppId ?: "")
        val postJson = json.toString()

        val clientParams = KgParamsUtil.getCommParams()
        // The signature covers the sorted common parameters followed by the exact JSON text that
        // is sent as the body, so the body must not be rebuilt or changed after this line.
        clientParams["signature"] = KgParamsUtil.buildSignature(KgParamsUtil.sortedParamString(clientParams) + postJson)

        val retrofit = retrofit2.Retrofit.Builder().baseUrl(System.getProperty("moe.login.user.url", "https://login.user.example/") + "v5/")
                .callFactory(OkHttpClientUtil.getInstall().okHttpClient as okhttp3.Call.Factory).build()
        val body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson)
        retrofit.create(OpenPlatApi::class.java).login(clientParams, body).enqueue(callback)
    }
}
