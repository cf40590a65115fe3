/*
 * Lays out a plan work's comment list as sections in a fixed order. First comes one top summary
 * row. If getReplyList() is non-empty, a title and those replies follow. Then come footerCount
 * title rows and the dataList replies. getItemCount, getItemViewType and bindViewHolder walk these
 * sections identically, subtracting each section's size from the position, so a change to one must
 * be made in all three. commentParams feeds the top row, tracking and the delete/reply rules.
 */
package com.zaltatro.moe.plan.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.adapter.BaseOneCommentVH
import com.zaltatro.moe.community.adapter.CommBaseAdapter
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams
import com.zaltatro.moe.user.MoeUserDao

//点赞的comment
class PlanWorkSupportCommentAdapter(sourcePath: SourcePath, dataList: ArrayList<CmyReplyEntity>) :
        CommBaseAdapter(sourcePath, dataList) {
    private var commentParams: PlanWorkCommentParams? = null
    /**
     * Zero footer rows, so the dataList section has no title row and begins directly with its
     * first reply.
     */
    override fun getFooterCount(): Int = 0

    /**
     * The current user is read once, at construction, and getActionFlags uses that stored user
     * afterwards.
     */
    init {
        setDeleteEnabled(true)
        setCurrentUser(MoeUserDao.getMoeUserEntity())
    }

    fun setCommentParams(commentParams: PlanWorkCommentParams?) {
        this.commentParams = commentParams
    }

    /**
     * Ids 0, 1 and 3 each send a tracking event with the trainId and a fixed action label; any
     * other id sends nothing.
     */
    override fun onItemBound(id: Int) {
        when (id) {
            0 -> StatsReporter.trackXxidTypeClick20116(commentParams?.trainId ?: "", "取消点赞")
            1 -> StatsReporter.trackXxidTypeClick20116(commentParams?.trainId, "点赞")
            3 -> StatsReporter.trackXxidTypeClick20116(commentParams?.trainId ?: "", "回复评论")
        }
    }

    /**
     * The top type gets the summary holder, with the adapter passed as its SourcePath; every other
     * type goes to the base createItemViewHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): TempletBaseVH<*> {
        return when (i) {
            VIEW_TYPE_TOP -> {
                val view = inflateLayout(viewGroup, R.layout.item_plan_work_support_comment_top, false)
                PlanWorkSupportCommentTopVH(view, this)
            }
            else -> createItemViewHolder(viewGroup, i)
        }
    }

    /**
     * Example with titleCount 1, two hot replies and three replies: position 0 is the top row, 1
     * the title, 2–3 the hot replies, and 4–6 the replies. Holders always receive the absolute
     * position i, not the index inside their section.
     */
    override fun bindViewHolder(holder: TempletBaseVH<*>, i: Int) {
        var pos = i
        // top item
        val totalCount = totalCount
        if (pos < totalCount) {
            if (holder is PlanWorkSupportCommentTopVH) {
                val params = commentParams
                if (params != null)
                    // With commentParams unset, the top holder is left unbound.
                    holder.bindData(params, pos)
            }
            return
        }
        pos -= totalCount
        // The hot section and its title row are both skipped when getReplyList() is null or empty.
        val commentSize = if (getReplyList() != null) getReplyList().size else 0
        // hot reply item
        var effectiveIndex = pos
        if (commentSize > 0) {
            if (effectiveIndex < titleCount) {
                if (holder is CommBaseAdapter.TitleVH)
                    holder.bindItem(i)
                return
            }
            effectiveIndex -= titleCount
            if (effectiveIndex < commentSize) {
                val vh = holder as? BaseOneCommentVH
                if (vh != null)
                    vh.bindData(getReplyList()[effectiveIndex], i)
                return
            }
            effectiveIndex -= commentSize
        }
        // reply item
        val replySize = if (dataList == null) 0 else dataList.size
        if (replySize > 0) {
            if (effectiveIndex < footerCount) {
                if (holder is CommBaseAdapter.TitleVH)
                    holder.bindItem(i)
                return
            }
            effectiveIndex -= footerCount
            val replyIndex = effectiveIndex
            if (replyIndex < replySize) {
                val vh = holder as? BaseOneCommentVH
                if (vh != null)
                    vh.bindData(dataList[replyIndex], i)

                return
            }
        }
        if (i == totalCount && sortType == 2) {
            if (holder is CommBaseAdapter.NoCommentVH)
                holder.bindItem(i)
        }
    }

    /**
     * For the example above the count is 1 + (2 + 1) + (3 + 0) = 7.
     */
    override fun getItemCount(): Int {
        // An empty or null dataList gives zero rows, which hides the top row and any hot replies
        // too.
        if (dataList == null || dataList.size == 0)
            return 0
        var count = 0
        // ex item
        count += totalCount
        // hot reply item
        val commentSize = if (getReplyList() != null) getReplyList().size else 0
        if (commentSize > 0) {
            count += commentSize + titleCount
        }
        // reply item
        val replySize = if (dataList == null) 0 else dataList.size
        if (replySize > 0) {
            count += replySize + footerCount
        }
        if (count == totalCount && sortType == 2) {
            //no comment item
            count += 1
        }
        return count
    }

    /**
     * The work's owner, matched by commentParams.userId, may delete and reply. The comment's
     * author, matched by from_user_id against userId_int, may only delete. Everyone else,
     * including when no user is stored, may only reply.
     */
    override fun getActionFlags(item: CmyReplyEntity?, commentItem: CmyCommentEntity?): Int {
        val userEntity = currentUser
        if (userEntity != null) {
            val commentParam = commentParams
            val user_id = commentParam?.userId
            if (TextUtils.equals(user_id, userEntity.userId)) {
                // 自己的作品
                return ACTION_FOR_DEL or ACTION_FOR_REPLY
            }
            if (commentItem != null) {
                if (commentItem.from_user_id == userEntity.userId_int) {
                    // 自己发的评论
                    return ACTION_FOR_DEL
                }
            }
        }
        return ACTION_FOR_REPLY
    }

    override fun getItemViewType(position: Int): Int {
        // top item
        var pos = position
        val totalCount = totalCount
        if (pos < totalCount) {
            return VIEW_TYPE_TOP
        }
        pos -= totalCount
        // hot reply item
        val commentSize = if (getReplyList() != null) getReplyList().size else 0
        if (commentSize > 0) {
            if (pos < titleCount) {
                return VIEW_TYPE_TITLE_B
            }
            pos -= titleCount
            if (pos < commentSize) {
                // Hot reply rows take their type from each entity's own viewType, which
                // onCreateViewHolder passes to createItemViewHolder.
                return getReplyList()[pos].viewType
            }
            pos -= commentSize
        }
        // reply item
        val replySize = if (dataList == null) 0 else dataList.size
        if (replySize > 0) {
            if (pos < footerCount) {
                return VIEW_TYPE_TITLE_R
            }
            pos -= footerCount
            val replyIndex = pos
            if (replyIndex < replySize) {
                return dataList[replyIndex].viewType
            }
        }
        if (position == totalCount && sortType == 2) return VIEW_TYPE_NO_COMMENT
        return super.getItemViewType(position)
    }

    //no needs
    override fun decorateItemView(item: View) {}

    companion object {
        /**
         * These values share the view type space with the entities' viewType fields. An entity
         * type equal to one of them would get that holder instead.
         */
        private const val VIEW_TYPE_TOP = 1

        private const val ACTION_FOR_REPLY = 0x0001
        /**
         * The action flags are bits: reply is 1 and delete is 2, so the owner's combined flags
         * equal 3.
         */
        private const val ACTION_FOR_DEL = ACTION_FOR_REPLY shl 1

        private const val VIEW_TYPE_TITLE_B = 6
        private const val VIEW_TYPE_TITLE_R = 5
        private const val VIEW_TYPE_NO_COMMENT = 4
    }

    /**
     * Always one top row ahead of every other section.
     */
    private val totalCount: Int
        get() = 1
}
