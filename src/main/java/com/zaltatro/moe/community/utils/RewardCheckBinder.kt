/*
 * Shows the reward checkbox row only when the user is identified and has post reward enabled, and
 * hides it otherwise. It reports the checkbox state to isCheck and starts it checked.
 */
package com.zaltatro.moe.community.utils

import android.view.View
import android.widget.CompoundButton
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.MoeRadioButton

object RewardCheckBinder {


    @JvmStatic
    fun bindRewardCheckBox(rewardRL: View?, rewardCb: MoeRadioButton?, isCheck: (Boolean) -> Unit) {
        // This local is captured by the listener and drops repeated callbacks that carry the same
        // state.
        var checked = false
        if (MoeUserDao.isIdentified() && MoeUserDao.isOpenPostReward()) {
            rewardRL?.setVisible()
            rewardCb?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                    if (checked == isChecked) {
                        return
                    }
                    checked = isChecked
                    isCheck(checked)
                    UserTracker.reportUserVarClick(if (checked) "勾选" else "未勾选")
                }
            })
            // checked is set and reported before setCheckedDirect(true). If that call fires the
            // listener, it sees an unchanged state and returns, so the initial check sends no
            // tracking event.
            checked = true
            isCheck(checked)
            rewardCb?.setCheckedDirect(true)
        } else {
            rewardRL?.setGone()
        }
    }
}
