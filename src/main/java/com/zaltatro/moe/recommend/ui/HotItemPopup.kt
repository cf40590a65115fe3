/*
 * Shows a full-width popup card for either a hot topic or a hot post, and turns a tap on it into
 * navigation plus a click report. The inflated content view has a single SwipeTouchListener, so
 * swipe callbacks from setTouchCallback and the tap action set by showTopic or showPost all run on
 * that one listener. Each show method swaps in a new tap action and records its entity while
 * clearing the other, so the exposure reported after showAsDropDown or showAtLocation names only
 * the last entity passed in.
 */
package com.zaltatro.moe.recommend.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.CardTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.helper.SwipeTouchListener
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.community.entity.HotPostEntity
import com.zaltatro.moe.self.entity.IndexEntity
import com.zaltatro.moe.widget.FixedPopupWindow
import com.zaltatro.moe.widget.FrescoDraweeView

class HotItemPopup(context: Context) : FixedPopupWindow(context) {

    private val touchHelper = SwipeTouchListener(8)
    private val titleView: TextView
    private val coverView: FrescoDraweeView
    private val viewCountView: View

    private var topic: IndexEntity.Topic? = null
    private var post: HotPostEntity? = null

    init {
        val hMargin = 8
        // Leaves dpToPxInt(8) pixels free on each side; on a 1080-pixel screen where that call
        // yields 24, the width is 1080 - 48 = 1032.
        width = ScreenUtils.getScreenWidth(context) - dpToPxInt(hMargin) * 2

        setBackgroundDrawable(ColorDrawable())
        animationStyle = R.style.popWindowAnim

        val view: View = LayoutInflater.from(context).inflate(R.layout.pop_recommend, null)

        view.setOnTouchListener(touchHelper)

        contentView = view

        titleView = view.findViewById<TextView>(R.id.title)
        coverView = view.findViewById<FrescoDraweeView>(R.id.dv_cover)
        viewCountView = view.findViewById<View>(R.id.tv_view)
    }

    fun setTouchCallback(callback: SwipeTouchListener.SwipeListener?) {
        touchHelper.setOnSwipeListener(callback)
    }

    fun showTopic(topic: IndexEntity.Topic) {
        // Wraps the topic name in hash signs, so a topic named cats reads #cats#.
        titleView.text = "#%s#".format(topic.name)
        if (topic.cover.isNullOrEmpty())
            coverView.setImageResId(R.drawable.ic_def_hot_topic)
        else
            coverView.setImageURIWithIntrinsicSize(topic.cover)

        // With no cover, the tap writes bundled resource URIs into a copy of this topic, so the
        // topic object itself keeps no cover for a later tap and for other screens.
        touchHelper.setOnSingleTapListener {
            var isDefault = false
            var target = topic
            if (topic.cover.isNullOrEmpty()) {
                isDefault = true
                val parcel = Parcel.obtain()
                topic.writeToParcel(parcel, 0)
                // Rewinds the parcel so the copy is read from the first written byte; otherwise
                // createFromParcel would start reading at the end of the data.
                parcel.setDataPosition(0)
                target = IndexEntity.Topic.CREATOR.createFromParcel(parcel)
                parcel.recycle()
                // fall back to the images bundled with the app
                target.cover = "res://${contentView.context.packageName}/2131231927"
                target.bgCover = "res://${contentView.context.packageName}/2131230975"
            }
            AppNavigator.openTopicPostsFiltered(coverView.context, target, isDefault)
            dismiss()
            CardTracker.reportCardXxClick("${topic.id}")
        }

        // Clearing post keeps reportExposure from reporting a post shown earlier in this same
        // popup.
        this.post = null
        this.topic = topic
    }

    fun showPost(post: HotPostEntity) {
        titleView.text = post.title
        coverView.setImageURIWithIntrinsicSize(post.img?.url)

        touchHelper.setOnSingleTapListener {
            AppNavigator.openPostDetailById(coverView.context, post.id)
            dismiss()
            CardTracker.reportCardTzFollow("${post.id}")
        }

        this.topic = null
        this.post = post
    }

    /**
     * After any show method only one of topic and post is non-null, so at most one exposure goes
     * out; before either is called nothing is reported.
     */
    private fun reportExposure() {
        topic?.let {
            CardTracker.reportCardXxExposure("${it.id}")
        }
        post?.let {
            CardTracker.reportCardTzExposure("${it.id}")
        }
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        // Reporting after super means every display of the popup, repeated ones included, sends
        // one exposure.
        reportExposure()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        reportExposure()
    }
}
