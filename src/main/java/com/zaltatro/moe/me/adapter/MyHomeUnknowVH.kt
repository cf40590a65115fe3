/*
 * Placeholder row that MyHomeFragmentAdapter creates for any unmatched view type; it has no views
 * to look up and binds nothing.
 */
package com.zaltatro.moe.me.adapter

import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.path.SourcePath

class MyHomeUnknowVH(itemView: View, path: SourcePath) : TempletBaseVH<BaseEntity>(itemView, path) {
    override fun initViews() {


    }

    override fun findViews(view: View) {

    }

    override fun bindItem(position: Int) {

    }
}
