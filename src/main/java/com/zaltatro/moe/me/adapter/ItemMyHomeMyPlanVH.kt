/*
 * Shows a two-tab card of the user's plans, using one RecyclerView that switches between an
 * adapter for sent plans (tab 0, from data.send) and one for joined plans (tab 1, from data.vote).
 * bindItem builds or refreshes both adapters on each bind and picks the starting tab. Clicks on
 * the tab titles go through updateTabUi, which restyles the titles and swaps the adapter. The
 * selectedTab field is shared by these paths and by the "get all" link, which opens the full list
 * for whichever tab is active. Tab switching works only while MoeUserDao.isIdentifiedNotCamerist()
 * is true; otherwise the card stays on the joined list.
 */
package com.zaltatro.moe.me.adapter

import android.arch.lifecycle.LifecycleOwner
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.plan.ui.MyJoinPlanActivity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.TrainEntity
import com.zaltatro.moe.widget.BoldTextView

class ItemMyHomeMyPlanVH(
    private val activity: FragmentActivity?,
    itemView: View,
    path: SourcePath,
    private val owner: LifecycleOwner
) : TempletBaseVH<TrainEntity>(itemView, path) {

    /**
     * Index of the tab whose list is attached: 0 for sent plans, 1 for joined plans. The initial
     * -1 matches neither, so the first updateTabUi(0) call is not skipped as a repeat.
     */
    private var selectedTab = -1

    override fun findViews(view: View) {
        itemView.run {
            // A LinearLayoutManager built from only a context lays the plan items out vertically.
            findViewById<RecyclerView>(R.id.myhome_plan_rv).layoutManager =
                LinearLayoutManager(this@ItemMyHomeMyPlanVH.context)
        }
    }

    override fun initViews() {
        itemView.findViewById<BoldTextView>(R.id.my_send_plan_tv).setOnClickListener {
            updateTabUi(0)
        }
        itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).setOnClickListener {
            updateTabUi(1)

            // The click is reported even when updateTabUi ignores the switch, such as a repeat tap
            // or a user without the second tab.
            StatsReporter.trackClick20046()
        }
        itemView.findViewById<TextView>(R.id.get_all_tv_plan).setOnClickListener {
            // The flag tells MyJoinPlanActivity whether the joined tab is active. It is false on
            // tab 0 and true on tab 1, including for users who only see the joined list.
            MyJoinPlanActivity.toStartActivity(it.context, selectedTab == 1, "我的页")
        }
    }

    /**
     * Both adapters are created on the first bind and then reused, with later binds passing in new
     * lists through setData.
     */
    private var sendPlanAdapter: MySendPlanAdapter? = null
    private var joinPlanAdapter: MyJoinPlanAdapter? = null

    /**
     * The active tab's title gets 15dip text and one color, and the other title gets 11dip and
     * another color; only the active tab's label image is shown and its adapter is attached.
     */
    private fun updateTabUi(newTab: Int) {
        // For users who fail this check there is no second tab, so taps on the titles change
        // nothing.
        if (!MoeUserDao.isIdentifiedNotCamerist()) return
        if (selectedTab == newTab) {
            return
        }
        selectedTab = newTab
        if (newTab == 0) {
            itemView.findViewById<ImageView>(R.id.my_send_plan_label_iv).setVisible()
            itemView.findViewById<ImageView>(R.id.my_join_plan_label_iv).setGone()
            itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            itemView.findViewById<BoldTextView>(R.id.my_send_plan_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            itemView.findViewById<BoldTextView>(R.id.my_send_plan_tv).setTextColor(context.resources.getColor(R.color.b_color_t10))
            itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).setTextColor(context.resources.getColor(R.color.b_color_t2))
            // On the first bind this runs before the adapters exist and attaches null; the adapter
            // assignment at the end of bindItem covers that case.
            itemView.findViewById<RecyclerView>(R.id.myhome_plan_rv).adapter = sendPlanAdapter
        } else {
            itemView.findViewById<ImageView>(R.id.my_send_plan_label_iv).setGone()
            itemView.findViewById<ImageView>(R.id.my_join_plan_label_iv).setVisible()
            itemView.findViewById<BoldTextView>(R.id.my_send_plan_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).setTextColor(context.resources.getColor(R.color.b_color_t10))
            itemView.findViewById<BoldTextView>(R.id.my_send_plan_tv).setTextColor(context.resources.getColor(R.color.b_color_t2))
            itemView.findViewById<RecyclerView>(R.id.myhome_plan_rv).adapter = joinPlanAdapter
        }
    }

    override fun bindItem(position: Int) {
        // A missing item falls back to empty lists, so both adapters are still created and simply
        // show nothing.
        val send = data?.send ?: arrayListOf()
        val join = data?.vote ?: arrayListOf()
        if (MoeUserDao.isIdentifiedNotCamerist()) {
            itemView.findViewById<ImageView>(R.id.my_join_plan_label_iv).setGone()
            itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).setVisible()
            itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).text = "我参与的企划"
            itemView.findViewById<BoldTextView>(R.id.my_send_plan_tv).text = "我发起的企划"
            // With selectedTab at -1 or 1 this restyles the card for the sent tab; if it is
            // already 0 the call returns early and only the title texts above change.
            updateTabUi(0)
            selectedTab = 0
        } else {
            // Only the joined-plans list is shown, under the first tab's title
            itemView.findViewById<ImageView>(R.id.my_join_plan_label_iv).setGone()
            // Invisible rather than gone, so the hidden title still keeps its space in the layout.
            itemView.findViewById<BoldTextView>(R.id.my_join_plan_tv).setInvisible()
            itemView.findViewById<BoldTextView>(R.id.my_send_plan_tv).text = "我参与的企划"

            // Set directly because updateTabUi would return early for these users.
            selectedTab = 1
        }

        if (sendPlanAdapter == null) {
            sendPlanAdapter = MySendPlanAdapter(activity, this, send, owner)
        } else {
            sendPlanAdapter?.setData(send)
        }

        if (joinPlanAdapter == null) {
            joinPlanAdapter = MyJoinPlanAdapter(this, join)
        } else {
            joinPlanAdapter?.setData(join)
        }

        // The adapter is attached again once both exist, which matters on the first bind, when
        // updateTabUi attached a still-null adapter.
        if (selectedTab == 0) {
            itemView.findViewById<RecyclerView>(R.id.myhome_plan_rv).adapter = sendPlanAdapter
        } else {
            itemView.findViewById<RecyclerView>(R.id.myhome_plan_rv).adapter = joinPlanAdapter
        }
        // Both adapters are refreshed because each received new data, including the one that is
        // not attached.
        sendPlanAdapter?.notifyDataSetChanged()
        joinPlanAdapter?.notifyDataSetChanged()
    }
}
