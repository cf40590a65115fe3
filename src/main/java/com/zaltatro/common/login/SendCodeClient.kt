/*
 * Requests a verification code for a mobile number. sendCode passes to sendWithParams, which
 * records the mobile, business id and a fresh session id in the fields and builds a v7 Retrofit
 * client. It then gets the JSON body from buildRequestJson, signs it with the common query
 * parameters and enqueues the call. The body's content depends on whether the app reports a
 * logged-in user. SendCodeConverterFactory parses the reply into a SendCodeResponse, and failures
 * reach the ToastErrorCallback.
 */
package com.zaltatro.common.login

import android.text.TextUtils
import com.zaltatro.common.login.response.SendCodeResponse
import com.zaltatro.fanxing.core.common.utils.RSAUtils
import com.zaltatro.fanxing.core.common.utils.SessionIdUtils
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.http.utils.OkHttpClientUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.user.MoeUserDao

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap

class SendCodeClient {

    /**
     * These fields are overwritten on every send, so they hold the values of the latest request.
     */
    private var businessId: Int = 0
    private var mobile: String? = null
    private var sessionId: String? = null

    interface SendCodeApi {
        @POST("send_mobile_code")
        fun sendMobileCode(@QueryMap params: Map<String, String>, @Body body: RequestBody): retrofit2.Call<SendCodeResponse>
    }

    fun sendCode(mobile: String, businessId: Int, callback: ToastErrorCallback<SendCodeResponse>) {
        // A userId of 0 fails the userId > 0 check, so no userid is added for a logged-out user.
        sendWithParams(mobile, 0L, businessId, callback)
    }

    private fun sendWithParams(mobile: String, userId: Long, businessId: Int, callback: ToastErrorCallback<SendCodeResponse>) {
        this@SendCodeClient.mobile = mobile
        this@SendCodeClient.businessId = businessId
        this@SendCodeClient.sessionId = SessionIdUtils.generate()

        val builder = retrofit2.Retrofit.Builder().addConverterFactory(SendCodeConverterFactory()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl(System.getProperty("moe.login.user.url", "https://login.user.example/") + "v7/")
        val clientUtil = OkHttpClientUtil.getInstall()
        val retrofit = builder.callFactory(clientUtil.okHttpClient as okhttp3.Call.Factory).build()
        val interactApi = retrofit.create(SendCodeApi::class.java)

        val clientParams = KgParamsUtil.getCommParams()
        // The clienttime from the common parameters also goes into the encrypted user JSON, so the
        // query and the payload share one time.
        val postJson = buildRequestJson(clientParams["clienttime"], businessId, mobile, userId)
        val sign = KgParamsUtil.sortedParamString(clientParams) + postJson
        clientParams["signature"] = KgParamsUtil.buildSignature(sign)

        // The converter factory supplies no request converter, so the body is passed as a ready
        // RequestBody, which Retrofit accepts as it is.
        val body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson)
        try {
            val call = interactApi.sendMobileCode(clientParams, body)
            call?.enqueue(callback)
        } catch (e: Exception) {
            if (KGLog.isDebug()) e.printStackTrace()
            callback.onFailure(null, e)
        }
    }

    private fun buildRequestJson(clientTime: String?, businessId: Int, mobile: String?, userId: Long): String {
        // 处理json字符串
        val requestJson = JSONObject()
        try {
            requestJson.put("plat", "1")
            requestJson.put("businessid", businessId)

            if (MyApplication.getInstance().isLogin) {
                // The !! cannot throw because TextUtils.isEmpty is true for null. A masked number,
                // one containing *, is not sent, and the stored token is sent encrypted instead.
                if (!TextUtils.isEmpty(mobile) && !mobile!!.contains("*")) {
                    requestJson.put("mobile", mobile)
                } else {
                    val userJson = JSONObject()
                    val kgUserEntity = MoeUserDao.getKGUserEntity()
                    // With no stored user, the body holds only plat and businessid.
                    if (kgUserEntity != null) {
                        userJson.put("clienttime", clientTime)
                        userJson.put("token", kgUserEntity.kg_token)
                        val userJsonString = userJson.toString()
                        val encrypted = RSAUtils.getRASEncrypt(userJsonString,
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDdiqNNLMc3+ZT4oZ+BT+ocAvGPzNn5OYDlle3sWf6hPLSx7faRNDTyxNTExG3+nG5oNLhr5K2vovrbQyFQL0gA0pXVNxF989yTlS5gFubMXQI2zwANbj88pHnMWWEKELAcpznzG5g/Tj8vfeILBuQJ6rpIYBfO1lCGwLPeOi1mDwIDAQAB")

                        requestJson.put("p", encrypted)
                        requestJson.put("userid", kgUserEntity.kg_user_id)
                        requestJson.put("token", kgUserEntity.kg_token)
                    }
                }
            } else {
                if (!TextUtils.isEmpty(mobile)) {
                    requestJson.put("mobile", mobile)
                }
                if (userId > 0) {
                    requestJson.put("userid", userId)
                }
            }
        } catch (e: JSONException) {
            // On a JSONException the body becomes an empty string, which is still signed and sent.
            KGLog.uploadException(e)
            return ""
        }

        return requestJson.toString()
    }

    class SendCodeConverterFactory : retrofit2.Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: retrofit2.Retrofit): retrofit2.Converter<ResponseBody, SendCodeResponse>? {
            return SendCodeResponseConverter
        }

        object SendCodeResponseConverter : retrofit2.Converter<ResponseBody, SendCodeResponse> {
            @Throws(IOException::class)
            override fun convert(responseBody: ResponseBody): SendCodeResponse {
                val sendCodeResponse = SendCodeResponse()
                val body = responseBody.string()
                // A body that is not JSON, or that lacks an integer status, throws here and leaves
                // the response at its defaults after the exception is uploaded.
                try {
                    val bodyJson = JSONObject(body)
                    sendCodeResponse.status = bodyJson.getInt("status")
                    if (bodyJson.optInt("status") == 1) {
                        // captcha ends as data.msg. If data is not a JSON object, the second parse
                        // throws, so captcha keeps the raw data string and count keeps its
                        // default.
                        sendCodeResponse.captcha = bodyJson.optString("data")

                        val data = bodyJson.optString("data")
                        val jsonData = JSONObject(data)
                        sendCodeResponse.captcha = jsonData.optString("msg")
                        sendCodeResponse.count = jsonData.optInt("count")
                    } else {
                        // On any other status the data text becomes the error message.
                        sendCodeResponse.errorCode = bodyJson.optInt("error_code")
                        sendCodeResponse.error = bodyJson.optString("data")
                    }
                } catch (e: JSONException) {
                    KGLog.uploadException(e)
                }
                return sendCodeResponse
            }
        }
    }
}
