/*
 * Shows a list of video posts in a RecyclerView and forwards taps on each row to an external
 * listener. The adapter builds each VideoViewHolder with one shared click listener, binds the post
 * at the requested position, and on detach recycles the holder so that any player view inside it
 * is removed and stopped. The player is not created here: callers hand a view to attachPlayerView,
 * hide the post overlay with hideContent, and call restoreContent to bring it back. Like, collect,
 * follow and comment state can be changed in place through the holder's setters instead of a full
 * rebind.
 */
package com.zaltatro.moe.video.adapter

import android.animation.Animator
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.StringUtils
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.me.entity.level.getUserHangingImgUrl
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.video.widget.AnimatedRewardView
import com.zaltatro.moe.video.widget.VideoCoverImageView
import com.zaltatro.moe.widget.AvatarLayout
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.UserMedalsView
import com.zaltatro.moe.widget.textview.CenteredImageSpan
import com.zaltatro.moe.widget.textview.ReplysView
import com.zaltatro.svplayer.api.SVPlayerView
import kotlinx.android.extensions.LayoutContainer

/**
 * Every holder this adapter creates is a VideoViewHolder, which is what the casts in
 * onBindViewHolder and onViewDetachedFromWindow depend on.
 */
class VideoListAdapter(data: ArrayList<Post>) : BaseRecyclerAdapter<Post, RecyclerView.ViewHolder>(data) {

