/*
 * Binds PlanEntity items to PlanVoteViewHolder rows inflated from item_plan_vote, passing each
 * holder the vote callback. createHolder copies the presenter present at creation time into the
 * holder. Holders created before setPresenter keep a null listener, so setPresenter needs to come
 * before the list first lays out.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.plan.entity.PlanEntity

class PlanVoteAdapter : BaseRecyclerAdapter<PlanEntity, RecyclerView.ViewHolder>() {
    private var presenter: PlanVoteCallback? = null

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PlanVoteViewHolder, position)
    }

    /**
     * Only affects holders created after this call; existing holders are not updated.
     */
    fun setPresenter(presenter: PlanVoteCallback?) {
        this.presenter = presenter
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): PlanVoteViewHolder {
        val view = inflater.inflate(R.layout.item_plan_vote, parent, false)
        val holder = PlanVoteViewHolder(view)
        holder.listener = presenter
        return holder
    }

    fun bindHolder(holder: PlanVoteViewHolder, position: Int) {
        val entity = getItem(position)
        // Every bind calls reset before bindData, whether the holder is new or recycled.
        holder.reset()
        holder.bindData(entity, position)
    }
}
