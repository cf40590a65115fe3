/*
 * Shows the signed-in user's home page as a pull-to-refresh list, and adds invite entries and
 * guide dialogs once the user is known. loadData asks the UserInfoCallback logic for the user and
 * also fetches invite info. The logic answers through onLogicCallback, which stores userInfo,
 * updates the adapter and shows the guide dialogs. Invite info that arrives before the user is
 * kept in inviteInfo and replayed by handleUserInfo, so the two requests may finish in either
 * order. The onEventMainThread handlers either request the user again or patch the loaded entity
 * in place.
 */
package com.zaltatro.moe.me.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseSupportFragment
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.MainActivity
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.EmptyTipsHelper
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.postOrRunDefault
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.kotlin.updatePadding
import com.zaltatro.moe.common.layer.LayerManager
import com.zaltatro.moe.community.event.InfoDetailHolder
import com.zaltatro.moe.community.widget.InviteFloatView
import com.zaltatro.moe.me.adapter.MyHomeFragmentAdapter
import com.zaltatro.moe.me.entity.BindInfoEntity
import com.zaltatro.moe.me.entity.InviteInfoEntity
import com.zaltatro.moe.me.entity.UpdateUserInfo
import com.zaltatro.moe.me.logic.UserInfoCallback
import com.zaltatro.moe.me.util.FirstTaskGuideManager
import com.zaltatro.moe.me.util.InviteHelper
import com.zaltatro.moe.ratingguide.RatingGuideManager
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.user.MoeUserV2Entity
import com.zaltatro.moe.widget.BoldTextView
import com.linfaxin.recyclerview.headfoot.LoadMoreView
import com.linfaxin.recyclerview.headfoot.RefreshView
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing

class MyHomeFragment : SingBaseSupportFragment() {
    private var pullRefreshList:PullRefreshLoadRecyclerViewFor5sing? = null
    var titleView:BoldTextView? = null
    var adapter:MyHomeFragmentAdapter? = null
    var userInfo:MoeUserV2Entity? = null
    var inviteInfo: InviteInfoEntity? = null
    var loadingHelper:EmptyTipsHelper? = null
    /**
     * Tracks whether the title currently shows the nickname, so onScrolled only writes the text
     * when that state flips.
     */
    var titleShown:Boolean = false

    /**
     * Anchor view that showInviteEntry looks up inside the list; it stays null until the list has
     * that view.
     */
    private var floatView:View? = null
    private var inviteFloatView: RelativeLayout? = null
    private var inviteFloatController:InviteFloatView? = null

    /**
     * Counts deferred anchor lookups; once it reaches 3, showInviteEntry goes on even if floatView
     * is still null.
     */
    internal var retryCount = 0

    override fun createLogic(): BaseLogic {
        return newLogic()
    }

