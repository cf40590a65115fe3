/*
 * Shows a music-cover hint from a ViewStub, gated by a stored enabled flag and a stored show count
 * below 3. showTips inflates the stub, stores the flag as false, plays the hint animation and
 * raises the count, so after one show the flag blocks further shows until setTipsEnabled(true) is
 * called.
 */
package com.zaltatro.moe.community.utils

import android.view.ViewStub
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.plan.util.EmojiPanelHelper

object MusicCoverTipsHelper {

    private var tipsEnabled: Boolean = true

    fun setTipsEnabled(enable: Boolean) {
        this.tipsEnabled = enable
        SharedPrefsUtil.putSharedBoolean(
            MyApplication.getContext(), "KEY_IMG_MUSIC_COVER_TIPS", enable)
    }

    @JvmStatic
    fun incrementTipCount() {
        val tipCount =
            SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_IMG_MUSIC_COVER_TIPS_NUM")
        // The count stops at 3, the same limit showTips checks.
        if (tipCount < 3) {
            SharedPrefsUtil.putSharedInt(
                MyApplication.getContext(),
                "KEY_IMG_MUSIC_COVER_TIPS_NUM",
                tipCount + 1
            )
        }
    }

    @JvmStatic
    fun showTips(tipsVS: ViewStub?) {
        // Both checks read preferences, whose defaults (count 0, flag true) let the very first
        // call show the hint.
        if (tipsVS != null &&
            SharedPrefsUtil.getSharedInt(MyApplication.getContext(), "KEY_IMG_MUSIC_COVER_TIPS_NUM", 0) < 3
            && SharedPrefsUtil.getSharedBoolean(MyApplication.getContext(), "KEY_IMG_MUSIC_COVER_TIPS", true)
        ) {
            // A ViewStub can be inflated only once, so the stub passed in must not already be
            // inflated.
            val tv = tipsVS.inflate()
            setTipsEnabled(false)
            EmojiPanelHelper.showHintAnimation(tv, "KEY_IMG_MUSIC_COVER_TIPS")
            incrementTipCount()
        }

    }
}
