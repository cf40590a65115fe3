/*
 * Shows a full-screen popup with a dimming mask and a single-choice list of text items. The
 * constructor inflates the layout, makes the mask dismiss the popup, and attaches a private
 * selection adapter and a divider to the list. Callers set the mask, divider and background, then
 * call show with the labels, an optional click callback, an initial selection and an optional item
 * view factory. A click reports its position and then moves the selection there.
 */
package com.zaltatro.moe.me.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.adapter.SingleSelectAdapter
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.common.FilterableDividerItemDecoration
import com.zaltatro.moe.widget.FixedPopupWindow

class FilterMenuPopupWindow(context: Context) : FixedPopupWindow(context) {
    /**
     * Default item view is a centred 14dip TextView, full width and 40dp tall. Its id must be
     * text1 because the adapter looks the label up by that id.
     */
    private var itemViewFactory: (Context) -> View = { ctx ->
        TextView(ctx).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            gravity = Gravity.CENTER
            id = android.R.id.text1
            setTextColor(ContextCompat.getColorStateList(ctx, R.color.color_filter_menu_item))
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimenUtils.dpToPx(ctx, 40f)
            )
        }
    }

    private val adapter = FilterMenuAdapter(itemViewFactory)

    /**
     * The constructor already adds this decoration to the list, which is why dividerVisible starts
     * as true.
     */
    private val divider = FilterableDividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.divider), 1)

    private var dividerVisible = true

    private val maskView: View

    private val recyclerView: RecyclerView

    init {
        isFocusable = true
        isOutsideTouchable = true

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // A PopupWindow needs a non-null background to react to outside touches on older platform
        // versions; an empty ColorDrawable draws nothing.
        setBackgroundDrawable(ColorDrawable())


        val view = LayoutInflater.from(context).inflate(R.layout.pop_filter_menu, null)
        contentView = view

        maskView = view.findViewById(R.id.mask_bg)
        // The popup fills the window, so the mask covers everything outside the list and a tap
        // there closes the menu.
        maskView.setOnClickListener { dismiss() }

        recyclerView = view.findViewById(R.id.recyclerview)
        recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.b_color_c4))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(divider)
        recyclerView.adapter = this.adapter
    }

    fun setMaskVisible(visible: Boolean) {
        maskView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setDividerVisible(visible: Boolean) {
        // The guard keeps the same decoration from being added twice, which would draw every
        // divider twice.
        if (visible == dividerVisible) {
            return
        }
        dividerVisible = visible

        if (visible) {
            recyclerView.addItemDecoration(divider)
        } else {
            recyclerView.removeItemDecoration(divider)
        }
    }

    fun setRecyclerBackground(drawable: Drawable?) {
        recyclerView.background = drawable
    }

    /**
     * @param itemViewFactory 生产界面(调用时机：每一个Item第一次绘制前调用)
     */
    fun show(
        items: Collection<CharSequence>,
        callback: ((FilterMenuPopupWindow, Int) -> Unit)?,
        selectedIndex: Int = -1,
        itemViewFactory: ((Context) -> View)? = null
    ) {
        // A new factory only affects view holders created from now on; holders the list has
        // already made keep their old views.
        if (itemViewFactory != null) {
            adapter.itemViewFactory = itemViewFactory
        }
        // A negative index leaves whatever selection the adapter already had.
        if (selectedIndex >= 0) {
            adapter.selectedPosition = selectedIndex
        }
        adapter.replaceAll(items.map { it.toString() })
        // Each call replaces the earlier listener. The callback runs before the selection moves,
        // so it still sees the previous selection in the adapter.
        adapter.setOnItemClickListener(OnItemClickListener { _, _, position, _ ->
            callback?.invoke(this@FilterMenuPopupWindow, position)
            adapter.selectedPosition = position
        })
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    /**
     * Creates one view per view holder through the factory. Binding sets the text1 label and marks
     * the selected row with isSelected, which drives the item's color state list.
     */
    private class FilterMenuAdapter(
        var itemViewFactory: (Context) -> View,
        selectedPosition: Int = -1
    ) : SingleSelectAdapter<String, RecyclerView.ViewHolder>(selectedPosition) {

        override fun createViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return createHolder(inflater, parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as CommonViewHolder, position)
        }

        protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): CommonViewHolder {
            val ctx = parent.context
            val view = itemViewFactory(ctx)
            return CommonViewHolder(view)
        }

        fun bindHolder(holder: CommonViewHolder, position: Int) {
            // A view with no TextView of id text1 gets no label, and binding does not fail.
            holder.getTextView(android.R.id.text1)?.text = getItem(position)
            holder.itemView.isSelected = position == selectedPosition
        }
    }
}
