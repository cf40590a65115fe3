/*
 * Shows a sign-in prompt that cannot be cancelled, fills its views from a SignInfoEntity and, on
 * the sign button, calls MoeCoroutineApi.signIn. When that call succeeds, the prompt closes and a
 * SignSuccessDialog opens. The listener given to setOnDismissListener is held instead of
 * registered, so it runs from the close button here or is handed on to SignSuccessDialog. onCreate
 * must run before showSignInfo so that the views exist.
 */
package com.zaltatro.moe.me.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi
import com.zaltatro.moe.common.kotlin.coroutines.ResultCallback
import com.zaltatro.moe.common.kotlin.loadImage
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.me.entity.SignInfoEntity
import com.zaltatro.moe.me.entity.SignSuccessEntity
import com.zaltatro.moe.me.entity.UpdateUserInfo
import com.zaltatro.moe.me.util.FirstTaskGuideManager
import de.greenrobot.event.EventBus

class SignDialog(context: Context, private val signInfo: SignInfoEntity?) :
        AppCompatDialog(context, R.style.dialogStyle2) {

    /**
     * Held only here and never registered on the base dialog, so the plain dismiss() after a
     * successful sign-in does not fire it.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sign_dialog)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        showSignInfo(signInfo)

        ListTracker.trackExposure20188()
    }

    /**
     * Overrides without calling super, so the listener fires only on the close tap or when the
     * success dialog closes, never on both.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    /**
     * With a null signInfo the texts keep their layout values but both buttons are still wired;
     * calling this again rebinds the views and replaces the click listeners.
     */
    fun showSignInfo(signInfo: SignInfoEntity?) {
        if (signInfo != null) {
            findViewById<TextView>(R.id.sign_title_tv)!!.apply {
                text = signInfo.title
            }
            findViewById<TextView>(R.id.bin_one_day_tv)!!.apply {
                text = "1天"
            }
            // Reads awardRuleList indices 1 and 7 and awardList indices 0 to 2, so those lists
            // need at least 8 and 3 entries.
            findViewById<TextView>(R.id.bin_one_num_tv)!!.apply {
                text = "圆饼${signInfo.awardRuleList[1]}"
            }
            findViewById<TextView>(R.id.bin_five_day_tv)!!.apply {
                text = "7天"
            }
            findViewById<TextView>(R.id.bin_five_num_tv)!!.apply {
                text = "圆饼${signInfo.awardRuleList[7]}"
            }
            findViewById<ImageView>(R.id.reward_goods_one_img)!!.apply {
                this.loadImage(signInfo.awardList[0].imgUrl)
            }
            findViewById<TextView>(R.id.reward_goods_one_name_tv)!!.apply {
                text = signInfo.awardList[0].name
            }
            findViewById<ImageView>(R.id.reward_goods_two_img)!!.apply {
                this.loadImage(signInfo.awardList[1].imgUrl)
            }
            findViewById<TextView>(R.id.reward_goods_two_name_tv)!!.apply {
                text = signInfo.awardList[1].name
            }
            findViewById<ImageView>(R.id.reward_goods_three_img)!!.apply {
                this.loadImage(signInfo.awardList[2].imgUrl)
            }
            findViewById<TextView>(R.id.reward_goods_three_name_tv)!!.apply {
                text = signInfo.awardList[2].name
            }
        }

        findViewById<ImageView>(R.id.close_iv)!!.setOnClickListener {
            ListTracker.trackClick20190()
            // Called by hand before dismiss(), because the override keeps the listener off the
            // base dialog.
            dismissListener?.onDismiss(this)
            dismiss()
        }
        findViewById<TextView>(R.id.to_sign_tv)!!.setOnClickListener {
            ListTracker.trackClick20189()
            MoeCoroutineApi.signIn(it, object : ResultCallback<SignSuccessEntity> {
                override fun onResult(response: ResponseWrapper<SignSuccessEntity>?) {
                    // A null response and a failed one both reach the toast, which shows the
                    // server message or a fixed fallback.
                    if (response != null && response.isSuccess()) {
                        FirstTaskGuideManager.markTaskDone("sign", 1)
                        dismiss()
                        EventBus.getDefault().post(UpdateUserInfo(2))
                        // The success dialog receives the held listener, so the listener fires
                        // once, when that dialog closes.
                        SignSuccessDialog(context, response.data, dismissListener).show()
                    } else {
                        (response?.message ?: "网络异常，请稍后再试").showToast()
                    }
                }
            })
        }
    }

}
