/*
 * Logs a user in with a mobile number and verification code. loginByMobile builds a JSON body from
 * device data, NativeParams values and an RSA-encrypted block from buildEncryptedParams. It signs
 * the query parameters together with that exact body text and posts it through a Retrofit client
 * from createRetrofit. JsonConverterFactory sends the body as JSON and passes the raw response
 * text to the caller's callback.
 */
package com.zaltatro.common.login

import com.zaltatro.apmlib.common.DeviceInfo
import com.zaltatro.common.player.kugouplayer.NativeParams
import com.zaltatro.fanxing.core.common.utils.RSAUtils
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.framework.http.utils.OkHttpClientUtil
import com.zaltatro.moe.login.entity.KugouMoreAccountInfoEntity

import java.io.IOException
import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

class LoginClient {

    fun loginByMobile(mobile: String, code: String, moreAccountEntity: KugouMoreAccountInfoEntity?, callback: retrofit2.Callback<String>) {

        val jsonObject = JSONObject()
        var clientTimeMS = ""
        try {
            jsonObject.put("dev", DeviceInfo.getModel())
            jsonObject.put("plat", "1")

            // Each NativeParams call gets this object as it stands, so moving puts across these
            // lines changes what it receives.
            jsonObject.put("t1", NativeParams.getToken(jsonObject))
            jsonObject.put("t2", NativeParams.getMachineIdCode(jsonObject))
            clientTimeMS = NativeParams.getTimeStamp(jsonObject)
            // A numeric timestamp is sent as clienttime_ms. Otherwise, for example with an empty
            // string, toLong throws and the body gets clienttime in device-clock seconds instead.
            try {
                val clientTime = clientTimeMS.toLong() / 1000
                jsonObject.put("clienttime_ms", clientTimeMS)
            } catch (e: Exception) {
                jsonObject.put("clienttime", (System.currentTimeMillis() / 1000).toInt())
            }

            jsonObject.put("mobile", mobile)
            jsonObject.put("force_login", 1)
            jsonObject.put("support_multi", 1)
            if (moreAccountEntity != null) {
                jsonObject.put("userid", moreAccountEntity.userid)
            }

            jsonObject.put("p2", buildEncryptedParams(clientTimeMS, mobile, code, moreAccountEntity))

        } catch (e: JSONException) {
            if (KGLog.isDebug()) e.printStackTrace()
        } catch (e: Exception) {
            if (KGLog.isDebug()) e.printStackTrace()
        }

        val clientParams = KgParamsUtil.getCommParams()
        // The query's clienttime becomes the native timestamp string, the same value that is sent
        // in the body as clienttime_ms.
        clientParams["clienttime"] = clientTimeMS
        val postJson = jsonObject.toString()

        // The signature covers the query parameters before signature is added, plus the exact body
        // text, so neither may change after this.
        val sign = KgParamsUtil.sortedParamString(clientParams) + postJson
        clientParams["signature"] = KgParamsUtil.buildSignature(sign)

        val headers = HashMap<String, String>()
        createRetrofit().create(LoginApi::class.java).verifyLoginCode(headers, clientParams, postJson).enqueue(callback)
    }

    private fun buildEncryptedParams(timeMS: String, mobile: String, verifyCode: String, accountEntity: KugouMoreAccountInfoEntity?): String {

        val jsonObject = JSONObject()
        try {
            jsonObject.put("clienttime_ms", timeMS)
            jsonObject.put("code", verifyCode)
            jsonObject.put("mobile", mobile)
            if (accountEntity != null) {
                jsonObject.put("userid", accountEntity.userid)
            }
            return RSAUtils.getRASEncrypt(jsonObject.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDdiqNNLMc3+ZT4oZ+BT+ocAvGPzNn5OYDlle3sWf6hPLSx7faRNDTyxNTExG3+nG5oNLhr5K2vovrbQyFQL0gA0pXVNxF989yTlS5gFubMXQI2zwANbj88pHnMWWEKELAcpznzG5g/Tj8vfeILBuQJ6rpIYBfO1lCGwLPeOi1mDwIDAQAB")
        } catch (e: JSONException) {
            if (KGLog.isDebug()) e.printStackTrace()
            // An empty string here becomes an empty p2, and the login request still goes out.
            return ""
        }
    }

    /**
     * The base URL is the moe.login.user.url system property or the default, plus v6/, so a
     * property value needs a trailing slash. A new Retrofit is built on each login.
     */
    fun createRetrofit(): retrofit2.Retrofit {
        val builder = retrofit2.Retrofit.Builder().addConverterFactory(JsonConverterFactory()).baseUrl(System.getProperty("moe.login.user.url", "https://login.user.example/") + "v6/")
        val clientUtil = OkHttpClientUtil.getInstall()
        return builder.callFactory(clientUtil.okHttpClient as okhttp3.Call.Factory).build()
    }

    /**
     * 将请求类型设置为Json
     */
    class JsonConverterFactory : retrofit2.Converter.Factory() {

        object JsonRequestBodyConverter : retrofit2.Converter<String, RequestBody> {
            override fun convert(value: String): RequestBody {
                return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), value)
            }
        }

        object StringResponseConverter : retrofit2.Converter<ResponseBody, String> {
            @Throws(IOException::class)
            override fun convert(value: ResponseBody): String {
                return value.string()
            }
        }

        /**
         * Both methods ignore type and annotations, so every body is sent as a UTF-8 JSON string
         * and every response is read whole into a String.
         */
        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: retrofit2.Retrofit): retrofit2.Converter<String, RequestBody>? {
            return JsonRequestBodyConverter
        }

        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: retrofit2.Retrofit): retrofit2.Converter<ResponseBody, String>? {
            return StringResponseConverter
        }
    }

    interface LoginApi {
        @POST("login_by_verifycode")
        fun verifyLoginCode(@HeaderMap header: Map<String, String>, @QueryMap parmas: Map<String, String>, @Body body: String): retrofit2.Call<String>
    }
}
