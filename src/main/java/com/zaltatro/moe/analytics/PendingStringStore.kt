package com.zaltatro.moe.analytics

import android.support.v4.util.SparseArrayCompat

object PendingStringStore {
    private val values = SparseArrayCompat<Any>()

    /**
     * A later value for the same request code replaces the earlier one.
     */
    fun storeValue(requestCode: Int, value: String) {
        values.put(requestCode, value)
    }

    // Returns the stored string (or null) and removes the entry.
    fun takeValue(requestCode: Int): String? {
        val value = values.get(requestCode) as? String
        values.delete(requestCode)
        return value
    }
}
