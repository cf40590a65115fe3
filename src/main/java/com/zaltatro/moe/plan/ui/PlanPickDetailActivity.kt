/*
 * Shows one plan's detail header above a paged list of replies, and keeps that list in step with
 * comments the user posts from dialogs. beginAction fires two requests, the plan detail and a
 * hot-reply list, whose results land in onLogicCallback and are pushed into PlanPickDetailAdapter.
 * Further reply pages go through the PlanReplyList logic via requestPageData, using the level of
 * the last loaded reply as the cursor. Event-bus handlers toggle sort order, open comment dialogs
 * and update follow states. Replies posted here are inserted locally, recorded in
 * tmpSendComment.willDelList and removed again before the next page request or on a
 * TmpSendCommentEntity event, while scroll listeners track and restore the viewport.
 */
package com.zaltatro.moe.plan.ui

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalratia.wsing.api.ApiSigner
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.SingBaseTDataListActivity
import com.zaltatro.common.share.GridShareDialog
import com.zaltatro.common.callback.CancelMsg
import com.zaltatro.common.callback.CompleteMsg
import com.zaltatro.common.callback.ErrorMsg
import com.zaltatro.common.callback.ShareListener
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.common.entity.HotReplyListEntity
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.entity.TmpSendCommentEntity
import com.zaltatro.moe.community.event.CommentEvent
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.community.event.ReplyCommentHolder
import com.zaltatro.moe.community.event.ReplyHolder
import com.zaltatro.moe.community.event.ViewHolder
import com.zaltatro.moe.plan.adapter.PlanDetailVoteListener
import com.zaltatro.moe.plan.adapter.PlanPickDetailAdapter
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.dialog.PlanCommentDialog
import com.zaltatro.moe.plan.dialog.ReplyListener
import com.zaltatro.moe.plan.dialog.TwoCommentDialog
import com.zaltatro.moe.plan.entity.PlanPickDetailEntity
import com.zaltatro.moe.plan.logic.PlanDetailApi
import com.zaltatro.moe.plan.logic.PlanReplyList
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity
import com.linfaxin.recyclerview.headfoot.LoadMoreView
import kotlin.math.abs

/**
 * 企划详情页
 */
class PlanPickDetailActivity : SingBaseTDataListActivity<PlanReplyList, CmyReplyEntity, RecyclerView.Adapter<*>>(), ReplyListener {

    // region Fields

    private val communityApi: CommentApi = RetrofitApiClient.getInstance().createService(CommentApi::class.java)

    /**
     * Adapter position of the first visible item, refreshed by positionTrackerListener only when
     * scrolling settles; addNewReply compares it with the item count to decide whether a new reply
     * lands near the viewport.
     */
    private var firstVisiblePosition = 0

    /**
     * Pixel top of the first visible item's view, copied into tmpSendComment.top so
     * restoreScrollPosition can return to the same offset.
     */
    private var firstVisibleTop = 0

    /**
     * Pixel bottom of the first visible item's view; it only appears in the debug log.
     */
    private var firstVisibleBottom = 0

    /**
     * Read by scrollToBottom to choose between one smooth scroll to the last item and the stepping
     * autoScrollListener.
     */
    private var alreadyScrollBottom = false

    /**
     * View that triggered a sort toggle; resetPendingAction re-enables it and drops the reference
     * once a reply-list callback arrives.
     */
    private var pendingActionView: View? = null

    /**
     * Holds the locally added replies in willDelList, the isSendComent flag and the saved scroll
     * position used when a new reply is placed far from the viewport.
     */
    private var tmpSendComment = TmpSendCommentEntity()

    /**
     * Sent as obj_type in every reply request and handed to the comment dialog; nothing here
     * assigns it after declaration, so it stays 0.
     */
    private var objType = 0

    /**
     * Plan id taken from the launching intent; used as the detail id, as obj_id and, converted to
     * Int, as the reply logic's post id.
     */
    private var objId = ""

    /**
     * Extra value from the intent, sent only with the exposure statistic.
     */
    private var extraText = ""

