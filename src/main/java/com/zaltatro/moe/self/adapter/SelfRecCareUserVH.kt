/*
 * Row holder whose data is a whole list of recommended users, shown in a nested horizontal
 * RecyclerView through RecommendCareAdapter. findViews creates the inner adapter and records an
 * exposure. initViews wires dismissal and the "see all" link. bindItem hands the list to the inner
 * adapter. initViews and bindItem do nothing while careAdapter is null, so findViews must run
 * first. As a follow-state listener, the holder drops a user from the inner list once that user is
 * followed.
 */
package com.zaltatro.moe.self.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.request.FollowRequest
import com.zaltatro.moe.self.entity.RecommendCareUserEntity

class SelfRecCareUserVH(view: View,
                        sourcePath: SourcePath)
    : TempletBaseVH<List<RecommendCareUserEntity>>(view, sourcePath), FollowRequest.FollowStateListener {

    private var careAdapter: RecommendCareAdapter? = null

    override fun findViews(view: View?) {
        ListTracker.trackExposure20172()
        // dismissable keeps its default of false here, so the inner cells report the
        // non-dismissable click ids.
        careAdapter = RecommendCareAdapter(this, ArrayList())
        itemView.findViewById<RecyclerView>(R.id.rec_care_user_rv).adapter = careAdapter
        itemView.findViewById<RecyclerView>(R.id.rec_care_user_rv).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun initViews() {
        careAdapter?.apply {
            // Removing one item with a positioned notify shifts the trailing "more" cell in step
            // with the shrinking list size.
            removeListener = { position ->
                data.removeAt(position)
                notifyItemRangeRemoved(position, 1)
            }
        }
        itemView.findViewById<TextView>(R.id.rec_care_all_tv).setOnSingleClickListener {
            ListTracker.trackClick20175()
            AppNavigator.openRecommendUsers(it.context)
        }
    }

    override fun bindItem(position: Int) {
        careAdapter?.apply {
            // The whole list is replaced and redrawn on every bind, because a recycled holder may
            // carry a different list.
            setData(this@SelfRecCareUserVH.data)
            notifyDataSetChanged()
        }
    }

    override fun onFollowChanged(userId: String?, isFollow: Boolean) {
        //如果是取消关注操作则不做处理
        if (!isFollow) {
            // Unfollowing never puts a user back into the list.
            return
        }
        //如果关注了某个用户，则这个用户需要从列表中移除
        careAdapter?.run {
            // TextUtils.equals treats two nulls as equal. Only the first match is removed, so a
            // duplicated id stays in the list once.
            val removeOne = data.firstOrNull {
                TextUtils.equals(it.id, userId)
            }
            if (removeOne != null) {
                data.remove(removeOne)
                // A full refresh is used because the removed index was never looked up.
                notifyDataSetChanged()
            }
        }
    }
}
