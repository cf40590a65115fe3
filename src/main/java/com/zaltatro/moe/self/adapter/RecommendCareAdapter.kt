/*
 * Adapter for a list of recommended users to follow, followed by one extra trailing "more" cell.
 * getItemCount adds one to the data size. getItem and getItemViewType both treat position ==
 * dataList.size as that trailing cell, returning an EmptyEntity and TYPE_MORE, which
 * onCreateViewHolder maps to CareMoreUserItemVH. A user cell opens the user's page from its name
 * or avatar. Its follow button follows the user and posts a FollowEvent on success. Its close
 * button hands the row to removeListener, and only that listener actually drops the row.
 */
package com.zaltatro.moe.self.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.kotlin.coroutines.MoeCoroutineApi
import com.zaltatro.moe.common.kotlin.coroutines.ToastErrorCallback
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.self.entity.EmptyEntity
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import de.greenrobot.event.EventBus

/**
 * dismissable only chooses which ListTracker click ids are reported. It changes no layout or
 * behaviour in this adapter.
 */
class RecommendCareAdapter(sourcePath: SourcePath,
                           mDataList: MutableList<RecommendCareUserEntity>,
                           val dismissable: Boolean = false)
    : TempletRecyclerViewAdapter<RecommendCareUserEntity>(sourcePath, mDataList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)
        return when (viewType) {
            // The adapter itself is passed as each holder's SourcePath.
            TYPE_MORE -> CareMoreUserItemVH(inflateLayout(parent, R.layout.item_recommend_care_user_more, false), this)
            else -> CareUserItemVH(inflateLayout(parent, R.layout.item_recommend_care_user, false), this)
        }
    }

    /**
     * Receives the adapter position of a row whose close button was tapped. While this is null,
     * closing only shows the toast and the row stays.
     */
    var removeListener: ((position: Int) -> Unit)? = null

    inner class CareUserItemVH(view: View, sourcePath: SourcePath)
        : TempletBaseVH<RecommendCareUserEntity>(view, sourcePath) {

        override fun initViews() {
            // data!! assumes bindItem has given this holder a non-null user before any click can
            // arrive.
            itemView.findViewById<TextView>(R.id.name_tv).setOnSingleClickListener {
                if (dismissable) {
                    ListTracker.trackClick20167(data!!.id.orEmpty())
                } else {
                    ListTracker.trackClick20173()
                }
                AppNavigator.openVisitorPageById(it.context, data!!.id)
            }
            itemView.findViewById<FrescoDraweeView>(R.id.head_img).setOnSingleClickListener {
                if (dismissable) {
                    ListTracker.trackClick20167(data!!.id.orEmpty())
                } else {
                    ListTracker.trackClick20173()
                }
                AppNavigator.openVisitorPageById(it.context, data!!.id)
            }
            itemView.findViewById<TextView>(R.id.to_care_tv).setOnSingleClickListener {
                if (dismissable) {
                    ListTracker.trackClick20168(data!!.id.orEmpty())
                } else {
                    ListTracker.trackClick20174()
                }
                // The user is captured before the asynchronous call, so the success callback posts
                // this user's id even if the holder is rebound to another user meanwhile.
                val item = data!!
                MoeCoroutineApi.followUser(it, item.id, object : ToastErrorCallback() {
                    override fun onResult(uiGeter: UIGeter) {
                        super.onResult(uiGeter)
                        if (uiGeter.isSuccess) {
                            getStringRes(R.string.follow_notice_success).showToast()
                            // Only EventBus subscribers learn of the follow. This adapter does not
                            // remove the followed user itself.
                            EventBus.getDefault().post(FollowEvent(item.id, 1))
                        }
                    }
                })
            }
            itemView.findViewById<ImageView>(R.id.to_care_close_iv).setOnSingleClickListener {
                if (dismissable) {
                    ListTracker.trackClick20169()
                } else {
                    ListTracker.trackClick20176(data!!.id.orEmpty())
                }
                MoeCoroutineApi.fetchUserProfile(it, data!!.id)
                "将不再为你推荐该用户".showToast()
                // The position is read at click time rather than at bind time, so it stays correct
                // after earlier rows have been removed.
                removeListener?.invoke(adapterPosition)
            }
        }

        override fun bindItem(position: Int) {
            // With no data bound, the views keep whatever they last showed.
            val user = data ?: return
            itemView.findViewById<FrescoDraweeView>(R.id.head_img).setImageURIWithIntrinsicSize(user.headImg)
            itemView.findViewById<TextView>(R.id.name_tv).text = user.name
            itemView.findViewById<TextView>(R.id.desc_tv).text = user.desc
        }

        /**
         * Views are looked up in initViews and bindItem each time, so nothing is cached here.
         */
        override fun findViews(view: View) {

        }
    }

    //尾巴View
    private inner class CareMoreUserItemVH(view: View, sourcePath: SourcePath)
        : TempletBaseVH<EmptyEntity>(view, sourcePath) {

        override fun findViews(view: View?) {
        }

        override fun initViews() {
        }

        /**
         * The trailing cell's layout is static, so there is nothing to bind.
         */
        override fun bindItem(position: Int) {
        }
    }

    override fun getItemCount(): Int {
        // With an empty list the count is 1 and only the trailing cell is shown.
        return super.getItemCount() + 1
    }

    /**
     * The return type is Any so the extra position can return an EmptyEntity instead of a
     * RecommendCareUserEntity.
     */
    override fun getItem(position: Int): Any {
        if (position == dataList.size) {
            return EmptyEntity() //最后一个是一个空的entity，用来显示自定义样式
        }
        return super.getItem(position)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == dataList.size) { //最后一个位置是加载更多的VH
            TYPE_MORE
        } else {
            TYPE_USER
        }
    }


    companion object {
        private const val TYPE_USER = 1
        /**
         * onCreateViewHolder checks only for TYPE_MORE, so any other type gets a user cell.
         */
        private const val TYPE_MORE = 2
    }
}
