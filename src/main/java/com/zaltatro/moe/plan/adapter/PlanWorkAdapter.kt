/*
 * Shows plan work entries in a list and opens each row through a click callback. Callers can also
 * patch the full-set purchase flag or the collect state of entries matched by train_id. Rows are
 * refreshed one at a time with notifyItemChanged, so only rows whose value really changed are
 * redrawn.
 */
package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.LifecycleOwner
import android.support.v4.util.SimpleArrayMap
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.PlanWorkEntity

class PlanWorkAdapter(private val owner: LifecycleOwner, sourcePath: SourcePath, dataList: ArrayList<PlanWorkEntity>?) : TempletRecyclerViewAdapter<PlanWorkEntity>(sourcePath, dataList) {
    /**
     * Receives the adapter position and entity of a tapped row; when null, taps only report the
     * statistic.
     */
    private var clickListener: ((Int, PlanWorkEntity)->Unit)? = null

    fun setClickListener(l: ((Int,PlanWorkEntity)->Unit)?) {
        this.clickListener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)
        val longClickVH = PlanWorkItemVH(owner, inflateLayout(parent, R.layout.item_plan_work_list_show, false), this)
        longClickVH.itemView.findViewById<View>(R.id.item_plan_work_layout).setOnClickListener {
            // The position is read when the tap happens, not when the holder is built, so it stays
            // right after rows move.
            val pos = longClickVH.layoutPosition
            StatsReporter.trackXxidClick20121(dataList[pos].train_id)
            clickListener?.invoke(pos, dataList[pos])
        }
        return longClickVH
    }

    /**
     * Updates the first entry with this train_id whose flag differs from canBuyFullSet, then
     * stops; entries already holding that value are skipped, and a null or empty id or a null list
     * does nothing.
     */
    fun setCanBuyFullSetByTrainId(trainId: String?, canBuyFullSet: Boolean) {
        if (trainId == null || trainId.isEmpty()) {
            return
        }
        val itemList = dataList ?: return
        for (i in 0 until itemList.size) {
            val entity: PlanWorkEntity = itemList[i]
            if (entity.train_id == trainId && entity.getCanBuyFullSet() != canBuyFullSet) {
                entity.setCanBuyFullSet(canBuyFullSet)
                notifyItemChanged(i)
                return
            }
        }
    }

    /**
     * Applies each map entry to every item whose train_id equals its key, so duplicates of one id
     * all change; items with no key or an equal value are not redrawn.
     */
    fun updateCollectStates(map: SimpleArrayMap<String, Boolean>) {
        if (map.isEmpty) {
            return
        }
        val itemCount = itemCount
        for (i in 0 until itemCount) {
            val item = dataList[i]
            val index = map.indexOfKey(item.train_id)
            if (index >= 0) {
                val value: Boolean = map.valueAt(index)
                if (item.isCollect() != value) {
                    item.setCollectedAndCount(value)
                    notifyItemChanged(i)
                }
            }
        }
    }
}
