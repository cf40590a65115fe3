/*
 * Implements every ShareListener callback as an empty body, so share start, error, cancel and
 * completion are all ignored and the share dialog reports nothing back.
 */
package com.zaltatro.moe.video.adapter

import com.zaltatro.common.callback.CancelMsg
import com.zaltatro.common.callback.CompleteMsg
import com.zaltatro.common.callback.ErrorMsg
import com.zaltatro.common.callback.ShareListener

/**
 * No-op ShareListener used for the post share dialog.
 */
class NoOpShareListener internal constructor() : ShareListener {
    override fun onStart(shareMediaType: Int) {}
    override fun onError(shareMediaType: Int, errorMsg: ErrorMsg) {}
    override fun onCancel(shareMediaType: Int, cancelMsg: CancelMsg) {}
    override fun onComplete(shareMediaType: Int, completeMsg: CompleteMsg) {}
}
