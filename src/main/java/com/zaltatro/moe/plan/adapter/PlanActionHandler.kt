/*
 * Routes plan list clicks when the context is non-null. An item click on a plan with status 3
 * opens a WishSupportDialog, other statuses do nothing, and a user click opens that user's visitor
 * page. With a null context both clicks are ignored.
 */
package com.zaltatro.moe.plan.adapter

import android.content.Context
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.plan.dialog.WishSupportDialog
import com.zaltatro.moe.plan.entity.PlanEntity

class PlanActionHandler(context: Context?) : PlanAdapter.OnWishClickListener {

    private val context: Context? = context

    override fun onItemClick(plan: PlanEntity) {
        if (null != context) {
            when (plan.status) {
                3 -> {
                    // A plan without a trainId still opens the dialog, with an empty string.
                    val dialog = WishSupportDialog(context, plan.trainId ?: "")
                    dialog.show()
                }
            }

        }
    }

    override fun onUserClick(userId: String?) {
        if (null != context) {
            AppNavigator.openVisitorPageById(context, userId)
        }
    }

}
