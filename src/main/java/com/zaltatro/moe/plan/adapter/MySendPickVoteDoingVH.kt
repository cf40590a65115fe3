/*
 * Binds an entry that is still open for voting: two bars sized by each topic's share of the votes,
 * a days-left label, the vote total, the creation date and both topics. computePercent turns the
 * raw counts into a fraction, which bindItem scales to whole percents. A row click tracks the
 * entry and opens the detail screen, as in the under-review holder.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView

class MySendPickVoteDoingVH(itemView: View, path: SourcePath ) : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {


    /**
     * Bar widths run from barMinWidth at 0% to barMinWidth + barMaxWidth at 100%, so a side with
     * no votes still shows a bar.
     */
    private val barMaxWidth: Int = DimenUtils.dpToPx(itemView.getContext(), 124F)
    private val barMinWidth: Int = DimenUtils.dpToPx(itemView.getContext(), 68F)

    override fun initViews() {
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                StatsReporter.trackXxidClick20020(data.train_id)
                PlanPickDetailActivity.toStartActivity(view!!.context, data!!.train_id, "我发起的企划")
            }
        })
    }

    override fun bindItem(position: Int) {
        val yesPercent: Int
        val noPercent: Int
        // The fraction is truncated, not rounded, and B gets the remainder. With 2 of 3 votes for
        // A, 66.67 becomes 66, so A shows 66% and B 34%. With no votes both show 0%; with votes
        // but none for A, A shows 0% and B 100%.
        val yesPercentF = computePercent(data!!.total_poll, data!!.topic1_poll) * 100
        yesPercent = yesPercentF.toInt()
        if (data!!.total_poll > 0) {
            noPercent = 100 - yesPercent
        } else {
            noPercent = 0
        }

        // bar width grows from the minimum width with the vote share
        itemView.findViewById<TextView>(R.id.pickvote_one_progress_tv).layoutParams.width = barMaxWidth * yesPercent / 100 + barMinWidth
        itemView.findViewById<TextView>(R.id.pickvote_two_progress_tv).layoutParams.width = barMaxWidth * noPercent / 100 + barMinWidth

        itemView.findViewById<TextView>(R.id.pickvote_one_progress_tv).text = "$yesPercent%人选A"
        itemView.findViewById<TextView>(R.id.pickvote_two_progress_tv).text = "$noPercent%人选B"

        itemView.findViewById<BoldTextView>(R.id.doing_time_tv).text = TimeUtils.formatDate(data.create_time)

        // end_time_sec is read as the time left, in seconds. A negative value is clamped to zero.
        var endTime = data.end_time_sec * 1000L
        if(endTime < 0){
            endTime = 0
        }

        // Any span up to one full day, including zero, reads as one day left. Longer spans show
        // whole days by integer division, so 2.5 days shows as 2.
        if(endTime <= 24 * 60 * 60 * 1000L){
            itemView.findViewById<TextView>(R.id.last_time_tv).text = "1天后截止"
        }else{
            itemView.findViewById<TextView>(R.id.last_time_tv).text = String.format("%d天后截止", endTime/(24 * 60 * 60 * 1000))
        }

        itemView.findViewById<TextView>(R.id.pick_num_tv).text = "  共"+data.total_poll+"人参与投票"


        itemView.findViewById<FrescoDraweeView>(R.id.pick_one_head_iv).setCustomImgUrl(data.topic1.img_url)
        itemView.findViewById<FrescoDraweeView>(R.id.pick_two_head_iv).setCustomImgUrl(data.topic2.img_url)

        itemView.findViewById<TextView>(R.id.pick_one_name_tv).text = data.topic1.name
        itemView.findViewById<TextView>(R.id.pick_two_name_tv).text = data.topic2.name

    }

    private fun computePercent(totalPoll: Int, pickPoll: Int): Float {
        // Returns 0 for zero picks or a zero total, so no division by zero happens. Otherwise it
        // returns pickPoll / totalPoll as a float, which lies in 0..1 while pickPoll does not
        // exceed totalPoll.
        if(pickPoll == 0){
            return 0F
        }
        return if(totalPoll == 0){
            0F
        }else{
            1f * pickPoll / totalPoll
        }
    }

    override fun findViews(itemView: View) {
    }
}
