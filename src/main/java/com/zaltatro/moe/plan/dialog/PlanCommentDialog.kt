package com.zaltatro.moe.plan.dialog

import android.support.v7.app.AppCompatDialogFragment
import android.view.View
import com.zaltatro.moe.widget.listener.DebouncedClickListener

class PlanCommentDialog : AppCompatDialogFragment() {
    /**
     * Debounced click listener whose clicks have no effect.
     */
    class NoOpClickListener : DebouncedClickListener() {
        override fun onDebouncedClick(view: View) {
        }
    }
}
