/*
 * Requests user info for an account id through UserApi.getSelfInfoV2 and reports through BaseLogic
 * with successCode or failCode. Only responses tagged with requestCode 101 are handled. A
 * successful one is parsed into two entity types: the MoeUserEntity is saved via MoeUserDao, the
 * news red-dot flag is updated, and the MoeUserV2Entity is handed back as the return object. Empty
 * data, a missing user id, a JSON error or a Volley error all end in failCode.
 */
package com.zaltatro.moe.me.logic

import android.text.TextUtils
import com.android.volley.VolleyError
import com.jalratia.wsing.api.ResponseCallback
import com.jalratia.wsing.api.ResponseParser
import com.jalratia.wsing.base.BaseLogic
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.me.request.UserApi
import com.zaltatro.moe.me.ui.MeNewsState
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.user.MoeUserV2Entity
import org.json.JSONException
import org.json.JSONObject

class UserInfoCallback(
        tag: String,
        callback: BaseLogic.LogicCallback) : BaseLogic(tag, callback), ResponseCallback {
    /**
     * request code for query single user info
     */
    private val requestCode = 101

    /**
     * single user success status code
     */
    val successCode = 100001

    /**
     * single user fail status code
     */
    val failCode = 200001

    fun requestUserInfo(accountId: String) {
        UserApi.getInstance().getSelfInfoV2(this, accountId, requestCode, tag)
    }

    override fun onSuccess(response: JSONObject, requestCode: Int) {
        // Responses carrying any other request code are ignored.
        if (this.requestCode == requestCode) {
            val geter = ResponseParser.getInstance().parse(response)
            try {
                if (geter.isSuccess) {
                    val jsonObject = response.getJSONObject("data")

                    // An empty data object counts as a failure even when the server reported
                    // success.
                    if (jsonObject.length() == 0) {
                        notifyError(geter.message, failCode)
                        return
                    }

                    // The same JSON is read twice: the V2 entity is checked and returned, while
                    // the other entity is what MoeUserDao stores.
                    val user = GsonUtils.getGson().fromJson(jsonObject.toString(), MoeUserV2Entity::class.java)
                    val mUser = GsonUtils.getGson().fromJson(jsonObject.toString(), MoeUserEntity::class.java)

                    if (user != null && !TextUtils.isEmpty(user.userId)) {
                        MoeUserDao.saveUserEntity(mUser)
                        // Any day_task_reddot above 0 sets the flag (3 gives true), and 0 clears
                        // it.
                        MeNewsState.setHasNews(user.day_task_reddot > 0)
                        geter.setReturnObject(user)
                        notifyResult(geter, successCode)
                    } else {
                        notifyError("请求失败,请稍后再试!", failCode)
                    }
                } else {
                    notifyResult(geter, failCode)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                notifyError(getString(R.string.server_err), failCode)
            }

        }
    }

    override fun onError6(error: VolleyError?, requestCode: Int) {
        if (this.requestCode == requestCode) {
            notifyError(getErrorMessage(error), failCode)
        }
    }
}
