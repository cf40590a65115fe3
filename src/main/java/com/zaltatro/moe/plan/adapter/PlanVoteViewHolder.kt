/*
 * Binds one two-option vote card: poster avatar and name, participant count, time left, two topic
 * images and names, a vote-split bar, and up to four participant avatars per option. The base
 * holder calls findViews and initViews once to set up views and click handling, then bindItem for
 * each entity held in data. Taps on the avatar, name or either pick button are passed to the
 * optional listener. Swipe progress arrives through onSwipe and widens one image while covering
 * the other, and reset returns every view touched by the swipe to its resting state.
 */
package com.zaltatro.moe.plan.adapter

import android.graphics.Bitmap
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.entity.TopicParticipantEntity
import com.zaltatro.moe.plan.util.CenterCropScaleType
import com.zaltatro.moe.plan.widget.AnimatedPKProgressView
import com.zaltatro.moe.plan.widget.PickButton
import com.zaltatro.moe.plan.widget.swipe.SwipeCallback
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.SpaceItemDecoration
import kotlin.math.abs
import kotlin.math.min

open class PlanVoteViewHolder : TempletBaseVH<PlanEntity>, SwipeCallback {
    /**
     * Largest horizontal weight a topic image reaches at full swipe, against the resting weight of
     * 1.
     */
    private val cardAspectRatio = 1.78f
    /**
     * Decode width is widened by this factor over the on-screen width, so a center-cropped image
     * keeps enough pixels when a swipe stretches it.
     */
    private val imageScaleRatio = 1.3f
    private val topicImageWidth: Int
    private val topicImageHeight: Int
    var listener: PlanVoteCallback? = null
    var swipeEnabled = true

    constructor(itemView: View?) : super(itemView) {
        // Half of the screen width minus 31dp, using integer division. For example, a 1080px
        // screen at density 3 gives (1080 - 93) / 2 = 493.
        topicImageWidth = (ScreenUtils.getWidth(itemView!!.context) - DimenUtils.dpToPx(itemView.context, 31f)) / 2
        topicImageHeight = itemView.resources.getDimensionPixelSize(R.dimen.plan_vote_topic_image_height)
    }

    constructor(itemView: View?, sourcePath: SourcePath?) : super(itemView, sourcePath) {
        topicImageWidth = (ScreenUtils.getWidth(itemView!!.context) - DimenUtils.dpToPx(itemView.context, 31f)) / 2
        topicImageHeight = itemView.resources.getDimensionPixelSize(R.dimen.plan_vote_topic_image_height)
    }

    /**
     * Exposed so a caller, such as a vote callback given this holder, can animate the bar to a new
     * ratio after binding.
     */
    fun setProgressAnimated(animated: Boolean, progress: Float) {
        val progressView = itemView.findViewById<AnimatedPKProgressView>(R.id.pv_plan_vote)
        progressView.animateProgress(animated, progress)
    }

