/*
 * Sends a social request through FolderApi and reports the result to a SocialCallback.
 * SocialResponseListener parses the JSON response: on success it passes data.msg to onSuccess, or
 * an empty string when data is missing. A failed result or a network error passes a message to
 * onError.
 */
package com.zaltatro.moe.common.request

import com.jalratia.wsing.api.ResponseCallback
import com.jalratia.wsing.base.BaseLogic
import com.android.volley.VolleyError
import com.jalratia.wsing.api.ResponseParser
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.favorite.d.FolderApi
import org.json.JSONObject

/**
 * 收藏 分享 赞
 */
object SocialHelper : BaseLogic() {

    fun sendSocial(objId: String?, tag: String, callback: SocialCallback?) {
        // A null objId sends no request, so the callback is never called.
        if (objId != null) FolderApi.removeFolder(objId, 1, tag, SocialResponseListener(tag, callback))
    }

    class SocialResponseListener internal constructor(
            private val tag: String,
            private val callback: SocialCallback?) : ResponseCallback {

        override fun onSuccess(response: JSONObject, requestCode: Int) {
            val parser = ResponseParser.getInstance()
            val result = parser.parse(response)
            if (result.isSuccess) {
                val json = response.optJSONObject("data")
                val msg = if (json == null) "" else json.optString("msg")
                // Every callback, success or error, is posted to the application's main handler
                // instead of running on the thread that delivered the response.
                MyApplication.getInstance().mainHandler.post { callback?.onSuccess(msg) }
            } else {
                MyApplication.getInstance().mainHandler.post { callback?.onError(result.getMessage()) }
            }
        }

        override fun onError(error: VolleyError, requestCode: Int) {
            MyApplication.getInstance().mainHandler.post { callback?.onError(BaseLogic.getCommonErrString(error)) }
        }

    }

    /**
     * 收藏回调接口
     */
    interface SocialCallback {
        fun onSuccess(successMsg: String)
        fun onError(errorMsg: String)
    }
}