    /**
     * 25dp in pixels; the title switches to the nickname once the adapter's top offset drops below
     * minus this value.
     */
    val scrollThreshold = DimenUtils.dpToPx(MyApplication.getContext(), 25f)

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_home
    }
    /**
     * The phone-bind guide is enabled only while the hosting MainActivity reports the my tab as
     * current; onPause turns it off again.
     */
    override fun onResume() {
        super.onResume()
        RatingGuideManager.scheduleShow(activity)
        val context = getActivity()

        if (context != null && context is MainActivity) {
            FirstTaskGuideManager.phoneBindEnabled = context.isMyTab()
        }
        showGuideDialog()
    }
    /**
     * Does nothing until user info has loaded, so it is called from both onResume and
     * handleUserInfo; whichever of the two runs after the load shows the dialogs.
     */
    private fun showGuideDialog() {
        if (userInfo != null) {
            if (FirstTaskGuideManager.isBindPhoneEligible()) {
                FirstTaskGuideManager.showBindPhoneDialog(
                    activity
                )
            }
            // Both arguments call showDialog, so the next queued layer is shown whichever path
            // postOrRunDefault takes.
            pullRefreshList.postOrRunDefault(Runnable { showDialog() },
                this::showDialog
            )
            FirstTaskGuideManager.showSignDialog(lifecycle, activity)
        }
    }

    private fun showDialog() {
        activity?.let {
            LayerManager.get(it).showNext()
        }
    }

    /**
     * Answers that arrive after the fragment is detached are dropped. Both branches hide the
     * first-load view; on failure a full-page error is shown only if no user was ever loaded,
     * otherwise the old data stays and a toast shows the message.
     */
    override fun onLogicCallback(geter: UIGeter, callbackCode: Int) {
        if (!isAdded) {
            return
        }

        if (callbackCode == (logic as UserInfoCallback).successCode) {
            handleUserInfo(geter)
            val loadingView = view?.findViewById<View>(R.id.loading_root_cc)
            if (loadingView != null) {
                loadingView.visibility = View.GONE
            }
        } else if (callbackCode == (logic as UserInfoCallback).failCode) {
            val loadingView = view?.findViewById<View>(R.id.loading_root_cc)
            if (loadingView != null) {
                loadingView.visibility = View.GONE
            }
            if (userInfo == null) {
                resetRefreshState()
                loadingHelper?.showError(geter.message)
            } else {
                resetRefreshState()
                showToast(geter.message)
            }
        }
    }

    /**
     * Only a MoeUserV2Entity return object replaces userInfo; any other type keeps the old user
     * but still clears the loading and refresh state. Replaying inviteInfo here covers invite data
     * that arrived while userInfo was still null.
     */
    private fun handleUserInfo(geter: UIGeter) {
        loadingHelper?.hide()
        resetRefreshState()
        val userEntity = geter.returnObject
        if (userEntity is MoeUserV2Entity) {
            val entity = userEntity as MoeUserV2Entity
            userInfo = entity
            MeNewsState.setUserEntity(entity)
            showGuideDialog()
            adapter?.setUserEntity(entity)
            adapter?.notifyDataSetChanged()
        }

        inviteInfo?.apply {
            showInviteEntry(this)
        }
    }

    /**
     * The entity is stored first so a later handleUserInfo can replay it. If enable_invited is
     * set, the activity's float view is used; otherwise enable_invite_other inflates the stub and
     * shows it only when the web URL is non-empty.
     */
    private fun showInviteEntry(entity: InviteInfoEntity) {
        inviteInfo = entity
        if (userInfo == null) return
        var floatViewTmp = floatView
        // 锚点视图尚未布局时, 延后重试(最多3次)
        if (floatViewTmp == null && retryCount < 3) {
            // Posting to the main handler retries on a later pass, when the list may have bound
            // the wave view.
            MyApplication.getInstance().mainHandler.post {
                floatView = pullRefreshList?.recyclerView?.findViewById(R.id.feed_list_voice_wave)
                showInviteEntry(entity)
            }
            retryCount++
            return
        }
        if(entity.enable_invited > 0) {
            (activity as?MainActivity)?.handlerFloatView(entity)
        }else if(entity.enable_invite_other> 0){
            // A ViewStub can be inflated only once, so the inflated layout is kept and reused.
            if(inviteFloatView == null) {
                inviteFloatView = view!!.findViewById<ViewStub>(R.id.invite_float_viewStub).inflate() as RelativeLayout?
            }
            if(entity.invite_web_url.length >0) {
                inviteFloatView?.setVisible()
                // The controller is created and shown against the anchor once; later calls only
                // update its invite info.
                if(inviteFloatController == null) {
                    inviteFloatController = InviteFloatView()
                    inviteFloatController?.setInviteInfo(entity)?.show(context, inviteFloatView, floatView)
                }
                inviteFloatController?.setInviteInfo(entity)
            }else{
                inviteFloatView?.setGone()
            }
        }
    }

    /**
     * Puts the pull header back to NORMAL so the refresh indicator stops after any response.
     */
    private fun resetRefreshState() {
        if (pullRefreshList != null && pullRefreshList!!.refreshView != null) {
            pullRefreshList!!.refreshView.state = RefreshView.STATE.NORMAL
        }
    }

    override fun initViews() {
    }

    override fun bindViews(view: View?) {
        // titleText is inherited from the base class; it and titleView both point at the same
        // title view.
        titleText = view?.findViewById(R.id.title_text)
        pullRefreshList = view?.findViewById(R.id.pull_refresh_list)
        titleView = view?.findViewById(R.id.title_text)
    }

    override fun beginAction() {
        pullRefreshList?.setLoadRefreshListener(object :
            PullRefreshLoadRecyclerViewFor5sing.OnLoadRefreshListener {
            override fun onPullRefresh(
                pullRefreshLoadRecyclerView: PullRefreshLoadRecyclerViewFor5sing,
                refreshView: RefreshView
            ) {
                // A pull reloads both user and invite info; load-more stays empty because
                // addListeners sets no load-more view.
                loadData()
            }

            override fun onPullLoadMore(
                pullRefreshLoadRecyclerView: PullRefreshLoadRecyclerViewFor5sing,
                loadMoreView: LoadMoreView
            ) {

            }
        })

        view!!.findViewById<ImageView>(R.id.set_iv).setOnClickListener {
            // Settings open only after a user has loaded, and the entity is passed as a
            // MoeUserEntity.
            if(userInfo != null) {
                MoeSetActivity.startActivity(it.context, userInfo as MoeUserEntity?)
            }
        }

        addScrollListener()

    }

    private fun addScrollListener() {
        pullRefreshList?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val offset = adapter?.topOffset() ?: 0
                // With scrollThreshold at 75px (25dp at density 3), an offset of -50 gives 25 and
                // keeps the title empty, while -100 gives -25 and shows the nickname.
                if (offset + scrollThreshold >= 0) {
                    if (!titleShown) return

                    titleView?.text = ""
                    titleShown = false
                } else {
                    if (titleShown) return

                    titleView?.text = userInfo?.nickname
                    titleShown = true
                }
            }
        })
    }

    override fun onReady() {
        loadData()
    }

    /**
     * Requests the user for the stored user ID and fetches invite info; a null invite result is
     * ignored.
     */
    fun loadData() {
        (logic as UserInfoCallback).requestUserInfo(MoeUserDao.getUserID())

        activity?.apply {
            InviteHelper().fetchInviteInfo(this@apply, this@MyHomeFragment) {
                it?.apply {
                    showInviteEntry(this)
                }
            }
        }
    }

    /**
     * Action 2 only redraws from the data already held; any other action requests the user again.
     */
    fun onEventMainThread(event: UpdateUserInfo) {
        if (event.action == 2) {
            adapter?.notifyDataSetChanged()
        } else {
            (logic as UserInfoCallback).requestUserInfo(MoeUserDao.getUserID())
        }
    }

    fun onEventMainThread(event: InfoDetailHolder) {
        (logic as UserInfoCallback).requestUserInfo(MoeUserDao.getUserID())
    }

    /**
     * Redraws only the first adapter item.
     */
    fun refreshHeader() {
        adapter?.notifyItemChanged(0)
    }

    /**
     * A non-empty bound mobile number marks the phone as bound both in the shown userInfo and in
     * the stored MoeUserDao entity, without requesting the user again.
     */
    fun onEventMainThread(event: BindInfoEntity) {
        event.bind_info?.let { bindInfo ->
            if (bindInfo.mobile.isNotEmpty()) {
                userInfo?.is_mobile_bind = 1
                adapter?.notifyDataSetChanged()

                MoeUserDao.getMoeUserEntity()?.let { userEntity ->
                    userEntity.is_mobile_bind = 1
                    MoeUserDao.saveUserEntity(userEntity)
                }
            }
        }
    }

    protected fun newLogic(): UserInfoCallback {
        return UserInfoCallback(tag, this)
    }

    /**
     * Keeps the bind-phone guide off while the fragment is paused, until onResume checks the tab
     * again.
     */
    override fun onPause() {
        FirstTaskGuideManager.phoneBindEnabled = false
        super.onPause()
    }

    override fun initData(bundle: Bundle?) {

    }

    /**
     * Builds the loading helper, the adapter and the list layout. The helper's retry shows the
     * loading view again and repeats the load that onReady starts.
     */
    override fun addListeners() {
        StatsReporter.trackExposure20039()
        titleView?.isSelected = true

        loadingHelper = EmptyTipsHelper(view!!.findViewById(R.id.root_layout), object: EmptyTipsHelper.OnRetryListener {
            override fun requestData() {
                view!!.findViewById<View>(R.id.loading_root_cc).visibility = View.VISIBLE
                onReady()
            }
        })

        pullRefreshList?.setLoadMoreView(null)
        adapter = MyHomeFragmentAdapter(activity, this, ArrayList(), this)
        pullRefreshList?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = this@MyHomeFragment.adapter
            // With clipToPadding off, the 30dp bottom padding lets the last item scroll clear of
            // the bottom edge while rows still draw through the padding area.
            clipToPadding = false
            updatePadding(bottom = dpToPxInt(30))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
