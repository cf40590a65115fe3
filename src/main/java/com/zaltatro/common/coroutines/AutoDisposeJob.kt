/*
 * Delegates every Job call to the wrapped job and also listens to the view's attach state, so
 * detaching the view cancels the job. The listener is removed both on detach and, through the
 * view's queue, once the job completes.
 */
package com.zaltatro.common.coroutines

import android.os.Build
import android.view.View
import kotlinx.coroutines.Job

/** Job wrapper that is cancelled as soon as the given view leaves the window. */
class AutoDisposeJob(private val view: View, job: Job) :
    Job by job, View.OnAttachStateChangeListener {

    init {
        if (isViewAttached()) {
            view.addOnAttachStateChangeListener(this)
        } else {
            // A view that is already detached would never send a detach event, so the job is
            // cancelled at once.
            cancel()
        }

        invokeOnCompletion {
            view.post {
                view.removeOnAttachStateChangeListener(this)
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {

    }

    override fun onViewDetachedFromWindow(v: View) {
        cancel()
        view.removeOnAttachStateChangeListener(this)
    }

    private fun isViewAttached(): Boolean {
        // Before KITKAT only the window token decides; on later levels either check counts as
        // attached.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.isAttachedToWindow) ||
                view.windowToken != null
    }
}
