/*
 * Shows the html field of a push JSON string in a popup at the top of an activity and dismisses it
 * after 8000 ms. Parsing happens on the calling thread, while showing and dismissing are posted to
 * the application's main handler.
 */
package com.zaltatro.moe.news.notice

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.news.pop.NewsPopupWindow
import org.json.JSONObject

object PopupHelper {

    /**
     * 解析 json 中的 html 字段并展示弹窗, 8 秒后自动关闭
     */
    @JvmStatic
    fun show(activity: Activity?, pushJson: String?) {
        // A null or empty payload, or a null activity, returns silently with no popup.
        if (pushJson.isNullOrEmpty() || activity == null) return
        // Malformed JSON makes JSONObject throw, and the catch below swallows it so no popup
        // appears.
        try {
            val obj = JSONObject(pushJson)
            val html = obj.optString("html", "")
            if (TextUtils.isEmpty(html)) return

            MyApplication.getInstance().mainHandler.post {
                // Checked again on the main thread because the activity may finish between posting
                // and running.
                if (activity.isFinishing || activity.isDestroyed) return@post
                val popupWindow = NewsPopupWindow(activity)
                popupWindow.showTitle(html)
                popupWindow.showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)
                MyApplication.getInstance().mainHandler.postDelayed({
                    // Skips dismissal if the popup was already closed or the activity was
                    // destroyed during the delay.
                    if (popupWindow.isShowing && !activity.isDestroyed) popupWindow.dismiss()
                }, 8000)
            }
        } catch (e: Exception) {
            // ignore
        }

    }
}
