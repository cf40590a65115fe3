/*
 * Lists MyJoinPickInfoEntity items through MyJoinPickLoader and MySendPlanRaiseAdapter, paged the
 * same way as SendPickFragment but passing 2 as the loader's last argument. It also handles
 * SendPlanPicEvent. Action 1 removes the entry with the matching train id from dataList. Action 3
 * closes the hosting activity, and SendPlanWorkSuccessFragment posts that action when its button
 * is tapped.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.community.entity.SendPlanPicEvent
import com.zaltatro.moe.plan.adapter.MySendPlanRaiseAdapter
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.logic.MyJoinPickLoader

class SendPlanRaiseFragment : TDataListFragment<MyJoinPickLoader, MyJoinPickInfoEntity, RecyclerView.Adapter<*>>() {
    private var viewCache: android.util.SparseArray<*>? = null

    override fun createLogic(): BaseLogic {
        return createPresenter()
    }

    override fun newLogic(): MyJoinPickLoader {
        return createPresenter()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(MyApplication.getContext())
    }

    protected fun createPresenter(): MyJoinPickLoader {
        return MyJoinPickLoader(tag, this)
    }

    override fun requestPageData() {
        val presenter = listLoader as MyJoinPickLoader
        // The page number is one above pageIndex, and 2 is the value that separates this list from
        // SendPickFragment's 1 on the same loader call.
        presenter.reloadPicks(pageIndex + 1, pageSize, 2)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        StatsReporter.trackFoExposure20073(MyJoinPlanActivity.getSource())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun bindViews(root: View?) {
        super.bindViews(root)
        val emptyLayout = root?.findViewById<View>(R.id.moe_tips_root_layout)
        emptyLayout?.setBackground(null)
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return MySendPlanRaiseAdapter(activity, this, dataList, this)
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * The name follows the EventBus main-thread convention, so the handler runs on the UI thread,
     * where dataList and the adapter may be changed.
     */
    fun onEventMainThread(event: SendPlanPicEvent) {
        if (event.action == 1) {
            // A null trainId ends handling with no change to the list.
            val trainId = event.trainId ?: return
            for (e in dataList) {
                if (TextUtils.equals(e.train_id, trainId)) {
                    // Only the first entry whose train_id matches is removed; any later duplicates
                    // stay.
                    dataList.remove(e)
                    // Removing the last entry switches to the empty view instead of redrawing an
                    // empty adapter.
                    if (dataList.size == 0) {
                        showEmptyView()
                    } else {
                        (adapter as MySendPlanRaiseAdapter).notifyDataSetChanged()
                    }
                    // The loop must stop right after the removal, because advancing a standard
                    // list's iterator after changing the list throws
                    // ConcurrentModificationException.
                    break
                }
            }
        } else if (event.action == 3){
            activity?.finish()
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_my_join_plan

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
