/*
 * Adds a vertical list of recordings under the post detail header. After the base binding it
 * rebuilds the list only when Post.records is a different list instance from the one last bound;
 * changing the same list in place does not trigger a refresh. One RecordAdapter is created on
 * first use and refilled on each rebuild, and RecordPlayManager2 transient listeners are cleared
 * before each refill. findViewCached is overridden with a separate cache, and base-class lookups
 * also go through it.
 */
package com.zaltatro.moe.community.adapter

import android.arch.lifecycle.Lifecycle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.player.RecordPlayManager2

class RecordPostDetailViewHolder(itemView: View, lifecycle: Lifecycle?) : PostDetailViewHolder(itemView, lifecycle) {

    private var recordAdapter: RecordAdapter? = null
    /**
     * The last bound list, compared by reference so unchanged data skips the rebuild.
     */
    private var records: List<Post.RecordBean>? = null

    override fun bindItem(position: Int) {
        super.bindItem(position)

        val post = data ?: return

        // rebuild the record list only when the list instance changed
        if (post.records !== records) {
            records = post.records
            updateRecords(post)
        }
    }

    private fun updateRecords(post: Post) {
        val records = post.records
        // A null or empty list hides the records view; the adapter keeps its old content.
        if (records.isNullOrEmpty()) {
            itemView.findViewById<RecyclerView>(R.id.rv_post_detail_records).visibility = View.GONE
        } else {

            if (recordAdapter == null) {
                recordAdapter = RecordAdapter()
                itemView.findViewById<RecyclerView>(R.id.rv_post_detail_records).adapter = recordAdapter
                itemView.findViewById<RecyclerView>(R.id.rv_post_detail_records).layoutManager = LinearLayoutManager(context)
            }

            // Transient player listeners are cleared before the adapter receives the new records.
            RecordPlayManager2.getInstance().removeTransientListeners()
            recordAdapter?.apply {
                setPostId(post.post_id)
                setRecords(post.records)
                setPostRecycle(post.isRecyclePost)
                notifyDataSetChanged()
            }

            itemView.findViewById<RecyclerView>(R.id.rv_post_detail_records).visibility = View.VISIBLE
        }
    }

    /**
     * Same lookup-and-cache logic as the base, but it stores views in viewCache3, which every
     * base-class call uses because the method is virtual.
     */
    override fun <T : View> findViewCached(id: Int): T? {
        if (viewCache3 == null) {
            viewCache3 = SparseArray()
        }
        var result = viewCache3?.get(id)
        if (result == null) {
            val container = containerView ?: return null
            result = container.findViewById(id)
            viewCache3?.put(id, result)
        }
        return result as? T
    }

    private var viewCache3: SparseArray<View?>? = null

}