    /**
     * Server message stored when the plan turns out deleted or unavailable; getEmptyMessage falls
     * back to a fixed text when it is empty.
     */
    private var deleteMessage = ""

    /**
     * Snapshot of the logged-in user taken in initViews and passed to every comment dialog.
     */
    private var currentUser: MoeUserEntity? = null

    /**
     * Reply sort order, toggled between 0 and 1 by the ViewHolder event; with 0 new replies are
     * appended at the end, otherwise they are inserted at the top.
     */
    private var orderType = 0
    /**
     * Set by a sort toggle so that the next reply-list callback clears the old rows before the
     * re-sorted ones arrive.
     */
    private var waitingForReload = false
    /**
     * Once true, onLogicCallback stops passing callbacks to the base list handling.
     */
    private var planDeleted = false
    /**
     * Null until the detail callback arrives; share and comment clicks check it together with its
     * status.
     */
    private var planEntity: PlanPickDetailEntity? = null
    /**
     * Tracks whether the white background view currently has a nonzero height, so the reset to 0
     * happens only once.
     */
    private var whiteBgShown = false

    /**
     * Created on the first share with the planEntity of that moment and reused afterwards.
     */
    private var shareDialog: GridShareDialog? = null

    // endregion

    // region Lifecycle

    override fun creatLogic(): BaseLogic {
        // Both logic factories build a fresh PlanReplyList on every call.
        return createReplyLogic()
    }

    override fun newLogic(): PlanReplyList {
        return createReplyLogic()
    }

    override fun getDataAdapter(): RecyclerView.Adapter<*> {
        return createDetailAdapter()
    }

