/*
 * Drives a RecyclerView for a wish-photo detail page whose list mixes PlanListItem cards with
 * WishPhotoDetailImage and WishPhotoReward entries. getItemViewType maps each item's class to a
 * view-type constant. createViewHolder inflates the matching layout and wires its click listeners
 * once per holder, and onBindViewHolder fills that holder from the item, so the three switches
 * must stay in step. Clicks look up the current item by the holder's layout position and forward
 * it to the optional WishPhotoDetailListener. The update methods edit items in place and notify
 * only changed rows, and setPendingPosition hands a photo page to the next bind of row 0.
 */
package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.LifecycleOwner
import android.support.v4.content.ContextCompat
import android.support.v4.util.SimpleArrayMap
import android.support.v4.widget.Space
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.framework.component.utils.DateUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.adapter.TempletViewHolder
import com.zaltatro.moe.base.path.EmptySourcePath
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.FilterableDividerItemDecoration
import com.zaltatro.moe.common.SpaceItemDecoration
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.community.adapter.AutoSizePhotoViewHolder
import com.zaltatro.moe.community.adapter.SnapScrollListener
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.plan.entity.PlanListItem
import com.zaltatro.moe.plan.entity.WishPhotoDetailImage
import com.zaltatro.moe.plan.entity.WishPhotoReward
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.video.widget.AnimatedRewardView
import com.zaltatro.moe.widget.CircleIndicator
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.textview.ReplysView
import kotlin.math.roundToInt

/**
 * lifecycleOwner is only handed to the PlanWorkItemVH holders built for work rows.
 */
class WishPhotoDetailAdapter(private val lifecycleOwner: LifecycleOwner) : BaseRecyclerAdapter<PlanListItem, CommonViewHolder>() {

    companion object {
        /**
         * View-type ids returned by getItemViewType and switched on in createViewHolder; a class
         * mapped to an id with no createViewHolder branch would get an empty Space row.
         */
        private val VIEW_TYPE_FULL_SET = 900
        private val VIEW_TYPE_PHOTO_NORMAL = 901
        private val VIEW_TYPE_PHOTO_LOCKED = 902
        private val VIEW_TYPE_INFO = 904
        private val VIEW_TYPE_REWARD = 905
        private val VIEW_TYPE_PROGRESS = 906
        private val VIEW_TYPE_COMMENT = 908
        private val VIEW_TYPE_SUPPORTER = 909
        private val VIEW_TYPE_SUPPORTER_COMMENT = 907
        private val VIEW_TYPE_WISH = 910
        private val VIEW_TYPE_RECOM_TITLE = 911 // 推荐标题
    }

