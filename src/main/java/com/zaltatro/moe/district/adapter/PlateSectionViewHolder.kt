/*
 * Shows a titled section with a horizontal nested list of plates inside one outer row. bindSection
 * sets the icon and the title and stores the list. It then hides the inner list when the list is
 * empty, or otherwise fills a lazily created PlateAdapter. Item taps go out through
 * itemClickListener, which is read on each tap. Follow taps use plateClickListener, which is
 * copied into the adapter once, when the adapter is created. refreshPlate redraws one plate after
 * its state changes.
 */
package com.zaltatro.moe.district.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.community.entity.Plate

class PlateSectionViewHolder(itemView: View, pool: RecyclerView.RecycledViewPool?) : CommonViewHolder(itemView, 2) {

    var itemClickListener: ((Plate) -> Unit)? = null
    /**
     * Set this before the first bindSection call that has a non-empty list, because later
     * assignments never reach an adapter that already exists.
     */
    var plateClickListener: ((Plate) -> Unit)? = null
    private var plateAdapter: PlateAdapter? = null
    private var plates: List<Plate>? = null

    init {
        findView<RecyclerView>(R.id.rv_circle_international_list).apply {
            itemAnimator = null
            pool?.let { setRecycledViewPool(it) }
        }
    }

    fun bindSection(icon: Int, title: String, plateList: List<Plate>?) {
        val titleView = getTextView(R.id.tv_circle_list_title)
        // icon is a drawable resource id placed on the left side. A 0 on the other sides means no
        // drawable there.
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        // The title is assigned only when it differs, so rebinding the same section does not reset
        // the text.
        if (titleView.text != title) {
            titleView.text = title
        }
        // Stored before the empty check, so refreshPlate searches the latest list even while the
        // section is hidden.
        plates = plateList
        val plateRecycleView = findView<RecyclerView>(R.id.rv_circle_international_list)
        if (plateList == null || plateList.isEmpty()) {
            plateRecycleView.visibility = View.GONE
            return
        }
        plateRecycleView.visibility = View.VISIBLE
        if (plateAdapter == null) {
            plateAdapter = PlateAdapter()
            plateAdapter!!.setOnItemClickListener(PlateClickListener(plateAdapter!!, this))
            plateAdapter!!.onFollowClickListener = plateClickListener
            plateRecycleView.adapter = plateAdapter
            plateRecycleView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        plateAdapter?.replaceAll(plateList)
    }

    fun refreshPlate(circle: Plate) {
        // indexOf uses equals. A null list or a plate that is not found gives -1, and nothing is
        // redrawn.
        val index = plates?.indexOf(circle) ?: -1
        if (index >= 0) {
            plateAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * Reads the section's itemClickListener on each tap, so later assignments take effect.
     */
    private class PlateClickListener(private val adapter: PlateAdapter, private val section: PlateSectionViewHolder) : OnItemClickListener {
        override fun onItemClick(group: ViewGroup, view: View, i: Int, l: Long) {
            section.itemClickListener?.invoke(adapter.getItem(i) as Plate)
        }
    }

}
