/*
 * Shows a Banner list as rank rows, at most three of them. Every bind looks its views up again and
 * fills them with a fixed image URL and a fixed name; only the rank badge depends on the position.
 */
package com.zaltatro.moe.self.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.banner.Banner

class HomeTabRankAdapter protected constructor() : TempletRecyclerViewAdapter<Banner>(null, null) {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TempletBaseVH<Banner> {
        // The holder built by the parent is discarded, and ItemVH is returned for every view type.
        super.onCreateViewHolder(parent, i)
        val layoutInflater = LayoutInflater.from(parent.context)
        return ItemVH(layoutInflater.inflate(R.layout.item_home_tab_rank_list, parent, false), this)
    }

    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        // The list is capped at three rows: 5 banners show 3, and 2 show 2.
        return if (itemCount > 3) 3 else itemCount
    }


    private inner class ItemVH(itemView: View, path: SourcePath) : TempletBaseVH<Banner>(itemView, path) {

        override fun initViews() {

        }

        override fun findViews(itemView: View) {

        }

        override fun bindItem(i: Int) {
            val rankImgIv = itemView.findViewById<FrescoDraweeView>(R.id.rank_img_iv)
            rankImgIv.setCustomImgUrl("http://images.example/9c86dbce24388d702037e0f6399ca72d.jpg")
            // i picks the rank badge: 0 and 1 get their own icons and every other index gets the
            // third, which with the cap of three means only index 2.
            when (i) {
                0 -> itemView.findViewById<ImageView>(R.id.rank_num_tv).setImageResource(R.drawable.myhometab_ran_one_icon)
                1 -> itemView.findViewById<ImageView>(R.id.rank_num_tv).setImageResource(R.drawable.myhometab_ran_two_icon)
                else -> itemView.findViewById<ImageView>(R.id.rank_num_tv).setImageResource(R.drawable.myhometab_ran_three_icon)
            }
            val rankHeadIv = itemView.findViewById<FrescoDraweeView>(R.id.rank_head_iv)
            rankHeadIv.setCustomImgUrl("http://images.example/9c86dbce24388d702037e0f6399ca72d.jpg")
            val rankNameTv = itemView.findViewById<BoldTextView>(R.id.rank_name_tv)
            rankNameTv.text = "示例用户"
        }
    }
}
