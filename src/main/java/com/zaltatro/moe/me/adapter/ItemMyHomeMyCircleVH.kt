/*
 * Shows the user's followed circles as a horizontal list with a count in the title. findViews
 * creates the adapter and attaches it to the RecyclerView once. bindItem then reuses that adapter
 * for every entity, replacing its recommendation list and data before refreshing it. The get-all
 * entry reports an event and opens FollowedCircleActivity.
 */
package com.zaltatro.moe.me.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.followedcircle.ui.FollowedCircleActivity
import com.zaltatro.moe.user.MoeUserV2Entity
import com.zaltatro.moe.widget.BoldTextView

class ItemMyHomeMyCircleVH(itemView: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity>(itemView, path) {
    /**
     * This is created in findViews and stays null before that, so the later calls go through safe
     * access.
     */
    private var circleAdapter: MyhomeMyCircleItemAdapter? = null

    override fun findViews(view: View?) {
        circleAdapter = MyhomeMyCircleItemAdapter(this, ArrayList())
        itemView.findViewById<RecyclerView>(R.id.myhome_circle_rv).run {
            layoutManager = LinearLayoutManager(this@ItemMyHomeMyCircleVH.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = circleAdapter

        }
        circleAdapter?.notifyDataSetChanged()
    }

    override fun initViews() {
        val getalltv = itemView.findViewById<TextView>(R.id.get_all_tv)
        getalltv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UserTracker.reportUserTypeEvent("个人页主态")
                FollowedCircleActivity.toStartActivity(context)
            }
        })
    }

    public override fun bindItem(pos: Int) {
        // With null data the bind returns early, so the title and list keep whatever was shown
        // before.
        val entity: MoeUserV2Entity = data ?: return
        // The count is compared as a string. For example, "0" gives the plain title and "12" gives
        // the title with "(12)" appended.
        if (TextUtils.equals(entity.block_cnt, "0")) {
            itemView.findViewById<BoldTextView>(R.id.my_circle_tv).text = "我的圈子"
        } else {
            itemView.findViewById<BoldTextView>(R.id.my_circle_tv).text = "我的圈子(" + entity.block_cnt +")"
        }

        // A null block becomes an empty list, so the adapter is cleared instead of keeping circles
        // from an earlier bind.
        val circleList = entity.block ?: mutableListOf()
        // Both the recommendation list and the data are set first, so one notifyDataSetChanged
        // call refreshes everything.
        circleAdapter?.setCircleList(entity.block_rec)
        circleAdapter?.data = circleList
        circleAdapter?.notifyDataSetChanged()
    }
}
