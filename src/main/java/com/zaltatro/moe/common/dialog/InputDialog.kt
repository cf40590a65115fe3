/*
 * Builds a dialog whose content is a single edit text configured from values stored on the
 * builder. Chained setters record the hint, input type and filters, and protected setters let
 * subclasses change colours, background and input type. All of these are read only when
 * createContent builds the view, so later changes do not affect a view that already exists. The
 * created view is kept so getEditText can return it, and onDialogCreated asks for the soft
 * keyboard when the window appears.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.dpToPxInt
import kotlin.math.roundToInt

open class InputDialog constructor(context: Context, @StyleRes themeResId: Int = 0)
    : DialogBuilder<InputDialog>(context, themeResId) {

    private var hint: CharSequence? = null

    /**
     * Stays null until createContent runs, so getEditText returns null before the dialog is built.
     */
    private var editText: EditText? = null
    private var textWatchers:List<TextWatcher>? = null
    private var inputFilters:Array<InputFilter>? = null


    /**
     * createContent applies this size in dp, not sp.
     */
    private var textSize:Float = 14f
    private var textColor:Int = ContextCompat.getColor(context, R.color.b_color_t1)
    private var hintColor:Int = ContextCompat.getColor(context, R.color.b_color_t2)
    private var background2: Drawable? = ContextCompat.getDrawable(context, R.drawable.b_shape_circle_t6)
    private var inputType:Int = InputType.TYPE_CLASS_TEXT
    private var softInputAdjust:Boolean = true

    protected fun setTextColor(color: Int) {
        this.textColor = color
    }

    protected fun setHintColor(color: Int) {
        this.hintColor = color
    }

    protected fun setEditTextBackground(drawable: Drawable?) {
        this.background2 = drawable
    }

    /**
     * Has the same effect as setInputType but does not return the builder for chaining, and is
     * meant for subclasses.
     */
    protected fun setInputTypeValue(inputType: Int) {
        this.inputType = inputType
    }

    fun setHint(text:CharSequence?):InputDialog{
        this.hint = text
        return this
    }
    fun setHintRes(@StringRes resId:Int):InputDialog{
        return setHint(context.getText(resId))
    }

    fun setInputType(type:Int):InputDialog{
        this.inputType = type
        return this
    }

    fun setInputFilters(filters: Array<InputFilter>):InputDialog{
        this.inputFilters = filters
        return this
    }

    fun getEditText():EditText?{
        return editText
    }
    override fun createContent(dialog: MoeDialog, container: ViewGroup): View? {

        val editText = AppCompatEditText(dialog.context).apply {

            // Only a non-null hint is applied, so otherwise the edit text keeps its own default;
            // the qualified name reads the builder's hint, not the view's.
            this@InputDialog.hint?.let {
                hint = it
            }
            textWatchers?.forEach {
                addTextChangedListener(it)
            }
            inputFilters?.let {
                filters = it
            }
            background = background2
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, this@InputDialog.textSize)
            setTextColor(textColor)
            setHintTextColor(hintColor)
            // Qualified so it reads the builder's field; an unqualified inputType here would mean
            // the view's own property and assign it to itself.
            inputType = this@InputDialog.inputType
            // Vertical padding is 3.5dp rounded to the nearest whole pixel; horizontal padding is
            // 7dp.
            dpToPx(3.5f).roundToInt().apply {
                setPadding(dpToPxInt(7), this, dpToPxInt(7), this)
            }
        }
        this.editText = editText
        return editText
    }
    override fun onDialogCreated(dialog: MoeDialog, rootLayout: ViewGroup) {
        super.onDialogCreated(dialog, rootLayout)
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard when it gains focus.
        if(softInputAdjust) dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

}
