/*
 * Binds an entry whose vote was rejected in review: the rejection reason inside a fixed sentence,
 * the creation date and both topics' images, without their names. Only the resend button is
 * clickable. It records a stats event with the train_id, then passes the click's context to
 * AppNavigator.openAuthenticationOrDialog.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView

class MySendPickVoteNotPassVH(itemView: View, path: SourcePath ) : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {

    override fun initViews() {
        // The listener reads data when clicked, so the train_id it tracks belongs to the entry
        // currently bound.
        itemView.findViewById<TextView>(R.id.pick_resend_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                StatsReporter.trackXxidClick20022(data.train_id)
                AppNavigator.openAuthenticationOrDialog(view!!.context)
            }
        })
    }

    override fun bindItem(position: Int) {
        // data.reason is inserted as is between the message's fixed prefix and suffix.
        itemView.findViewById<TextView>(R.id.pick_reason_tv).text = "你发起的投票,因" + data.reason + "原因未通过审核"

        itemView.findViewById<BoldTextView>(R.id.doing_time_tv).text = TimeUtils.formatDate(data.create_time)

        itemView.findViewById<FrescoDraweeView>(R.id.pick_one_head_iv).setCustomImgUrl(data.topic1.img_url)
        itemView.findViewById<FrescoDraweeView>(R.id.pick_two_head_iv).setCustomImgUrl(data.topic2.img_url)
    }

    override fun findViews(itemView: View) {
    }
}
