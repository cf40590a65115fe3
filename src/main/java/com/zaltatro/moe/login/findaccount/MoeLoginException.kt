/*
 * A Throwable with an optional message and cause; @JvmOverloads also gives Java callers shorter
 * constructors.
 */
package com.zaltatro.moe.login.findaccount

class MoeLoginException @JvmOverloads constructor(override val message: String?="",override val cause: Throwable?=null) : Throwable(message, cause) {
}
