/*
 * Drives two recommendation views. The first is a horizontal list of recommended users, loaded
 * through MoeCoroutineApi into a RecommendCareAdapter. The second is a single-user card with
 * follow and close actions. The helper keeps the adapter from the latest load, so removeUser can
 * drop a user from the visible list later. The listener and runnable classes hold only the views
 * or data they act on, and ListTracker records exposures and clicks for both views.
 */
package com.zaltatro.moe.me.util

import android.arch.lifecycle.Lifecycle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.coroutines.ResultCallback
import com.zaltatro.moe.common.kotlin.coroutines.ToastErrorCallback
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.self.adapter.RecommendCareAdapter
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import de.greenrobot.event.EventBus

class RecommendCareHelper {

    private var adapter: RecommendCareAdapter? = null


    fun removeUser(syncType: Int, userId: String?) {
        if (syncType != 1) {
            return
        }
        // Only syncType 1 removes, and only the first item whose id equals userId.
        // TextUtils.equals treats two nulls as equal, so a null userId matches an item with a null
        // id. Nothing happens before a list has been loaded.
        adapter?.apply {
            val list = getData()
            val item = list.find {
                TextUtils.equals(it.id, userId)
            }
            if (item != null) {
                getData().remove(item)
                notifyDataSetChanged()
            }
        }
    }

    fun loadRecommendUsers(mLifecycle: Lifecycle,
        relationId: String?,
        topLayout: View?, sourcePath: SourcePath) {

        // Results arrive against mLifecycle. A null response leaves topLayout unchanged, while a
        // response with null data reaches setupCareList with a null list and hides the layout.
        MoeCoroutineApi.loadRecommendCareUsers(mLifecycle, relationId, object : ResultCallback<List<RecommendCareUserEntity>> {
            override fun onResult(t: ResponseWrapper<List<RecommendCareUserEntity>>?) {
                t?.run {
                    @Suppress("UNCHECKED_CAST")
                    setupCareList(topLayout, sourcePath, data as List<RecommendCareUserEntity>?)
                }
            }
        })
    }

    private fun setupCareList(topLayout: View?, sourcePath: SourcePath,
        careList: List<RecommendCareUserEntity>?) {
        // Only null hides the layout. An empty list still shows it, with no items.
        if (topLayout == null || careList == null) {
            topLayout?.setGone()
            return
        }
        topLayout.setVisible()
        ListTracker.trackExposure20166()
        val recCareUserRv = topLayout.findViewById<RecyclerView>(R.id.recycle_rec_care_user_list)
        val toCareLayoutCloseIv = topLayout.findViewById<View>(R.id.to_care_layout_close_iv)
        toCareLayoutCloseIv.setOnSingleClickListener(CloseClickListener(topLayout))
        // The adapter gets a mutable copy, so removals never touch the response list. Replacing
        // the field on every load means removeUser acts on the latest list.
        adapter = RecommendCareAdapter(sourcePath, careList.toMutableList(), true)
        adapter?.apply {
            // Removes one row by position and notifies only that range, so the remaining rows
            // shift with an animation instead of the whole list rebinding.
            removeListener = {
                this.getData().removeAt(it)
                this.notifyItemRangeRemoved(it, 1)
            }
            recCareUserRv.adapter = adapter
            recCareUserRv.layoutManager = LinearLayoutManager(topLayout.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }




    /**
     * Hides the whole recommendation list layout after recording the click and showing a tip
     * toast.
     */
    private class CloseClickListener(private val target: View) : View.OnClickListener {
        override fun onClick(view: View) {
            ListTracker.trackClick20169()
            getStringRes(R.string.visitor_rec_care_user_close_tips).showToast()
            target.setGone()
        }
    }

    fun bindRecommendCard(
        u: MoeUserEntity?,
        recCareRootLayoutVS: View,
        careCallBack: () -> Unit
    ) {
        // A null user leaves the card untouched. Otherwise the card hides itself on a close tap,
        // on a successful follow, or 12000 ms after binding, whichever comes first.
        if (u == null) {
            return
        }

        ListTracker.trackExposure20170(u.userId)

        val headImg = recCareRootLayoutVS.findViewById<FrescoDraweeView>(R.id.rec_care_head_img)
        val recCareNameTv = recCareRootLayoutVS.findViewById<TextView>(R.id.rec_care_name_tv)
        val care = recCareRootLayoutVS.findViewById<TextView>(R.id.rec_care_user_btn)
        val close = recCareRootLayoutVS.findViewById<View>(R.id.rec_care_close_iv)

        headImg.setImageURIWithIntrinsicSize(u.avatar)
        // Setting a listener makes the avatar clickable, so taps on it are consumed there instead
        // of reaching the parent view.
        headImg.setOnClickListener(NoOpClickListener)
        recCareNameTv.text = u.nickname
        close.setOnClickListener(HideViewClickListener(recCareRootLayoutVS))
        close.postDelayed(HideViewRunnable(recCareRootLayoutVS), 12000)
        care.setOnClickListener(FollowClickListener(u, recCareRootLayoutVS, careCallBack))
    }

    object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {
        }
    }

    private class FollowClickListener(
        private val u: MoeUserEntity,
        private val root: View,
        private val careCallBack: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            ListTracker.trackClick20171()
            MoeCoroutineApi.followUser(view,
                    u.userId,
                    object : ToastErrorCallback() {
                        // super.onResult runs for every result. The event, toast, hiding and
                        // careCallBack run only when isSuccess is true.
                        override fun onResult(uiGetter: UIGeter) {
                            super.onResult(uiGetter)
                            if (uiGetter.isSuccess) {
                                // 告知界面刷新关注状态,发送事件 EventBus
                                EventBus.getDefault()
                                        .post(FollowEvent(u.userId, 1))
                                getStringRes(R.string.follow_notice_success).showToast()
                                root.visibility = View.GONE
                                careCallBack()
                            }
                        }
                    }
                )
        }
    }

    /**
     * Runs once from the delayed post in bindRecommendCard. Hiding a view that is already gone
     * changes nothing.
     */
    private class HideViewRunnable(private val v: View) : Runnable {

        override fun run() {
            v.setGone()
        }
    }

    private class HideViewClickListener(private val target: View) : View.OnClickListener {

        override fun onClick(view: View) {
            target.setGone()
        }
    }




}
