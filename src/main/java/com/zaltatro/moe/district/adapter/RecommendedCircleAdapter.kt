/*
 * Drives a RecyclerView feed that mixes community posts with recommended sections: an optional
 * header, hot posts, circle lists, interested people, wish (train) cards and reward-plan cards.
 * The header is kept outside the backing list, so getItemCount, getFeedItem and adjustPosition
 * together translate adapter positions into list indexes, and every lookup goes through
 * getFeedItem. getItemViewType picks a type for each entity, createViewHolder builds the matching
 * holder and wires its clicks to a RecommendedCircleListener, and onBindViewHolder fills it. The
 * update methods either change entities already in the list or remove and replace list entries,
 * then notify only the affected rows, so a follow, collect or removal made in one holder or by the
 * host shows up across the feed.
 */
package com.zaltatro.moe.district.adapter

import android.arch.lifecycle.Lifecycle
import android.support.v4.content.ContextCompat
import android.support.v4.util.SimpleArrayMap
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import com.zaltatro.common.callback.ShareContent
import com.zaltatro.framework.component.utils.DateUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.base.utils.UserViewUtils
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.span.TagDrawable
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.adapter.ArticlePostViewHolder
import com.zaltatro.moe.community.adapter.BasePostVH
import com.zaltatro.moe.community.adapter.PostImageGridAdapter
import com.zaltatro.moe.community.adapter.TapePostVH
import com.zaltatro.moe.community.adapter.TextPostVH
import com.zaltatro.moe.community.adapter.UnKnowPostVH
import com.zaltatro.moe.community.adapter.VideoPostVH
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.district.entity.CirclesFeedEntity
import com.zaltatro.moe.district.entity.FeedEntity
import com.zaltatro.moe.district.entity.HeaderFeedEntity
import com.zaltatro.moe.district.entity.HotCirclesFeedEntity
import com.zaltatro.moe.district.entity.HotPostEntity
import com.zaltatro.moe.district.entity.HotPostsFeedEntity
import com.zaltatro.moe.district.entity.InterestedPeopleFeedEntity
import com.zaltatro.moe.district.entity.PostFeedEntity
import com.zaltatro.moe.district.entity.RecentCirclesFeedEntity
import com.zaltatro.moe.district.entity.RewardPlanEntity
import com.zaltatro.moe.district.entity.RewardPlanFeedEntity
import com.zaltatro.moe.district.entity.TrainEntity
import com.zaltatro.moe.district.entity.TrainFeedEntity
import com.zaltatro.moe.plan.widget.NumberProgressBar
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.UserMedalsView
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt

/**
 * Feed adapter for the recommended circle page. The lifecycle is observed by header holders
 * created here, and the source path is handed to every post holder so the holders can report where
 * a post was opened from.
 */