    /**
     * Read once at construction and passed to every AutoSizePhotoViewHolder this adapter creates,
     * so a later change in screen width is not picked up here.
     */
    private val screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext())

    /**
     * Null until setCallback is called; every dispatch uses a safe call, so taps do nothing while
     * no listener is set.
     */
    private var callback: WishPhotoDetailListener? = null

    /**
     * A single EmptySourcePath shared by all PlanWorkItemVH holders and by the nested
     * supporter-comment adapters.
     */
    private val sourcePath : SourcePath = EmptySourcePath()

    fun setCallback(listener: WishPhotoDetailListener?) {
        callback = listener
    }

    /**
     * Photo page to apply on the next bind of a FullSetCard; -1 means none. That bind consumes it
     * and resets it to -1, so it takes effect once.
     */
    private var pendingPosition = -1

    /**
     * Only row 0 is notified, so the pending page reaches the photo strip at once only if the
     * FullSetCard sits at position 0; otherwise it waits until some FullSetCard is bound. Example:
     * setPendingPosition(3) rebinds row 0, the indicator moves to page 3, the label reads 4/N and
     * the strip scrolls to its fourth photo.
     */
    fun setPendingPosition(position: Int) {
        pendingPosition = position
        notifyItemChanged(0)
    }

    /**
     * onPhotoPositionClick receives an outer list position from single photo rows but an index
     * inside the horizontal photo strip from the full-set row.
     */
    public interface WishPhotoDetailListener {

        public fun onPhotoClick(item: WishPhotoDetailImage)

        public fun onBackgroundClick()

        public fun onCoverClick()

        public fun onRewardUserClick(item: WishPhotoReward)

        public fun onRewardClick(item: WishPhotoReward)

        public fun onPhotoPositionClick(item: WishPhotoDetailImage, position: Int)

        public fun onCommentClick(item: PlanListItem.SectionHeaderCard)

        public fun onPlanClick(item: PlanListItem.ProgressCard)

        public fun onSupportersClick(item: PlanListItem.SupportersCard)

        public fun onSupporterCommentClick(item: PlanListItem.CommentsCard)
    }

    /**
     * Scans SectionHeaderCard rows in order and updates the first one whose count differs,
     * notifying just that row and returning; headers already holding commentCount are skipped.
     * Example: headers with counts 5 and 7, called with 5, leave the first alone and set the
     * second to 5. If none differ, nothing is notified.
     */
    fun updateCommentCount(commentCount: Long) {
        for (i in 0 until itemCount) {
            val item = getItem(i)
            if (item is PlanListItem.SectionHeaderCard) {
                if (item.count != commentCount) {
                    item.count = commentCount
                    notifyItemChanged(i)
                    return
                }
            }
        }
    }

    /**
     * map is keyed by a work's train_id, with its collected flag as the value.
     */
    fun updateCollectState(map: SimpleArrayMap<String, Boolean>) {
        // An empty map cannot match any card, so the scan of all rows is skipped.
        if (map.isEmpty) {
            return
        }
        // Unlike updateCommentCount this does not stop early: every PlanWorkCard with an entry in
        // the map is checked, and only those whose flag differs are changed and notified.
        for (i in 0 until itemCount) {
            val item  = getItem(i)
            if (item is PlanListItem.PlanWorkCard) {
                val planWork = item.planWord
                // indexOfKey gives a negative index when train_id has no entry, which leaves that
                // card untouched.
                var index = map.indexOfKey(planWork.train_id)
                if (index >= 0) {
                    var collect = map.valueAt(index)
                    if (planWork.isCollect() != collect) {
                        // The work object is changed in place, so notifyItemChanged is what makes
                        // the row show the new state.
                        planWork.setCollectedAndCount(collect)
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * Only the first WishPhotoReward row is handled; the loop breaks after it whether or not
     * anything changed.
     */
    fun addSupporter(user: MoeUserEntity) {
        for (i in 0 until itemCount) {
            var item  = getItem(i)
            if (item is WishPhotoReward) {
                var newItem = item.addSupporter(user)
                // addSupporter returns the item to keep; setItem is called only when that result
                // is not equal to the current item, so an equal result leaves the list untouched.
                if (newItem != item) {
                    setItem(i, newItem)
                }
                break
            }
        }
    }

    /**
     * Listeners are attached here, once per holder, so rebinding a recycled holder does not stack
     * them; each listener resolves its item at tap time, not at creation.
     */
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        when (viewType) {
            VIEW_TYPE_FULL_SET -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_horizontal_photo_list, parent, false)
                // One listener serves both the background and the cover, choosing the callback by
                // the tapped view's id.
                val btnClickListener = View.OnClickListener { v ->
                    when(v.id) {
                        R.id.bg -> callback?.onBackgroundClick()
                        R.id.dv_cover -> callback?.onCoverClick()
                    }
                }
                val holder = CommonViewHolder(itemView)
                holder.findView<View>(R.id.bg).setOnClickListener(btnClickListener)
                holder.findView<View>(R.id.dv_cover).setOnClickListener(btnClickListener)
                return holder
            }
            VIEW_TYPE_PHOTO_NORMAL -> {
                val itemView = inflater.inflate(R.layout.item_post_detail_photo, parent, false)
                // The single image goes through AutoSizePhotoViewHolder, wrapped in
                // TempletViewHolder so onBindViewHolder can call bind on it.
                val vh: TempletBaseVH<IMoeImage> = AutoSizePhotoViewHolder(itemView, screenWidth, 1)
                val holder = TempletViewHolder(vh)
                holder.itemView.setOnClickListener {
                    // The layout position is read at tap time because this holder is reused for
                    // other rows; that same outer position is what onPhotoPositionClick receives.
                    val pos = holder.getLayoutPosition()
                    val item = getItem(pos)
                    if (item is WishPhotoDetailImage) {
                        callback?.onPhotoPositionClick(item, pos)
                    }
                }
                return holder
            }
            // The remaining-count row reuses the same background and cover dispatch as the
            // full-set row, on its own layout.
            VIEW_TYPE_PHOTO_LOCKED -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_locked_photo, parent, false)
                val holder = CommonViewHolder(itemView)
                val btnClickListener = View.OnClickListener { v ->
                    when(v.id) {
                        R.id.bg -> callback?.onBackgroundClick()
                        R.id.dv_cover -> callback?.onCoverClick()
                    }
                }
                holder.findView<View>(R.id.dv_cover).setOnClickListener(btnClickListener)
                holder.findView<View>(R.id.bg).setOnClickListener(btnClickListener)
                return holder
            }
            VIEW_TYPE_INFO -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_content, parent, false)
                return CommonViewHolder(itemView)
            }
            VIEW_TYPE_REWARD -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_reward, parent, false)
                val holder = CommonViewHolder(itemView)
                // Only reward_view gets a listener here; avatar taps are wired when the avatar
                // strip is first set up in onBindViewHolder.
                holder.findView<View>(R.id.reward_view).setOnClickListener {
                    // The type check covers the position now holding a different kind of item, in
                    // which case the tap is ignored.
                    val item = getItem(holder.layoutPosition)
                    if (item is WishPhotoReward) {
                        callback?.onRewardClick(item)
                    }
                }
                return holder
            }
            VIEW_TYPE_PROGRESS -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_plan, parent, false)
                val holder = CommonViewHolder(itemView)
                holder.itemView.setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanListItem.ProgressCard) {
                        callback?.onPlanClick(item)
                    }
                }
                return holder
            }
            VIEW_TYPE_COMMENT -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_comment, parent, false)
                val holder = CommonViewHolder(itemView)
                holder.itemView.setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanListItem.SectionHeaderCard) {
                        callback?.onCommentClick(item)
                    }
                }
                return holder
            }
            VIEW_TYPE_SUPPORTER -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_supporters, parent, false)
                val holder = CommonViewHolder(itemView)
                // Only the count label opens the supporters callback, not the whole row.
                holder.findView<View>(R.id.tv_support_count).setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanListItem.SupportersCard) {
                        callback?.onSupportersClick(item)
                    }
                }
                return holder
            }
            VIEW_TYPE_SUPPORTER_COMMENT -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_supporter_comment, parent, false)
                val holder = CommonViewHolder(itemView)
                holder.itemView.setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanListItem.CommentsCard) {
                        callback?.onSupporterCommentClick(item)
                    }
                }
                return holder
            }
            VIEW_TYPE_WISH -> {
                val itemView = inflater.inflate(R.layout.item_plan_work_list_show, parent, false)
                // Unlock is turned off and recommend mode on when the holder is created, so every
                // recycled work row keeps these settings without any work in onBindViewHolder.
                val vh = PlanWorkItemVH(lifecycleOwner, itemView, sourcePath)
                vh.setUnlockEnabled(false)
                vh.setRecommendMode(true)
                return TempletViewHolder(vh)
            }
            VIEW_TYPE_RECOM_TITLE -> {
                val itemView = inflater.inflate(R.layout.item_wish_photo_detail_recommd_title, parent, false)
                return CommonViewHolder(itemView)
            }
            else -> {
                // Any view type without a branch, including what the base class returns for
                // unmapped items, gets an empty Space so the list still lays out.
                val itemView = Space(inflater.getContext())
                return CommonViewHolder(itemView)
            }
        }
    }

    /**
     * Branches on the item's class, not on the holder; each branch assumes createViewHolder built
     * the holder for that class, which holds because getItemViewType uses the same class checks.
     */
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is PlanListItem.FullSetCard -> {
                // The unlock group shows only when the full set can be bought, and then carries
                // the formatted support count.
                if (item.canBuyFullSet) {
                    holder.findView<View>(R.id.group_unlock).visibility = View.VISIBLE
                    holder.getTextView(R.id.tv_unlock_count).text = String.format("%s人已支持", NumberUtils.formatCountDefault(item.supportCount))
                } else {
                    holder.findView<View>(R.id.group_unlock).visibility = View.GONE
                }
                var recyclerView = holder.findView<RecyclerView>(R.id.recycler_view)
                var indicator = holder.findView<CircleIndicator>(R.id.indicator)
                var indicatorTextView = holder.getTextView(R.id.tv_indicator)

                var size = item.images.size
                var isMoreThanOne = size > 1

                // The nested photo strip is set up only on the first bind of this holder, when it
                // has no PaidPhotoAdapter yet; later binds reuse it and only swap the images, so
                // the snap helper, scroll listener and click listeners are attached once.
                var adapter = recyclerView.adapter as? PaidPhotoAdapter
                if (adapter == null) {
                    val photoAdapter = PaidPhotoAdapter()
                    photoAdapter.setOnItemClickListener(object : OnItemClickListener {

                        // Here position is the index inside the photo strip, not the outer row
                        // position.
                        override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, positionInGroup: Long) {
                            if (callback != null) {
                                callback?.onPhotoPositionClick(photoAdapter.getItem(position) as WishPhotoDetailImage, position)
                            }
                        }
                    })
                    // A second listener on the same adapter reports the tapped image alone through
                    // onPhotoClick.
                    photoAdapter.setItemClickListener { img, _ ->
                        callback?.onPhotoClick(img as WishPhotoDetailImage)
                    }
                    adapter = photoAdapter

                    // With no item animator, replacing the images on each rebind does not animate.
                    recyclerView.itemAnimator = null
                    recyclerView.adapter = adapter
                    recyclerView.layoutManager = LinearLayoutManager(holder.context, LinearLayoutManager.HORIZONTAL, false)
                    // PagerSnapHelper settles the horizontal strip on one photo at a time, giving
                    // page-like swiping.
                    val pagerSnapHelper = PagerSnapHelper()
                    pagerSnapHelper.attachToRecyclerView(recyclerView)
                    // 监听滚动 pos

                    recyclerView.addOnScrollListener(SnapScrollListener(pagerSnapHelper, { pos ->
                        indicator.setCurrentPage(pos)
                        // The listener captures this holder's indicator and label and turns the
                        // zero-based snapped index into one-based text: snapping to index 2 of 5
                        // photos shows 3/5.
                        indicatorTextView.text = String.format("%d/%d", pos + 1, photoAdapter.itemCount)
                    }))
                }

                // The images are replaced on every bind, so the strip always matches the card
                // currently at this row.
                adapter.replaceAll(item.images)
                // A pending page overrides the indicator's page and is cleared, so later rebinds
                // keep the page the user swiped to.
                if (pendingPosition >= 0) {
                    indicator.setCurrentPage(pendingPosition)
                    pendingPosition = -1
                }

                // With one photo or none the indicator and label are hidden; with more, the label
                // is rebuilt from the indicator's page, so page 0 of 4 reads 1/4.
                if (isMoreThanOne) {
                    indicator.setCount(size)
                    indicator.visibility = View.VISIBLE
                    indicatorTextView.text = String.format("%d/%d", indicator.getCurrentPage() + 1, size)
                    indicatorTextView.visibility = View.VISIBLE
                } else {
                    indicator.visibility = View.GONE
                    indicatorTextView.visibility = View.GONE
                }

                // The cover overlay shows the locked count with a P suffix, so 12 locked photos
                // read 12P.
                if (item.showCover) {
                    holder.findView<FrescoDraweeView>(R.id.dv_cover).setImageURIWithIntrinsicSize(item.cover)
                    holder.findView<FrescoDraweeView>(R.id.dv_cover).visibility = View.VISIBLE
                    holder.findView<View>(R.id.v_cover_decorator).visibility = View.VISIBLE
                    holder.getTextView(R.id.tv_count).text = String.format("%dP", item.lockedCount)
                    holder.getTextView(R.id.tv_count).visibility = View.VISIBLE
                } else {
                    holder.findView<FrescoDraweeView>(R.id.dv_cover).visibility = View.GONE
                    holder.findView<View>(R.id.v_cover_decorator).visibility = View.GONE
                    holder.getTextView(R.id.tv_count).visibility = View.GONE
                }

                // Scrolling last, after any pending page was applied, keeps the strip on the same
                // photo as the indicator across rebinds and recycling.
                recyclerView.getLayoutManager()?.scrollToPosition(indicator.getCurrentPage())
            }

            is WishPhotoDetailImage -> {
                // Only a TempletViewHolder can bind an image; any other holder is left as it is.
                if (holder is TempletViewHolder) {
                    holder.bind(item)
                }
            }

            is PlanListItem.PlanInfoCard -> {
                holder.getTextView(R.id.tv_title).text = item.title
                var replysView = holder.findView<ReplysView>(R.id.tv_content)
                // The text is assembled from up to three parts, each added only when not blank,
                // with newlines only between parts present; an actor A and content B with no
                // photographer give two lines, 出镜:A then B.
                var sb = StringBuilder()
                if (!item.actor.isNullOrBlank()) {
                    sb.append("出镜:").append(item.actor)
                }
                if (!item.camerist.isNullOrBlank()) {
                    if (sb.length > 0) {
                        sb.append("\n")
                    }
                    sb.append("摄影师:").append(item.camerist)
                }
                if (!item.content.isNullOrBlank()) {
                    if (sb.length > 0) {
                        sb.append("\n")
                    }
                    sb.append(item.content)
                }
                // With all three parts blank the content view is hidden rather than showing an
                // empty block.
                if (sb.length == 0) {
                    replysView.setVisibility(View.GONE)
                } else {
                    replysView.setSupportSubject(true)
                    replysView.setDynamicText(sb.toString())
                    replysView.setVisibility(View.VISIBLE)
                }
                var tvDate = holder.getTextView(R.id.tv_date)
                // createAt is multiplied by 1000, so it is treated as seconds and turned into
                // milliseconds before the relative date against the current time is built.
                tvDate.text = DateUtil.twoDateDistance(holder.context, item.createAt.toLong() * 1000, System.currentTimeMillis())
            }
            is WishPhotoReward -> {
                // The reward animation is restarted on every bind of this row.
                holder.findView<AnimatedRewardView>(R.id.reward_view).startAnimation()
                // A count of zero or below hides the label; otherwise the formatted count is
                // colored and followed by a fixed suffix.
                if (item.count > 0) {
                    var tvContent = holder.getTextView(R.id.tv_reward_count)
                    tvContent.text = SpannableStringBuilder().append(SpanUtils.buildColorText(ContextCompat.getColor(holder.context, R.color.b_color_c8), NumberUtils.formatCountDefault(item.count))).append("人已投喂")
                    holder.getTextView(R.id.tv_reward_count).visibility = View.VISIBLE
                } else {
                    holder.getTextView(R.id.tv_reward_count).visibility = View.GONE
                }

                var recyclerView = holder.findView<RecyclerView>(R.id.recycler_view)
                // With no users, both the avatar strip and its arrow are hidden.
                if (item.users.isNullOrEmpty()) {
                    recyclerView.visibility = View.GONE
                    holder.findView<View>(R.id.iv_arrow).visibility = View.GONE
                } else {
                    recyclerView.visibility = View.VISIBLE
                    holder.findView<View>(R.id.iv_arrow).visibility = View.VISIBLE
                    // The avatar adapter, its 4dp spacing and its layout manager are set up only
                    // when the strip has no PlanImageAdapter yet, so rebinds do not add a second
                    // spacing decoration.
                    var adapter = recyclerView.adapter as? PlanImageAdapter
                    if (adapter == null) {
                        adapter = PlanImageAdapter(itemSize = dpToPxInt(23))
                        adapter.setOnItemClickListener(object : OnItemClickListener {
                            // Tapping any avatar reports the whole reward item now at this row,
                            // not the tapped user.
                            override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, positionInGroup: Long) {
                                val current = this@WishPhotoDetailAdapter.getItem(holder.layoutPosition)
                                if (current is WishPhotoReward) {
                                    callback?.onRewardUserClick(current)
                                }
                            }
                        })
                        recyclerView.adapter = adapter
                        recyclerView.addItemDecoration(SpaceItemDecoration(dpToPxInt(4)))
                        recyclerView.layoutManager = LinearLayoutManager(holder.context, LinearLayoutManager.HORIZONTAL, false)
                    }

                    // at most six supporter avatars are shown
                    adapter.replaceAll(item.users.run {
                        // subList gives the first six users and only their avatars reach the
                        // adapter, so 9 users show 6 avatars and 4 users show all 4.
                        if (size > 6) {
                            subList(0, 6)
                        } else {
                            this
                        }
                    }.map { it.avatar })
                }
            }
            is PlanListItem.ProgressCard -> {
                holder.findView<FrescoDraweeView>(R.id.dv_cover).setImageURIWithIntrinsicSize(item.cover)
                var tvTitle = holder.getTextView(R.id.tv_plan_title)
                tvTitle.text = item.title
                var tvSubtitle = holder.getTextView(R.id.tv_plan_subtitle);
                // progress is rounded to a whole number and %% prints a literal percent sign, so
                // 87.6 shows as 88%.
                tvSubtitle.text = String.format("%s人已支持·募集达成%d%%", NumberUtils.formatCountDefault(item.supportCount), item.progress.roundToInt())
            }

            is PlanListItem.SectionHeaderCard -> {
                holder.getTextView(R.id.tv_title).text = item.title
                var tvContent = holder.getTextView(R.id.tv_comment_count)
                // This is the count that updateCommentCount edits, so its new value appears here
                // once that row is rebound.
                tvContent.text = String.format("%s条评论", NumberUtils.formatCountDefault(item.count))
            }

            is PlanListItem.SupportersCard -> {
                var supportersView = holder.getTextView(R.id.tv_support_count)
                supportersView.text = String.format("%s人", NumberUtils.formatCountDefault(item.count))
                var recyclerView = holder.findView<RecyclerView>(R.id.recycler_view)
                // A card with no supporters hides the vertical list but still shows the count.
                if (item.supporters.isNullOrEmpty()) {
                    recyclerView.visibility = View.GONE
                } else {
                    recyclerView.visibility = View.VISIBLE
                    // The vertical supporter adapter is created once per holder and afterwards
                    // only refilled.
                    var adapter = recyclerView.adapter as? WishPhotoSupporterAdapter
                    if (adapter == null) {
                        adapter = WishPhotoSupporterAdapter()
                        recyclerView.adapter = adapter
                        recyclerView.layoutManager = LinearLayoutManager(holder.context)
                    }
                    adapter.replaceAll(item.supporters)
                }
            }

            is PlanListItem.CommentsCard -> {
                var supporterCount = item.commentCount
                holder.getTextView(R.id.tv_comment_count).text = NumberUtils.formatCountDefault(supporterCount)
                var recyclerView = holder.findView<RecyclerView>(R.id.recycler_view)
                // Without replies, both the reply list and its separating line are hidden.
                if (item.replies.isNullOrEmpty()) {
                    recyclerView.visibility = View.GONE
                    holder.findView<View>(R.id.line).visibility = View.GONE
                } else {
                    recyclerView.visibility = View.VISIBLE
                    holder.findView<View>(R.id.line).visibility = View.VISIBLE
                    var adapter = recyclerView.adapter as? PlanWorkDetailSupportCommentAdapter
                    if (adapter == null) {
                        // On the first bind the adapter gets its own copy of the replies; tapping
                        // any reply reports the whole CommentsCard now at this row.
                        adapter = PlanWorkDetailSupportCommentAdapter(object : OnItemClickListener {
                            override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, positionInGroup: Long) {
                                val current = this@WishPhotoDetailAdapter.getItem(holder.layoutPosition)
                                if (current is PlanListItem.CommentsCard) {
                                    callback?.onSupporterCommentClick(current)
                                }
                            }
                        }, sourcePath, ArrayList(item.replies))
                        recyclerView.adapter = adapter
                        recyclerView.layoutManager = LinearLayoutManager(holder.context)
                        // The divider drawable is given to FilterableDividerItemDecoration with an edge
                        // filter, and it is added only when the adapter is first created so
                        // rebinds don't repeat it.
                        val dividerItemDecoration = FilterableDividerItemDecoration(ContextCompat.getDrawable(holder.context, R.drawable.divider), 1)
                        dividerItemDecoration.setFilter(FilterableDividerItemDecoration.EdgeDividerFilter(true, false));
                        recyclerView.addItemDecoration(dividerItemDecoration)
                    } else {
                        // Later binds hand the existing adapter a new copy of the replies and
                        // refresh every reply row.
                        adapter.setData(ArrayList(item.replies))
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            is PlanListItem.RemainingCountCard -> {
                // A null background image is passed on as an empty string.
                holder.findView<FrescoDraweeView>(R.id.dv).setImageUrlResized(item.bgImage ?: "", 25)
                holder.findView<FrescoDraweeView>(R.id.dv_cover).setImageURIWithIntrinsicSize(item.cover);
                // leftCount fills the locked-tip text and supportCount the supporter line.
                holder.getTextView(R.id.tv_locked_tips).text = String.format("解锁后查看其他%d张图片", item.leftCount)
                holder.getTextView(R.id.tv_support_count).text = String.format("%s人已支持", NumberUtils.formatCountDefault(item.supportCount))
            }
            is PlanListItem.PlanWorkCard -> {
                // The work row is bound through its TempletViewHolder with the card's planWord.
                if (holder is TempletViewHolder) {
                    holder.bind(item.planWord)
                }
            }
            // A separator has nothing to bind.
            is PlanListItem.SeparatorCard -> {}
        }
    }

    /**
     * A new item class needs a constant here plus branches in createViewHolder and
     * onBindViewHolder; otherwise it falls back to the base type and an empty Space row.
     */
    override fun getItemViewType(position: Int): Int {
        var item = getItem(position);
        when (item) {
            is PlanListItem.FullSetCard -> {
                return VIEW_TYPE_FULL_SET
            }
            is WishPhotoDetailImage -> {
                return VIEW_TYPE_PHOTO_NORMAL
            }
            is PlanListItem.RemainingCountCard -> {
                return VIEW_TYPE_PHOTO_LOCKED
            }
            is PlanListItem.PlanInfoCard -> {
                return VIEW_TYPE_INFO
            }
            is PlanListItem.ProgressCard -> {
                return VIEW_TYPE_PROGRESS
            }
            is WishPhotoReward -> {
                return VIEW_TYPE_REWARD
            }
            is PlanListItem.SectionHeaderCard -> {
                return VIEW_TYPE_COMMENT
            }
            is PlanListItem.SupportersCard -> {
                return VIEW_TYPE_SUPPORTER;
            }
            is PlanListItem.CommentsCard -> {
                return VIEW_TYPE_SUPPORTER_COMMENT;
            }
            is PlanListItem.PlanWorkCard -> {
                return VIEW_TYPE_WISH
            }
            is PlanListItem.SeparatorCard -> {
                // Separator cards use the recommendation-title layout, and onBindViewHolder binds
                // nothing for them, so the row shows only what the inflated layout holds.
                return VIEW_TYPE_RECOM_TITLE
            }
            else -> {
                // Other items get the base adapter's type, which createViewHolder turns into a
                // Space unless it matches one of the constants.
                return super.getItemViewType(position)
            }
        }
    }
}
