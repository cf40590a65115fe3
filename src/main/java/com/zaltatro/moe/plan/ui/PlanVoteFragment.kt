/*
 * Builds its view in code: a RecyclerView with a centred tips TextView over it, which the
 * StatusView methods show with a message or hide. PlanListPresenter loads the plans and reports
 * them through onPlanList; beginAction asks for the first page, and tapping the tips asks again.
 * Each swipe removes the row, passes its plan to presenter.vote and, once at most one row is left,
 * asks for the next page. Vote results go on to VoteResultHandler, and the presenter is released
 * with the view.
 */
package com.zaltatro.moe.plan.ui

import android.graphics.Canvas
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseSupportFragment
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.plan.adapter.PlanVoteAdapter
import com.zaltatro.moe.plan.adapter.PlanVoteAnimPresenter
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.logic.PlanCallbacks
import com.zaltatro.moe.plan.logic.PlanListPresenter
import com.zaltatro.moe.plan.logic.VoteResultHandler
import com.zaltatro.moe.plan.widget.swipe.SwipeCallback
import kotlin.math.abs

/**
 * 计划投票页
 *
 * Lists the plans in voting, the plan handed in first. A row swiped to the left votes for topic 1,
 * to the right for topic 2; the vote buttons play the same swipe.
 */
class PlanVoteFragment : SingBaseSupportFragment(), PlanCallbacks.PlanListCallback, StatusView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var tipsView: TextView
    private val adapter = PlanVoteAdapter()
    private var presenter: PlanListPresenter? = null
    private var resultHandler: VoteResultHandler? = null

    override fun createLogic(): BaseLogic? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        recyclerView = RecyclerView(context)
        tipsView = TextView(context).apply {
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        return FrameLayout(context).apply {
            addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(tipsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun initData(bundle: Bundle?) {
        resultHandler = VoteResultHandler(context!!)
        // The plan comes from KEY_PLAN, which newInstance fills and may set to null.
        presenter = PlanListPresenter(null, this, null, this, bundle?.getParcelable(KEY_PLAN))
    }

    override fun bindViews(view: View?) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Set before the adapter is attached: holders take the presenter when they are created.
        adapter.setPresenter(PlanVoteAnimPresenter(context!!, presenter, recyclerView, null, this))
        recyclerView.adapter = adapter
    }

    override fun initViews() {
    }

    override fun addListeners() {
        ItemTouchHelper(VoteSwipeCallback()).attachToRecyclerView(recyclerView)
        // A failed first page is retried by tapping its message.
        tipsView.setOnClickListener { presenter?.onSuccess(true) }
    }

    override fun beginAction() {
        // onSuccess(true) stands for the first page here; onSwiped passes false for the next one.
        presenter?.refreshMoney()
        presenter?.onSuccess(true)
    }

    override fun onReady() {
    }

    override fun onLogicCallback(geter: UIGeter?, action: Int) {
    }

    override fun onPlanList(over: Boolean, plans: List<PlanEntity>?) {
        // over is true for a refresh, which replaces the list; later pages are appended.
        if (over) adapter.replaceAll(plans) else adapter.addAll(plans)
    }

    override fun onVoteSuccess(plan: PlanEntity, index: Int) {
        // Results are handed on unchanged to VoteResultHandler, which exists from initData on;
        // before that the null check drops them.
        resultHandler?.onVoteSuccess(plan, index)
    }

    override fun onVoteError(plan: PlanEntity, statusCode: Int, message: String?) {
        resultHandler?.onVoteError(plan, statusCode, message)
    }

    override fun show(msg: CharSequence, imgResId: Int) {
        tipsView.text = msg
        tipsView.visibility = View.VISIBLE
    }

    override fun showContent() {
        tipsView.visibility = View.GONE
    }

    override fun onDestroyView() {
        // Released before super.onDestroyView, while recyclerView and tipsView are still in place.
        presenter?.release()
        super.onDestroyView()
    }

    /**
     * Hands the drag to the row's cover animation and votes for the side the row leaves by.
     */
    private inner class VoteSwipeCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

        /**
         * Rows cannot be dragged to reorder; with drag directions 0 this is not called for a move.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // adapterPosition is NO_POSITION when the holder's row has been removed or the adapter
            // changed since the last layout; such a swipe is dropped.
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val plan = adapter.removeAt(position)
            // A swipe to the right votes for topic 2; any other direction, that is to the left,
            // votes for topic 1.
            presenter?.vote(plan, if (direction == ItemTouchHelper.RIGHT) 2 else 1)
            // The next page is asked for when the last row is left.
            if (adapter.itemCount <= 1) presenter?.onSuccess(false)
        }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                                 dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            // super moves the row by dX; the row is then told the drag, with dismissed set once
            // the drag covers the full width, e.g. width 1080 and dX -1080 gives true, while -540
            // gives false.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            val width = recyclerView.width.toFloat()
            (viewHolder as? SwipeCallback)?.onSwipe(dX, dY, width, abs(dX) >= width)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            // clearView runs when a swipe ends, including one dragged back, so each row finishes
            // its animation and returns to rest before it is reused.
            super.clearView(recyclerView, viewHolder)
            (viewHolder as? SwipeCallback)?.let {
                it.onSwipeFinished()
                it.reset()
            }
        }
    }

    companion object {
        private const val KEY_PLAN = "KEY_PLAN"

        fun newInstance(plan: PlanEntity?): PlanVoteFragment {
            return PlanVoteFragment().also {
                it.arguments = Bundle().apply { putParcelable(KEY_PLAN, plan) }
            }
        }
    }
}