class RecommendedCircleAdapter(
    list: List<FeedEntity>, private val lifecycle: Lifecycle, hasSourcePath: SourcePath
) : BaseRecyclerAdapter<FeedEntity, RecyclerView.ViewHolder>(list) {
    /**
     * One RecycledViewPool for each section view type, created on demand by getRecycledViewPool.
     * The initial capacity of 5 only sizes the SparseArray and does not limit it.
     */
    private val recycledViewPools = SparseArray<RecyclerView.RecycledViewPool>(5)

    /**
     * Host callbacks; may be null, and every call site uses ?. or returns early, so clicks do
     * nothing until setListener is called.
     */
    private var listener: RecommendedCircleListener? = null
    private val sourcePath = hasSourcePath
    /**
     * Optional header row. Its presence shifts every other row down by one adapter position, which
     * is why the position helpers at the end of the class all check hasHeader first.
     */
    private var headerEntity: HeaderFeedEntity? = null
    /**
     * Shared by all post holders. A post change reported by a holder removes that post's row. A
     * follow change is pushed to every row showing the same user.
     */
    private val postCallback = object : BasePostVH.PostChangeListener {
        override fun onPostChanged(post: Post) {
            removePost(post)
        }

        override fun onCareChanged(uId: String, isCare: Boolean) {
            updateUserFollow(uId, isCare)
        }
    }
    /**
     * Built on first bind of a wish card. LazyThreadSafetyMode.NONE skips locking, so the first
     * access must come from a single thread, such as the main thread where binding runs.
     */
    private val recruitTag by lazy(LazyThreadSafetyMode.NONE) {
        TagDrawable.Builder("募集")
            .setCornerRadius(dpToPx(2.5f))
            .setTextSize(dpToPx(12f))
            .setTextColor(ContextCompat.getColor(MyApplication.getContext(), R.color.b_color_t4))
            .setFillColor(ContextCompat.getColor(MyApplication.getContext(), R.color.b_color_c8))
            .build()
            .apply {
                // Fixes the tag at 34 by 18 dp, so the tag keeps the same size in every title it
                // is placed in.
                setBounds(0, 0, dpToPxInt(34), dpToPxInt(18))
            }
    }
    /**
     * Same builder settings as recruitTag except the fill color; used as the title prefix on
     * reward-plan cards.
     */
    private val returnTag by lazy(LazyThreadSafetyMode.NONE) {
        TagDrawable.Builder("返图")
            .setCornerRadius(dpToPx(2.5f))
            .setTextSize(dpToPx(12f))
            .setTextColor(ContextCompat.getColor(MyApplication.getContext(), R.color.b_color_t4))
            .setFillColor(ContextCompat.getColor(MyApplication.getContext(), R.color.b_color_c53))
            .build()
            .apply {
                setBounds(0, 0, dpToPxInt(34), dpToPxInt(18))
            }
    }
    /**
     * Path passed to each post holder created in createViewHolder. It starts as the constructor's
     * path.
     */
    private var postSourcePath = sourcePath

    /**
     * Overridden so the base class also sees the header offset: position 0 yields the header when
     * one is set.
     */
    override fun getItem(position: Int): FeedEntity? {
        return getFeedItem(position)
    }

    fun hasHeader() = headerEntity != null

    fun setListener(listener: RecommendedCircleListener?) {
        this.listener = listener
    }

    /**
     * For each reward-plan row whose trainId is a key in the map, applies the mapped collect flag.
     * The loop stops at the first row whose flag actually changes, so one call updates and redraws
     * at most one row. An empty map returns at once.
     */
    fun updateCollectState(map: SimpleArrayMap<String, Boolean>) {
        if (map.isEmpty) return
        val size = itemCount
        for (i in 0 until size) {
            // Rows of any other type, and plans that are null, are skipped.
            val feedItem = getFeedItem(i) as? RewardPlanFeedEntity ?: continue
            val rewardPlanEntity = feedItem.plan ?: continue
            // indexOfKey returns a negative value when the trainId is absent, so plans not named
            // in the map are left unchanged.
            val index = map.indexOfKey(rewardPlanEntity.trainId)
            if (index < 0) continue
            val isCollect = map.valueAt(index)
            if (rewardPlanEntity.isCollect() != isCollect) {
                rewardPlanEntity.setCollect(isCollect)
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Finds the first reward plan with this trainId and stores isFollow into its canBuyFull flag.
     * During binding that flag shows or hides the unlock-full-set button. A null or empty id
     * returns at once.
     */
    fun updateFollowState(trainId: String?, isFollow: Boolean) {
        if (trainId.isNullOrEmpty()) return
        val size = itemCount
        for (i in 0 until size) {
            val feedItem = getFeedItem(i) as? RewardPlanFeedEntity ?: continue
            val rewardPlanEntity = feedItem.plan ?: continue
            if (rewardPlanEntity.trainId == trainId) {
                if (rewardPlanEntity.isCanBuyFull() != isFollow) {
                    rewardPlanEntity.setCanBuyFull(isFollow)
                    notifyItemChanged(i)
                }
                // Stops after the first matching plan whether or not its flag changed, so later
                // plans with the same trainId are not visited.
                break
            }
        }
    }

    /**
     * Updates a circle's followed flag in every circle-list row, so the same circle listed in more
     * than one section stays in step. Within one row only the first plate with a matching id is
     * changed.
     */
    fun updateCircleFollow(circleId: String, isCare: Boolean) {
        val size = itemCount
        outer@ for (i in 0 until size) {
            val feedItem = getFeedItem(i)
            var entities = if (feedItem is CirclesFeedEntity) {
                feedItem.`data`
            } else continue
            // A section with a null or empty plate list has nothing to update, so the loop goes on
            // to the next row.
            if (entities == null || entities.isEmpty()) continue@outer
            for (plate in entities) {
                if (circleId == plate.id) {
                    if (plate.isFollowed != isCare) {
                        plate.isFollowed = isCare
                        notifyItemChanged(i)
                    }
                    break
                }
            }
        }
    }

    /**
     * Pushes one user's follow state into every row type that shows a user: post authors,
     * interested people, wish authors and reward-plan authors. A row is redrawn only when its
     * stored flag differs from isCare, so repeated calls with the same value cause no redraws.
     */
    fun updateUserFollow(uId: String, isCare: Boolean) {
        val size = itemCount
        outer@ for (i in 0 until size) {
            val feedItem = getFeedItem(i)
            if (feedItem is PostFeedEntity) {
                val post = feedItem.`data` ?: return
                // user_id is not a String, so it is converted before being compared with uId.
                val user_id = post.user_id.toString()
                if (user_id == uId) {
                    if (post.isFollowed != isCare) {
                        post.isFollowed = isCare
                        notifyItemChanged(i)
                    }
                }
            } else if (feedItem is InterestedPeopleFeedEntity) {
                // An interested-people row holds a list of users. Only the first user with a
                // matching id in that row is changed.
                val entities = feedItem.data
                if (entities == null || entities.isEmpty()) continue@outer
                for (entity in entities) {
                    if (entity.user_id.toString() == uId) {
                        if (entity.isFollowed != isCare) {
                            entity.isFollowed = isCare
                            notifyItemChanged(i)
                        }
                        break
                    }
                }
            } else if (feedItem is TrainFeedEntity) {
                // Wish and reward-plan entities keep the author id as a String, so it is compared
                // directly with uId.
                val entity = feedItem.train ?: return
                val user_id = entity.userId
                if (user_id == uId) {
                    if (entity.isFollow != isCare) {
                        entity.setFollow(isCare)
                        notifyItemChanged(i)
                    }
                }
            } else if (feedItem is RewardPlanFeedEntity) {
                val entity = feedItem.plan ?: return
                val user_id = entity.userId
                if (user_id == uId) {
                    if (entity.isFollow() != isCare) {
                        entity.setFollow(isCare)
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * Removes the first post row whose post_id matches. The index in items is the adapter position
     * minus the header row, while the removal notice uses the adapter position itself. For
     * example, with a header, adapter row 4 is items[3] and notifyItemRemoved(4).
     */
    fun removePost(targetPost: Post) {
        val size = itemCount
        for (i in 0 until size) {
            val feedItem = getFeedItem(i)
            if (feedItem is PostFeedEntity) {
                val post0 = feedItem.`data` ?: return
                if (post0.post_id == targetPost.post_id) {
                    val pos = adjustPosition(i)
                    // Removing from items before notifying keeps getItemCount in step with the
                    // notice, so RecyclerView's consistency check passes.
                    items.removeAt(pos)
                    notifyItemRemoved(i)
                    return
                }
            }
        }
    }

    /**
     * Swaps the first post row with a matching post_id for a new PostFeedEntity wrapping
     * targetPost. The row keeps its position and is rebound through notifyItemChanged.
     */
    fun replacePost(targetPost: Post) {
        val size = itemCount
        for (i in 0 until size) {
            val feedItem = getFeedItem(i)
            if (feedItem is PostFeedEntity) {
                val post0 = feedItem.`data` ?: return
                if (post0.post_id == targetPost.post_id) {
                    val pos = adjustPosition(i)
                    items[pos] = PostFeedEntity(targetPost)
                    notifyItemChanged(i)
                    return
                }
            }
        }
    }

    /**
     * Compared by equality, so setting an equal header does no work and sends no notice. The first
     * header adds a row at the top; a later one changes that row.
     */
    fun setHeader(entity: HeaderFeedEntity) {
        if (entity == headerEntity) return
        val hadHeader = hasHeader()
        this.headerEntity = entity
        if (hadHeader) notifyItemChanged(0) else notifyItemInserted(0)
    }

    /**
     * Fills a holder from the entity at the same position. The holder types are checked in order,
     * so the first matching holder class wins. The entity type is checked again, so a holder that
     * receives a different entity type is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getFeedItem(position)
        when (holder) {
            is RecommendedCircleHeaderViewHolder -> {
                if (item is HeaderFeedEntity) holder.setData(item)
            }
            is HotPostSectionViewHolder -> {
                if (item is HotPostsFeedEntity) holder.bindHotPosts(item.`data`)
            }
            is PlateSectionViewHolder -> {
                if (item is CirclesFeedEntity) holder.bindSection(item.icon, item.title, item.`data`)
            }
            is InterestedPeopleSectionViewHolder -> {
                if (item is InterestedPeopleFeedEntity) holder.bindUsers(item.data)
            }
            is BasePostVH -> {
                if (item is PostFeedEntity) holder.bindData(item.`data`, position)
            }
            is CommonViewHolder -> {
                // Wish card: author block, time since collection started, title with the recruit
                // tag, cover, progress, category, days left and the two counters.
                if (item is TrainFeedEntity) {
                    val entity = item.train ?: return
                    val user = entity.user
                    // The author block (avatar, badge, name, medals, follow button) is filled only
                    // when a user is present. Otherwise the recycled holder keeps whatever it
                    // showed before.
                    if (user != null) {
                        val photo = holder.findView<FrescoDraweeView>(R.id.photo)
                        photo.setImageURIWithIntrinsicSize(user.avatar)
                        UserViewUtils.showCoserIconForIdentity(user.identity, holder.getImageView(R.id.user_v))
                        holder.getTextView(R.id.name).text = user.nickname
                        holder.findView<UserMedalsView>(R.id.user_medals).showMedalImages(user.identity)
                        holder.findView<CareView>(R.id.care_tv).bind(user, entity.isFollow)
                    }
                    // collectStartTime is in seconds and is scaled to milliseconds before being
                    // compared with the current time.
                    holder.getTextView(R.id.time).text = DateUtil.twoDateDistance(
                        holder.context, entity.collectStartTime * 1000L, System.currentTimeMillis()
                    )

                    holder.getTextView(R.id.tv_title).text = SpannableStringBuilder().append(
                        SpanUtils.buildDrawableSpan(recruitTag, false)
                    ).append(' ').append(entity.title)
                    holder.getTextView(R.id.tv_content).text =
                        entity.description
                    val videos = entity.videos
                    // With videos, the first video's cover is shown together with the video icon.
                    // Without videos, the icon is hidden and the entity's own cover is used.
                    if (videos != null && !videos.isEmpty()) {
                        holder.findView<View>(R.id.iv_wish_video).visibility = View.VISIBLE
                        holder.findView<FrescoDraweeView>(R.id.dv_wish)
                            .setImageURIWithIntrinsicSize(videos.firstOrNull()?.cover_url)
                    } else {
                        holder.findView<View>(R.id.iv_wish_video).visibility = View.GONE
                        holder.findView<FrescoDraweeView>(R.id.dv_wish)
                            .setImageURIWithIntrinsicSize(entity.cover?.url)
                    }
                    // The progress value is rounded to the nearest integer, so 66.6 is shown as
                    // 67.
                    holder.findView<NumberProgressBar>(R.id.progress_bar)
                        .setProgressOverMax(entity.progress.roundToInt())

                    holder.getTextView(R.id.tv_wish_style).text =
                        entity.classIdStr

                    // Converts seconds to milliseconds and then divides by one day in
                    // milliseconds. For example, 172800 seconds gives 2 days. Any value under one
                    // day gives 0, which is raised to 1, so the card never shows zero days.
                    val endSec = entity.collectEndTimeSec * 1000L
                    var day = endSec / (24 * 3600 * 1000L)
                    if (day == 0L) day = 1
                    holder.getTextView(R.id.dv_wish_time).text = SpannableStringBuilder()
                        .append("还剩")
                        .append(
                            SpanUtils.buildColorText(
                                ContextCompat.getColor(
                                    holder.context, R.color.b_color_c18
                                ), day.toString()
                            )
                        )
                        .append("天")

                    // The count text is followed by a fixed suffix span whose text size is set by
                    // buildAbsoluteSizeText; the same pattern is used for the support count below.
                    holder.getTextView(R.id.tv_wish_comment_count).text = SpannableStringBuilder(
                        NumberUtils.formatCountDefault(
                            entity.replyCount.toLong()
                        )
                    ).append(
                        SpanUtils.buildAbsoluteSizeText(
                            13, true, "人评论"
                        )
                    )
                    holder.getTextView(R.id.tv_wish_support_count).text = SpannableStringBuilder(
                        NumberUtils.formatCountDefault(
                            entity.supportCount.toLong()
                        )
                    ).append(
                        SpanUtils.buildAbsoluteSizeText(
                            13, true, "次支持"
                        )
                    )
                } else if (item is RewardPlanFeedEntity) {
                    // Reward-plan card: author block, time of the returned images, title with the
                    // return tag, image grid, unlock button, support progress, score and action
                    // counters.
                    val entity = item.plan ?: return
                    val entity1 = entity.user
                    if (entity1 != null) {
                        val photo = holder.findView<FrescoDraweeView>(R.id.photo)
                        photo.setImageURIWithIntrinsicSize(entity1.avatar)
                        UserViewUtils.showCoserIconForIdentity(entity1.identity, holder.getImageView(R.id.user_v))
                        holder.getTextView(R.id.name).text = entity1.nickname
                        holder.findView<UserMedalsView>(R.id.user_medals).showMedalImages(entity1.identity)
                        holder.findView<CareView>(R.id.care_tv).bind(entity1, entity.isFollow())
                    }
                    // sucReturnImgTime is in seconds and is scaled to milliseconds before being
                    // compared with the current time.
                    holder.getTextView(R.id.time).text = DateUtil.twoDateDistance(
                        holder.context, entity.sucReturnImgTime * 1000, System.currentTimeMillis()
                    ) //返图时间

                    holder.getTextView(R.id.tv_title).text = SpannableStringBuilder().append(
                        SpanUtils.buildDrawableSpan(
                            returnTag, false
                        )
                    ).append(' ').append(entity.postTitle)
                    holder.getTextView(R.id.tv_content).text =
                        entity.postContent

                    val images = entity.returnImages

                    val grid = holder.findView<RecyclerView>(R.id.images)
                    // With no returned images, both the grid and the cover group are hidden.
                    // Otherwise the first image becomes the cover, and the total count is shown
                    // with a trailing P, such as 12P.
                    if (images.isNullOrEmpty()) {
                        grid.visibility = View.GONE
                        holder.findView<View>(R.id.group_cover).visibility = View.GONE
                    } else {
                        grid.visibility = View.VISIBLE
                        holder.findView<View>(R.id.group_cover).visibility = View.VISIBLE
                        holder.findView<FrescoDraweeView>(R.id.dv_cover).setImageURIWithIntrinsicSize(
                            images.firstOrNull()?.url
                        )
                        holder.getTextView(R.id.tv_count).text = String.format(
                            "%dP", entity.returnImgCount
                        )
                        // The grid adapter is created once for each holder and reused on every
                        // rebind. Only the image count and the list are replaced each time.
                        val gridAdapter = grid.adapter
                        var adapter = gridAdapter as? PostImageGridAdapter
                        if (adapter == null) {
                            adapter = PostImageGridAdapter()
                            grid.adapter = adapter
                            grid.layoutManager = adapter.getOrCreateLayoutManager()
                            // Forwards touches on the grid to the row view, so taps on the images
                            // reach the row's click listener. The value the row returns decides
                            // whether the touch is consumed.
                            grid.setOnTouchListener { _, event ->
                                holder.itemView.onTouchEvent(event)
                            }
                        }
                        adapter.setImageCount(entity.returnImgCount)
                        adapter.replaceAll(images)
                    }

                    holder.findView<View>(R.id.tv_unlock_full_set).visibility = if (entity.isCanBuyFull()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    // Produces a single line holding the formatted support count and the rounded
                    // progress. %% prints a literal percent sign.
                    holder.getTextView(R.id.tv_wish_support_count).text = String.format(
                        "%s人已支持,募集达成%d%%", NumberUtils.formatCountDefault(
                            entity.supportCount.toLong()
                        ), entity.progress.roundToInt()
                    )

                    val totalScore = entity.averageScore
                    // A score of zero or less shows the no-rating text and a single empty star. A
                    // positive score, such as 4.25, shows as 4.3 next to a five-star bar.
                    if (totalScore <= 0) {
                        holder.getTextView(R.id.tv_score).text = "暂无评价"
                        holder.findView<RatingBar>(R.id.rb_score).numStars = 1
                        holder.findView<RatingBar>(R.id.rb_score).rating = 0f
                    } else {
                        holder.getTextView(R.id.tv_score).text = String.format(
                            "%.1f", totalScore
                        )
                        holder.findView<RatingBar>(R.id.rb_score).rating = totalScore
                        holder.findView<RatingBar>(R.id.rb_score).numStars = 5
                    }
                    // The selected state marks whether the plan is collected. The click handler
                    // for fl_collect updates this same view directly.
                    val btnCollection = holder.getTextView(R.id.tv_collect)
                    btnCollection.isSelected = entity.isCollect()
                    btnCollection.text = NumberUtils.formatCountOrDefault(
                        entity.collectCount.toLong(), "收藏"
                    )
                    holder.getTextView(R.id.tv_comment).text = NumberUtils.formatCountOrDefault(
                        entity.replyCount.toLong(), "评论"
                    )
                    holder.getTextView(R.id.tv_share).text = NumberUtils.formatCountOrDefault(
                        entity.shareCount.toLong(), "分享"
                    )
                }
            }
        }
    }

    /**
     * Returns the shared pool for a section type, creating it on first request. The nested lists
     * of every holder of that type then recycle child views from one pool.
     */
    private fun getRecycledViewPool(viewType: Int): RecyclerView.RecycledViewPool {
        var recycledViewPool = recycledViewPools[viewType]
        if (recycledViewPool == null) {
            recycledViewPool = RecyclerView.RecycledViewPool()
            recycledViewPools.put(viewType, recycledViewPool)
        }
        return recycledViewPool
    }

    // View types: 1 text, 2 tape, 4 video, 5 article post; 100-105 recommended sections.
    override fun createViewHolder(
        inflater: LayoutInflater, group: ViewGroup?, viewType: Int
    ): RecyclerView.ViewHolder {
        // Each branch inflates the layout, creates the holder and attaches its listeners once.
        // Per-item data is read later, at bind or click time, through the holder's position.
        when (viewType) {
            5 -> {
                // Post holders all receive postCallback and postSourcePath and have their divider
                // removed.
                val view = inflater.inflate(R.layout.item_article_post, group, false)
                val articlePostViewHolder = ArticlePostViewHolder(view, postSourcePath)
                articlePostViewHolder.setListener(postCallback)
                articlePostViewHolder.removeDivider()
                return articlePostViewHolder
            }
            1 -> {
                val view = inflater.inflate(R.layout.item_community_post_text, group, false)
                val textPostVH = TextPostVH(view, postCallback, null, postSourcePath)
                textPostVH.removeDivider()
                return textPostVH
            }
            2 -> {
                val view = inflater.inflate(R.layout.item_community_post_tape, group, false)
                val unKnowPostVH = TapePostVH(view, postCallback, null, postSourcePath)
                unKnowPostVH.removeDivider()
                return unKnowPostVH
            }
            4 -> {
                val view = inflater.inflate(R.layout.item_community_post_video, group, false)
                val videoPostVH = VideoPostVH(view, postCallback, null, postSourcePath)
                videoPostVH.removeDivider()
                return videoPostVH
            }
            100 -> {
                val view = inflater.inflate(R.layout.item_recommended_circle_header, group, false)
                val viewHolder = RecommendedCircleHeaderViewHolder(view)
                // The header holder is registered as a lifecycle observer. onViewAttachedToWindow
                // and onViewDetachedFromWindow also resume and pause it.
                lifecycle.addObserver(viewHolder)
                viewHolder.setOnTopicClickListener { subject -> listener?.onSubjectClick(subject) }
                return viewHolder
            }
            101 -> {
                val view = inflater.inflate(
                    R.layout.item_recommended_circle_hot_post_list, group, false
                )
                // Hot-post, circle and interested-people sections each pass a shared pool to their
                // nested list.
                val viewPool = getRecycledViewPool(viewType)
                val viewHolder = HotPostSectionViewHolder(view, viewPool)
                viewHolder.itemClickListener = { post -> listener?.onHotPostClick(post) }
                return viewHolder
            }
            102 -> {
                val view = inflater.inflate(R.layout.item_recommended_circle_list, group, false)
                val viewPool = getRecycledViewPool(viewType)
                val viewHolder = PlateSectionViewHolder(view, viewPool)
                viewHolder.itemClickListener = { plate -> listener?.onCircleClick(plate) }
                // Follow clicks go to the host with a callback. When the host calls back, this row
                // is rebound at its current adapterPosition, which is read at that moment.
                viewHolder.plateClickListener = { plate ->
                    listener?.onCircleFollowClick(
                        plate
                    ) { notifyItemChanged(viewHolder.adapterPosition) }
                }
                return viewHolder
            }
            103 -> {
                val view = inflater.inflate(
                    R.layout.item_recommended_circle_interested_people_list, group, false
                )
                val viewPool = getRecycledViewPool(viewType)
                val viewHolder = InterestedPeopleSectionViewHolder(view, viewPool)
                // User follow clicks work the same way as circle follow clicks: the host decides,
                // then the callback redraws this section row.
                viewHolder.userClickListener = { user ->
                    listener?.onUserFollowClick(
                        user
                    ) { notifyItemChanged(viewHolder.adapterPosition) }
                }
                viewHolder.itemClickListener = { user -> listener?.onUserClick(user) }
                return viewHolder
            }
            104 -> {
                val view = inflater.inflate(R.layout.item_recommended_circle_wish, group, false)
                val commonViewHolder = CommonViewHolder(view)
                // One listener serves several views in the wish card. The entity is looked up at
                // click time from layoutPosition, so the click always uses the row's current data.
                // If that row no longer holds a wish entity, the click is ignored.
                val onClickListener = View.OnClickListener { v: View ->
                    val position = commonViewHolder.layoutPosition
                    val train =
                        ((getFeedItem(position).let { if (it is TrainFeedEntity) it else null })
                            ?.train)
                            ?: return@OnClickListener
                    // Name or avatar opens the user (ignored when the wish has no user).
                    // tv_wish_score asks for support. Any other view, including the row itself,
                    // opens the wish.
                    when (v.id) {
                        R.id.name, R.id.photo -> {
                            listener?.onUserClick(
                                train.user ?: return@OnClickListener
                            )
                        }
                        R.id.tv_wish_score -> {
                            listener?.onWishSupport(train)
                        }
                        else -> {
                            listener?.onWishClick(train)
                        }
                    }
                }
                commonViewHolder.findView<View>(R.id.photo).setOnClickListener(onClickListener)
                commonViewHolder.findView<View>(R.id.name).setOnClickListener(onClickListener)
                commonViewHolder.findView<View>(R.id.tv_wish_score).setOnClickListener(onClickListener)
                // A follow toggled on the card's button is pushed to every row by the same user
                // through updateUserFollow.
                commonViewHolder.findView<CareView>(R.id.care_tv)
                    .setCareCallback(object : CareView.UserCareCallback {
                        override fun onCareChanged(uId: String, isCare: Boolean) {
                            updateUserFollow(uId, isCare)
                        }
                    })
                commonViewHolder.itemView.setOnClickListener(onClickListener)
                return commonViewHolder
            }
            105 -> {
                val view = inflater.inflate(R.layout.item_recommended_circle_wish_photo, group, false)
                val commonViewHolder = CommonViewHolder(view)
                // Looks up the plan at click time in the same way as the wish card, and ignores
                // rows that no longer hold a reward plan.
                val onClickListener = View.OnClickListener { v: View ->
                    val position = commonViewHolder.layoutPosition
                    val plan =
                        ((getFeedItem(position).let { if (it is RewardPlanFeedEntity) it else null })
                            ?.plan)
                            ?: return@OnClickListener
                    when (v.id) {
                        R.id.name, R.id.photo -> {
                            listener?.onUserClick(
                                plan.user ?: return@OnClickListener
                            )
                        }
                        // The callback redraws only the collect button, from the flag it receives
                        // and from plan.collectCount. The shown count therefore changes only if
                        // the host has updated that field on the same plan before calling back.
                        R.id.fl_collect -> {
                            val listener = listener ?: return@OnClickListener
                            listener.onCollectionToggle(
                                plan
                            ) { isCollect: Boolean ->
                                val btnCollection = commonViewHolder.getTextView(R.id.tv_collect)
                                btnCollection.isSelected = isCollect
                                btnCollection.text = NumberUtils.formatCountOrDefault(
                                    plan.collectCount.toLong(), "收藏"
                                )
                            }
                        }
                        // The host receives the plan converted by toPlan. When the host calls
                        // back, the share count is raised by one in memory and the label is
                        // redrawn, with no full rebind.
                        R.id.fl_share -> {
                            val listener = listener ?: return@OnClickListener
                            listener.onShareRequest(
                                plan.toPlan()
                            ) {
                                plan.shareCount = plan.shareCount + 1
                                commonViewHolder.getTextView(R.id.tv_share).text = NumberUtils.formatCountOrDefault(
                                    plan.shareCount.toLong(), "分享"
                                )
                            }
                        }
                        R.id.tv_unlock_full_set -> listener?.onUnlockFullSetClick(plan)
                        else -> listener?.onWishPhotoClick(plan)
                    }
                }
                commonViewHolder.findView<View>(R.id.photo).setOnClickListener(onClickListener)
                commonViewHolder.findView<View>(R.id.name).setOnClickListener(onClickListener)
                commonViewHolder.findView<View>(R.id.tv_unlock_full_set).setOnClickListener(onClickListener)
                commonViewHolder.findView<View>(R.id.fl_collect).setOnClickListener(onClickListener)
                commonViewHolder.findView<View>(R.id.fl_share).setOnClickListener(onClickListener)
                commonViewHolder.findView<CareView>(R.id.care_tv)
                    .setCareCallback(object : CareView.UserCareCallback {
                        override fun onCareChanged(uId: String, isCare: Boolean) {
                            updateUserFollow(uId, isCare)
                        }
                    })
                // Places an overlay drawn from a color resource on top of the cover image.
                commonViewHolder.findView<FrescoDraweeView>(R.id.dv_cover).hierarchy.setOverlayImage(
                    ContextCompat.getDrawable(commonViewHolder.context, R.color.b_color_c17)
                )
                commonViewHolder.itemView.setOnClickListener(onClickListener)
                return commonViewHolder
            }
            else -> {
                val view = inflater.inflate(R.layout.item_community_post_text, group, false)
                val unKnowPostVH = UnKnowPostVH(view, postCallback, null, postSourcePath)
                unKnowPostVH.removeDivider()
                return unKnowPostVH
            }
        }
    }

    /**
     * Host side of the feed. Methods that take a callback let the host finish its own work, for
     * example a network request, before this adapter redraws the affected views.
     */
    interface RecommendedCircleListener {
        fun onHotPostClick(post: HotPostEntity)

        fun onCircleClick(plate: Plate)

        /**
         * The callback triggers notifyItemChanged on the circle section that raised the click.
         */
        fun onCircleFollowClick(plate: Plate, callback: () -> Unit)

        fun onWishSupport(train: TrainEntity)

        fun onWishClick(train: TrainEntity)

        fun onUserClick(user: MoeUserEntity)

        fun onUserFollowClick(user: MoeUserEntity, callback: () -> Unit)

        /**
         * The callback receives the new collect state. The adapter reads the count from the plan
         * itself.
         */
        fun onCollectionToggle(plan: RewardPlanEntity, callback: (Boolean) -> Unit)

        fun onWishPhotoClick(plan: RewardPlanEntity)

        fun onSubjectClick(subject: SubjectEntity)

        fun onUnlockFullSetClick(planEntity: RewardPlanEntity)

        /**
         * The callback is called after a share so the adapter can raise the plan's share count by
         * one.
         */
        fun onShareRequest(shareContent: ShareContent,callback: () -> Unit)
    }

    /**
     * Converts an adapter position into an index in items by dropping the header row. For example,
     * with a header, adapter position 3 maps to index 2.
     */
    private fun adjustPosition(position: Int): Int {
        val hasHeader = hasHeader()
        return if (hasHeader) {
            position - 1
        } else position
    }

    /**
     * The header is not stored in items, so it is added to the count here. Every add or remove of
     * the header must therefore be paired with an insert or change notice, as setHeader does.
     */
    override fun getItemCount(): Int {
        val hasHeader = hasHeader()
        val super0 = super.getItemCount()
        return if (hasHeader) super0 + 1 else super0
    }

    /**
     * Position 0 returns the header when one is set; the !! cannot fail there because hasHeader
     * has just been checked. Every other position is shifted back by one and read from the base
     * list, so position 5 with a header reads base item 4.
     */
    fun getFeedItem(position: Int): FeedEntity {
        val hasHeader = hasHeader()
        val pos = if (hasHeader) {
            if (position == 0) {
                return headerEntity!!
            }
            position - 1
        } else {
            position
        }
        return super.getItem(pos) as FeedEntity
    }

    /**
     * The header always takes type 100. A post uses its own viewType. Circle lists from both the
     * hot and the recent feed share 102, so they reuse the same holder and pool. Any other entity
     * falls back to the base class type.
     */
    override fun getItemViewType(position: Int): Int {
        val hasHeader = hasHeader()
        if (hasHeader) {
            if (position == 0) return 100
        }
        val postItem = getFeedItem(position)
        val viewType = if (postItem is PostFeedEntity) {
            // 110: post without data, handled by the unknown post holder
            postItem.`data`?.viewType ?: 110
        } else {
            if (postItem is HotCirclesFeedEntity || postItem is RecentCirclesFeedEntity) {
                102
            } else if (postItem is HotPostsFeedEntity) {
                101
            } else if (postItem is InterestedPeopleFeedEntity) {
                103
            } else if (postItem is TrainFeedEntity) {
                104
            } else if (postItem is RewardPlanFeedEntity) {
                105
            } else {
                super.getItemViewType(position)
            }
        }
        return viewType
    }

    /**
     * Pausing the header when it leaves the screen and resuming it when it returns ties the header
     * holder's work to its visibility as well as to the lifecycle.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is RecommendedCircleHeaderViewHolder) {
            holder.onPause()
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is RecommendedCircleHeaderViewHolder) {
            holder.onResume()
        }
    }
}
