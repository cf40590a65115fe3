/*
 * Lays out the comment list for a wish detail screen in a fixed order: title rows and then the
 * replies from getReplyList(), then one header row and then the comments in dataList. When both
 * lists are empty, it shows a single placeholder row. getItemCount, getItemViewType and
 * bindViewHolder each walk this same order, subtracting every block's size from the position, so
 * the three must change together. The stored wish supplies the comment count, the stats id and the
 * owner id that getActionFlags compares against the current user.
 */
package com.zaltatro.moe.plan.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.adapter.BaseOneCommentVH
import com.zaltatro.moe.community.adapter.CommBaseAdapter
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.plan.entity.WishDetailEntity
import com.zaltatro.moe.user.MoeUserDao

class PlanRaiseCommentAdapter(sourcePath: SourcePath, dataList: ArrayList<CmyReplyEntity>) : CommBaseAdapter(sourcePath, dataList) {

    /**
     * Null until setWishDetail is called; while null, getActionFlags never returns 3.
     */
    private var wishDetail: WishDetailEntity? = null

    init {
        // Read once at construction, so a user change afterwards is only seen if setCurrentUser is
        // called again.
        val currentUser = MoeUserDao.getMoeUserEntity()
        setCurrentUser(currentUser)
    }

    override fun decorateItemView(itemView: View) {
    }

    fun setWishDetail(wishDetail: WishDetailEntity?) {
        this.wishDetail = wishDetail
        // A null wish leaves the count untouched, while a wish without commObj sets it to 0.
        this.wishDetail?.let { setCommentCount(it.commObj?.reply_cnt ?: 0) }
    }

    override fun onItemBound(index: Int) {
        when (index) {
            // With no wish, the id passed is the string "null", because Kotlin's toString on a
            // null receiver returns it.
            0 -> StatsReporter.trackXxidTypeUserClick20037(wishDetail?.trainId.toString(), "取消点赞", "")
            1 -> StatsReporter.trackXxidTypeUserClick20037(wishDetail?.trainId.toString(), "点赞", "")
            2 -> StatsReporter.trackXxidTypeUserClick20037(wishDetail?.trainId.toString(), "回复评论", "")
        }
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, i: Int) {
        // Example with 2 replies, titleCount 1 and 3 comments: 0 is a title, 1–2 are replies, 3 is
        // the header, and 4–6 are comments, giving 7 rows.
        var index = i
        var topSize = 0
        val topCommentList = getReplyList()
        if (topCommentList != null) {
            topSize = topCommentList.size
        }

        if (topSize > 0) {
            val topTitleCount = this.titleCount
            if (index < topTitleCount) {
                if (holder is TitleVH) {
                    // Title rows get the raw adapter position i, not the offset within the block.
                    holder.bindItem(i)
                }
                return
            }
            index -= topTitleCount

            if (index < topSize) {
                (holder as? BaseOneCommentVH)?.bindData(topCommentList!![index], i)
                return
            }
            index -= topSize
        }

        var normalSize = 0
        val commentList = dataList
        if (commentList != null) {
            normalSize = commentList.size
        }

        if (normalSize > 0) {
            val footerCount = this.footerCount
            if (index < footerCount) {
                if (holder is TitleVH) {
                    holder.bindItem(i)
                }
                return
            }
            index -= footerCount

            if (index < normalSize) {
                (holder as? BaseOneCommentVH)?.bindData(commentList!![index], i)
                return
            }
        }

        // Reached only when both lists are empty, so position 0 is the placeholder row.
        if (i == 0) {
            if (holder is NoCommentVH) {
                holder.bindItem(i)
            }
            return
        }
    }

    override fun getItemCount(): Int {
        var count = 0
        var topSize = 0
        val topCommentList = getReplyList()
        if (topCommentList != null) {
            topSize = topCommentList.size
        }

        if (topSize > 0) {
            // Title rows are counted only when there is at least one reply, which matches the skip
            // in bindViewHolder.
            count += topSize + this.titleCount
        }

        var normalSize = 0
        val commentList = dataList
        if (commentList != null) {
            normalSize = commentList.size
        }

        if (normalSize > 0) {
            count += normalSize + this.footerCount
        }

        // one extra row for the empty-comment view
        if (count == 0) {
            return count + 1
        }

        return count
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        val holder: TempletBaseVH<*> = createItemViewHolder(parent, viewType)
        // view types 6, 5 and 4: hot-comment title, comment title, no-comment row
        if (holder is TitleVH && (viewType == 6 || viewType == 5 || viewType == 4)) {
            holder.setCountVisible(false)
        }
        return holder
    }

    override fun getFooterCount(): Int {
        // Fixed at 1, so a non-empty comment list always has exactly one header row above it.
        return 1
    }

    override fun getItemViewType(index: Int): Int {
        var i = index
        var topSize = 0
        val topCommentList = getReplyList()
        if (topCommentList != null) {
            topSize = topCommentList.size
        }

        if (topSize > 0) {
            val topCount = this.titleCount
            if (i < topCount) {
                // Types 6, 5 and 4 must match the TitleVH and NoCommentVH checks in bindViewHolder
                // and onCreateViewHolder.
                return 6
            }
            i -= topCount

            if (i < topSize) {
                val comment: CmyReplyEntity = topCommentList!![i]
                // Comment rows use the entity's own viewType, so each item picks its holder
                // layout.
                return comment.viewType
            }
            i -= topSize
        }
        var commentSize = 0
        val commentList = dataList
        if (commentList != null) {
            commentSize = commentList.size
        }

        if (commentSize > 0) {
            val normalCount = this.footerCount
            if (i < normalCount) {
                return 5
            }
            i -= normalCount

            if (i < commentSize) {
                val comment: CmyReplyEntity = commentList!![i]
                return comment.viewType
            }
        }

        if (index == 0) {
            return 4
        }

        // Reached only for positions outside every computed block.
        return super.getItemViewType(index)
    }

    override fun getActionFlags(topComment: CmyReplyEntity?, normalComment: CmyCommentEntity?): Int {
        val moeUserEntity = currentUser
        if (moeUserEntity != null) {
            // The wish owner gets 3 for every comment, whoever wrote it.
            if (TextUtils.equals(wishDetail?.userId, moeUserEntity.userId)) {
                //是自己的心愿
                return 3
            }else if (topComment != null && normalComment == null) {
                // A reply is judged by user_id only when no normal comment is passed; the author
                // gets 2 and anyone else gets 1.
                return if (topComment.user_id == moeUserEntity.userId_int) 2 else 1
            } else if (normalComment != null) {
                return if (normalComment.from_user_id == moeUserEntity.userId_int) 2 else 1
            }
        }
        //非自己的心愿
        return 1
    }
}
