/*
 * Receives the pre-bind result for an account, which may be null.
 */
package com.zaltatro.moe.login.findaccount.mInterface

import com.zaltatro.moe.login.findaccount.entity.FindAccountPreBindEntity

//预绑定账号
interface PreBindCallback {
    fun onPreBindResult(entity: FindAccountPreBindEntity?)

}
