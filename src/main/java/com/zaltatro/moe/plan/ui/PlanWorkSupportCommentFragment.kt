/*
 * Shows the paged comment list for one plan work, identified by trainId, and lets the user flip
 * between two sort orders. initData takes params from the saved state and closes the host activity
 * if they or trainId are missing. beginAction builds the shared CommentListController and loads
 * the current user, and requestPageData fetches pages through CommentListUseCase into
 * resultCallback. The onEventMainThread handlers switch the sort order, open the comment and reply
 * dialogs, and update follow buttons; eventsEnabled gates all of them except follow.
 * onLogicCallback first undoes a failed sort reload, then hands the result to the base list logic.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.view.View
import android.support.v7.widget.RecyclerView
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.common.helper.ListDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.event.CommentEvent
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.community.event.ReplyCommentHolder
import com.zaltatro.moe.community.event.ViewHolder
import com.zaltatro.moe.plan.adapter.PlanWorkSupportCommentAdapter
import com.zaltatro.moe.plan.dialog.PlanCommentDialog
import com.zaltatro.moe.plan.dialog.TwoCommentDialog
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams
import com.zaltatro.moe.plan.logic.CommentListUseCase
import com.zaltatro.moe.plan.util.CommentListController
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity

class PlanWorkSupportCommentFragment : TDataListFragment<ListJsonParser, CmyReplyEntity, PlanWorkSupportCommentAdapter>() {
    /**
     * Passed to the adapter in createAdapter. initData also takes trainId from it.
     */
    private var params: PlanWorkCommentParams? = null

    //回复事件
    private var commentListHelper: CommentListController? = null

    //下拉切换事件，用于下拉刷新是判断是否回来时异常状态
    private var refreshFlag = false
    //评论头部holder
    private var sortHeaderView: View? = null

    //当前登录用户
    private var currentUser: MoeUserEntity? = null

    /**
     * Sent as the first Params field of every list request and given to PlanCommentDialog as its
     * API type.
     */
    private var commType = 2

    //目标用户id
    private var trainId = ""

    // 时间排序为0,赞排序为1
    private var sortType = 1

    companion object {
        private const val KEY_PARAMS = "KEY_PARAMS"

        /**
         * Params go into the arguments bundle under KEY_PARAMS as a Parcelable.
         */
        fun newInstance(params: PlanWorkCommentParams): PlanWorkSupportCommentFragment {
            val fragment = PlanWorkSupportCommentFragment()
            val args = Bundle()
            args.putParcelable(KEY_PARAMS, params)
            fragment.arguments = args
            return fragment
        }
    }

    override fun createAdapter(): PlanWorkSupportCommentAdapter {
        val adapter = PlanWorkSupportCommentAdapter(this, dataList)
        adapter.setCommentParams(params)
        // A follow change first reports a stat with trainId. It is then sent through the same path
        // as a FollowEvent, with following true as state 1 and false as 0, so the adapter updates
        // every matching user.
        adapter.setFollowListener(object : CareView.UserCareCallback {
            override fun onCareChanged(userId: String?, following: Boolean) {
                StatsReporter.trackXxidTypeClick20116(trainId, if (following) "关注" else "取消关注")
                onEventMainThread(FollowEvent(userId, if (following) 1 else 0))
            }

        })
        return adapter
    }

    override fun beginAction() {
        // Exposure is reported before super.beginAction(). A null trainId is sent as an empty string.
        params?.let { StatsReporter.trackFoXxidExposure20114(PlanWorkCommentActivity.fromSource, it.trainId ?: "") }
        super.beginAction()
        // The controller is built only once, even if beginAction runs again. The same instance is
        // shared by both reply dialogs and by the sort toggle.
        if (commentListHelper == null) {
            initCommentHelper()
        }
        // The user is read again on each beginAction, so dialogs opened later get the current
        // login.
        currentUser = MoeUserDao.getMoeUserEntity()
    }

    override fun createLogic(): BaseLogic {
        return newLogic()
    }

    override fun newLogic(): ListJsonParser {
        return ListJsonParser(tag, this)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_plan_work_support_comment
    }

    private fun initCommentHelper() {
        commentListHelper = CommentListController(adapter, dataList, listView, 0, false, null)
    }

    /**
     * On the first page, or when the list is empty, lastLevel stays 0. Later pages take it from
     * commentListHelper.refreshLastLevel() and pass it as the third Params field.
     */
    override fun requestPageData() {
        var lastLevel = 0
        if (pageIndex != 0 && dataList.size > 0) {
            if (commentListHelper != null) {
                lastLevel = commentListHelper!!.refreshLastLevel()
            }
        }
        // The use case is created on the first page request and reused afterwards, including by
        // the sort toggle.
        if (logicUseCase == null) {
            logicUseCase = CommentListUseCase(RetrofitApiClient.getInstance().createService(CommentApi::class.java))
        }
        // This load asks for 20 items, while the sort reload uses pageSize.
        logicUseCase?.execute(ResultSubscriber(this, resultCallback), CommentListUseCase.Params(
                commType,
                trainId,
                lastLevel,
                20,
                0,
                sortType, 0, 1))
    }

    //----------------------------------------------------------------
    //回复列表
    private var logicUseCase: CommentListUseCase? = null
    /**
     * One mapper is shared by page loads and sort reloads, so both feed the same list.
     */
    private val resultCallback: ListDataMapper<CommReplyEntity> = ListDataMapper()

    //点赞排序对应事件
    public fun onEventMainThread(viewHolder: ViewHolder) {
        if (!eventsEnabled) return
        // Flips the order: 1 becomes 0 and 0 becomes 1. The controller's insert mode is then set
        // to match the new value.
        if (sortType == 0) {
            sortType = 1
        } else {
            sortType = 0
        }
        if (commentListHelper != null) {
            commentListHelper!!.resetPendingComment()
            commentListHelper!!.setInsertMode(sortType)
        }
        // refreshFlag and sortHeaderView let handleErrorCode clear the list and re-enable this
        // header if the reload fails. The reload starts again with lastLevel 0 and uses pageSize.
        refreshFlag = true
        sortHeaderView = viewHolder.view
        // If requestPageData() has not yet created logicUseCase, no request is made.
        logicUseCase?.execute(ResultSubscriber(this, resultCallback),
                CommentListUseCase.Params(commType, trainId, 0, pageSize, 0, sortType, 0, 1))
    }

    //聊天对应的事件
    public fun onEventMainThread(eventHolder: ReplyCommentHolder) {
        if (!eventsEnabled) return
        // The dialog gets the current user, the shared controller and the tapped holder. It is
        // shown under the tag "two_comment_dialog".
        val dialog = TwoCommentDialog.newInstance(currentUser,
                commentListHelper, eventHolder)
        dialog.show(childFragmentManager, "two_comment_dialog")
    }

    //评论事件
    public fun onEventMainThread(commentEvent: CommentEvent) {
        if (!eventsEnabled) return
        showPlanCommentDialog()
    }


    //回复事件
    private fun showPlanCommentDialog() {
        val dialog = createPlanCommentDialog()
        dialog.show(childFragmentManager, "plan_comment_dialog")
    }


    private var suppressCallback = false

    /**
     * This handler does not check eventsEnabled. A followState of 1 means following, and any other
     * value means not following.
     */
    public fun onEventMainThread(event: FollowEvent) {
        val userId = event.userId
        val isFollow = event.followState == 1
        updateFollowState(userId, isFollow)

    }

    /**
     * 更新关注状态
     */
    private fun updateFollowState(userId: String, isFollow: Boolean) {
        adapter.updateFollowState(userId, isFollow)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // params and trainId are only read from savedInstanceState here. If params is still null
        // or trainId is empty afterwards, the host activity finishes and a toast shows.
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelable(KEY_PARAMS)
            // trainId is used as the target for loading and posting.
            trainId = params?.trainId ?: ""
        }
        if (params == null || trainId.isEmpty()) {
            activity?.finish()
            "数据有误".showToast()
        }
    }


    override fun onLogicCallback(uiGeter: UIGeter?, callbackCode: Int) {
        // Runs before the suppressCallback check, so a failed sort reload is still cleaned up even
        // when the base handling is skipped.
        handleErrorCode(callbackCode)
        if (suppressCallback) return
        super.onLogicCallback(uiGeter, callbackCode)
    }

    //处理code码相关
    private fun handleErrorCode(code: Int) {
        // Acts only while a sort reload is pending, and only for the five listed codes. Any other
        // code leaves refreshFlag set and the header untouched.
        if (refreshFlag) {
            when (code) {
                32500, 32503, 32502, 32501, 32504 -> {
                    dataList.clear()
                    adapter.notifyDataSetChanged()
                    refreshFlag = false
                    sortHeaderView?.isEnabled = true
                    sortHeaderView = null
                }
            }
        }
    }


    private fun createPlanCommentDialog(): PlanCommentDialog {
        // The dialog posts against trainId with commType. It reports new replies to the shared
        // commentListHelper.
        val dialog = PlanCommentDialog()
        dialog.setReplyListener(commentListHelper)
        dialog.setApiSourceId(trainId)
        dialog.setApiParamType(commType)
        dialog.setCommentBeanAndUser(currentUser)
        return dialog
    }

    /**
     * Defaults to true. When false, sort, reply and comment events are ignored, but follow events
     * still update the list.
     */
    private var eventsEnabled = true
    public fun setEventsEnabled(enabled: Boolean) {
        eventsEnabled = enabled
    }

}
