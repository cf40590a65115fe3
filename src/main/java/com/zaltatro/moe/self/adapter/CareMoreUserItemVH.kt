/*
 * A view holder that binds no data and makes its whole item a tap target, handled by the shared
 * ClickListener, which opens the recommended-users screen.
 */
package com.zaltatro.moe.self.adapter

import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.self.entity.EmptyEntity

class CareMoreUserItemVH(view: View, iHasSourcePath: SourcePath) : TempletBaseVH<EmptyEntity>(view, iHasSourcePath) {
    override fun initViews() {
        itemView.setOnClickListener(ClickListener)
    }

    override fun findViews(view: View) {

    }

    override fun bindItem(i: Int) {

    }
}
