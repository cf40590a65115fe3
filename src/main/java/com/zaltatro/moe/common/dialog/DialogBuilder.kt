/*
 * Assembles a MoeDialog from up to three optional parts stacked in a ConstraintLayout: a title,
 * the content and a button bar of actions. Setters store configuration and return the builder cast
 * to T, so a subclass that passes itself as T keeps its own type through call chains. create()
 * asks the overridable factory methods for each part and gives any part without an id a fixed one.
 * It then links whichever parts exist into a vertical chain from the top to the bottom of the
 * root. Subclasses supply content through the abstract createContent and can adjust parts, params
 * or the finished dialog through the open hooks.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintLayout.LayoutParams.PARENT_ID
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.DimenUtils

abstract class DialogBuilder<T : DialogBuilder<T>>(val context: Context, theme: Int) {

    private val actions = ArrayList<MoeDialogAction>()

    private var titleText: DialogText? = null
    /**
     * Height of the content's layout params. AdapterDialogBuilder also reads it to decide whether
     * to wrap its rows in a scroll view.
     */
    private var contentHeight: Int = WRAP_CONTENT

    private var actionHeight = DimenUtils.dpToPx(context, 48f)
    private var verticalMargin: Int = DimenUtils.dpToPx(context, 20f)
    private var horizontalMargin: Int = DimenUtils.dpToPx(context, 20f)

    /**
     * A theme of 0 falls back to R.style.MoeAlertDialog, and MessageDialogBuilder's default
     * argument relies on this.
     */
    private val theme: Int = if (theme == 0) R.style.MoeAlertDialog else theme
    private var cancelable: Boolean = true
    private var canceledOnTouchOutside: Boolean = true
    private var background: Drawable? = ContextCompat.getDrawable(context, R.drawable.tips_dialog_bg)

    protected fun getActions(): ArrayList<MoeDialogAction> {
        return actions
    }

    protected fun setBackground(background: Drawable?) {
        this.background = background
    }

    protected fun getContentHeight(): Int {
        return contentHeight
    }

    protected fun getActionHeight(): Int {
        return actionHeight
    }

    protected fun setVerticalMargin(margin: Int) {
        verticalMargin = margin
    }

    protected fun setHorizontalMargin(margin: Int) {
        horizontalMargin = margin
    }

    protected fun hasTitle(): Boolean {
        // A null title config, or one with null or empty text, counts as no title. This decides
        // whether a title view is built and whether the content gets a top margin.
        return titleText?.hasText() ?: false
    }

    @JvmOverloads
    fun setTitle(title: CharSequence?, textColor: Int = 0, textSize: Float = 0f): T {
        titleText = DialogText(
            title,
            if (textColor == 0)
                ContextCompat.getColor(
                    context,
                    R.color.b_color_t1
                )
            else textColor,
            if (textSize == 0f) {
                17f
            } else {
                textSize
            }
        )
        return this as T
    }

    fun setTitleConfig(text: DialogText?): T {
        titleText = text
        return this as T
    }

    fun setActionHeight(height: Int): T {
        this.actionHeight = height
        return this as T
    }

    fun setContentHeight(height: Int): T {
        contentHeight = height
        return this as T
    }

    @JvmOverloads
    fun addPositiveAction(
        text: CharSequence?,
        callback: ((MoeDialog, Int) -> Unit)? = null,
        textColor: Int = 0,
        textSize: Float = 0f
    ): T {
        // An unset color falls back to R.color.b_color_c8 and an unset size to 15f. Actions appear
        // in the button bar in the order they are added.
        return MoeDialogAction(
            text,
            callback,
            0,
            if (textColor != 0) {
                textColor
            } else {
                ContextCompat.getColor(context, R.color.b_color_c8)
            },
            if (textSize != 0f) {
                textSize
            } else {
                15f
            }
        ).let { addAction(it) }
    }

    fun addPositiveAction(
        text: Int,
        callback: ((MoeDialog, Int) -> Unit)? = null,
        textColor: Int = 0,
        textSize: Float = 0f
    ): T = addPositiveAction(context.getText(text), callback, textColor, textSize)

    @JvmOverloads
    fun addNegativeAction(
        text: CharSequence?,
        callback: ((MoeDialog, Int) -> Unit)? = { dialog, _ -> dialog.dismiss() },
        textColor: Int = 0,
        textSize: Float = 0f
    ): T {

        return MoeDialogAction(
            text,
            callback,
            2,
            if (textColor != 0) {
                textColor
            } else {
                ContextCompat.getColor(context, R.color.b_color_t3)
            },
            if (textSize != 0f) {
                textSize
            } else {
                15f
            }
        ).let { addAction(it) }
    }

    fun addNegativeAction(
        text: Int,
        callback: ((MoeDialog, Int) -> Unit)? = { dialog, _ -> dialog.dismiss() },
        textColor: Int = 0,
        textSize: Float = 0f
    ): T =
        addNegativeAction(context.getText(text), callback, textColor, textSize)

    fun addAction(action: MoeDialogAction?): T {
        action?.let {
            actions.add(it)
        }
        return this as T
    }

    /**
     * Builds a new dialog on every call, with freshly made views, so one builder can create
     * several dialogs.
     */
    fun create(): MoeDialog {
        // 生成视图
        val dialog = MoeDialog(context, theme)
        val root = createLayout(dialog)
        val title = createTitle(dialog, root)
        val content = createContent(dialog, root)
        val buttonBar = createButtonBar(dialog, root)
        // Fixed ids go only to parts that still have View.NO_ID, so the title keeps
        // android.R.id.title. The constraints below read whatever id each view ends up with.
        assignId(title, R.id.title_layout)
        assignId(content, R.id.content_layout)
        assignId(buttonBar, R.id.bottom_layout)

        // 排列视图
        if (title != null) {
            val params = createTitleParams()
            if (content != null) {
                params.bottomToTop = content.id
            } else {
                if (buttonBar != null) {
                    params.bottomToTop = buttonBar.id
                } else {
                    params.bottomToBottom = PARENT_ID
                }
            }
            root.addView(title, params)
        }
        if (content != null) {
            val params = createContentParams()
            if (title != null) {
                params.topToBottom = title.id
            } else {
                params.topToTop = PARENT_ID
            }
            if (buttonBar != null) {
                params.bottomToTop = buttonBar.id
            } else {
                params.bottomToBottom = PARENT_ID
            }
            root.addView(content, params)
        }
        if (buttonBar != null) {
            val params = createButtonBarParams()
            if (content != null) {
                params.topToBottom = content.id
            } else {
                if (title != null) {
                    params.topToBottom = title.id
                } else {
                    params.topToTop = PARENT_ID
                }
            }
            root.addView(buttonBar, params)
        }

        // 设置显示效果
        dialog.setContentView(root, createRootParams())
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.window?.setBackgroundDrawable(background)

        // Runs last so subclasses see the fully assembled dialog; MenuDialogBuilder uses it to
        // move the window to the bottom.
        onDialogCreated(dialog, root)

        // 组装dialog
        return dialog
    }


    fun show(): MoeDialog {
        return create().apply {
            show()
        }
    }

    private fun assignId(view: View?, id: Int) {
        if (view != null) {
            if (view.id == View.NO_ID) {
                view.id = id
            }
        }
    }

    protected open fun createLayout(dialog: MoeDialog): ConstraintLayout {
        return ConstraintLayout(dialog.context)
    }

    protected open fun createRootParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    /**
     * The title view is built only when hasTitle() is true, and the id set here survives assignId.
     */
    protected open fun createTitle(dialog: MoeDialog, parent: ViewGroup): View? {
        return if (hasTitle()) {
            AppCompatTextView(
                parent.context
            ).apply {
                id = android.R.id.title
                titleText?.applyTo(this)
            }
        } else {
            null
        }
    }

    protected open fun createTitleParams(): ConstraintLayout.LayoutParams {
        // A width of 0 with left and right tied to the parent fills the width between the margins.
        // The bottom verticalMargin is the whole gap above the content, because the content's own
        // top margin is 0 when a title exists.
        return ConstraintLayout.LayoutParams(
            0, WRAP_CONTENT
        ).apply {
            leftToLeft = PARENT_ID
            rightToRight = PARENT_ID
            topToTop = PARENT_ID
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED

            setMargins(
                horizontalMargin, verticalMargin
                , horizontalMargin, verticalMargin
            )
        }
    }

    protected abstract fun createContent(dialog: MoeDialog, parent: ViewGroup): View?

    protected open fun createContentParams(): ConstraintLayout.LayoutParams {
        // constrainedHeight keeps wrap-content content within its top and bottom constraints, so
        // long content shrinks between the title and the buttons instead of pushing them out of
        // the root. The resulting spacing is title, then verticalMargin, then content, then
        // verticalMargin, then buttons.
        return ConstraintLayout.LayoutParams(0, contentHeight).apply {
                leftToLeft = PARENT_ID
                rightToRight = PARENT_ID
                constrainedHeight = true

                setMargins(
                    horizontalMargin, if (hasTitle()) {
                        0
                    } else {
                        verticalMargin
                    }, horizontalMargin, verticalMargin
                )
            }
    }

    protected open fun createButtonBar(dialog: MoeDialog, parent: ViewGroup): View? {
        // With no actions there is no button bar, and create() anchors the content or title to the
        // bottom of the parent instead.
        return if (actions.isEmpty()) {
            null
        } else {
            with(parent.context) {
                LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    dividerDrawable = ContextCompat.getDrawable(this@with, R.drawable.divider)
                    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    setBackgroundResource(R.drawable.divider_top)

                    for (i in 0 until actions.size) {
                        val action = actions[i]
                        val view = action.createView(
                            dialog,
                            parent,
                            i
                        )
                        (view.layoutParams?.apply {
                            height = actionHeight
                        } ?: LinearLayout.LayoutParams(
                            0,
                            actionHeight
                        ).apply {
                            weight = 1f
                        }).let {
                            addView(view, it)
                        }
                    }
                }
            }
        }
    }

    protected open fun createButtonBarParams(): ConstraintLayout.LayoutParams {
        // Pins the bar to the root's bottom; create() adds the link to the part above it.
        return ConstraintLayout.LayoutParams(
            0, WRAP_CONTENT
        ).apply {
            leftToLeft = PARENT_ID
            rightToRight = PARENT_ID
            bottomToBottom = PARENT_ID
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }
    }

    /**
     * The scroll view is returned as the content, so it receives the content height from
     * createContentParams.
     */
    protected open fun wrapInScrollView(view: View): NestedScrollView {
        return NestedScrollView(view.context).apply {
            addView(view)
            isVerticalScrollBarEnabled = false
        }
    }

    /**
     * Empty by default. It is called once per create(), after the window has been configured.
     */
    protected open fun onDialogCreated(dialog: MoeDialog, rootLayout: ViewGroup) {

    }

}
