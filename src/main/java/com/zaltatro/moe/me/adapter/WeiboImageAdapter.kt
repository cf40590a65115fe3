/*
 * Shows a list of image URL strings, one per row. Each URL is loaded into a FrescoDraweeView
 * requested at 89 by 89 dp.
 */
package com.zaltatro.moe.me.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.widget.FrescoDraweeView

class WeiboImageAdapter : BaseRecyclerAdapter<String, CommonViewHolder>() {
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val convertView = inflater.inflate(R.layout.item_weibo_image, parent, false)
        return CommonViewHolder(convertView, 1)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val url = getItem(position)

        // The cast requires the view with id dv in item_weibo_image to be a FrescoDraweeView; any
        // other type fails with ClassCastException.
        val dv: View = holder.findView(R.id.dv)
        (dv as FrescoDraweeView).setImageUrlWithDpSize(url, 89, 89)
    }
}
