/*
 * Base exception whose message ErrorMessages returns as user-facing text.
 */
package com.zaltatro.moe.common

open class MoeException(message: String): Exception(message) {
}