    override fun initViews() {
        super.initViews()
        // Reports the exposure statistic with the plan id and the intent extra.
        StatsReporter.trackFoXxidExposure20033(objId, extraText)
        listView.setHintTextColor(resources.getColor(R.color.b_color_t4))
        // The user is read once here; later login changes are not seen by dialogs opened from this
        // screen.
        currentUser = MoeUserDao.getMoeUserEntity()
        initTitleBar()
        // 设置标题自动滚动
        titleText.setText("")
        titleText.setSelected(true)
        // Upper bound, 500dp in pixels, for the white background height set during scrolling.
        val maxHeaderPx = DimenUtils.dpToPx(this, 500f)
        listView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val adapter = this@PlanPickDetailActivity.adapter as PlanPickDetailAdapter?
                val translateY = adapter?.getTotalCount() ?: 0
                if (translateY < 0) {
                    val offset = abs(translateY)
                    if (offset <= maxHeaderPx) {
                        val whiteBgView = findViewById<View>(R.id.tmp_white_bg_view)
                        val lp = whiteBgView.layoutParams as RelativeLayout.LayoutParams
                        lp.height = offset
                        whiteBgView.layoutParams = lp
                        whiteBgShown = true
                    }
                } else if (whiteBgShown) {
                    val whiteBgView = findViewById<View>(R.id.tmp_white_bg_view)
                    val lp = whiteBgView.layoutParams as RelativeLayout.LayoutParams
                    lp.height = 0
                    whiteBgView.layoutParams = lp
                    whiteBgShown = false
                }
            }
        })
    }

    override fun addListeners() {
        super.addListeners()
        helpButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sharing is refused before the detail has loaded and while status is 0 (the
                // detail callback reports that as under review) or -1.
                if (planEntity == null || planEntity?.status == 0 || planEntity?.status == -1) {
                    showToast("当前状态不能分享")
                } else {
                    showShareDialog()
                }
            }
        })
        //评论组件
        findViewById<TextView>(R.id.cmy_release_input_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Before the detail has loaded, taps on the input bar are ignored silently;
                // statuses 0 and -1 get a toast instead of the dialog.
                if (planEntity == null) {
                    return
                }
                if (planEntity?.status == 0 || planEntity?.status == -1) {
                    showToast("当前状态不能评论")
                } else {
                    val dialog = createCommentDialog()
                    dialog.show(supportFragmentManager, "plan_comment_dialog")
                }
            }
        })
    }

    //endregion

    //region Adapter / logic / list layout

    protected fun createReplyLogic(): PlanReplyList {
        val replyLogic: PlanReplyList = PlanReplyList(TAG, this)
        try {
            // A non-numeric objId makes toInt throw; the exception is swallowed, so the logic is
            // returned without a post id, and the stack trace is printed only in debug builds.
            replyLogic.setPostId(objId.toInt())
        } catch (e: Exception) {
            if (KGLog.isDebug()) {
                e.printStackTrace()
            }
        }
        return replyLogic
    }


    override fun getDataLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(this)
    }

    //endregion

    //region Data request

    override fun requestPageData() {
        // Paging cursor: when items are loaded and totalCount is nonzero, the level of the last
        // remaining reply is used, for example a last reply with level 57 requests the page after
        // 57, otherwise 0 starts from the beginning, with a page size of 20.
        var level: Int
        if (totalCount != 0 && dataList!!.size > 0) {
            level = removeDeletedAndGetLevel()
        } else {
            level = 0
        }
        (logic as PlanReplyList).requestReplies(objType, objId, level, 20, 0, orderType, getFilterUserId())
    }

    override fun beginAction() {
        // Detail and hot-reply requests run independently, so their callbacks may arrive in either
        // order.
        requestPlanDetail()
        requestComments()
    }

    override fun onRefresh() {
        // A pull-to-refresh also re-requests the detail and hot replies before the base class
        // refreshes the paged list.
        beginAction()
        super.onRefresh()
    }

    override fun getEmptyMessage(): String? {
        // Only a deleted plan gets an empty-state text; otherwise an empty string is returned.
        return if (planDeleted) {
            if (TextUtils.isEmpty(deleteMessage)) "该企划已删除" else deleteMessage
        } else {
            ""
        }
    }

    override fun handleEmpty() {
        // A reported total of 0 while rows are still held means the list is stale, so it is
        // cleared and redrawn.
        if (totalCount == 0 && dataList != null && dataList.size > 0) {
            dataList!!.clear()
            (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
        }
        // Without replies and without a detail, the full empty view is shown; with a detail but no
        // replies, the header stays and the footer shows no more while the adapter sort type is
        // set to 2.
        if (dataList!!.size == 0 && planEntity == null) {
            showEmptyView()
        } else if (dataList!!.size == 0) {
            if (listView.loadMoreView != null) {
                listView.loadMoreView.setState(LoadMoreView.STATE.NO_MORE)
            }
            (this.adapter as PlanPickDetailAdapter).setSortType(2)
        } else {
            if (listView.loadMoreView != null) {
                listView.loadMoreView.setState(LoadMoreView.STATE.NO_MORE)
            }
        }
    }

    //endregion

    //region Adapter

    protected fun createDetailAdapter(): PlanPickDetailAdapter {
        // The adapter is built over the activity's dataList, and voting clicks go to a
        // PlanDetailVoteListener bound to this lifecycle.
        val detailAdapter: PlanPickDetailAdapter = PlanPickDetailAdapter(this, dataList)
        detailAdapter.setClickListener(PlanDetailVoteListener(this, getLifecycle()))
        // Every notifyDataSetChanged triggers onChanged, which passes the adapter's isRecAtEnd to
        // the load-more footer when one exists.
        detailAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val loadMoreView = listView.loadMoreView
                if (loadMoreView != null) {
                    loadMoreView.setRecAtEnd((this@PlanPickDetailActivity.adapter as PlanPickDetailAdapter).isRecAtEnd)
                }
            }
        })
        // A follow change made in the adapter is reported and then routed through the same handler
        // as a FollowEvent, so the adapter updates every matching user.
        detailAdapter.setFollowListener(object : CareView.UserCareCallback {
            override fun onCareChanged(userId: String, isFollow: Boolean) {
                StatsReporter.trackXxidTypeUserClick20037(objId, "", userId)
                onEventMainThread(FollowEvent(userId, if (isFollow) 1 else 0))
            }
        })
        return detailAdapter
    }

    //endregion

    //region Data send

    override fun getCreateData(intent: Intent?) {
        // Missing extras become empty strings rather than null.
        if (intent != null) {
            objId = intent.getStringExtra(KEY_OBJ_ID) ?: ""
            extraText = intent.getStringExtra(FO) ?: ""
        }
        // An empty id or the literal "0" closes the screen before any request is made.
        if (TextUtils.isEmpty(objId) || TextUtils.equals("0", objId)) {
            showToast("")
            finish()
            return
        }
    }

    override fun onLogicCallback(uigeter: UIGeter?, id: Int) {
        // Runs before the base handling, so a pending sort toggle clears dataList before
        // super.onLogicCallback processes the same callback.
        resetPendingAction(id)
        // After the plan is marked deleted, every later callback skips the base list handling but
        // still reaches the branches below.
        if (!planDeleted) {
            super.onLogicCallback(uigeter, id)
        }
        // Callback id 32503 also sets the adapter sort type to 2.
        if (id == 32503) {
            (adapter as PlanPickDetailAdapter).setSortType(2)
        } else if (id == 1010.offsetBy200()) {
            // Hot-reply branch: only a HotReplyListEntity result is used, and a null list yields
            // an empty hot list passed to the adapter.
            if (uigeter != null && uigeter.returnObject != null && uigeter.returnObject is HotReplyListEntity) {
                val hotReplyListEntity: HotReplyListEntity = uigeter.returnObject as HotReplyListEntity
                val hotList: ArrayList<CmyReplyEntity> = ArrayList()
                val list: ArrayList<CommReplyEntity>? = hotReplyListEntity.list
                if (list != null) {
                    @Suppress("UNCHECKED_CAST")
                    hotList.addAll(list as Collection<CmyReplyEntity>)
                }
                (adapter as PlanPickDetailAdapter).setReplyList(hotList)
            }
        } else if (id == 1020.offsetBy200()) {
            if (uigeter != null && uigeter.returnObject != null && uigeter.returnObject is PlanPickDetailEntity) {
                // Detail branch: stores the entity, sets the title, hands the entity to the
                // adapter, warns when status is 0, redraws and shows the comment bar.
                planEntity = uigeter.returnObject as PlanPickDetailEntity
                updateTitle()
                (adapter as PlanPickDetailAdapter).setDetailEntity(planEntity)

                if (planEntity?.status == 0) {
                    showToast("该企划正在审核中")
                }
                (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
                findViewById<RelativeLayout>(R.id.plan_comment_layout)?.let { it.setVisible() }
            }
        } else if (id == filterCode(1020, id) && uigeter != null) {
            if (uigeter.returnCode == 100011) {
                planDeleted = true
                deleteMessage = uigeter.message
                showEmptyView()
                findViewById<RelativeLayout>(R.id.plan_comment_layout)?.let { it.setInvisible() }
            } else if (uigeter.returnCode == 100003) {
                planDeleted = true
                deleteMessage = uigeter.message
                showErrorMessage(deleteMessage)
                findViewById<RelativeLayout>(R.id.plan_comment_layout)?.let { it.setInvisible() }
            } else {
                showToast(uigeter.message)
            }
        }
    }

    private fun showShareDialog() {
        // The dialog keeps the planEntity it was created with, so a later detail refresh does not
        // reach an existing dialog.
        if (shareDialog == null) {
            shareDialog = GridShareDialog(this, planEntity)
        }
        // A listener with empty callbacks is set again on every show; share results are not
        // handled here.
        shareDialog?.setShareListener(object : ShareListener {
            override fun onStart(type: Int) {}

            override fun onComplete(type: Int, result: CompleteMsg) {}

            override fun onCancel(type: Int, result: CancelMsg) {}

            override fun onError(type: Int, result: ErrorMsg) {}

        })
        shareDialog?.show()
    }

    private fun updateTitle() {
        // The title shows the plan author's nickname.
        titleText.setText(
            "${planEntity?.user?.getNickname()}"
        )
    }

    // endregion

    // region Pending action

    private fun resetPendingAction(id: Int) {
        // Only reply-list callbacks with ids 32500 to 32504 end a pending reload; any other id
        // leaves the flag set and the view waiting.
        if (waitingForReload) {
            if (id == 32500 || id == 32503 || id == 32502 || id == 32501 || id == 32504) {
                dataList!!.clear()
                (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
                waitingForReload = false
                pendingActionView?.setEnabled(true)
                pendingActionView = null
            }
        }
    }

    // endregion

    // region Plan detail request

    private fun requestPlanDetail() {
        // The request is bound with id 1020, the base id that the detail branches of
        // onLogicCallback test through offsetBy200 and filterCode.
        val call = planLogic.getPlanDetail("$objId", "1")
        call.bindOwnerCallback(
            this,
            this,
            1020
        )
    }

    // endregion

    // region Comment request

    private fun requestComments() {

        // LinkedHashMap keeps the insertion order of the parameters handed to addSignature.
        val params = LinkedHashMap<String, String>()
        params.put("order_type", "${orderType}")
        params.put("is_good", "1")
        // getFilterUserId returns 0, and appending an empty string leaves the value unchanged.
        params.put("filter_user_id", getFilterUserId().toString() + "")
        params.put(
            "obj_type", "${objType}"
        )
        params.put("obj_id", "${objId}")
        // Level 0 with page size 20 always fetches the first 20 hot replies.
        params.put("level", "0")
        params.put("page_size", "20")

        // The signed map returned by ApiSigner is what goes into the request.
        val signedParams = ApiSigner.addSignature(params)

        val call = communityApi.listReplies(signedParams)
        call.bindOwnerCallback(this, this, 1010)
    }

    private fun removeDeletedAndGetLevel(): Int {
        // 判断是否移除已删除的评论
        if (tmpSendComment.willDelList.size > 0) {
            tmpSendComment.isSendComent = false
            dataList!!.removeAll(tmpSendComment.willDelList)
            (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
        }
        var level = 0
        if (!dataList!!.isEmpty()) {
            // The list was checked as non-empty just above, so the last index is valid.
            val repEntity: CmyReplyEntity? = dataList!!.get(dataList!!.size - 1)
            level = repEntity!!.level
        }
        return level
    }

    // endregion

    // region EventBus handlers

    fun onEventMainThread(replyHolder: ReplyHolder) {
        // Redraws a changed reply only when the adapter already exists.
        if (adapter != null) {
            (adapter as PlanPickDetailAdapter).updateReply(replyHolder.reply)
        }
    }

    fun onEventMainThread(holder: ViewHolder) {
        // Toggles the sort order: 0 becomes 1, and any other value becomes 0.
        if (orderType == 0) {
            orderType = 1
        } else {
            orderType = 0
        }
        // Clears the local-reply flag, marks a reload as pending and remembers the triggering
        // view, then requests the first page in the new order using the base pageSize.
        tmpSendComment.isSendComent = false
        this.waitingForReload = true
        this.pendingActionView = holder.view
        (logic as PlanReplyList).requestReplies(
            objType,
            "${objId}",
            0,
            pageSize,
            0,
            orderType,
            getFilterUserId()
        )
    }

    fun onEventMainThread(event: FollowEvent) {
        // A followState of 1 means followed; any other value is treated as unfollowed.
        setCareState(event.userId, event.followState == 1)
    }

    private fun setCareState(id: String, isFollow: Boolean) {
        (adapter as PlanPickDetailAdapter).updateFollowState(id, isFollow)
    }

    fun onEventMainThread(replyHolder: ReplyCommentHolder) {
        // Opens the second-level comment dialog for the tapped reply, with this activity as its
        // listener.
        StatsReporter.trackXxidTypeUserClick20037(objId, "", "")
        val commentDialog: TwoCommentDialog = TwoCommentDialog.newInstance(currentUser, this, replyHolder)
        commentDialog.show(supportFragmentManager, "two_comment_dialog")
    }

    fun onEventMainThread(event: CommentEvent) {
        // Unlike the input bar, this event opens the comment dialog without checking the plan
        // status.
        val dialog = createCommentDialog()
        dialog.show(supportFragmentManager, "plan_comment_dialog")
    }

    fun onEventMainThread(entity: TmpSendCommentEntity?) {
        // The event's payload is ignored: locally added replies are removed, the footer returns to
        // normal and the scroll position saved in tmpSendComment is restored.
        removeWillDelReplies()
        listView.loadMoreView.setState(LoadMoreView.STATE.NORMAL)
        tmpSendComment.isSendComent = false
        restoreScrollPosition()
    }

    //endregion

    //region Comment dialog

    private fun removeWillDelReplies() {
        // Unlike removeDeletedAndGetLevel, this also empties willDelList after removing its
        // entries from the list.
        dataList!!.removeAll(tmpSendComment.willDelList)
        (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
        tmpSendComment.willDelList.clear()
    }

    private fun createCommentDialog(): PlanCommentDialog {
        // A new dialog is created on every open and wired with this activity as ReplyListener, so
        // onReplySuccess and onCommentSuccess arrive back here.
        val dialog = PlanCommentDialog()
        dialog.setReplyListener(this)
        dialog.setApiSourceId(objId)
        dialog.setApiParamType(objType)
        dialog.setCommentBeanAndUser(currentUser)
        return dialog
    }

    /**
     * Raises the adapter's comment count by one before inserting the new reply locally.
     */
    override fun onReplySuccess(entity: CommReplyEntity) {
        (adapter as PlanPickDetailAdapter).addCommentCount(1)
        addNewReply(entity as CmyReplyEntity)
    }

    override fun onCommentSuccess(replyId: Int, commentEntity: CmyCommentEntity) {
        // A comment is added under its reply in both the hot list and the paged list, since the
        // same reply can appear in both.
        addCommentToReply(replyId, commentEntity)
        (adapter as PlanPickDetailAdapter).addCommentCount(1)
        (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
    }

    private fun addCommentToReply(id: Int, entity: CmyCommentEntity) {
        appendCommentToList((adapter as PlanPickDetailAdapter).replyList, id, entity)
        appendCommentToList(dataList, id, entity)
        // Moves the list by one pixel after the comment is added.
        listView.recyclerView.smoothScrollBy(0, 1)
    }

    private fun appendCommentToList(list: ArrayList<CmyReplyEntity>, id: Int, entity: CmyCommentEntity) {
        // Each reply with the matching reply_id gets the comment unless it already holds that
        // comment_id, in which case the method returns at once; for example a count of 3 becomes 4
        // when the comment is added.
        for (replyEntity in list) {
            if (replyEntity.reply_id == id) {
                var commentList: ArrayList<CmyCommentEntity>? = replyEntity.comment
                if (commentList == null) {
                    commentList = ArrayList()
                    replyEntity.comment = commentList
                }
                for (c in commentList) {
                    if (c.comment_id == entity.comment_id) {
                        // 已存在相同评论则不再添加
                        return
                    }
                }
                replyEntity.comment_cnt = replyEntity.comment_cnt + 1
                commentList.add(entity)
            }
        }
    }

    private fun addNewReply(entity: CmyReplyEntity) {
        // Every reply posted here is recorded so it can be removed before the next page request.
        tmpSendComment.willDelList.add(entity)
        // With order 0 the reply is appended; if more than 10 items lie past the first visible
        // one, for example 40 items with the first visible at 12 gives 28, the reply gets status 4
        // and the current position is saved, unless an earlier reply already saved one.
        if (orderType == 0) {
            dataList!!.add(entity)
            if ((adapter as PlanPickDetailAdapter).itemCount - firstVisiblePosition <= 10 || tmpSendComment.isSendComent) {
            } else {
                entity.status = 4
                tmpSendComment.isSendComent = true
                tmpSendComment.firstVisiblePosition = this.firstVisiblePosition
                tmpSendComment.top = this.firstVisibleTop
                tmpSendComment.position = dataList!!.size
            }
            // Marks the footer as having no more items, redraws and scrolls toward the end.
            listView.loadMoreView.setState(LoadMoreView.STATE.NO_MORE)
            (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
            scrollToBottom()
        } else {
            // In the other order the reply goes to the top; status 5 is set only when the first
            // visible position is beyond the hot-reply count plus 4, for example 3 hot replies
            // with the first visible at 10.
            dataList!!.add(0, entity)
            if (firstVisiblePosition <= (adapter as PlanPickDetailAdapter).replyList.size + 3 + 1 || tmpSendComment.isSendComent) {
            } else {
                entity.status = 5
                tmpSendComment.isSendComent = true
                tmpSendComment.position = 0
                tmpSendComment.firstVisiblePosition = this.firstVisiblePosition
            }
            (adapter as PlanPickDetailAdapter).notifyDataSetChanged()
            // Jumps to the first item after the header rows.
            scrollToLatestPosition()
        }
    }

    // endregion

    // region Scroll / position restore

    private  val positionTrackerListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Only a settled scroll updates the saved position; top and bottom are kept unchanged when
        // no view is found for that position.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                this@PlanPickDetailActivity.firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                val firstVisibleChild: View? = layoutManager.findViewByPosition(firstVisiblePosition)
                if (firstVisibleChild != null) {
                    this@PlanPickDetailActivity.firstVisibleTop = firstVisibleChild.top
                    this@PlanPickDetailActivity.firstVisibleBottom = firstVisibleChild.bottom
                }
                KGLog.d(
                    TAG,
                    "firstVisiblePosition :" + this@PlanPickDetailActivity.firstVisiblePosition + "  top:" + this@PlanPickDetailActivity.firstVisibleTop + " bottom: " + this@PlanPickDetailActivity.firstVisibleBottom
                )
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    private fun restoreScrollPosition() {
        // The log shows the current tracked values, while the scroll target is the position and
        // offset saved in tmpSendComment.
        Log.d(
            TAG,
            "scrollLastPositionInfo  firstVisiblePosition :" + firstVisiblePosition + "  top:" + firstVisibleTop
        )
        (listView.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            tmpSendComment.firstVisiblePosition, tmpSendComment.top
        )
    }

    private  val autoScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Each scroll callback checks the last laid-out child: the bottom counts as reached
            // when that child's bottom meets the list bottom inside the padding and it is the last
            // adapter item. autoFetchMore is false only when the last item is visible and there
            // are fewer than 7 items, for example 5 items with position 4 visible.
            val layoutManager: RecyclerView.LayoutManager = recyclerView.layoutManager!!
            val lastChildView: View? =
                layoutManager.getChildAt(recyclerView.layoutManager!!.childCount - 1)
            if (lastChildView != null) {
                val lastChildViewBottom: Int = lastChildView.bottom
                val listBottom: Int = recyclerView.bottom - recyclerView.paddingBottom
                val lastPosition: Int = recyclerView.layoutManager!!.getPosition(lastChildView)
                val itemCount: Int = recyclerView.layoutManager!!.itemCount
                val isReachBottom: Boolean =
                    lastChildViewBottom == listBottom && lastPosition == itemCount - 1
                val autoFetchMore: Boolean =
                    lastPosition != itemCount - 1 || itemCount >= 7
                // When the bottom is reached or the list is short, the listener removes itself
                // and, 1 second later, re-adds the position tracker and a load-more watcher.
                if (isReachBottom || !autoFetchMore) {
                    recyclerView.removeOnScrollListener(this)
                    recyclerView.postDelayed(object : Runnable {
                        override fun run() {
                            this@PlanPickDetailActivity.attachPositionTracker()
                            this@PlanPickDetailActivity.attachLoadMoreListener()
                        }
                    }, 1000)
                } else {
                    // Otherwise another 500px scroll fires onScrolled again, so the list keeps
                    // stepping down until one of the stop conditions holds.
                    recyclerView.smoothScrollBy(0, 500)
                }
            }
        }
    }

    private val bottomStateListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val lastChildView: View =
                recyclerView.layoutManager!!.getChildAt(recyclerView.layoutManager!!.childCount - 1) ?: return
            val lastChildViewBottom: Int = lastChildView.bottom
            val listBottom: Int = recyclerView.bottom - recyclerView.paddingBottom
            val lastPosition: Int = recyclerView.layoutManager!!.getPosition(lastChildView)
            // 已滚动到底部，或列表较短且最后一项可见
            this@PlanPickDetailActivity.alreadyScrollBottom =
                (lastChildViewBottom == listBottom && lastPosition == recyclerView.layoutManager!!.itemCount - 1) ||
                    (lastPosition == recyclerView.layoutManager!!.itemCount - 1 && recyclerView.layoutManager!!.itemCount < 5)
        }
    }

    private fun attachPositionTracker() {
        listView.recyclerView.addOnScrollListener(positionTrackerListener)
    }

    private fun scrollToLatestPosition() {
        // The tracker is detached during the jump and re-added 1 second later, so
        // firstVisiblePosition is not updated by scrolls in that time.
        listView.recyclerView.removeOnScrollListener(positionTrackerListener)
        (listView.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            (adapter as PlanPickDetailAdapter).headerItemCount,
            0
        )
        listView.postDelayed(object : Runnable {
            override fun run() {
                this@PlanPickDetailActivity.attachPositionTracker()
            }
        }, 1000)
    }

    private fun scrollToBottom() {
        // Already at the bottom, one smooth scroll to the last item is enough; otherwise the
        // tracker is swapped for the stepping autoScrollListener.
        if (alreadyScrollBottom) {
            val position = adapter.itemCount - 1
            listView.recyclerView.smoothScrollToPosition(position)
        } else {
            listView.recyclerView.removeOnScrollListener(positionTrackerListener)
            listView.recyclerView.addOnScrollListener(autoScrollListener)
            // Long lists jump close to the end first, for example 25 items jump to position 22,
            // and autoScrollListener steps through the rest; short lists scroll smoothly to the
            // last item.
            if (adapter.itemCount > 10) {
                listView.recyclerView.scrollToPosition(adapter.itemCount - 3)
            } else {
                listView.recyclerView.smoothScrollToPosition(adapter.itemCount - 1)
            }
        }
    }

    private fun attachLoadMoreListener() {
        // Each call adds a new listener with its own distance counter, which removes itself after
        // resetting the footer once.
        listView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrolledDistance = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastChild: View? = recyclerView.layoutManager!!.getChildAt(recyclerView.layoutManager!!.childCount - 1)
                if (lastChild != null) {
                    val position: Int = recyclerView.layoutManager!!.getPosition(lastChild)
                    // While the last visible child is one of the final two items, for example
                    // position 28 of 30, it keeps waiting; position 27 or earlier resets the
                    // footer to normal.
                    if (position > (adapter as PlanPickDetailAdapter).itemCount - 3) {
                        return
                    }
                    listView.loadMoreView.setState(LoadMoreView.STATE.NORMAL)
                    listView.recyclerView.removeOnScrollListener(this)
                } else {
                    // With no child laid out, vertical movement is summed instead, and more than
                    // 1000px of upward scrolling resets the footer.
                    scrolledDistance += dy
                    if (scrolledDistance < -1000) {
                        listView.loadMoreView.setState(LoadMoreView.STATE.NORMAL)
                        listView.recyclerView.removeOnScrollListener(this)
                    }
                }
            }
        })
    }

    //endregion

    //region Layout

    protected override fun createContetntView(): Int {
        return R.layout.activity_plan_pick_detail
    }

    // endregion

    companion object {

        const val FO = ""
        /**
         * Intent key for the plan id read in getCreateData.
         */
        const val KEY_OBJ_ID = "KEY_OBJ_ID"

        /**
         * Exposed to Java as a static method; packs the plan id and the extra value into the
         * intent and starts this screen.
         */
        @JvmStatic
        fun toStartActivity(mContext: Context, objId: String, fo: String) {
            val intent = Intent(mContext, PlanPickDetailActivity::class.java)
            intent.putExtra(KEY_OBJ_ID, objId)
            intent.putExtra(FO, fo)
            mContext.startActivity(intent)
        }
    }

    private val planApi: PlanApi = RetrofitApiClient.getInstance().createService(PlanApi::class.java)

    private val planLogic: PlanDetailApi = RetrofitApiClient.getInstance().createService(PlanDetailApi::class.java)

    /**
     * Always returns 0, which both reply requests send as the filter user id.
     */
    private fun getFilterUserId(): Int {
        val userId = 0
        return userId
    }
}
