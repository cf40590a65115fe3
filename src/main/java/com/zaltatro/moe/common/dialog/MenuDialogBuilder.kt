/*
 * Configures a menu dialog anchored to the bottom of the window. Items become rows through
 * ListItemAdapter, the content has no margins, and the button bar sits below a coloured spacer
 * strip.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.common.kotlin.dpToPxInt

class MenuDialogBuilder @JvmOverloads constructor(context: Context, themeResId: Int = R.style.AppCompat_Dialog_FullWidth) :
        AdapterDialogBuilder<MenuDialogBuilder>(context, themeResId) {

    private var layoutResId: Int = R.layout.item_menu_dialog

    init {
        // Runs before any create(). Here verticalMargin only affects the title's margins, because
        // createContentParams zeroes the content's margins.
        setVerticalMargin(dpToPxInt(10))
    }

    fun setItems(items: Collection<CharSequence>, listener: ((MoeDialog, Int) -> Unit)?): MenuDialogBuilder {
        // The collection is copied with toList, so later changes to it do not reach the dialog.
        return setItemAdapter(ListItemAdapter(items.toList()), listener)
    }

    override fun createContentParams(): ConstraintLayout.LayoutParams {
        return super.createContentParams().apply {
            setMargins(0, 0, 0, 0)
        }
    }

    override fun createButtonBar(dialog: MoeDialog, parent: ViewGroup): View? {
        // Removes the bar's own top-divider background and nests the bar under a spacer view
        // coloured R.color.b_color_c6. The wrapper has no id, so it receives R.id.bottom_layout in
        // create().
        return super.createButtonBar(dialog, parent)?.let { buttonBar ->
            buttonBar.background = null
            with(parent.context) {
                LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    View(this@with).apply {
                        setBackgroundResource(R.color.b_color_c6)
                    }.let {
                        addView(it, MATCH_PARENT, DimenUtils.dpToPx(this@with, 10f))
                    }
                    addView(buttonBar)
                }
            }
        }
    }

    override fun onDialogCreated(dialog: MoeDialog, rootLayout: ViewGroup) {
        super.onDialogCreated(dialog, rootLayout)
        dialog.window?.setGravity(Gravity.BOTTOM)
    }

}
