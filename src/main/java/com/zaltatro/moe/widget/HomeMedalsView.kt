/*
 * A deprecated horizontal LinearLayout that adds no behaviour to its base class. Its only helper
 * builds an ImageView from a drawable resource and layout params.
 */
package com.zaltatro.moe.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

@Deprecated("Use UserMedalsView")
class HomeMedalsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object {

        /**
         * Returns the new view without adding it to any parent.
         */
        private fun createIcon(context: Context, @DrawableRes resId: Int, layoutParams: LinearLayout.LayoutParams): ImageView {
            return ImageView(context).apply {
                setImageResource(resId)
                setLayoutParams(layoutParams)
            }
        }
    }

}
