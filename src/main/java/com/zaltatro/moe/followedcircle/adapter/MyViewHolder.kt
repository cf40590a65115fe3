/*
 * Row holder for one Plate: findViews looks up the image, name and description views and attaches
 * a click listener to the whole row, and bindItem fills those views from the current data.
 */
package com.zaltatro.moe.followedcircle.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.widget.FrescoDraweeView

class MyViewHolder(view: View?, sourcePath: SourcePath?) : TempletBaseVH<Plate>(view, sourcePath) {
    private var circleImage: FrescoDraweeView? = null
    private var nameText: TextView? = null
    private var descText: TextView? = null

    /**
     * Nothing to do here because all view setup is in findViews.
     */
    override fun initViews() {
    }

    override fun findViews(view: View?) {
        circleImage = view?.findViewById(R.id.dv_circle)
        nameText = view?.findViewById(R.id.tv_circle_name)
        descText = view?.findViewById(R.id.tv_circle_desc)
        view?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // data is read when the row is tapped, not when the listener is made, so the tap
                // uses whichever Plate is bound at that moment; null data makes the tap do
                // nothing.
                data?.run {
                    // Opens the circle's info list with the plate's title, id as Int and image,
                    // passing this holder along.
                    AppNavigator.openCircleInfoList(context, title, id.toInt(), image, this@MyViewHolder)
                }
            }
        })

    }


    override fun bindItem(position: Int) {
        val item = data
        // The image is requested at 50 by 50 dp.
        circleImage?.setImageUrlWithDpSize(item.image, 50, 50)
        nameText?.text = item.title
        descText?.text = item.description
    }


}
