/*
 * Receives the UIGeter that CoroutineAutoDispose builds from a finished request.
 */
package com.zaltatro.moe.common.kotlin.coroutines

import com.jalratia.wsing.base.UIGeter

interface UiGeterCallback {
    fun onResult(uiGetter: UIGeter)
}
