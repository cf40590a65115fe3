/*
 * Turns ListDialog into a bottom-anchored sheet whose title row also serves as an action bar. Up
 * to two actions from the builder go to the left and right of a frame that also centres the title.
 * The usual button bar is removed, so actions appear only in that row. The title row is fixed to
 * the action height, and the list gets a top divider whenever that row has content.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.support.annotation.StyleRes
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.dpToPxInt

/**
 * 带action按钮的列表
 */
class ActionDialog constructor(context: Context, @StyleRes themeResId: Int) : ListDialog(context, themeResId) {

    /**
     * These run during construction, before any createContent call reads them: the list runs edge
     * to edge vertically, with 6dp side margins and 40dp rows.
     */
    init {
        setVerticalMargin(0)// 列表顶天立地
        setHorizontalMargin(dpToPxInt(6))
        setItemHeight(dpToPxInt(40))
    }

    override fun createContent(dialog: MoeDialog, container: ViewGroup): View? {
        val contentView = super.createContent(dialog, container)
        // The divider separates the list from the title/action row, so it is drawn only when that
        // row has a title or at least one action.
        if (hasTitle() || getActions().size > 0) contentView?.setBackgroundResource(R.drawable.divider_top)
        return contentView;
    }

    override fun createTitle(
            dialog: MoeDialog,
            container: ViewGroup
    ): View? {

        val actions = this.getActions()

        val context = container.context
        val titleView = super.createTitle(dialog, container)
        // With no actions the plain title is returned without wrapping; more than two throw,
        // because the frame has only a left and a right slot.
        if (actions.isNullOrEmpty()) return titleView
        if (actions.size > 2) throw IllegalArgumentException("Too many actions")
        val frame = FrameLayout(context).apply {

            // Action 0 goes on the left and action 1 on the right, and each receives its own
            // index, which is passed on to that action's callback.
            actions.getOrNull(0)?.apply {
                val params = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        getActionHeight(),
                        Gravity.CENTER_VERTICAL or Gravity.LEFT
                )
                addView(
                        this.createView(dialog, container, 0),
                        params
                )
            }
            actions.getOrNull(1)?.apply {
                val params = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        getActionHeight(),
                        Gravity.CENTER_VERTICAL or Gravity.RIGHT
                )
                addView(
                        this.createView(dialog, container, 1),
                        params
                )
            }
            // The title is added last and centred, so it draws above the action views where they
            // overlap.
            titleView?.apply {
                addView(this, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                ))
            }
        }

        return frame
    }

    /**
     * Returning null removes the button bar; the actions are shown in the title row instead.
     */
    override fun createButtonBar(dialog: MoeDialog, container: ViewGroup): View? {
        return null
    }

    /**
     * The title row takes the action height so both buttons fit inside it.
     */
    override fun createTitleParams(): ConstraintLayout.LayoutParams {
        return super.createTitleParams().apply {
            this.height = getActionHeight()
        }
    }

    override fun onDialogCreated(dialog: MoeDialog, rootLayout: ViewGroup) {
        super.onDialogCreated(dialog, rootLayout)
        // Anchors the dialog window to the bottom of the screen.
        dialog.window?.setGravity(Gravity.BOTTOM)
    }

}
