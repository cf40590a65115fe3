/*
 * Row for an entry still collecting; it keeps every base value and changes only the status text.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.widget.BoldTextView

class MySendPlanRaiseDoingVH(itemView: View, path: SourcePath) : MySendPlanRaiseBaseVH(itemView, path) {

    override fun bindItem(position: Int) {
        super.bindItem(position)
        itemView.findViewById<BoldTextView>(R.id.doing_tv).setText("募集进行中")
    }

    override fun findViews(view: View) {

    }
}
