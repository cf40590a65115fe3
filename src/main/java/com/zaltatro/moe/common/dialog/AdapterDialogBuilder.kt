/*
 * Turns an ItemViewAdapter into the dialog's content. createContent, run from
 * DialogBuilder.create, builds one fixed-height row per adapter index in a vertical LinearLayout,
 * and routes every row click through one handler to the stored listener and then onItemClick.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.zaltatro.moe.common.kotlin.dpToPxInt

/**
 * 主要用于使用Adapter去生成视图列表的Dialog Builder
 * */
open class AdapterDialogBuilder<T : AdapterDialogBuilder<T>>(context: Context, themeResId: Int) :
    DialogBuilder<T>(context, themeResId) {

    /**
     * Supplies the rows. createItemView is called once for each index from 0 to getItemCount() - 1
     * on every createContent.
     */
    interface ItemViewAdapter {
        fun getItemCount(): Int

        fun createItemView(context: Context, index: Int): View
    }

    /**
     * Rows from the latest createContent. The list is cleared and refilled on each call, so after
     * a second create() it holds only the newer dialog's views.
     */
    private val itemViews = ArrayList<View>()

    private var itemAdapter: ItemViewAdapter? = null
    private var itemClickListener: ((MoeDialog, Int) -> Unit)? = null
    private var itemHeight: Int = dpToPxInt(50)

    protected fun getItemViews(): ArrayList<View> {
        return itemViews
    }

    protected fun getItemClickListener(): ((MoeDialog, Int) -> Unit)? {
        return itemClickListener
    }

    protected fun setItemHeight(height: Int) {
        this.itemHeight = height
    }

    fun setItemAdapter(itemViewAdapter: ItemViewAdapter, listener: ((MoeDialog, Int) -> Unit)?): T {
        this.itemAdapter = itemViewAdapter
        this.itemClickListener = listener
        return this as T
    }

    override fun createContent(dialog: MoeDialog, parent: ViewGroup): View? {
        itemAdapter?.let { adapter ->
            val itemCount = adapter.getItemCount()
            // A zero or negative count gives no content view, so create() lays out the title and
            // buttons with no middle part.
            if (itemCount <= 0) {
                return null
            }

            // 视图
            val itemsLayout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }
            val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, itemHeight).apply {
                gravity = Gravity.CENTER_VERTICAL
            }

            // 监听
            val internalClickListener = View.OnClickListener {
                // itemsLayout holds only the rows, added in adapter order, so the child position
                // equals the adapter index.
                val index = itemsLayout.indexOfChild(it)
                getItemClickListener()?.invoke(dialog, index)
                onItemClick(index)
            }

            itemViews.clear()
            // 生成item视图
            for (i in 0 until itemCount) {
                val itemView = adapter.createItemView(context, i)
                itemView.setOnClickListener(internalClickListener)
                itemsLayout.addView(itemView, layoutParams)
                itemViews.add(itemView)
            }
            // With the default WRAP_CONTENT height the column sizes itself. Any other content
            // height gets a NestedScrollView, so rows past that height can scroll.
            return if (getContentHeight() == WRAP_CONTENT) {
                itemsLayout
            } else {
                wrapInScrollView(itemsLayout)
            }
        }
        return null
    }

    protected open fun onItemClick(index: Int) {

    }

}
