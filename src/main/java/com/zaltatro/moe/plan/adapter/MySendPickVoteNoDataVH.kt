/*
 * Holder for entries whose status the adapter does not map to a known type; it inflates the
 * no-data layout and binds nothing from the entry.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity

class MySendPickVoteNoDataVH(itemView: View, path: SourcePath ) : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {

    override fun initViews() {
    }

    override fun findViews(itemView: View) {
    }

    override fun bindItem(position: Int) {
    }
}
