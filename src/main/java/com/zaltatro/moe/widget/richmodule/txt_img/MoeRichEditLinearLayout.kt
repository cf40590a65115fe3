package com.zaltatro.moe.widget.richmodule.txt_img

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The column that holds the items of a MoeRichEditLayout. It reports its child count to the
 * listener each time an item is added or removed.
 */
class MoeRichEditLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var mItemCountChangeListener: ((Int) -> Unit)? = null

    fun setMItemCountChangeListener(listener: ((Int) -> Unit)?) {
        mItemCountChangeListener = listener
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        mItemCountChangeListener?.invoke(childCount)
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        // The child is still counted while this runs, so the count after removal is one less.
        mItemCountChangeListener?.invoke(childCount - 1)
    }
}
