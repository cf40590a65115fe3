/*
 * Shows the comments under a wish detail in two parts: a paged list loaded through PlanReplyList,
 * and a separate list of good replies fetched through CommentApi and handed to the adapter.
 * Arguments from newInstance supply the object id and reply count. addListeners creates the
 * CommentListController once, and loadData starts the good-reply request, whose result arrives in
 * onLogicCallback. The onEventMainThread handlers open the comment and reply dialogs, toggle the
 * sort order and apply follow changes, and the controller is shared by the dialogs and the paging.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.view.View
import com.jalratia.wsing.api.ApiSigner
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading2
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.entity.HotReplyListEntity
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.adapter.CommBaseAdapter
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.event.CommentEvent
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.community.event.ReplyCommentHolder
import com.zaltatro.moe.community.event.ViewHolder
import com.zaltatro.moe.plan.adapter.PlanRaiseCommentAdapter
import com.zaltatro.moe.plan.dialog.PlanCommentDialog
import com.zaltatro.moe.plan.dialog.TwoCommentDialog
import com.zaltatro.moe.plan.entity.WishDetailEntity
import com.zaltatro.moe.plan.logic.PlanReplyList
import com.zaltatro.moe.plan.util.CommentListController
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity
import com.linfaxin.recyclerview.headfoot.LoadMoreView

/**
 * 心愿榜的评论
 */
class PlanRaiseCommentFragment : TDataListFragmentLazyLoading2<JsonListLoader<CmyReplyEntity>, CmyReplyEntity, PlanRaiseCommentAdapter>() {
    private var wishDetail: WishDetailEntity? = null

    /**
     * May be called before the adapter exists; the value is kept and applied again in loadData.
     */
    fun setWishDetail(wishDetail: WishDetailEntity?) {
        this.wishDetail = wishDetail
        adapter?.setWishDetail(wishDetail)
    }

    override fun createLogic(): BaseLogic? {
        return createReplyLogic();
    }

    override fun newLogic(): JsonListLoader<CmyReplyEntity> {
        // requestPageData and the sort handler cast listLoader back to PlanReplyList, so both
        // hooks produce that type through createReplyLogic.
        return createReplyLogic() as JsonListLoader<CmyReplyEntity>

    }

    protected fun createReplyLogic(): PlanReplyList {
        return PlanReplyList(tag, this)
    }

    /**
     * Filled from the objId argument and left empty when the bundle lacks it; objType stays 1 for
     * every request.
     */
    private var objId: String = ""
    private val objType = 1
    private var replyCount = 0
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (bundle != null) {
            objId = bundle.getString("objId") ?: ""
            // Defaults to 0 when absent; createAdapter passes the value to the adapter as its
            // comment count.
            replyCount = bundle.getInt("reply_cnt")
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_plan_raise_comment
    }

    override fun createAdapter(): PlanRaiseCommentAdapter? {
        var adapter = PlanRaiseCommentAdapter(this, dataList)
        // Forwards the adapter's remaining count to the host only when the host is a
        // WishDetailActivity; other hosts get nothing.
        adapter.setListener(object : CommBaseAdapter.CountListener {
            override fun onCountChanged(leftCount: Int) {
                if (activity is WishDetailActivity) {
                    (activity as WishDetailActivity).updateCommentNum(leftCount)
                }
            }
        })

        adapter.setFollowListener(object : CareView.UserCareCallback {
            override fun onCareChanged(userId: String?, isFollowed: Boolean) {
                StatsReporter.trackXxidTypeUserClick20072(objId, if (isFollowed) "" else "", userId.orEmpty())
                // Calls the FollowEvent handler directly, so the adapter's follow state for that
                // user updates at once; 1 means followed and 0 not.
                onEventMainThread(FollowEvent(userId, if (isFollowed) 1 else 0))
            }
        })
        adapter.setCommentCount(replyCount)
        return adapter
    }

    private val commentService = RetrofitApiClient.getInstance().createService(CommentApi::class.java)
    override fun requestPageData() {
        var firstComment = 0

        // The first page starts from 0. Once items are loaded and a non-zero total is known, the
        // controller's refreshLastLevel supplies the starting value instead. Page size is fixed at
        // 20, and the filter user id is always 0.
        if (totalCount != 0 && dataList.size > 0 && commentListHelper != null) {
            firstComment = commentListHelper!!.refreshLastLevel()
        }
        (listLoader as PlanReplyList).requestReplies(objType, objId, firstComment, 20, 0, orderType, getFilterUserId())

    }

    override fun addListeners() {
        super.addListeners()
        StatsReporter.trackFoPlanExposure20071("", objId)
        // Turns off pull-to-refresh and scrolling past the top. The controller is created only
        // once, even if listeners are added again, so every dialog gets the same instance.
        listView.setRefreshView(null)
        listView.setCanOverTop(false)
        if (commentListHelper == null) {
            commentListHelper = CommentListController(adapter, dataList, listView, 0, false, null)
        }
        // Cached for the comment and reply dialogs opened later.
        currentUser = MoeUserDao.getMoeUserEntity()
    }

    override fun loadData() {
        super.loadData()
        // The good-reply request runs alongside the base class's load. The stored wishDetail is
        // applied again because the adapter may not have existed when setWishDetail was called.
        requestComments()
        wishDetail?.let {
            adapter?.setWishDetail(it)
        }
    }

