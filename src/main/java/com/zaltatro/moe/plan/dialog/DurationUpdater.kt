/*
 * Stores a recording duration as the listener's last value, then shows it through the dialog.
 */
package com.zaltatro.moe.plan.dialog

/** 录音时长更新 */
internal class DurationUpdater(
    private val listener: RecordListener,
    private val value: Float) : Runnable {
    override fun run() {
        RecordListener.setLastDuration(listener, value)
        listener.dialog.updateRecordTime(value)
    }
}
