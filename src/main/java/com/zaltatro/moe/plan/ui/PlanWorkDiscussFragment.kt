/*
 * Shows a paged list of discussion replies for one training item and opens comment dialogs from
 * it. initData reads the parcelled params, sets objId and the starting comment count, and closes
 * the activity when objId is empty. showLoading fetches highlighted replies, whose result comes
 * back through onLogicCallback and goes to the adapter. requestPageData loads normal pages through
 * CommentListUseCase. The CommentListController built in onReady is shared with both dialogs as
 * their reply target. Event-bus handlers toggle the sort order, open dialogs and update follow
 * state, and the dialog and sort handlers stop early when canShowDialog is false.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import com.jalratia.wsing.api.ApiSigner
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.common.entity.HotReplyListEntity
import com.zaltatro.moe.common.helper.ListDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.adapter.CommBaseAdapter
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.event.CommentEvent
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.community.event.ReplyCommentHolder
import com.zaltatro.moe.community.event.ViewHolder
import com.zaltatro.moe.plan.adapter.PlanWorkDiscussAdapter
import com.zaltatro.moe.plan.dialog.PlanCommentDialog
import com.zaltatro.moe.plan.dialog.TwoCommentDialog
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams
import com.zaltatro.moe.plan.logic.CommentListUseCase
import com.zaltatro.moe.plan.util.CommentCountHolder
import com.zaltatro.moe.plan.util.CommentListController
import com.zaltatro.moe.plan.util.PlanRegistry
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity

class PlanWorkDiscussFragment : TDataListFragment<ListJsonParser, CmyReplyEntity, PlanWorkDiscussAdapter>() {

    private var user: MoeUserEntity? = null
    private var logic: CommentListUseCase? = null
    private var viewCache: SparseArray<Any>? = null
    private var params: PlanWorkCommentParams? = null
    /**
     * Flips between 0 and 1 in the ViewHolder handler and is sent as the order type by both the
     * page request and loadComments.
     */
    private var orderType = 0
    private var discussHelper: CommentListController? = null
    /**
     * Set to true when a sort toggle sends a request. handleErrorCode acts only while it is true,
     * then clears it.
     */
    private var pendingRefresh = false
    /**
     * View from the last ViewHolder event. It is re-enabled and dropped when handleErrorCode
     * matches one of its codes.
     */
    private var pendingView: View? = null

    /** 不调父类代码 */
    private var suppressBaseCallback = false

    private var commentCount = 0
    /**
     * Sent as obj_type and passed to the comment dialog. It is not changed in this class.
     */
    private var objType = 2
    /**
     * Stays "" until initData copies trainId, and an empty or null value finishes the activity.
     */
    private var objId: String? = ""
    private val apiService = RetrofitApiClient.getInstance().createService(CommentApi::class.java)
    /**
     * When false, the ReplyCommentHolder, CommentEvent and ViewHolder handlers return without
     * doing anything.
     */
    var canShowDialog = true

    /**
     * A single mapper shared by every ResultSubscriber created for page and sort requests.
     */
    private val replyHolder = ListDataMapper<CommReplyEntity>()

    companion object {
        // Stores params under "KEY_PARAMS", the same key initData reads. Null params leave objId
        // null, so the activity is finished.
        fun newInstance(params: PlanWorkCommentParams?): PlanWorkDiscussFragment {
            val fragment = PlanWorkDiscussFragment()
            val bundle = Bundle()
            bundle.putParcelable("KEY_PARAMS", params)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * createLogic and newLogic both return a new ListJsonParser bound to tag and this fragment.
     */
    override fun createLogic(): ListJsonParser = createPresenter()

    override fun newLogic(): ListJsonParser = createPresenter()

    protected fun createPresenter(): ListJsonParser = ListJsonParser(tag, this)

    /**
     * The exposure stat is sent only when params is set, and before base onReady runs.
     */
    override fun onReady() {
        params?.let {
            StatsReporter.trackFoXxidExposure20117(PlanWorkCommentActivity.fromSource, it.trainId)
        }
        super.onReady()
        // The controller is built once and kept across repeated onReady calls.
        if (discussHelper == null) {
            discussHelper = CommentListController(adapter, dataList, listView, 0, false, emptyTipsHelper)
        }
        emptyTipsHelper.hide()
        // The user is read again on every onReady, so the dialogs get the current entity.
        user = MoeUserDao.getMoeUserEntity()
    }

    override fun requestPageData() {
        // The first page, or an empty list, starts at reply id 0. Later pages continue from
        // refreshLastLevel, and fall back to 0 when the controller is null or returns null.
        val replyId = if (pageIndex != 0 && dataList.size > 0) discussHelper?.refreshLastLevel() ?: 0 else 0
        // Built lazily on the first page request and reused afterwards, including by the sort
        // toggle.
        if (logic == null) {
            logic = CommentListUseCase(RetrofitApiClient.getInstance().createService(CommentApi::class.java))
        }
        logic?.execute(ResultSubscriber(this, replyHolder),
                CommentListUseCase.Params(objType, objId, replyId, 20,
                        0, orderType, 0, 0))
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        if (bundle != null) {
            params = bundle.getParcelable("KEY_PARAMS")
            objId = params?.trainId
            commentCount = params?.discussCommentCount ?: 0

        }
        // A null bundle leaves objId as "", so it also ends here.
        if (objId.isNullOrEmpty()) {
            showToast("数据有误")
            activity?.finish()
        }
    }

    override fun showLoading() {
        super.showLoading()
        // Each showLoading also re-fetches the highlighted replies, alongside the base loading.
        loadComments()
    }

    override fun onLogicCallback(geter: UIGeter?, i: Int) {
        // Runs before the base callback, so a pending sort toggle empties the list before base
        // handling sees the result.
        handleErrorCode(i)
        if (!suppressBaseCallback) {
            super.onLogicCallback(geter, i)
        }
        // Only a result matching 1010.offsetBy200() that holds a HotReplyListEntity replaces the
        // adapter's reply list. A null inner list gives an empty list.
        if (i == 1010.offsetBy200() && geter?.returnObject != null && geter.returnObject is HotReplyListEntity) {
            val entity = geter.returnObject as HotReplyListEntity
            val list = arrayListOf<CmyReplyEntity>()
            entity.list?.let {
                list.addAll(it)
            }
            adapter.setReplyList(list)
        }
    }

    override fun onRefresh() {
        // Sort type is reset to 2 before the base refresh reloads.
        adapter.setSortType(2)
        super.onRefresh()
    }

    override fun bindViews(pView: View?) {
        super.bindViews(pView)
        // This path opens the top-level dialog without checking canShowDialog.
        pView?.findViewById<View>(R.id.plan_work_comment_layout)?.setOnClickListener {
            showCommentDialog()
        }
    }

    override fun createAdapter(): PlanWorkDiscussAdapter {
        val adapter = PlanWorkDiscussAdapter(this, dataList)
        adapter.setCommentParams(params)
        // Follow changes are logged, then routed through the same handler as a bus FollowEvent, so
        // both paths update the adapter the same way.
        adapter.setFollowListener(object : CareView.UserCareCallback {
            override fun onCareChanged(followobjid: String?, isFollow: Boolean) {
                StatsReporter.trackXxidTypeUserClick20118(objId, if(isFollow) "关注" else "取消关注", followobjid)
                this@PlanWorkDiscussFragment.onEventMainThread(FollowEvent(followobjid, if(isFollow) 1 else 0))
            }
        })
        adapter.setListener(object : CommBaseAdapter.CountListener {
            override fun onCountChanged(i: Int) {
                // Each count change is stored in PlanRegistry under the trainId.
                PlanRegistry.register(this@PlanWorkDiscussFragment.params?.trainId, CommentCountHolder.CommentCount(i))
            }
        })
        // Holds the count set in initData when that has run first, and 0 otherwise.
        adapter.setCommentCount(commentCount)
        return adapter
    }

    private fun loadComments() {
        // This local map shadows the params field.
        val params = linkedMapOf<String, String>()
        params["order_type"] = orderType.toString()
        params["is_good"] = "1"
        params["filter_user_id"] = "0"
        params["obj_type"] = objType.toString()
        // A null objId becomes the text "null" here.
        params["obj_id"] = objId.toString()
        params["level"] = "0"
        params["page_size"] = "20"
        // Signed before sending. The code 1010 here corresponds to the value onLogicCallback
        // checks after offsetBy200.
        apiService.listReplies(ApiSigner.addSignature(params)).bindOwnerCallback(this, this, 1010)
    }


    private fun handleErrorCode(errorCode: Int) {
        // Acts only during a pending sort toggle. Any of 32500 to 32504 empties the list and
        // re-enables the view, and other codes leave the flag set.
        if (pendingRefresh && (errorCode == 32500 ||
                        errorCode == 32503 ||
                        errorCode == 32502 ||
                        errorCode == 32501 ||
                        errorCode == 32504)) {
            dataList.clear()
            adapter.notifyDataSetChanged()
            pendingRefresh = false
            pendingView?.isEnabled = true
            pendingView = null
        }
    }

    fun onEventMainThread(event: FollowEvent) {
        val followobjid = event.userId
        val isFollow = event.followState == 1
        updateFollowState(followobjid, isFollow)
    }

    private fun updateFollowState(followObjId: String, isFollow: Boolean) {
        adapter.updateFollowState(followObjId, isFollow)
    }

    fun onEventMainThread(event: ReplyCommentHolder) {
        if (!canShowDialog) {
            return
        }
        // The reply dialog shares discussHelper, so replies made there reach the same controller
        // as the list.
        TwoCommentDialog.newInstance(user, discussHelper, event).show(childFragmentManager, "two_comment_dialog")
    }

    private fun showCommentDialog() {
        createCommentDialog().show(childFragmentManager, "plan_comment_dialog")
    }

    fun onEventMainThread(event: CommentEvent) {
        if (!canShowDialog) {
            return
        }
        showCommentDialog()
    }

    fun onEventMainThread(event: ViewHolder) {
        if (!canShowDialog) {
            return
        }
        // Each event flips the order, for example 0 to 1, and the next event goes back to 0.
        orderType = if (orderType == 0) 1 else 0
        // The controller drops its pending comment before switching to the new insert mode.
        discussHelper?.resetPendingComment()
        discussHelper?.setInsertMode(orderType)
        pendingRefresh = true
        pendingView = event.view
        // Restarts from replyId 0 with pageSize, not the fixed 20 used by requestData. If
        // requestData has not run yet, logic is null and nothing is sent.
        logic?.execute(ResultSubscriber(this, replyHolder),
                CommentListUseCase.Params(objType, objId, 0, pageSize, 0, orderType, 0, 0))
    }

    private fun createCommentDialog(): PlanCommentDialog {
        val dialog = PlanCommentDialog()
        // The dialog reports new comments to discussHelper, which may be null if onReady has not
        // run.
        dialog.setReplyListener(discussHelper)
        dialog.setApiSourceId(objId.orEmpty())
        dialog.setApiParamType(objType)
        dialog.setCommentBeanAndUser(user)
        return dialog
    }

    fun clearViewCache() {
        // Does nothing while viewCache is null.
        viewCache?.clear()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_plan_work_discuss
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called after base teardown, each time the view is destroyed.
        clearViewCache()
    }

}