    /**
     * Set when the sort order is toggled; on one of the error callbacks the list is cleared
     * and pendingView is enabled again.
     */
    private var pendingRefresh: Boolean = false
    private var pendingView: View? = null
    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
        // Runs before the base callback, so a pending sort toggle clears the list first. The base
        // handling is skipped only while suppressDefaultCallback is true.
        clearOnErrorCode(callbackCode)
        if (!suppressDefaultCallback) {
            super.onLogicCallback(geter, callbackCode)
        }
        when (callbackCode) {

            // Matches the code built from 1010, the same base id that requestComments gives to
            // bindOwnerCallback. A missing result, or one that is not a HotReplyListEntity, is
            // ignored, and a null list gives the adapter an empty reply list.
            1010.offsetBy200() -> {
                if (geter != null && geter.returnObject != null && geter.returnObject is HotReplyListEntity) {
                    val listEntity = geter.returnObject as HotReplyListEntity
                    val entities = ArrayList<CmyReplyEntity>()
                    if (listEntity.list != null) {
                        entities.addAll(listEntity.list)
                    }
                    adapter.setReplyList(entities)
                }

            }
        }

    }

    override fun handleEmpty() {
        // A reported total of 0 marks any held items as stale. For example, a dataList of 5 rows
        // with totalCount 0 is emptied and the adapter refreshed.
        if (totalCount == 0 && dataList != null && dataList.size > 0) {
            dataList.clear()
            adapter.notifyDataSetChanged()
        }
        // Load-more is set to NO_MORE either way; only an empty list also sets the adapter's sort
        // type to 2.
        if (dataList.size == 0) {
            if (listView.loadMoreView != null) listView.loadMoreView.setState(LoadMoreView.STATE.NO_MORE)
            adapter.setSortType(2)
        } else {
            if (listView.loadMoreView != null) listView.loadMoreView.setState(LoadMoreView.STATE.NO_MORE)
        }

    }

    private fun requestComments() {
        // LinkedHashMap keeps insertion order before ApiSigner adds the signature. The fixed
        // values are is_good 1, level 0 and page_size 20; order_type comes from the current sort,
        // and filter_user_id is always 0.
        var param = LinkedHashMap<String, String>()
        param.put("order_type", orderType.toString())
        param.put("is_good", "1")
        param.put("filter_user_id", getFilterUserId().toString())
        param.put("obj_type", objType.toString())
        param.put("obj_id", objId.toString())
        param.put("level", "0")
        param.put("page_size", "20")
        val  addSignature = ApiSigner.addSignature(param);

        // The response is delivered to onLogicCallback through this fragment as owner, keyed by
        // 1010.
        commentService.listReplies(addSignature).bindOwnerCallback(this, this, 1010)

    }

    private fun getFilterUserId(): Int {
        return 0
    }

    private var orderType: Int = 0

    private var commentListHelper: CommentListController? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens the second-level reply dialog with the cached user, the shared controller and the
     * tapped holder.
     */
    fun onEventMainThread(holder: ReplyCommentHolder) {
        TwoCommentDialog.newInstance(currentUser, commentListHelper, holder).show(childFragmentManager, "two_comment_dialog")
    }

    private var currentUser: MoeUserEntity? = null
    fun showCommentDialog() {
        createCommentDialog().show(childFragmentManager, "plan_comment_dialog")
    }

    fun onEventMainThread(commentEvent: CommentEvent) {
        showCommentDialog();
    }

    /**
     * Flips orderType between 0 and 1, brings the controller's pending comment and insert mode in
     * line with the new order, then reloads pageSize items from 0 under that order.
     */
    fun onEventMainThread(event: ViewHolder) {
        orderType = if (orderType == 0) 1 else 0
        commentListHelper?.resetPendingComment();
        commentListHelper?.setInsertMode(orderType);
        pendingRefresh = true;
        pendingView = event.view;
        (listLoader as PlanReplyList).requestReplies(objType, objId, 0, pageSize, 0, orderType, getFilterUserId())
    }

    fun onEventMainThread(event: FollowEvent) {
        updateCareState(event.userId, event.followState == 1)
    }

    private fun updateCareState(targetUserId: String, isFollowed: Boolean) {
        adapter.updateFollowState(targetUserId, isFollowed);
    }

    private fun clearOnErrorCode(callbackCode: Int) {
        // Acts once per toggle: on any of the five listed codes it clears the rows, re-enables the
        // saved view and drops both pending values. Any other code leaves them set.
        if (pendingRefresh
                && (callbackCode == 32500 || callbackCode == 32503 || callbackCode == 32502 || callbackCode == 32501 || callbackCode == 32504)) {
            dataList.clear();
            adapter.notifyDataSetChanged();
            pendingRefresh = false;
            if (pendingView != null) {
                pendingView!!.isEnabled = true;
            }
            pendingView = null;
        }
    }

    /**
     * 创建评论dialog
     */
    private fun createCommentDialog(): PlanCommentDialog {
        val dialog = PlanCommentDialog()
        // The controller is the reply listener, so a posted comment goes to the same controller
        // that was built over this list's adapter and rows.
        dialog.setReplyListener(commentListHelper)
        dialog.setApiSourceId(objId)
        dialog.setApiParamType(objType)
        dialog.setCommentBeanAndUser(currentUser)
        return dialog
    }

    private var suppressDefaultCallback: Boolean = false

    companion object {
        /**
         * Stores objId and the reply count under the keys that initData reads back.
         */
        fun newInstance(objId: String, replyCount: Int): PlanRaiseCommentFragment {
            var args = Bundle()
            args.putString("objId", objId);
            args.putInt("reply_cnt", replyCount);
            var fragment = PlanRaiseCommentFragment()
            fragment.arguments = args
            return fragment;
        }
    }


}
