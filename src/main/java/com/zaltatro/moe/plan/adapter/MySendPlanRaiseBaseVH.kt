/*
 * Base view holder for fundraising rows, filling title, creation date, current and target amounts,
 * end date and a progress bar from the bound entity. Click listeners are attached once in
 * initViews. The doing, checking and fail holders call super.bindItem first and then overwrite
 * single views, so their values win.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.entity.getRightMoneyValue
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.widget.BoldTextView

open class MySendPlanRaiseBaseVH(itemView: View, path: SourcePath) : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {
    override fun findViews(view: View) {

    }

    override fun initViews() {
        // The listeners read data when the click happens, so they use whichever entity is bound to
        // the recycled holder at that moment.
        itemView.findViewById<TextView>(R.id.before_pick_tv).setOnClickListener { v ->
            //打点
            StatsReporter.trackXxidClick20076(data.train_id)

            PlanPickDetailActivity.toStartActivity(v.context, data.train_id,"我发起的企划_心愿募集")
        }

        itemView.setOnClickListener { view ->
            AppNavigator.openWishDetailDefault(view.context, data.train_id,"我发起的企划_心愿募集")
            //打点
            StatsReporter.trackXxidClick20074(data.train_id)

        }
    }

    override fun bindItem(position: Int) {

        itemView.findViewById<TextView>(R.id.pick_num_tv).setText(data.title)
        itemView.findViewById<BoldTextView>(R.id.doing_time_tv).setText(TimeUtils.formatDate(data.create_time))
        itemView.findViewById<BoldTextView>(R.id.now_price_num_tv).setText("￥" + data.cur_money.getRightMoneyValue())
        itemView.findViewById<BoldTextView>(R.id.result_price_num_tv).setText("￥" + data.target_money.getRightMoneyValue())
        itemView.findViewById<BoldTextView>(R.id.end_month_tv).setText(TimeUtils.formatMonthDay(data.collect_end_time))

        // The text is not capped, but the bar is: a current amount of "150" against a target of
        // "100" gives 150, so the bar shows 100 and the text reads 150%.
        val percent = calculatePercent(data.cur_money, data.target_money)
        itemView.findViewById<ProgressBar>(R.id.progress_bar).progress = if (percent <= 100) percent else 100
        itemView.findViewById<BoldTextView>(R.id.now_price_tips_tv).text = "已募集${percent}%"
    }

    /**
     * Returns 0 when either string fails to parse as a double or the target is 0 or less.
     * Otherwise the result is truncated toward zero, so 33.3 against 100 gives 33.
     */
    private fun calculatePercent(curMoney: String, targetMoney: String): Int {
        var curM = 0.0
        var targetM = 0.0
        try {
            curM = curMoney.toDouble()
            targetM = targetMoney.toDouble()
        } catch (e: Exception) {
            // The stack trace is printed only in debug builds; the row still falls back to 0%.
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
            return 0
        }
        if (targetM > 0) {
            return (100 * curM / targetM).toInt()
        }
        return 0
    }
}
