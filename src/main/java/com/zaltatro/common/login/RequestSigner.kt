package com.zaltatro.common.login

import com.google.gson.Gson
import com.zaltatro.fanxing.core.common.utils.RSAUtils
import org.json.JSONObject

/**
 * Signs the account server's requests: the common parameters go in the query with a signature
 * over them and the JSON body, and secret fields travel RSA-encrypted with the client time.
 */
object RequestSigner {

    private const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDdiqNNLMc3+ZT4oZ+BT+ocAvGPzNn5OYDlle3sWf6hPLSx7faRNDTyxNTExG3+nG5oNLhr5K2vovrbQyFQL0gA0pXVNxF989yTlS5gFubMXQI2zwANbj88pHnMWWEKELAcpznzG5g/Tj8vfeILBuQJ6rpIYBfO1lCGwLPeOi1mDwIDAQAB"

    /** The common parameters; without the client time when withClientTime is false. */
    @JvmStatic
    fun commonParams(withClientTime: Boolean): MutableMap<String, String> {
        val params = KgParamsUtil.getCommParams()
        if (!withClientTime) {
            params.remove("clienttime")
        }
        return params
    }

    @JvmStatic
    fun currentTimeSeconds(): String = (System.currentTimeMillis() / 1000).toString()

    /** The common parameters plus "signature", signed over them and the body sent as JSON. */
    @JvmStatic
    fun signedParams(body: Map<String, Any?>): MutableMap<String, Any?> {
        val params = commonParams(true)
        params["signature"] = KgParamsUtil.buildSignature(KgParamsUtil.sortedParamString(params) + Gson().toJson(body))
        return HashMap<String, Any?>(params)
    }

    /** The fields and the client time as JSON, RSA-encrypted with the server's public key. */
    @JvmStatic
    fun rsaEncryptJson(fields: Map<String, Any?>, clientTime: String): String {
        val json = JSONObject()
        for ((key, value) in fields) {
            json.put(key, value)
        }
        json.put("clienttime", clientTime)
        return RSAUtils.getRASEncrypt(json.toString(), PUBLIC_KEY)
    }
}
