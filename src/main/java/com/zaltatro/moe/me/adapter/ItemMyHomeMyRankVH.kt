/*
 * Binds the user's daily rank card, which shows either a rank position or a not-ranked message,
 * plus the repute value. Its "get all" link opens data.url in H5Activity.
 */
package com.zaltatro.moe.me.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.user.UserCoserRankEntity
import com.zaltatro.moe.widget.BoldTextView

class ItemMyHomeMyRankVH(itemView: View, path: SourcePath) :
    TempletBaseVH<UserCoserRankEntity>(itemView, path) {

    override fun findViews(view: View) {

    }

    override fun initViews() {
        // The listener reads data when tapped, so it opens the URL of whichever item was bound
        // last.
        itemView.findViewById<TextView>(R.id.get_all_tv).setOnClickListener {
            val mContext = it.context
            H5Activity.startActivity(
                mContext,
                data.url,
                "",
                true
            )
        }
    }

    override fun bindItem(position: Int) {
        // Any rank above zero is shown as a position; for example, rank 3 gives "你排在日榜第3名". A rank
        // of zero or below shows the not-ranked message.
        if (data.rank > 0) {
            itemView.findViewById<TextView>(R.id.rank_num_tv).text = "你排在日榜第${data.rank}名"
        } else {
            itemView.findViewById<TextView>(R.id.rank_num_tv).text = "你未能进入日榜"
        }
        itemView.findViewById<BoldTextView>(R.id.rank_value_tv).text = data.repute_value
    }
}
