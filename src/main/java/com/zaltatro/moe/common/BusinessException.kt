/*
 * A MoeException subtype whose message ErrorMessages returns as user-facing text.
 */
package com.zaltatro.moe.common

class BusinessException(message: String) : MoeException(message)
