/*
 * Binds favorite folders to the rows of the selection list. Each row shows the folder cover, its
 * title with a lock icon for private folders, and its item count. Every view holder is a
 * CommonViewHolder built by createItemHolder, which the cast in onBindViewHolder depends on.
 */
package com.zaltatro.moe.favorite.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * 收藏夹选择列表的适配器
 */
internal class FavoriteSelectAdapter : BaseRecyclerAdapter<FavoriteEntity, RecyclerView.ViewHolder>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(inflater, parent, viewType)
    }

    protected fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        return CommonViewHolder(inflater.inflate(R.layout.item_favorite_list, parent, false), 3)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as CommonViewHolder
        bindItemView(itemHolder, position)
    }

    fun bindItemView(holder: CommonViewHolder, position: Int) {
        val entity = getItem(position)
        val cover = holder.findView<FrescoDraweeView>(R.id.dv_favorite)
        // A null cover becomes an empty URL; the image is requested at 35 by 28 dp.
        cover.setImageUrlWithDpSize(entity.cover ?: "", 35, 28)
        val title = holder.getTextView(R.id.tv_favorite_title)
        title.text = entity.title
        // Passing 0 for the end drawable clears the lock, so a recycled row that showed a private
        // folder loses it when bound to a public one.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (entity.isPrivate()) R.drawable.suo_icon else 0, 0)
        val subtitle = holder.getTextView(R.id.tv_favorite_subtitle)
        // A count of 5, for example, is shown as 5个内容.
        subtitle.text = String.format("%d个内容", entity.count)
    }

}
