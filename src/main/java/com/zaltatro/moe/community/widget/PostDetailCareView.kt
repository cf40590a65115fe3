/*
 * Follow button for the post detail screen built on CareView, with every constructor applying
 * model 1. Setting the follow state swaps the label between "已关注" (followed) and "关注" (follow) and
 * mirrors the state in both the followed field and the view's selected flag.
 */
package com.zaltatro.moe.community.widget

import android.content.Context
import android.util.AttributeSet
import com.zaltatro.moe.common.view.CareView

class PostDetailCareView : CareView {
    constructor(context: Context?) : super(context) {
        setModel(1)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setModel(1)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setModel(1)
    }

    override fun setFollow(follow: Boolean) {
        updateText(follow, if (follow) "已关注" else "关注")
    }

    override fun updateText(follow: Boolean, text: String?) {
        this.followed = follow
        this.setText(text)
        this.isSelected = follow
    }
}
