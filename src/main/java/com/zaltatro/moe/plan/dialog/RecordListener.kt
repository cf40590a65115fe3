/*
 * Receives AudioRecorder callbacks for a PlanCommentDialog. Most callbacks only log. Progress is
 * shown at most once per whole second: it compares floors with lastDuration and posts a
 * DurationUpdater to the dialog's main handler. Failure, time-limit and play-end events change the
 * dialog's ready flag, state or overlay, and post any UI task to that handler.
 */
package com.zaltatro.moe.plan.dialog

import android.view.View
import com.zaltatro.audiorecord.AudioRecorder
import com.zaltatro.framework.component.debug.KGLog
import kotlin.math.floor

internal class RecordListener(internal val dialog: PlanCommentDialog) : AudioRecorder.AudioRecordListener {
    private var lastDuration = 0.0f

    override fun onCreateFail() {
        KGLog.d(dialog.getLogTag(), "createAudioRecordFail")
    }

    override fun onRecordStart() {
    }

    override fun onRecordProgress(duration: Float) {
        KGLog.d(dialog.getLogTag(), "recordDuration:$duration")
        // Progress is ignored once the dialog is stopped or playing.
        if (dialog.getState() == dialog.getStateStopped() || dialog.getState() == dialog.getStatePlaying()) {
            return
        }
        // Same whole second, no update: 2.3 after 2.9 is skipped, while 3.1 is posted.
        // lastDuration changes only when the posted DurationUpdater runs, so several reports can
        // be posted before it does.
        if (floor(duration.toDouble()) == floor(lastDuration.toDouble())) {
            return
        }
        dialog.getMainHandler()?.post(DurationUpdater(this, duration))
    }

    override fun onVolumeChanged(v: Int) {
    }

    override fun onRecordStop(duration: Float) {
        KGLog.d(dialog.getLogTag(), "recordStop duration :$duration")
    }

    /**
     * The ready flag is set and the task is posted before the state becomes stopped, so the
     * progress events that follow are ignored.
     */
    override fun onReadFail() {
        KGLog.d(dialog.getLogTag(), "readFial")
        dialog.setRecordReady(true)
        dialog.getMainHandler()?.post(ReadFailTask(this))
        KGLog.d(dialog.getLogTag(), "readFial")
        dialog.setState(dialog.getStateStopped())
    }

    override fun onRecordSuccess() {
        KGLog.d(dialog.getLogTag(), "recordSuccess")
    }

    /**
     * The max-time task is posted, then the recorder is stopped and the state set to playing,
     * which also silences further progress.
     */
    override fun onRecordTimeMax() {
        KGLog.d(dialog.getLogTag(), "recordTimeIsMaxLong")
        dialog.getMainHandler()?.post(MaxTimeTask(this))
        dialog.getAudioRecorder()?.stop()
        dialog.setState(dialog.getStatePlaying())
    }

    override fun onPlayProgress(v: Float) {
        KGLog.d(dialog.getLogTag(), "playDuration:$v")
    }

    override fun onPlayStart() {
        KGLog.d(dialog.getLogTag(), "onPlay")
    }

    override fun onPlayPause() {
        KGLog.d(dialog.getLogTag(), "palyPause")
    }

    override fun onPlayStop() {
        KGLog.d(dialog.getLogTag(), "playStop")
    }

    override fun onPlayEnd() {
        dialog.setRecordReady(true)
        dialog.getRecordingDialogLayout()!!.visibility = View.GONE
        dialog.showPermissionDialog()
    }

    override fun onElapsedChanged(elapsed: Long) {
    }

    companion object {
        /**
         * Lets DurationUpdater write the private lastDuration.
         */
        internal fun setLastDuration(listener: RecordListener, value: Float) {
            listener.lastDuration = value
        }
    }
}