    /**
     * While this is null, taps on a row do nothing, because every callback is made through a safe
     * call.
     */
    private var itemListener: OnItemActionListener? = null

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as VideoViewHolder, position)
    }

    /**
     * Detaching does more than notify the base class: the holder's player container is emptied and
     * a player it still holds is stopped.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        releaseViewHolder(holder as VideoViewHolder)
    }


    fun setItemListener(listener: OnItemActionListener?) {
        itemListener = listener
    }

    /**
     * One listener instance serves all of the row's clickable views. The post is looked up from
     * adapterPosition at tap time rather than captured at creation, so a recycled holder reports
     * the item it currently shows.
     */
    protected fun createItemViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): VideoViewHolder {
        val view = inflater.inflate(R.layout.item_video_list_new, parent, false)
        val videoViewHolder = VideoViewHolder(view)

        val clickListener = View.OnClickListener { v ->
            val post = this.getItem(videoViewHolder.adapterPosition) as Post
            when (v.id) {
                // Avatar, medal strip and nickname all lead to the same user callback, and title
                // and description frame both lead to onTitleClick; an id has to be both registered
                // below and listed here to reach the listener.
                R.id.user_head_img,
                R.id.medalLevel_layout,
                R.id.name_tv -> {
                    itemListener?.onUserHeadClick(videoViewHolder, post)
                }

                R.id.tv_video_list_follow -> {
                    itemListener?.onFollowClick(videoViewHolder, post)
                }

                R.id.tv_video_comment_num -> {
                    itemListener?.onCommentClick(videoViewHolder, post)
                }
                R.id.tv_post_title, R.id.fl_post_dest -> {
                    itemListener?.onTitleClick(videoViewHolder, post)
                }

                R.id.video_like_num_tv -> {
                    itemListener?.onLikeClick(videoViewHolder, post)
                }

                R.id.video_collect_num_tv -> {
                    itemListener?.onCollectClick(videoViewHolder, post)
                }

                R.id.video_share_num_tv -> {
                    itemListener?.onShareClick(videoViewHolder, post)
                }
                R.id.arv_video_detail_reward_owner -> {
                    itemListener?.onRewardClick(videoViewHolder, post)
                }
            }
        }

        // Only the views registered here forward taps; other views in the layout, such as the
        // circle name or the like animation, get no listener from this method.
        view.findViewById<BoldTextView>(R.id.name_tv).setOnClickListener(clickListener)
        view.findViewById<UserMedalsView>(R.id.medalLevel_layout).setOnClickListener(clickListener)
        view.findViewById<BoldTextView>(R.id.video_like_num_tv).setOnClickListener(clickListener)
        view.findViewById<BoldTextView>(R.id.video_collect_num_tv).setOnClickListener(clickListener)
        view.findViewById<BoldTextView>(R.id.video_share_num_tv).setOnClickListener(clickListener)
        view.findViewById<AvatarLayout>(R.id.user_head_img).setOnClickListener(clickListener)

        view.findViewById<TextView>(R.id.tv_video_comment_num).setOnClickListener(clickListener)
        view.findViewById<FrameLayout>(R.id.fl_post_dest).setOnClickListener(clickListener)
        view.findViewById<BoldTextView>(R.id.tv_post_title).setOnClickListener(clickListener)
        view.findViewById<TextView>(R.id.tv_video_list_follow).setOnClickListener(clickListener)
        view.findViewById<AnimatedRewardView>(R.id.arv_video_detail_reward_owner).setOnClickListener(clickListener)

        return videoViewHolder
    }

    fun bindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(this.getItem(position) as Post)
    }

    /***
     * 同步关注状态：当视频下方用户点击关注，更新列表其他地方已关注用户的关注状态
     * @param position 点击关注的item
     */
    fun updateFollowState(position: Int, uId: String, followed: Boolean) {
        // Every row by the same user is updated, not just the tapped one. For posts by users [A,
        // B, A] with position 0 and uId A, rows 0 and 2 get isFollowed set but only row 2 is
        // redrawn. uId is compared with user_id.toString(), so it must be the plain string form of
        // the id.
        val count = itemCount
        for (i in 0 until count) {
            val post = this.getItem(i) as Post
            if (uId == post.user_id.toString()) {
                post.isFollowed = followed
                // The tapped row is skipped for notifyItemChanged, so that row's on-screen state
                // has to be set some other way, for example through setFollowVisible.
                if (position != i) {
                    notifyItemChanged(i)
                }
            }
        }
    }

    fun releaseViewHolder(holder: VideoViewHolder) {
        // The base class is notified first, then the holder drops its views and player.
        super.onViewDetachedFromWindow(holder)
        holder.recycle()
    }


    interface OnItemActionListener {
        fun onUserHeadClick(holder: VideoViewHolder, post: Post)
        fun onTitleClick(holder: VideoViewHolder, post: Post)

        fun onFollowClick(holder: VideoViewHolder, post: Post)

        fun onCollectClick(holder: VideoViewHolder, post: Post)

        fun onRewardClick(holder: VideoViewHolder, post: Post)

        fun onCommentClick(holder: VideoViewHolder, post: Post)

        fun onShareClick(holder: VideoViewHolder, post: Post)

        fun onLikeClick(holder: VideoViewHolder, post: Post)

    }


    /**
     * Holds one row's views and the player view currently placed in it. postHidden and post let a
     * hidden overlay be rebuilt later, and playerView records which player recycle may stop.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
            LayoutContainer {
        /**
         * Read once when the holder is built and used to hide the follow button on the user's own
         * posts; a holder made before the logged-in user changes keeps the old id.
         */
        private val currentUserId = MoeUserDao.getUserIntegerID()

        private val rootView: View = itemView

        override val containerView: View
            get() = rootView

        init {
            // Mentions and subjects are switched off once per holder, before any text is set in
            // bind.
            val tvSecondDanmakuContent = itemView.findViewById<ReplysView>(R.id.tv_post_desc)
            tvSecondDanmakuContent.setSupportAt(false)
            tvSecondDanmakuContent.setSupportSubject(false)
        }

        /**
         * The last post passed to bind, kept so restoreContent can bind it again.
         */
        private var post: Post? = null

        /**
         * Set by hideContent and cleared by restoreContent; only while it is true does
         * restoreContent rebind the post.
         */
        private var postHidden = false

        /**
         * The player view found inside the view given to attachPlayerView; recycle compares it
         * with its container's children to decide whether to stop it, then clears it.
         */
        private var playerView: SVPlayerView? = null

        fun bind(post: Post) {
            this.post = post
            val loadingBar = containerView.findViewById<ProgressBar>(R.id.loading_bar_item)
            // Binding always shows the loading bar and, when a video exists, its cover, so the row
            // looks loading until restoreContent hides them.
            loadingBar.visibility = View.VISIBLE

            // Only the first video is used; with no videos the cover's visibility and image are
            // left as they were.
            post.videos.firstOrNull()?.apply {
                containerView.findViewById<VideoCoverImageView>(R.id.video_cover).visibility = View.VISIBLE
                containerView.findViewById<VideoCoverImageView>(R.id.video_cover).loadCover(cover_url, size)
            }

            // When the post has no user, avatar, name and medals are not touched and keep whatever
            // an earlier binding put there.
            post.user?.apply {
                //设置头像，点亮信息
                val userHeadImg = containerView.findViewById<AvatarLayout>(R.id.user_head_img)
                userHeadImg.setAvatarURI(avatar)
                userHeadImg.setWidgetURI(getUserHangingImgUrl(this.usedPendant))
                val nameTv = containerView.findViewById<BoldTextView>(R.id.name_tv)
                nameTv.text = String.format("@%s", nickname)
                val medalView = containerView.findViewById<UserMedalsView>(R.id.medalLevel_layout)
                medalView.showMedalImages(identity)
            }
            val followTextView = containerView.findViewById<TextView>(R.id.tv_video_list_follow)
            // The follow button is hidden both for users already followed and for the current
            // user's own posts.
            followTextView.visibility = if (post.isFollowed || post.user_id == currentUserId)
                View.GONE
            else
                View.VISIBLE
            val likeNumView = containerView.findViewById<BoldTextView>(R.id.video_like_num_tv)
            likeNumView.isSelected = post.isLiked
            val collectView = containerView.findViewById<BoldTextView>(R.id.video_collect_num_tv)
            collectView.isSelected = post.isCollected
            likeNumView.text = NumberUtils.formatCountDefault(post.like_cnt.toLong())
            collectView.text = NumberUtils.formatCountDefault(post.collect_cnt.toLong())
            val shareNumView = containerView.findViewById<BoldTextView>(R.id.video_share_num_tv)
            shareNumView.text = NumberUtils.formatCountDefault(post.share_cnt.toLong())

            val ss = SpannableStringBuilder()
            // create_type 1 and 2 each put an icon and a space before the title; any other value
            // shows the title alone.
            if (post.create_type == 1) {
                ss.append(
                        createImageSpan(R.drawable.home_classification_ancient_icon)
                ).append(" ")
            } else if (post.create_type == 2) {
                ss.append(
                        createImageSpan(R.drawable.moe_banyun_icon)
                ).append(" ")
            }
            ss.append(StringUtils.toHighlightHtml(post.title))
            val videoTitle = containerView.findViewById<BoldTextView>(R.id.tv_post_title)
            videoTitle.text = ss

            // An empty or null description hides the view, so a recycled row does not show the
            // previous post's text.
            if (TextUtils.isEmpty(post.content)) {
                val tvVideoHostUserSign = containerView.findViewById<ReplysView>(R.id.tv_post_desc)
                tvVideoHostUserSign.visibility = View.GONE
            } else {
                val tvVideoHostUserSign = containerView.findViewById<ReplysView>(R.id.tv_post_desc)
                tvVideoHostUserSign.setSubjectFrom("form_video_list_activity")
                tvVideoHostUserSign.setDynamicTextNoCache(post.content)
                tvVideoHostUserSign.visibility = View.VISIBLE
            }

            val circleView = containerView.findViewById<BoldTextView>(R.id.tv_post_circle)
            circleView.text = post.block_name

            setCommentCount(post.reply_cnt)

            val rewardView = containerView.findViewById<AnimatedRewardView>(R.id.arv_video_detail_reward_owner)
            // The reward view is shown and animated only for rewarded posts and hidden otherwise.
            rewardView.visibility = if (!post.isRewarded) View.GONE else View.VISIBLE

            if (post.isRewarded) {
                rewardView.startAnimation()
            }
        }

        /**
         * A positive count shows the formatted number followed by the comment suffix; zero or a
         * negative count shows the prompt text instead.
         */
        fun setCommentCount(count: Int) {
            if (count > 0) {
                val commentNum = containerView.findViewById<TextView>(R.id.tv_video_comment_num)
                commentNum.text = String.format(
                        "%s条评论",
                        NumberUtils.formatCountDefault(count.toLong()))
            } else {
                val commentNum = containerView.findViewById<TextView>(R.id.tv_video_comment_num)
                commentNum.text = "说点什么吧~"
            }
        }

        /**
         * The span covers all three characters of the placeholder text, so only the icon is drawn
         * in their place. The application context is given to the span rather than the row's
         * context.
         */
        private fun createImageSpan(iconRes: Int): CharSequence {
            val context = itemView.context
            val centeredImageSpan = CenteredImageSpan(context.applicationContext, iconRes)
            val sb = SpannableString("img")
            sb.setSpan(centeredImageSpan, 0, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return sb
        }

        /**
         * Resets the row to its loading look and removes whatever is in the video container. The
         * player is stopped only if it is still inside this row: attachPlayerView takes a view out
         * of its previous parent, so a player moved to another row must not be stopped from here.
         */
        fun recycle() {
            val videoCoverImageView = containerView.findViewById<VideoCoverImageView>(R.id.video_cover)
            videoCoverImageView.visibility = View.VISIBLE
            val loadingBar = containerView.findViewById<ProgressBar>(R.id.loading_bar_item)
            loadingBar.visibility = View.VISIBLE

            val flLayout = containerView.findViewById<FrameLayout>(R.id.video_layout)
            // This check has to run before removeAllViews, which would otherwise leave no children
            // to search; the match is by identity.
            val ownsPlayer = (0 until flLayout.childCount).any {
                flLayout.getChildAt(it).findViewById<View>(R.id.svplayview) === playerView
            }
            flLayout.removeAllViews()
            // Cancelling also fires the cancel callback of any HideOnAnimationEndListener left by
            // setLikeState; the view is then hidden directly in any case.
            containerView.findViewById<LottieAnimationView>(R.id.av_video_like).cancelAnimation()
            val layView = containerView.findViewById<LottieAnimationView>(R.id.av_video_like)
            layView.visibility = View.GONE
            if (ownsPlayer) {
                playerView?.releaseSurface()
                playerView?.stopPlay()
            }
            playerView = null
        }

        /**
         * Hides the overlay and loading indicators so only the video layer stays visible, and
         * marks the row so restoreContent rebinds it.
         */
        fun hideContent() {
            val loadingBar = containerView.findViewById<ProgressBar>(R.id.loading_bar_item)
            loadingBar.visibility = View.GONE

            val videoCoverImageView = containerView.findViewById<VideoCoverImageView>(R.id.video_cover)
            videoCoverImageView.visibility = View.GONE

            val groupView = containerView.findViewById<Group>(R.id.post_group)
            groupView.visibility = View.GONE

            containerView.findViewById<TextView>(R.id.tv_video_list_follow).visibility = View.GONE

            containerView.findViewById<ReplysView>(R.id.tv_post_desc).visibility = View.GONE

            containerView.findViewById<AnimatedRewardView>(R.id.arv_video_detail_reward_owner).visibility = View.GONE

            postHidden = true
        }

        /**
         * Shows the loading bar and cover again without rebinding or changing postHidden.
         */
        fun showLoading() {
            containerView.findViewById<ProgressBar>(R.id.loading_bar_item).visibility = View.VISIBLE
            containerView.findViewById<VideoCoverImageView>(R.id.video_cover).visibility = View.VISIBLE
        }

        /**
         * When hidden, the group is shown and the post rebound, which turns the other hidden views
         * back on. Loading bar and cover are hidden after that step because bind makes them
         * visible again.
         */
        fun restoreContent() {
            if (postHidden) {
                postHidden = false
                containerView.findViewById<Group>(R.id.post_group).visibility = View.VISIBLE
                post?.apply {
                    bind(this)
                }
            }
            containerView.findViewById<ProgressBar>(R.id.loading_bar_item).visibility = View.GONE
            containerView.findViewById<VideoCoverImageView>(R.id.video_cover).visibility = View.GONE
        }


        fun attachPlayerView(videoView: View) {
            // A view can have only one parent, so it is removed from its current container,
            // possibly another row, before being added here.
            if (videoView.parent is ViewGroup) {
                (videoView.parent as ViewGroup).removeView(videoView)
            }
            // Stays null when the given view contains no svplayview.
            playerView = videoView.findViewById(R.id.svplayview)
            containerView.findViewById<FrameLayout>(R.id.video_layout).addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        /**
         * Liking restarts the like animation and adds a listener that hides it when it ends or is
         * cancelled; unliking stops and hides it at once. The selected state and formatted count
         * are updated either way.
         */
        fun setLikeState(isLiked: Boolean, like_cnt: Int) {
            val likeNumView = containerView.findViewById<BoldTextView>(R.id.video_like_num_tv)
            val imageView = containerView.findViewById<LottieAnimationView>(R.id.av_video_like)
            if (isLiked) {
                imageView!!.visibility = View.VISIBLE
                imageView!!.cancelAnimation()
                imageView!!.playAnimation()
                imageView!!.addAnimatorListener(object : HideOnAnimationEndListener(imageView!!) {
                })
            } else {
                imageView!!.cancelAnimation()
                imageView!!.visibility = View.GONE
            }
            likeNumView.isSelected = isLiked
            likeNumView.text = NumberUtils.formatCountDefault(like_cnt.toLong())
        }

        /**
         * Updates only the collect button's selected state and count text; the post object itself
         * is not changed.
         */
        fun setCollectState(isCollected: Boolean, collect_cnt: Int) {
            val collectView = containerView.findViewById<BoldTextView>(R.id.video_collect_num_tv)
            collectView.isSelected = isCollected
            collectView.text = NumberUtils.formatCountDefault(collect_cnt!!.toLong())
        }

        /**
         * Only the button's visibility changes; post.isFollowed is left to the caller, for example
         * updateFollowState.
         */
        fun setFollowVisible(followed: Boolean) {
            val followBtn = containerView.findViewById<TextView>(R.id.tv_video_list_follow)
            followBtn.visibility = if (followed) View.GONE else View.VISIBLE
        }

        /**
         * Hides the animation view when its animation ends or is cancelled, since cancel is
         * handled as end.
         */
        private open class HideOnAnimationEndListener(private val view: LottieAnimationView) : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                // The listener removes itself, so it fires only once and is not kept for later
                // animations on the same view.
                view.removeAnimatorListener(this)
                view.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {
                onAnimationEnd(animator)
            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        }
    }

}
