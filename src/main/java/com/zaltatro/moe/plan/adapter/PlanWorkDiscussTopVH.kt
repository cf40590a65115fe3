/*
 * Holder for the top rows of the discussion list; it is built with a null view and leaves setup
 * and binding empty.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams

class PlanWorkDiscussTopVH protected constructor() : TempletBaseVH<PlanWorkCommentParams>(null) {
    override fun initViews() {
    }

    override fun findViews(itemView: View?) {

    }

    override fun bindItem(position: Int) {

    }
}
