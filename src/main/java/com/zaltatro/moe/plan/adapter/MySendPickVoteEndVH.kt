/*
 * Binds an entry whose vote has ended, showing one topic's name in quotation marks and that
 * topic's image. The send_plan_tv button records a stats event, then calls
 * FaceVerifyHelper.startRaise for this entry's train_id, using the lifecycle owner passed down
 * from the adapter.
 */
package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.LifecycleOwner
import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.utils.face.FaceVerifyHelper
import com.zaltatro.moe.widget.FrescoDraweeView

class MySendPickVoteEndVH(itemView: View, path: SourcePath, private val owner: LifecycleOwner ) : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {

    override fun initViews() {

        // In this holder only this button reacts to clicks, not the whole row. It reads data at
        // click time.
        itemView.findViewById<TextView>(R.id.send_plan_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                StatsReporter.trackXxidClick20021(data.train_id)
                FaceVerifyHelper.startRaise(getContext(), owner!!, data!!.train_id, "mysendplan_wish_raise")
            }
        })

    }

    override fun bindItem(position: Int) {
        // A vote_ret of 1 or 3 shows topic1. Every other value, including 2 and 0, shows topic2.
        if(data!!.vote_ret == 3 || data!!.vote_ret == 1){// 1是A胜利,2是B胜利
            itemView.findViewById<TextView>(R.id.pick_name_tv).text = "“"+data!!.topic1.name+"”"
            itemView.findViewById<FrescoDraweeView>(R.id.pick_head_iv).setCustomImgUrl(data.topic1.img_url)
        }else{
            itemView.findViewById<TextView>(R.id.pick_name_tv).text = "“"+data!!.topic2.name+"”"
            itemView.findViewById<FrescoDraweeView>(R.id.pick_head_iv).setCustomImgUrl(data.topic2.img_url)
        }

    }

    override fun findViews(itemView: View) {
    }
}
