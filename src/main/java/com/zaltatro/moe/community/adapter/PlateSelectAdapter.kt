/*
 * Shows Plate items as rows with an image, a title and a checkbox, and tracks at most one selected
 * row by adapter position. Selection changes only notify the affected rows, and onBindViewHolder
 * sets each checkbox from selectedPosition.
 */
package com.zaltatro.moe.community.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.widget.FrescoDraweeView

class PlateSelectAdapter : BaseRecyclerAdapter<Plate, CommonViewHolder>() {

    /**
     * -1 means nothing is selected; getSelectedPlate treats it, and any index at or past
     * itemCount, as no selection.
     */
    private var selectedPosition = -1

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val view = inflater.inflate(R.layout.item_select_circle, parent, false)
        return CommonViewHolder(view, 3)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)

        val imageView = holder.findView<FrescoDraweeView>(R.id.dv_circle)
        // RGB_565 decodes without an alpha channel, at two bytes per pixel.
        imageView.setImageUrlWithConfig(item.image, Bitmap.Config.RGB_565)
        val textView = holder.getTextView(R.id.tv_name)
        textView.text = item.title
        val checkbox = holder.findView<CheckBox>(R.id.cb_selector)
        // This is set on every bind, so a recycled view never keeps another row's checked state.
        checkbox.isChecked = selectedPosition == position
    }

    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        // Both rows are notified so they rebind: moving from 5 to 2 unchecks row 5 and checks row
        // 2.
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    fun clearSelection() {
        val p = selectedPosition
        selectedPosition = -1
        notifyItemChanged(p)
    }

    fun getSelectedPlate(): Plate? {
        if (selectedPosition >= 0 && selectedPosition < itemCount) {
            return getItem(selectedPosition) as Plate?
        }
        return null
    }
}