    /**
     * Runs once per holder, so formats and scale types set here last across every later bind.
     */
    override fun findViews(itemView: View?) {
        val progressView = itemView!!.findViewById<AnimatedPKProgressView>(R.id.pv_plan_vote)
        progressView.setFormat("%d%%")
        val topicImage1 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic1)
        topicImage1.hierarchy.actualImageScaleType = CenterCropScaleType()
        val topicImage2 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic2)
        topicImage2.hierarchy.actualImageScaleType = CenterCropScaleType()
    }

    override fun initViews() {
        // A single listener serves all four views and branches on view id. Taps are dropped when
        // no entity is bound, no listener is set, or, for the user views, userId is null.
        val clickListener = View.OnClickListener {
            when (it.id) {
                R.id.dv_plan_vote_avatar, R.id.tv_plan_vote_username -> {
                    data?.userId?.let { userId -> listener?.onUserClick(userId) }
                }
                R.id.iv_plan_vote_topic1_pick -> {
                    // The number 1 or 2 tells the callback which option was picked, and the holder
                    // itself is passed with it.
                    data?.let { entity -> listener?.onVote(this, entity, 1) }
                }
                R.id.iv_plan_vote_topic2_pick -> {
                    data?.let { entity -> listener?.onVote(this, entity, 2) }
                }
                else -> Unit
            }
        }
        val avatarView = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_avatar)
        avatarView.setOnClickListener(clickListener)
        val usernameView = itemView.findViewById<TextView>(R.id.tv_plan_vote_username)
        usernameView.setOnClickListener(clickListener)
        val topicPickButton1 = itemView.findViewById<PickButton>(R.id.iv_plan_vote_topic1_pick)
        topicPickButton1.setOnClickListener(clickListener)
        val topicPickButton2 = itemView.findViewById<PickButton>(R.id.iv_plan_vote_topic2_pick)
        topicPickButton2.setOnClickListener(clickListener)
    }

    override fun bindItem(position: Int) {
        // Nothing is cleared when no entity is bound, so the views keep whatever was last shown.
        val data = data ?: return

        val user = data.user
        val topic1 = data.topic1
        val topic2 = data.topic2

        val avatarView = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_avatar)
        avatarView.setImageUrlWithConfig(user?.getAvatar(), Bitmap.Config.RGB_565)
        val usernameView = itemView.findViewById<TextView>(R.id.tv_plan_vote_username)
        usernameView.text = user?.getNickname()
        val participantView = itemView.findViewById<TextView>(R.id.tv_plan_vote_participants)
        participantView.text = String.format("%d人参与投票", data.totalVote)
        val timeView = itemView.findViewById<TextView>(R.id.tv_plan_vote_time)
        // leftTime is treated as seconds and turned into milliseconds, then clamped at zero so an
        // expired deadline cannot yield a negative count. Because the day count uses integer
        // division, 90000 seconds gives 1 day.
        var leftTime = data.leftTime * 1000
        if (leftTime < 0) {
            leftTime = 0
        }
        // Remaining days, shown as at least one day while the vote is open
        timeView.text = if (data.status == 2) "投票已结束" else String.format("剩余%d天", (leftTime / (24 * 60 * 60 * 1000)).let { if (it == 0L) 1L else it })

        val topicImage1 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic1)
        topicImage1.setImageUrlWithPixelSize(
            topic1?.image ?: "",
            (topicImageWidth * imageScaleRatio).toInt(),
            topicImageHeight
        )
        val topicImage2 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic2)
        topicImage2.setImageUrlWithPixelSize(
            topic2?.image ?: "",
            (topicImageWidth * imageScaleRatio).toInt(),
            topicImageHeight
        )

        val topicName1 = itemView.findViewById<TextView>(R.id.tv_plan_vote_topic1)
        topicName1.text = String.format("A:%s", topic1?.name)
        val topicName2 = itemView.findViewById<TextView>(R.id.tv_plan_vote_topic2)
        topicName2.text = String.format("B:%s", topic2?.name)

        val progressView = itemView.findViewById<AnimatedPKProgressView>(R.id.pv_plan_vote)
        // With no votes the bar sits at an even 0.5 split, which also avoids dividing by zero. For
        // example, 3 of 8 votes gives 0.375.
        val progress = if (data.totalVote != 0) (1.0f * data.topic1Vote) / data.totalVote else 0.5f
        // B is computed as 100 minus the truncated A value, so the two labels always add up to
        // 100. In the example above, A shows 37% and B shows 63%.
        val progressValue = (progress * 100).toInt()
        progressView.setProgressAText(String.format("%d%%", progressValue))
        progressView.setProgressBText(String.format("%d%%", 100 - progressValue))
        progressView.progress = progress

        val participantList1 = itemView.findViewById<RecyclerView>(R.id.rv_plan_vote_topic1_participants)
        bindParticipants(participantList1, data.topic1Participants)
        val participantList2 = itemView.findViewById<RecyclerView>(R.id.rv_plan_vote_topic2_participants)
        bindParticipants(participantList2, data.topic2Participants)
    }

    private fun bindParticipants(listView: RecyclerView?, data: List<TopicParticipantEntity>?) {
        // On a recycled holder the list already has its adapter, so only the data is replaced.
        val adapter = listView!!.adapter as? TopicParticipantAdapter
        if (adapter == null) {
            val participantAdapter = TopicParticipantAdapter()
            listView.adapter = participantAdapter
            listView.layoutManager = LinearLayoutManager(listView.context, LinearLayoutManager.HORIZONTAL, false)
            // The decoration is added only when the adapter is first created. Adding it on every
            // bind would stack the offsets.
            listView.addItemDecoration(
                SpaceItemDecoration(
                    DimenUtils.dpToPx(context, -3f),
                    0,
                    0,
                    0
                )
            )
            // Lists longer than four are cut to a subList view of the first four, and a null list
            // is passed on to replaceAll unchanged.
            participantAdapter.replaceAll(if (data != null && data.size > 4) data.subList(0, 4) else data)
        } else {
            adapter.replaceAll(if (data != null && data.size > 4) data.subList(0, 4) else data)
        }
    }

    /**
     * When swiping is disabled the card does not react at all, though reset can still restore it.
     */
    override fun onSwipe(dx: Float, dy: Float, width: Float, dismissed: Boolean) {
        if (!swipeEnabled) {
            return
        }
        // Progress is the fraction of the card width dragged, capped at 1, and direction comes
        // from the sign of dx. For example, dx = -150 on a 300px width gives progress 0.5 toward
        // the left.
        applyCoverAnimation(min(1f, abs(dx / width)), dx >= 0f)
    }

    override fun onSwipeFinished() {
    }

    /**
     * Dragging right widens topic 2 and covers topic 1; dragging left does the reverse. With
     * progress 0.5 the widened image gets weight 1 + 0.78 * 0.5 = 1.39, and the cover fades to
     * alpha 0.5 while its icon scales to half size.
     */
    private fun applyCoverAnimation(progress: Float, dragToRight: Boolean) {
        if (dragToRight) {
            val itemView1 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic2)
            setHorizontalWeight(itemView1, 1f + (cardAspectRatio - 1f) * progress)

            itemView.findViewById<View>(R.id.v_plan_vote_topic1_cover).apply {
                visibility = View.VISIBLE
                alpha = progress
            }
            itemView.findViewById<View>(R.id.v_plan_vote_topic2_cover).apply {
                // The opposite cover and icon are hidden on each call, so reversing direction
                // mid-drag never leaves both sides covered.
                visibility = View.GONE
            }
            itemView.findViewById<ImageView>(R.id.iv_plan_vote_topic1_cover).apply {
                visibility = View.VISIBLE
                scaleX = progress
                scaleY = progress
            }
            itemView.findViewById<ImageView>(R.id.iv_plan_vote_topic2_cover).apply {
                visibility = View.GONE
            }
        } else {
            val itemView1 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic1)
            setHorizontalWeight(itemView1, 1f + (cardAspectRatio - 1f) * progress)

            itemView.findViewById<View>(R.id.v_plan_vote_topic1_cover).apply {
                visibility = View.GONE
            }
            itemView.findViewById<View>(R.id.v_plan_vote_topic2_cover).apply {
                visibility = View.VISIBLE
                alpha = progress
            }
            itemView.findViewById<ImageView>(R.id.iv_plan_vote_topic2_cover).apply {
                visibility = View.VISIBLE
                scaleX = progress
                scaleY = progress
            }
            itemView.findViewById<ImageView>(R.id.iv_plan_vote_topic1_cover).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Restores the state that applyCoverAnimation moves away from: equal weights, hidden covers,
     * and icons scaled to 0, which matches a swipe progress of 0.
     */
    override fun reset() {
        val topicImage1 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic1)
        setHorizontalWeight(topicImage1, 1f)
        val topicImage2 = itemView.findViewById<FrescoDraweeView>(R.id.dv_plan_vote_topic2)
        setHorizontalWeight(topicImage2, 1f)

        itemView.findViewById<View>(R.id.v_plan_vote_topic1_cover).apply {
            visibility = View.GONE
            alpha = 1f
        }
        itemView.findViewById<View>(R.id.v_plan_vote_topic2_cover).apply {
            visibility = View.GONE
            alpha = 1f
        }
        itemView.findViewById<ImageView>(R.id.iv_plan_vote_topic1_cover).apply {
            visibility = View.GONE
            scaleX = 0f
            scaleY = 0f
        }
        itemView.findViewById<ImageView>(R.id.iv_plan_vote_topic2_cover).apply {
            visibility = View.GONE
            scaleX = 0f
            scaleY = 0f
        }
    }

    private fun setHorizontalWeight(view: View, horizontalWeight: Float) {
        // The cast fails if the view does not sit directly inside a ConstraintLayout.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // Skipping an unchanged weight avoids reassigning layoutParams, which would request a new
        // layout on every swipe frame.
        if (params.horizontalWeight == horizontalWeight) {
            return
        }
        params.horizontalWeight = horizontalWeight
        view.layoutParams = params
    }
}
