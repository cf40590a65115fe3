package com.zaltatro.common.login

import com.zaltatro.apmlib.common.DeviceInfo
import com.zaltatro.moe.MyApplication
import java.security.MessageDigest

/**
 * The common query parameters of the account server's requests, and their signature: the MD5 of
 * the sorted parameters followed by the request body.
 */
object KgParamsUtil {

    const val APP_ID = "2881"

    @JvmStatic
    fun getCommParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["appid"] = APP_ID
        params["clientver"] = clientVersion()
        params["mid"] = DeviceInfo.getAndroidId(MyApplication.getContext()) ?: ""
        params["clienttime"] = (System.currentTimeMillis() / 1000).toString()
        return params
    }

    /** The entries sorted by key, each as key=value, joined with no separator. */
    @JvmStatic
    fun sortedParamString(params: Map<String, Any?>): String {
        val sb = StringBuilder()
        for (key in params.keys.sorted()) {
            sb.append(key).append('=').append(params[key] ?: "")
        }
        return sb.toString()
    }

    @JvmStatic
    fun buildSignature(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }

    private fun clientVersion(): String {
        return try {
            val context = MyApplication.getContext()
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            "0"
        }
    }
}
