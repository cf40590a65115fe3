/*
 * A ConstraintLayout that inflates a fixed child layout holding two text views, an icon and a view
 * with id gl, and shows a two-sided progress split by moving gl's horizontal bias. Each
 * constructor inflates the layout, then looks up the children, and only then calls initAttributes,
 * because that method writes to those child views. The progress property is the only thing that
 * moves the split; the text and icon setters just forward to the child views.
 */
package com.zaltatro.moe.plan.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.updatePadding

open class PKProgressView : ConstraintLayout {

    val progressAView: TextView
    val progressBView: TextView
    val iconView: ImageView
    private val glView: View

    /**
     * Values outside 0..1 are dropped silently and the previous value is kept, so setting 1.2
     * leaves progress unchanged. Layout params are reassigned only when the bias actually differs,
     * which avoids a needless relayout.
     */
    var progress = 0F
        set(value) {
            if (value < 0 || value > 1) {
                return
            }
            field = value
            val layoutParams = glView.layoutParams as LayoutParams
            if (layoutParams.horizontalBias != value) {
                layoutParams.horizontalBias = value
                glView.layoutParams = layoutParams
            }
        }

    /**
     * All three constructors repeat the same inflate-and-lookup steps. This one passes null attrs,
     * so only theme and default style values can reach initAttributes.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.layout_pk_progress, this)
        progressAView = findViewById(android.R.id.text1)
        progressBView = findViewById(android.R.id.text2)
        iconView = findViewById(android.R.id.icon)
        glView = findViewById(R.id.gl)
        initAttributes(null)
    }

    constructor(context: Context, attrs : AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_pk_progress, this)
        progressAView = findViewById(android.R.id.text1)
        progressBView = findViewById(android.R.id.text2)
        iconView = findViewById(android.R.id.icon)
        glView = findViewById(R.id.gl)
        initAttributes(attrs)
    }

    constructor(context: Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_pk_progress, this)
        progressAView = findViewById(android.R.id.text1)
        progressBView = findViewById(android.R.id.text2)
        iconView = findViewById(android.R.id.icon)
        glView = findViewById(R.id.gl)
        initAttributes(attrs)
    }

    /**
     * Reads only the attributes actually present, using indexCount and getIndex, so unset ones
     * keep the layout's defaults. Height and padding are gathered into h and p and applied after
     * the loop. When android:height is absent, h stays 0, which ConstraintLayout treats as
     * match-constraint height for both text views.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PKProgressView)
        val N = typedArray.indexCount
        var h = 0
        var p = 0
        for (i in 0 until N) {
            val attr = typedArray.getIndex(i)
            when (attr) {
                R.styleable.PKProgressView_textColor -> {
                    progressAView.setTextColor(typedArray.getColorStateList(attr))
                    progressBView.setTextColor(typedArray.getColorStateList(attr))
                }
                R.styleable.PKProgressView_textSize -> {
                    val textSize = typedArray.getDimensionPixelSize(attr, 15).toFloat()
                    progressAView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    progressBView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
                R.styleable.PKProgressView_android_src -> iconView.setImageDrawable(typedArray.getDrawable(attr))
                R.styleable.PKProgressView_android_height -> h = typedArray.getDimensionPixelSize(attr, h)
                R.styleable.PKProgressView_android_padding -> p = typedArray.getDimensionPixelSize(attr, p)
                // Goes through the progress setter, so an out-of-range XML value is ignored;
                // glView is already assigned at this point.
                R.styleable.PKProgressView_progress -> progress = typedArray.getFloat(attr, 0F)
                R.styleable.PKProgressView_iconMarginHorizontal -> {
                    // The fallback is p, which holds the padding only if android:padding came
                    // earlier in the index order. The margin is added on top of the existing
                    // padding: on the left of progressAView and on the right of progressBView.
                    val margin = typedArray.getDimensionPixelSize(attr, p)
                    progressAView.updatePadding(left = progressAView.paddingLeft + margin)
                    progressBView.updatePadding(right = progressBView.paddingRight + margin)
                }
            }
        }
        typedArray.recycle()
        val aLayoutParams = progressAView.layoutParams as LayoutParams
        val bLayoutParams = progressBView.layoutParams as LayoutParams
        aLayoutParams.height = h
        bLayoutParams.height = h
        val glLayoutParams = glView.layoutParams as LayoutParams
        // These params are mutated in place and not reassigned, so they rely on the first layout
        // pass to pick them up.
        glLayoutParams.setMargins(p, 0, p, 0)
    }

    /**
     * Changing the texts or the icon does not move the split; only progress does.
     */
    fun setIcon(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
    }

    fun setProgressAText(text: CharSequence) {
        progressAView.text = text
    }

    fun setProgressBText(text: CharSequence) {
        progressBView.text = text
    }
}
