package com.zaltatro.moe.plan.util

object PlanRegistry {

    private val callbacks = mutableMapOf<String, CommentCountHolder?>()

    fun register(
        id: String?,
        callback: CommentCountHolder?
    ) {
        // Null or blank ids are never stored, and a repeated id replaces the earlier holder.
        if (id.isNullOrBlank()) return
        callbacks[id] = callback
    }

    fun unregister(id: String?): CommentCountHolder? {
        return callbacks.remove(id)
    }
}
