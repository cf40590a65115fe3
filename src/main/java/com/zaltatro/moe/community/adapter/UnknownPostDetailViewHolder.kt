/*
 * A fallback holder that binds only the stats row (view count, time, circle name and divider) and
 * has no lifecycle. It skips title, content and reward, but the inherited initViews still wires
 * the circle click.
 */
package com.zaltatro.moe.community.adapter

import android.util.SparseArray
import android.view.View

class UnknownPostDetailViewHolder(itemView: View) : PostDetailViewHolder(itemView, null) {

    override fun bindItem(position: Int) {

        val post = data ?: return

        updateStats(post)
    }

    /**
     * Caches lookups in its own viewCache4, the same way the base does.
     */
    override fun <T : View> findViewCached(id: Int): T? {
        if (viewCache4 == null) {
            viewCache4 = SparseArray()
        }
        var result = viewCache4?.get(id)
        if (result == null) {
            val container = containerView ?: return null
            result = container.findViewById(id)
            viewCache4?.put(id, result)
        }
        return result as? T
    }

    private var viewCache4: SparseArray<View?>? = null

}
