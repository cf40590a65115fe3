/*
 * A view holder for a String item that is built without an item view passed to its base class and
 * attaches a single-click listener to go_do_tv in initViews.
 */
package com.zaltatro.moe.me.adapter

import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener

class ItemNewComerVH protected constructor() : TempletBaseVH<String>(null) {

    override fun findViews(view: View?) {
    }
    private object GoDoClickListener : View.OnClickListener {
        override fun onClick(v: View?) {



        }

    }


    override fun initViews() {
        itemView.findViewById<View>(R.id.go_do_tv).setOnSingleClickListener(GoDoClickListener)
    }


    override fun bindItem(position: Int) {


    }

}
