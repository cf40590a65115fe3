/*
 * Shows the user's own plans in a RecyclerView, with a single placeholder row in place of the list
 * when it is empty. getItemCount decides whether the list is empty and records it in hasNoData,
 * which getItemViewType then reads, so RecyclerView's order of asking for the count before the
 * view types keeps the two in step. createItemViewHolder picks the placeholder or the plan holder
 * from that type. Plan rows set a title that depends on their status and route title clicks by
 * status, while the placeholder offers two navigation buttons.
 */
package com.zaltatro.moe.me.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.user.MoeUserV2Entity
import com.zaltatro.moe.utils.face.FaceVerifyHelper

/**
 * owner is passed to every plan row so that the face-verify flow started from a click is tied to a
 * lifecycle; activity may be null and is passed as-is to the return-picture picker.
 */
class MySendPlanAdapter(val activity: FragmentActivity?, path: SourcePath, dataList: ArrayList<MoeUserV2Entity.PlanEntity>,
                        private val owner: android.arch.lifecycle.LifecycleOwner)
    : TempletRecyclerViewAdapter<MoeUserV2Entity.PlanEntity>(path, dataList) {

    /**
     * Both platform entry points delegate to the template's createItemViewHolder and
     * bindViewHolder, so overriding those two changes behaviour for both.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindViewHolder(holder as TempletBaseVH<*>, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createItemViewHolder(parent, viewType) as RecyclerView.ViewHolder

    /**
     * Written only by getItemCount and read by getItemViewType, so it stays stale after the list
     * changes until the count is asked for again.
     */
    private var hasNoData: Boolean = false

    //无数据
    private val noDataViewType: Int = 1;
    //有数据
    private val dataViewType: Int = 2

    /**
     * Type 1 gives the placeholder layout; any other type gives a plan row.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, viewType)
        return if (viewType == noDataViewType) {
            ItemNotDataVH(inflateLayout(parent, R.layout.item_my_send_plan_no_data, false), this)
        } else {
            ItemVH(inflateLayout(parent, R.layout.item_my_send_plan, false), this, owner)
        }
    }

    /**
     * Only plan rows reach the base binding; the placeholder holder is never bound here, and its
     * own bindItem is empty.
     */
    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        if (holder is ItemVH) {
            super.bindViewHolder(holder, position)
        }
    }

    /**
     * Position is ignored: when the list is empty, the only position (0) is the placeholder;
     * otherwise every position is a plan row.
     */
    override fun getItemViewType(position: Int): Int {
        if (hasNoData) {
            return noDataViewType
        } else {
            return dataViewType
        }
    }

    /**
     * An empty list is reported as one item so the placeholder shows. For example, 0 plans returns
     * 1 with hasNoData true, and 3 plans returns 3 with hasNoData false.
     */
    override fun getItemCount(): Int {
        val count = super.getItemCount()
        if (count == 0) {
            hasNoData = true
            return 1
        }
        hasNoData = false
        return count
    }

    inner class ItemVH(itemView: View, path: SourcePath, val owner: android.arch.lifecycle.LifecycleOwner) : TempletBaseVH<MoeUserV2Entity.PlanEntity>(itemView, path) {

        override fun findViews(view: View) {}

        override fun initViews() {
            // Branches are tried from top to bottom and only the first match runs, so the
            // can-click flags win over the plain status checks: a status 2 plan reaches face
            // verification only if isCanPickClickByMySend is false. The click is reported before
            // dispatch, status 11 does nothing, and anything unmatched shows the update-tips
            // toast.
            itemView.findViewById<TextView>(R.id.title_tv).setOnClickListener { view ->
                StatsReporter.trackXxidClick20043(data.train_id)
                when {
                    data.isCanPickClickByMySend -> PlanPickDetailActivity.toStartActivity(view
                            .context, data.train_id, "我的页_我发起的企划")
                    data.status == 2 -> FaceVerifyHelper.startRaise(context, owner, data.train_id, "mytab_mysend")
                    data.isCanRaiseClickByMySend -> AppNavigator.openWishDetailDefault(view.context, data.train_id, "我的页_我发起的企划")
                    data.status == 6 -> AppNavigator.pickPlanReturnPics(activity, data.train_id, getStringRes(R.string.return_pic_choose_img_tips), "我的页_我发起的企划")
                    data.status == 8 -> ToastUtils.show(itemView.context, R.string.return_pic_checking_tips)
                    data.isCanReturnClickByMySend -> AppNavigator.openWishPhotoDetail(view.context, data.train_id, "我的页_我发起的企划")
                    data.status == 15 -> AppNavigator.openWishPhotoSettingById(view.context, data.train_id)
                    data.status == 11 -> // status 11: no action
                    {
                    }
                    else -> ToastUtils.show(itemView.context, R.string.app_update_tips)
                }

            }
        }

        /**
         * Sets the title from status alone; statuses with no branch, such as 9, 12 to 14, or
         * anything above 15 or below -1, get the generic upgrade text.
         */
        override fun bindItem(position: Int) {
            when (data.status) {
                -1 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发起的企划被拒了，快来看看原因吧")
                0 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发起的企划还在审核中，请耐心等待")
                1 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发起的企划正在进行中")
                2 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发起的企划已经截止，快去开启下一阶段吧")
                3 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发起的心愿募集正在进行中")
                4 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发起的心愿募集还在审核中哦，请耐心等待")
                5 -> itemView.findViewById<TextView>(R.id.title_tv).setText("很遗憾，你发起的心愿募集没有通过审核，快来看看原因吧")
                6 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发起的心愿募集已经募集成功啦！快开始准备拍摄和后续福利吧")
                7 -> itemView.findViewById<TextView>(R.id.title_tv).setText("很遗憾，你发起的心愿募集失败了，不要灰心下次可以增加时限/降低金额试试哦")
                8 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你发布的心愿返图正在审核中，请耐心等待")
                10 -> itemView.findViewById<TextView>(R.id.title_tv).setText("你的心愿返图已成功发布！恭喜你")
                11 -> itemView.findViewById<TextView>(R.id.title_tv).setText("很抱歉，你的心愿返图发布失败，本次养成企划已失败")
                15 -> itemView.findViewById<TextView>(R.id.title_tv).setText("很抱歉，你发布的心愿返图未通过审核，请修改后重新上传")
                else -> itemView.findViewById<TextView>(R.id.title_tv).setText("有新的状态，请升级新版本查看")
            }
        }
    }

    /**
     * Nested rather than inner, so it cannot reach the adapter's fields. The first button reports
     * the click before opening authentication; the second opens the plan page before reporting.
     */
    class ItemNotDataVH(itemView: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity.PlanEntity>(itemView, path) {

        override fun findViews(view: View) {}

        override fun bindItem(position: Int) {

        }

        override fun initViews() {
            itemView.findViewById<LinearLayout>(R.id.goto_send_layout).setOnClickListener { v ->
                StatsReporter.trackClick20044()
                AppNavigator.openAuthenticationOrDialog(v.context)
            }
            itemView.findViewById<LinearLayout>(R.id.goto_plan_layout).setOnClickListener { v ->
                AppNavigator.openPlanInsidePageDefault(v.context, "我的页_我发起的企划")
                StatsReporter.trackClick20045()
            }
        }
    }

    companion object {


        /**
         * Colours all of name with b_color_c10, read from the application context on each call,
         * and appends desc uncoloured. For example, name "AB" and desc "xy" give "ABxy" with the
         * colour on indices 0 to 2.
         */
        fun formatTitle(name: String, desc: String): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            val spanableName = SpannableString(name)
            val spanableDesc = SpannableString(desc)
            spanableName.setSpan(ForegroundColorSpan(MyApplication.getContext().resources.getColor(R.color.b_color_c10)), 0, spanableName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(spanableName).append(spanableDesc)
            return builder
        }
    }
}
