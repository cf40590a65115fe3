/*
 * Shows a row of image paths as rounded cover thumbnails and tracks one selected path. Tapping an
 * item stores its path in selectedPath, passes the holder's itemType to itemClickCallback and
 * rebinds every item. On bind, each item compares its own path with selectedPath to choose which
 * of two overlay views to show. Child views are fetched lazily through a per-holder id cache, not
 * in findViews.
 */
package com.zaltatro.moe.activity.choiceimage.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.loadRoundImageWithRadius
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.setVisible

class ImageBottomCoverAdapter(path: SourcePath?, dataList: ArrayList<String>) :
    TempletRecyclerViewAdapter<String>(path, dataList) {

    /**
     * Each item's path is compared with this through TextUtils.equals, so if the list holds the
     * same path twice, both items highlight together.
     */
    var selectedPath: String? = ""

    var itemClickCallback: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<String> {
        super.createItemViewHolder(parent, viewType)
        // inflater is dereferenced with !!, so it must already be set when holders are created, or
        // this line throws.
        val view = inflater!!.inflate(R.layout.item_cover_bottom_item, parent, false)
        return ItemVH(view, this as SourcePath)
    }

    private inner class ItemVH(view: View, path: SourcePath) : TempletBaseVH<String>(view, path) {
        private var viewCache: SparseArray<View>? = null
        
        override fun initViews() {
            itemView.setOnSingleClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    selectedPath = (data as String)
                    itemClickCallback?.invoke(itemType)
                    // A full refresh is needed because the previously selected item must also drop
                    // its highlight, and its position is not tracked anywhere.
                    notifyDataSetChanged()
                }

            })
        }

        override fun findViews(view: View?) {

        }

        override fun bindItem(position: Int) {
            val coverImg: ImageView = findCachedView(R.id.img_cover) as ImageView
            coverImg.loadRoundImageWithRadius((data as String),4)
            if (!TextUtils.equals(selectedPath,(data as String))) {
                findCachedView(R.id.viewdd)!!.setVisible()
                findCachedView(R.id.cover_select_bg_view)!!.setInvisible()
            } else {
                findCachedView(R.id.viewdd)!!.setGone()
                findCachedView(R.id.cover_select_bg_view)!!.setVisible()
            }
        }

        // Looks up child views of the container view once and caches them by id
        fun findCachedView(resID: Int): View? {
            var viewCache = this.viewCache
            if (viewCache == null) {
                viewCache = SparseArray()
                this.viewCache = viewCache
            }
            // If findViewById cannot resolve an id, null is stored, which reads back as a miss, so
            // that id is looked up again on every call. With no containerView the method returns
            // null and caches nothing.
            var view = viewCache.get(resID)
            if (view == null) {
                val containerView = this.containerView ?: return null
                view = containerView.findViewById<View>(resID)
                viewCache.put(resID, view)
            }
            return view
        }
    }
}
