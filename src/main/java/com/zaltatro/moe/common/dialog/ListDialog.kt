/*
 * A single-choice list dialog that tracks one selected index and shows it on checkable item views.
 * selectIndex may be called before the dialog is built; createContent then applies it through
 * onItemClick once the item views exist, and later clicks use the same method.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.support.annotation.StyleRes
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable

open class ListDialog constructor(context: Context, @StyleRes themeResId: Int) : AdapterDialogBuilder<ListDialog>(context, themeResId) {
    /**
     * -1 means nothing is selected; only selectIndex and onItemClick change it.
     */
    var selectedIndex: Int = -1
        private set

    fun selectIndex(index: Int): ListDialog {
        selectedIndex = index
        return this
    }

    fun setItems(items: Array<CharSequence>, callback: ((dialog: MoeDialog, whichButton: Int) -> Unit)?)
            = setItemAdapter(ListItemAdapter(items.toList()), callback)

    override fun createContent(dialog: MoeDialog, container: ViewGroup): View? {
        val contentView = super.createContent(dialog, container)
        val views = getItemViews()
        val count = views.size
        val selectedIndex = selectedIndex
        // An index outside the built views is ignored: nothing is checked and selectedIndex keeps
        // that value. Example: with 3 items, selectIndex(3) checks no item.
        if (selectedIndex >= 0 && count > selectedIndex) {
            onItemClick(selectedIndex)
        }
        return contentView
    }

    override fun createContentParams(): ConstraintLayout.LayoutParams {
        // Zero margins so the list fills the content area.
        return super.createContentParams().apply { setMargins(0,0,0,0) }
    }

    /**
     * Checks the view at position and unchecks all the others. Views that are not Checkable are
     * skipped, but selectedIndex still moves to position as long as position falls within the
     * views.
     */
    override fun onItemClick(position: Int) {
        val views = getItemViews()
        val size = views.size
        for (i in 0 until size) {
            val view = views[i]
            if (i == position) {
                if (view is Checkable) {
                    (view as Checkable).isChecked = true
                }
                selectedIndex = position
            } else {
                if (view is Checkable) {
                    (view as Checkable).isChecked = false
                }
            }
        }
    }

}
