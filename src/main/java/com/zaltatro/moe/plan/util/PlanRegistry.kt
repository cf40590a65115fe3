/*
 * Process-wide map from plan id to a comment count holder; blank ids are ignored, and unregister
 * removes and returns the entry.
 */
package com.zaltatro.moe.plan.util

object PlanRegistry {

    private val holders = mutableMapOf<String, CommentCountHolder?>()

    fun register(
        id: String?,
        holder: CommentCountHolder?
    ) {
        if (id.isNullOrBlank()) return
        holders[id] = holder
    }

    fun unregister(id: String?): CommentCountHolder? {
        return holders.remove(id)
    }
}
