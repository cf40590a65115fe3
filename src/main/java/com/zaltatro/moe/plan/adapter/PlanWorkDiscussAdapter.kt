/*
 * Lays out a discussion list in up to three parts: replies led by title rows, newer comments led
 * by footer-count title rows, and one empty-state row when both are empty and sortType is 2.
 * getItemCount, getItemViewType and bindViewHolder walk the same section offsets in the same
 * order, so a change to one must be mirrored in the others. setCommentParams supplies the train id
 * for statistics and the user id that decides the action flags.
 */
package com.zaltatro.moe.plan.adapter

import android.text.TextUtils
import android.view.View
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

class PlanWorkDiscussAdapter(sourcePath: SourcePath, dataList: ArrayList<CmyReplyEntity>)
    : CommBaseAdapter(sourcePath, dataList) {
    /**
     * Null until setCommentParams is called; statistics then report an empty train id.
     */
    private var commentParams: PlanWorkCommentParams? = null

    init {
        setCurrentUser(MoeUserDao.getMoeUserEntity())
    }

    fun setCommentParams(commentParams: PlanWorkCommentParams?) {
        this.commentParams = commentParams
    }

    /**
     * The argument value picks the statistic label: 0 for cancel like, 1 for like, 3 for reply to
     * comment; any other value reports nothing.
     */
    override fun onItemBound(position: Int) {
        when (position) {
            0 -> StatsReporter.trackXxidTypeUserClick20118(commentParams?.trainId?:"", "取消点赞")
            1 -> StatsReporter.trackXxidTypeUserClick20118(commentParams?.trainId?:"", "点赞")
            3 -> StatsReporter.trackXxidTypeUserClick20118(commentParams?.trainId?:"", "回复评论")
        }
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        val topCount = getTotalCount()
        if (position < topCount) {
            if (holder is PlanWorkDiscussTopVH) {
                commentParams?.let{holder.bindData(commentParams!!,position)}
            }
            return
        }
        // Each step subtracts the rows of the section before it, so basePosition, firstPosition
        // and secondPosition are offsets into the remaining sections.
        val basePosition = position - topCount
        val replyList = getReplyList()
        val replyCount = if (replyList == null) 0 else replyList!!.size
        var secondPosition = basePosition
        if (replyCount > 0) {
            val replyTitleCount = getTitleCount()
            if (basePosition < replyTitleCount) {
                if (holder is TitleVH) {
                    holder.bindItem(position)
                }
                return
            }
            val firstPosition = basePosition - replyTitleCount
            if (firstPosition < replyCount) {
                (holder as? BaseOneCommentVH)?.bindData(replyList!![firstPosition], position)
                return
            }
            // Moves past titles and replies so the comment section starts at offset zero.
            secondPosition = firstPosition - replyCount
        }
        val dataCount = if (dataList == null) 0 else dataList!!.size
        if (dataCount > 0) {
            val newTitleCount = getFooterCount()
            if (secondPosition < newTitleCount) {
                if (holder is TitleVH) {
                    (holder as TitleVH).bindItem(position)
                }
                return
            }
            val newCommentPosition = secondPosition - newTitleCount
            if (newCommentPosition < dataCount) {
                (holder as? BaseOneCommentVH)?.bindData(dataList!![newCommentPosition], position)
                return
            }
        }
        // Reached only when no section claimed the position; the empty row sits right after the
        // top rows.
        if (position == topCount && sortType == 2) {
            if (holder is NoCommentVH) {
                (holder as NoCommentVH).bindItem(position)
            }
        }
    }

    override fun getItemCount(): Int {
        // With 2 replies, a title count of 1, 3 comments and a footer count of 1 this returns 7:
        // title at 0, replies at 1 to 2, comment title at 3, comments at 4 to 6.
        var number = getTotalCount()
        val replyList = getReplyList()
        val replyCount = if (replyList == null) 0 else replyList.size
        if (replyCount > 0) {
            number += getTitleCount() + replyCount
        }
        val dataCount = if (dataList == null) 0 else dataList.size
        if (dataCount > 0) {
            number += getFooterCount() + dataCount
        }

        // When neither list added rows and sortType is 2, one empty-state row is added, which
        // getItemViewType reports as 4.
        if (number == getTotalCount() && sortType == 2) {
            number += 1
        }
        return number
    }

    /**
     * Number of top rows before the reply section; with 0 the reply title starts at position 0.
     */
    private fun getTotalCount(): Int {
        return 0
    }

    /**
     * Type codes must match what bindViewHolder expects: 1 top, 6 reply title, 5 comment title, 4
     * empty state, otherwise the entity's own viewType.
     */
    override fun getItemViewType(position: Int): Int {
        val topCount = getTotalCount()
        if (position < topCount) {
            return 1
        }
        val basePosition = position - topCount
        val replyList = getReplyList()
        val replyCount = if (replyList == null) 0 else replyList!!.size
        var secondPosition = basePosition
        if (replyCount > 0) {
            val replyTitleCount = getTitleCount()
            if (basePosition < replyTitleCount) {
                return 6
            }
            val firstPosition = basePosition - replyTitleCount
            if (firstPosition < replyCount) {
                return replyList!!.get(firstPosition).viewType
            }
            secondPosition = firstPosition - replyCount
        }
        val dataCount = if (dataList == null) 0 else dataList!!.size
        if (dataCount > 0) {
            val newTitleCount = getFooterCount()
            if (secondPosition < newTitleCount) {
                return 5
            }
            val newCommentPosition = secondPosition - newTitleCount
            if (newCommentPosition < dataCount) {
                return dataList!!.get(newCommentPosition).viewType
            }
        }
        if (position == topCount && sortType == 2) {
            return 4
        }
        return super.getItemViewType(position)
    }

    override fun decorateItemView(itemView: View?) {
        if (itemView == null) return
        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.b_color_c4))
    }

    /**
     * Returns 3 when the current user's id matches commentParams.userId, 2 when they wrote the
     * reply or the stick entity, and 1 otherwise, including when currentUser is null.
     */
    override fun getActionFlags(entity: CmyReplyEntity?, stickEntity: CmyCommentEntity?): Int {
        val user = currentUser
        if (user != null) {
            if (TextUtils.equals(commentParams?.userId, user.userId)) {
                return 3
            }

            // The reply author counts only when no stick entity is passed; with one, only its
            // from_user_id is checked below.
            if (entity?.user_id == user.userId_int && stickEntity == null) {
                return 2
            }

            if (stickEntity?.from_user_id == user.userId_int) {
                return 2
            }
        }
        return 1
    }
}
