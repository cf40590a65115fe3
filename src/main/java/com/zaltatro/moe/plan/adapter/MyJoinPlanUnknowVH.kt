/*
 * Serves as the fallback row for item types that no other holder handles. It binds nothing, and
 * any tap shows the app-update tip.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity

/**
 * 我参与的企划-未知类型(未适配的类型，点击提示升级APP)
 */
class MyJoinPlanUnknowVH(itemView: View, path: SourcePath) :
    TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {

    override fun findViews(view: View) {
    }

    override fun initViews() {
        itemView.setOnClickListener(AppUpdateTipListener)
    }

    override fun bindItem(position: Int) {
    }

    /**
     * One stateless listener object is shared by every instance. It takes the toast's context from
     * the clicked view, so it holds no reference to any holder.
     */
    private object AppUpdateTipListener : View.OnClickListener {
        override fun onClick(v: View) {
            ToastUtils.show(v.context, R.string.app_update_tips)
        }

    }

}
