/*
 * Adapts a list of strings into centred CheckedMenuItemView rows for AdapterDialogBuilder, one row
 * per element.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import com.zaltatro.moe.R

class ListItemAdapter(private val items: List<CharSequence>) : AdapterDialogBuilder.ItemViewAdapter {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun createItemView(context: Context, index: Int): View {
        return CheckedMenuItemView(context).apply {
            setTextAppearance(context, R.style.checked_menu_normal)
            normalTextAppearance = R.style.checked_menu_normal
            checkedTextAppearance = R.style.checked_menu_checked
            gravity = Gravity.CENTER
            // Every row gets the same id; AdapterDialogBuilder finds the clicked row by its
            // position, not by its id.
            id = android.R.id.text1
            // getOrNull makes an out-of-range index give null text rather than throw.
            text = items.getOrNull(index)
        }
    }

}
