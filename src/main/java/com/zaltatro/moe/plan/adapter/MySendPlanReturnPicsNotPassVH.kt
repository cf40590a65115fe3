/*
 * Shows a row for a PlanWorkEntity whose return image was rejected, with a message built from its
 * title and reason and a button to resend. bindItem sets the message. initViews wires the button
 * once, and the button reads data at click time.
 */
package com.zaltatro.moe.plan.adapter

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.PlanWorkEntity

class MySendPlanReturnPicsNotPassVH(itemView: View, path: SourcePath)
    : TempletBaseVH<PlanWorkEntity>(itemView, path) {

    override fun initViews() {
        itemView.findViewById<TextView>(R.id.pick_resend_tv)
            .setOnClickListener {
                StatsReporter.trackXxidClick20100(data.train_id)
                // A null train_id is passed on as an empty string rather than skipping navigation.
                AppNavigator.openWishPhotoSettingById(getContext(), data.train_id ?: "")
            }
    }

    override fun findViews(view: View?) {
    }

    override fun bindItem(position: Int) {
        itemView.findViewById<TextView>(R.id.refuse_reason_tv)
            .text = buildReasonText()
    }

    private fun buildReasonText(): SpannableStringBuilder {
        // The message is built from three separate spannables so that only the reason part gets
        // colored.
        val head = SpannableString("你上传的返图《${data.title}》,因")
        // The color span runs from 0 to the reason's length with exclusive bounds, tinting exactly
        // the reason text.
        val reason = SpannableString("${data.reason}").apply {
            setSpan(
                ForegroundColorSpan(
                    itemView.resources.getColor(R.color.b_color_c8)
                ),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        val tail = SpannableString("原因未通过审核")
        return SpannableStringBuilder().apply {
            append(head).append(reason).append(tail)
        }
    }
}
