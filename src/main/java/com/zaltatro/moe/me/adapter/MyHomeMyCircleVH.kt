package com.zaltatro.moe.me.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.me.ui.MeNewsState
import com.zaltatro.moe.user.MoeUserV2Entity
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * One circle cell. The red dot shows only when is_reddot is exactly 1.
 */
class MyHomeMyCircleVH(itemView: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity.BlockInfoEntity>(itemView, path) {
    override fun bindItem(position: Int) {
        if (data.is_reddot == 1) {
            itemView.findViewById<ImageView>(R.id.circle_red_iv).setVisible()
        } else {
            itemView.findViewById<ImageView>(R.id.circle_red_iv).setInvisible()
        }
        // The image is requested at 60 by 60 dp.
        itemView.findViewById<FrescoDraweeView>(R.id.circle_iv).setImageUrlWithDpSize(data.img_url, 60,60)
        itemView.findViewById<TextView>(R.id.title_tv).text = data.name
    }

    override fun initViews() {
        // Reads data at click time, so the handler follows whichever block is bound now.
        itemView.setOnClickListener {
            // Clear the red dot once the circle is opened
            if (data.is_reddot == 1) {
                // Writing 0 back to the entity keeps the dot hidden when this cell is bound again.
                // The dot is cleared before the block's page opens.
                data.is_reddot = 0
                itemView.findViewById<ImageView>(R.id.circle_red_iv).setInvisible()
                MeNewsState.updateRedDot()
            }
            AppNavigator.openBlock(it.context,data.name,data.id,"",this)
        }

    }

    override fun findViews(view: View) {


    }
}
