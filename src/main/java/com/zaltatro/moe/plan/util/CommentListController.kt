/*
 * Keeps a reply list and its RecyclerView in step as replies and nested comments are posted.
 * Successful replies are appended or prepended to mDataList according to insertMode and queued in
 * the pending entity's removal list, so refreshLastLevel can remove them again; nested comments go
 * into both the adapter's reply list and mDataList. A scroll listener records the first visible
 * row and its edges whenever scrolling settles, and insertReply reads them. In bottom mode the
 * controller scrolls to the new reply, temporarily swapping that listener for one that keeps
 * scrolling until the end is reached, then restores load-more once the user scrolls back.
 */
package com.zaltatro.moe.plan.util

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.base.utils.EmptyTipsHelper
import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.community.adapter.CommBaseAdapter
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.entity.TmpSendCommentEntity
import com.zaltatro.moe.plan.dialog.ReplyListener
import com.linfaxin.recyclerview.headfoot.LoadMoreView
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing

/**
 * anchorPosition is the row that scrollToAnchor pins to the top after a prepend; emptyTipsHelper
 * may be null, in which case the empty tip is left alone.
 */
class CommentListController(
        private val mDataListAdapter: CommBaseAdapter,
        private val mDataList: ArrayList<CmyReplyEntity>,
        private val mPtrRecycleParent: PullRefreshLoadRecyclerViewFor5sing,
        private val anchorPosition: Int,
        private val isBottomMode: Boolean,
        private val emptyTipsHelper: EmptyTipsHelper?
) : ReplyListener {
    private val tag = "CommentUtils"
    private var insertMode: Int = 0 // 0：后插，其他：前插
    /**
     * Written only by topScrollListener when scrolling goes idle; insertReply reads
     * firstVisiblePosition and top to decide whether to record the pending position.
     */
    private var firstVisiblePosition: Int = 0
    private var top: Int = 0
    private var bottom: Int = 0
    private var autoScroll = false
    /**
     * Shared record of locally inserted replies: willDelList collects every reply added by
     * insertReply, and isSendComent lets only the first far-off insert record its position until
     * resetPendingComment or refreshLastLevel clears it.
     */
    private val pendingComment = TmpSendCommentEntity()

    fun setInsertMode(insertMode: Int) {
        this.insertMode = insertMode
    }

    /**
     * The count is raised before insertReply, whose notifyDataSetChanged then shows the new total;
     * the cast throws ClassCastException if the listener delivers any other CommReplyEntity
     * subtype.
     */
    override fun onReplySuccess(replyEntity: CommReplyEntity) {
        mDataListAdapter.addCommentCount(1)
        insertReply(replyEntity as CmyReplyEntity)
        // Hides the empty tip once at least one row exists after the insertion.
        if (mDataListAdapter.itemCount >= 1) {
            emptyTipsHelper?.hide()
        }
    }

    /**
     * Adds the comment under its parent reply, bumps the total, then refreshes all rows rather
     * than the parent's row alone.
     */
    override fun onCommentSuccess(replyId: Int, commentEntity: CmyCommentEntity) {
        addCommentToReply(replyId, commentEntity)
        mDataListAdapter.addCommentCount(1)
        mDataListAdapter.notifyDataSetChanged()
    }

    fun resetPendingComment() {
        pendingComment.isSendComent = false
    }

    /**
     * Strips every locally inserted reply from mDataList and clears the pending flag, then returns
     * the level of the last remaining entry, or 0 when the list is empty.
     */
    fun refreshLastLevel(): Int {
        if (pendingComment.willDelList.size > 0) {
            pendingComment.isSendComent = false
            mDataList.removeAll(pendingComment.willDelList)
            mDataListAdapter.notifyDataSetChanged()
        }
        return if (mDataList.isEmpty()) 0 else mDataList[mDataList.size - 1].level
    }

    /**
     * When both lists hold the same reply object, the first insertComment adds the comment and the
     * second finds its comment_id already present and returns, so the count is raised once;
     * separate objects each get the comment.
     */
    private fun addCommentToReply(replyId: Int, commentEntity: CmyCommentEntity) {
        insertComment(mDataListAdapter.getReplyList(), replyId, commentEntity)
        insertComment(mDataList, replyId, commentEntity)
        val listView = mPtrRecycleParent.recyclerView
        listView.smoothScrollBy(0, 1)
    }

    /**
     * Finds every reply with the given reply_id, creating its comment list if null, and appends
     * the comment and increments comment_cnt unless a comment with the same comment_id is already
     * there. A duplicate returns from the whole method, so later replies with the same id are not
     * checked.
     */
    private fun insertComment(replyList: ArrayList<CmyReplyEntity>, replyId: Int, commentEntity: CmyCommentEntity) {
        for (replyEntity in replyList) {
            if (replyEntity.reply_id == replyId) {
                val comments = replyEntity.comment ?: ArrayList<CmyCommentEntity>().also { replyEntity.comment = it }
                for (comment in comments) {
                    val commentId = comment.comment_id
                    if (commentId == commentEntity.comment_id) {
                        return
                    }
                }
                replyEntity.comment_cnt += 1
                comments.add(commentEntity)
            }
        }
    }

    /**
     * Every inserted reply is queued for later removal, in either mode.
     */
    private fun insertReply(entity: CmyReplyEntity) {
        pendingComment.willDelList.add(entity)
        if (insertMode == 0) { // 后插
            mDataList.add(entity)
            // Appending far below the viewport: with an adapter count of 25 and first visible row
            // 12, 25 - 12 = 13 > 10, so the first such reply records the scroll state and a
            // position equal to the new list size.
            if (mDataListAdapter.itemCount - firstVisiblePosition > 10) {
                if (!pendingComment.isSendComent) {
                    entity.status = if (isBottomMode) 4 else 0
                    pendingComment.isSendComent = true
                    pendingComment.firstVisiblePosition = firstVisiblePosition
                    pendingComment.top = top
                    pendingComment.position = mDataList.size
                }
            }
            // Load-more is set to NO_MORE after every append; in bottom mode
            // attachLoadMoreListener later restores NORMAL when the user scrolls back.
            mPtrRecycleParent.loadMoreView.setState(LoadMoreView.STATE.NO_MORE)
            mDataListAdapter.notifyDataSetChanged()
            if (isBottomMode) {
                scrollToBottom()
            }
        } else {
            mDataList.add(0, entity)
            // Prepending while the viewport is far down: with 6 entries in the adapter's reply
            // list the threshold is 6 + 3 + 1 = 10, so a first visible position of 11 records
            // position 0.
            if (firstVisiblePosition > mDataListAdapter.getReplyList().size + 3 + 1) {
                if (!pendingComment.isSendComent) {
                    entity.status = if (isBottomMode) 5 else 0
                    pendingComment.isSendComent = true
                    pendingComment.position = 0
                    pendingComment.firstVisiblePosition = firstVisiblePosition
                }
            }
            mDataListAdapter.notifyDataSetChanged()
            if (isBottomMode) {
                scrollToAnchor()
            }
        }
    }

    /**
     * While topScrollListener is detached, the jump to anchorPosition does not update
     * firstVisiblePosition or top; the listener comes back one second later.
     */
    private fun scrollToAnchor() {
        val listView = mPtrRecycleParent.recyclerView
        listView.removeOnScrollListener(topScrollListener)
        val layoutManager = listView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(anchorPosition, 0)
        mPtrRecycleParent.postDelayed({ attachScrollListener() }, 1000)
    }


    private fun attachScrollListener() {
        mPtrRecycleParent.recyclerView.addOnScrollListener(topScrollListener)
    }

    /**
     * Without autoScroll, topScrollListener is swapped for bottomScrollListener, which keeps
     * pushing until the last row is reached. Lists over 10 items first jump to three rows from the
     * end, e.g. 40 items jump to position 37, leaving only the remainder to scroll smoothly;
     * shorter lists smooth-scroll straight to the last item.
     */
    private fun scrollToBottom() {
        val listView = mPtrRecycleParent.recyclerView
        if (autoScroll) {
            listView.smoothScrollToPosition(mDataListAdapter.itemCount - 1)
        } else {
            listView.removeOnScrollListener(topScrollListener)
            listView.addOnScrollListener(bottomScrollListener)
            if (mDataListAdapter.itemCount > 10) {
                listView.scrollToPosition(mDataListAdapter.itemCount - 3)
            } else {
                listView.smoothScrollToPosition(mDataListAdapter.itemCount - 1)
            }
        }
    }


    /**
     * Records the first visible position and that row's top and bottom pixel edges whenever
     * scrolling settles. It is attached in init and reattached after each programmatic scroll.
     */
    private val topScrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                val firstView = layoutManager.findViewByPosition(firstVisiblePosition)
                // findViewByPosition returns null when no row is visible, so top and bottom keep
                // their previous values.
                if (firstView != null) {
                    top = firstView.top
                    bottom = firstView.bottom
                }
                KGLog.d(tag, "firstVisiblePosition :$firstVisiblePosition" + "  top:$top" + " bottom: $bottom")
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

    }

    /**
     * Initialisers run top to bottom, so topScrollListener, declared above, already exists when
     * this runs.
     */
    init {
        attachScrollListener()
    }

    /**
     * On each scroll event it checks whether the last laid-out child is the final item. If that
     * child sits flush with the list's inner bottom edge, or the list has fewer than 7 items, it
     * detaches itself and, one second later, reattaches topScrollListener and adds the load-more
     * watcher. Otherwise it requests another 500-pixel smooth scroll, which fires onScrolled
     * again.
     */
    private val bottomScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager!!
            val itemCount = layoutManager.itemCount
            val lastView = layoutManager.getChildAt(layoutManager.childCount - 1) ?: return
            val bottom = lastView.bottom
            val listBottom = recyclerView.bottom - recyclerView.paddingBottom
            val lastItemPosition = layoutManager.getPosition(lastView)
            // && binds tighter than ||, so this reads (flush bottom and last item) or (last item
            // and fewer than 7 items).
            if (bottom == listBottom && lastItemPosition == itemCount - 1 || lastItemPosition == itemCount - 1 && itemCount < 7) {
                recyclerView.removeOnScrollListener(this)
                recyclerView.postDelayed({
                    attachScrollListener()
                    attachLoadMoreListener()
                }, 1000)
            } else {
                recyclerView.smoothScrollBy(0, 500)
            }
        }
    }

    /**
     * Adds a listener that restores load-more to NORMAL and then removes itself. It fires when the
     * last child sits at least three rows above the end, e.g. last visible position 17 of 20
     * items, since 17 <= 20 - 3. It also fires when no child exists and upward movement totals
     * more than 1000 pixels.
     */
    private fun attachLoadMoreListener() {
        mPtrRecycleParent.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrolledDistance = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager!!
                val view = layoutManager.getChildAt(layoutManager.childCount - 1)
                if (view == null) {
                    scrolledDistance += dy
                    // 累计滑动距离小于-1000才恢复加载更多
                    if (scrolledDistance < -1000) {
                        mPtrRecycleParent.loadMoreView.setState(LoadMoreView.STATE.NORMAL)
                        mPtrRecycleParent.recyclerView.removeOnScrollListener(this)
                    }
                } else if (recyclerView.layoutManager!!.getPosition(view) <= mDataListAdapter.itemCount - 3) {
                    mPtrRecycleParent.loadMoreView.setState(LoadMoreView.STATE.NORMAL)
                    mPtrRecycleParent.recyclerView.removeOnScrollListener(this)
                }
            }
        })
    }
}
