/*
 * Backs a detail-screen list made of one plan post, an optional horizontal recommendations row,
 * and two comment sections, whose rows are created by the CommBaseAdapter parent. getItemCount,
 * getItemViewType and bindViewHolder walk the sections in the same order by subtracting each
 * section's size from a running relative position. A change to one section's size or order must
 * therefore be made in all three. Nothing is listed until setDetailEntity has been given a
 * non-null entity, which supplies the post, the recommendations and the comment count.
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
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.entity.PlanPickDetailEntity
import com.zaltatro.moe.user.MoeUserDao

class PlanPickDetailAdapter(sourcePath: SourcePath, dataList: ArrayList<CmyReplyEntity>) : CommBaseAdapter(sourcePath, dataList) {

    private var postHolder: PlanPickDetailPostVH? = null
    private var clickListener: PlanVoteCallback? = null
    private var detailEntity: PlanPickDetailEntity? = null
    private var recList: List<PlanEntity>? = null

    fun setClickListener(clickListener: PlanVoteCallback?) {
        this.clickListener = clickListener
    }

    /**
     * A null entity only clears detailEntity: the previous recList and comment count stay, but
     * getItemCount then returns 0.
     */
    fun setDetailEntity(detailEntity: PlanPickDetailEntity?) {
        this.detailEntity = detailEntity

        detailEntity?.run {
            this@PlanPickDetailAdapter.recList = recList
            setCommentCount(commObj?.reply_cnt ?: 0)
        }
    }

    /**
     * Returns the post row's vertical position in its parent in whole pixels, or 0 before that row
     * has been created.
     */
    fun getTotalCount() = postHolder?.itemView?.y?.toInt() ?: 0

    /**
     * Reports a click event with a fixed label for positions 0, 1 and 3 only; other positions
     * report nothing.
     */
    override fun onItemBound(position: Int) {
        when (position) {
            0 -> StatsReporter.trackXxidTypeUserClick20037(detailEntity?.trainId.toString(), "取消点赞", "")
            1 -> StatsReporter.trackXxidTypeUserClick20037(detailEntity?.trainId.toString(), "点赞", "")
            3 -> StatsReporter.trackXxidTypeUserClick20037(detailEntity?.trainId.toString(), "回复评论", "")
        }
    }

    init {
        currentUser = MoeUserDao.getMoeUserEntity()
    }


    /**
     * Only types 125 and 1 get this adapter's own holders; every other type goes to the parent's
     * createItemViewHolder. The listener is copied into the post holder only here, so
     * setClickListener must be called before the post row is created for the listener to reach it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        if (viewType == recViewType) {
            val view = inflateLayout(parent, R.layout.item_plan_detail_rec, false)
            decorateItemView(view)
            return PlanPickDetailRecVH(view, this)
        }
        return if (viewType == 1) {
            val view = inflateLayout(parent, R.layout.item_plan_vote_detail, false)
            postHolder = PlanPickDetailPostVH(view, this).apply { listener = clickListener }
            postHolder as PlanPickDetailPostVH
        } else createItemViewHolder(parent, viewType)
    }

    private fun getPostItemCount() = 1

    private fun getRecCount() = if (recList?.isNotEmpty() == true) 1 else 0

    val headerItemCount: Int
        get() = getPostItemCount()


    // order: post, recommendations row, hot replies with title, comments with title
    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        // Example: with a recommendations row, 2 replies, titleCount 1, 4 data entries and
        // footerCount 1, position 6 gives relPos 5. That becomes 4 after the recommendations, 3
        // after the title, 1 after the replies and 0 after the footer title, so dataList[0] is
        // bound.
        val posCount = getPostItemCount()
        if (position < posCount) {
            (holder as? PlanPickDetailPostVH)?.run { detailEntity?.run { bindData(this, position) } }
            return
        }

        var relPos = position - posCount

        val recCnt = getRecCount()

        if (relPos < recCnt) {
            (holder as? PlanPickDetailRecVH)?.run { recList?.run { bindData(this, position) } }
            return
        }

        relPos -= recCnt

        val replySize = getReplyList()?.size ?: 0
        if (replySize > 0) {
            val headerCount = titleCount
            if (relPos < headerCount) {
                (holder as? TitleVH)?.bindItem(position)
                return
            }
            relPos -= headerCount

            if (relPos < replySize) {
                (holder as? BaseOneCommentVH)?.run { bindData(getReplyList()!![relPos], position) }
                return
            }
            relPos -= replySize
        }

        val dataSize = dataList?.size ?: 0
        if (dataSize > 0) {
            val footerCount = footerCount
            if (relPos < footerCount) {
                (holder as? TitleVH)?.bindItem(position)
                return
            }

            relPos -= footerCount
            if (relPos < dataSize) {
                (holder as? BaseOneCommentVH)?.run { bindData(dataList!![relPos], position) }
                return
            }
        }

        // Reached only when no section claimed the position; with sortType 2 the placeholder sits
        // right after the post and recommendations.
        if (position == posCount + recCnt && sortType == 2 && holder is NoCommentVH) {
            holder.bindItem(position)
        }
    }

    override fun getItemCount(): Int {
        // Not even the post row is shown until setDetailEntity has received an entity.
        detailEntity ?: return 0

        var cnt = 0
        val postCnt = getPostItemCount()
        cnt = cnt + postCnt + getRecCount()
        val replySize = getReplyList()?.size ?: 0
        if (replySize > 0) {
            val headerCount = titleCount
            cnt = cnt + replySize + headerCount
        }

        val dataSize = dataList?.size ?: 0
        if (dataSize > 0) {
            val footerCount = footerCount
            cnt = cnt + dataSize + footerCount
        }

        // When neither comment section has rows and sortType is 2, one row is added for the
        // placeholder, e.g. post plus recommendations gives 2, then 3.
        if (cnt == postCnt + getRecCount() && sortType == 2) ++cnt

        return cnt
    }

    // 3: plan author, 2: author of the reply, 1: anyone else
    override fun getActionFlags(commReply: CmyReplyEntity?, commReplyReply: CmyCommentEntity?): Int {
        // With no current user every row gets 1. The plan author gets 3; otherwise 2 goes to the
        // author of the top-level reply (only when no sub-comment is passed) or to the author of
        // the sub-comment, matched by integer user id.
        currentUser?.run {
            val planAuthenId = detailEntity?.userId

            if (TextUtils.equals(planAuthenId, userId)) {
                return 3
            }

            if (commReply != null && commReplyReply == null && commReply.user_id == userId_int) {
                return 2
            }

            if (commReplyReply != null && commReplyReply.from_user_id == userId_int) {
                return 2
            }
        }

        return 1
    }

    /**
     * True when exactly one row follows the post and recommendations and sortType is 2, e.g. an
     * item count of 3 with a recommendations row.
     */
    val isRecAtEnd: Boolean
        get() {
            val itemCount = itemCount
            val postCnt = getPostItemCount()
            return if (itemCount <= postCnt) false
            else getPostItemCount() + getRecCount() == itemCount - 1 && sortType == 2
        }

    override fun decorateItemView(view: View?) {
        view?.setBackgroundColor(view.context.resources.getColor(R.color.b_color_c4))
    }


    /**
     * These codes must agree with onCreateViewHolder and the parent. They are 1 for the post, 125
     * for recommendations, 6 for the reply title, 5 for the data title and 4 for the empty
     * placeholder; reply and data rows use their entity's own viewType.
     */
    override fun getItemViewType(position: Int): Int {
        val posCount = getPostItemCount()

        if (position < posCount) return 1

        var relPos = position - posCount

        val recCnt = getRecCount()

        if (relPos < recCnt) return recViewType

        relPos -= recCnt

        val replyList = getReplyList()
        val replySize = getReplyList()?.size ?: 0
        if (replySize > 0) {
            val headerCount = titleCount
            if (relPos < headerCount) return 6

            relPos -= headerCount

            if (relPos < replySize) return replyList!![relPos].viewType
            relPos -= replySize
        }

        val mDataList = dataList
        val dataSize = mDataList?.size ?: 0
        if (dataSize > 0) {
            val footerCount = footerCount
            if (relPos < footerCount) return 5

            relPos -= footerCount
            if (relPos < dataSize) return (mDataList!![relPos] as CmyReplyEntity).viewType

        }

        return if (position == posCount + recCnt && sortType == 2) 4 else super.getItemViewType(position)
    }

    companion object {

        /**
         * onCreateViewHolder tests this code before any other, so an entity row reporting the same
         * viewType would get a recommendations holder.
         */
        private val recViewType = 125
    }

}
