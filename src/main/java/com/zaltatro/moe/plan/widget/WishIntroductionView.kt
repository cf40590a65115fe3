/*
 * Renders the introduction block of a wish detail screen: a horizontally paged media strip split
 * into three consecutive sections with matching tabs, a result banner, a tagged title, the
 * creator's profile with a follow control, funding progress, days left or end date, and a row of
 * supporter avatars. setData is the entry point and fills the photo adapter first, because tab
 * visibility, the page indicator and tab selection all read the adapter's first, second and third
 * section counts. Paging and tab clicks both end in selectTabForPosition, which maps a position
 * back to a section. Follow changes go out on EventBus and come back through onEvent while the
 * view is attached.
 */
package com.zaltatro.moe.plan.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.SpaceItemDecoration
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.span.TagDrawable
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.adapter.SnapScrollListener
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.community.widget.PostDetailCareView
import com.zaltatro.moe.plan.adapter.PlanImageAdapter
import com.zaltatro.moe.plan.adapter.WishPhotoAdapter
import com.zaltatro.moe.plan.entity.WishDetailEntity
import com.zaltatro.moe.plan.logic.WishDetailContract
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.textview.CenteredImageSpan
import de.greenrobot.event.EventBus
import kotlin.math.roundToInt

class WishIntroductionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * These constants index tabViews, whose order (target, video, work) matches the adapter's
     * first, second and third sections.
     */
    private val workIndex = 2
    private val videoIndex = 1
    private val targetIndex = 0
    private val photoAdapter: WishPhotoAdapter
    private val supportAdapter: PlanImageAdapter
    /**
     * Starts at -1 so that the first setSelectedTab call always applies, whatever tab it picks.
     */
    private var selectedTab = -1
    /**
     * While this is null, video clicks do nothing, and the supporter list opens without a
     * canOperate check.
     */
    private var presenter: WishDetailContract.Presenter? = null
    private val tabViews: Array<TextView>

    init {
        View.inflate(context, R.layout.include_wish_introduction, this)
        val wishPhotosView = findViewById<RecyclerView>(R.id.rv_wish_photos)
        wishPhotosView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        photoAdapter = WishPhotoAdapter()

        photoAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup?, view: View?, position: Int, id: Long) {
                // Assumes every adapter item implements IMoeImage, so the cast throws otherwise.
                val photo = photoAdapter.getItem(position) as IMoeImage
                // Videos are handed to the presenter for playback and never reach the image
                // viewer.
                if (photo is Post.VideoEntity) {
                    val video = photo
                    presenter?.playVideo(video)
                    return
                }
                // Videos are skipped, so the clicked index is taken from the image list being built
                val photos = ArrayList<String>(photoAdapter.itemCount)
                var clickPos = 0
                val count = photoAdapter.itemCount
                for (i in 0 until count) {
                    val item = photoAdapter.getItem(i) as IMoeImage
                    // Example: for items [image A, video V, image B], clicking B sets clickPos to
                    // 1 before B is added, giving photos [A, B] and index 1. If two items are
                    // equal, the later match wins.
                    if (item == photo) {
                        clickPos = photos.size
                    }
                    if (item !is Post.VideoEntity) {
                        photos.add(item.getUrl(2))
                    }
                }

                AppNavigator.openBigImageList(context, photos, clickPos)
            }
        })
        wishPhotosView.adapter = photoAdapter
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(wishPhotosView)
        // Each position reported by the snap listener updates the 1-based page indicator and the
        // highlighted tab, so swiping keeps the tabs in step with the strip.
        wishPhotosView.addOnScrollListener(SnapScrollListener(snapHelper) { position ->
            val count = photoAdapter.itemCount
            findViewById<TextView>(R.id.tv_wish_photo_indicator).text = String.format("%d/%d", position + 1, count)
            selectTabForPosition(position)
        })
        tabViews = arrayOf(
                findViewById(R.id.tv_wish_target),
                findViewById(R.id.tv_wish_video),
                findViewById(R.id.tv_wish_work))
        // One listener serves the three tabs and the notice view and dispatches on the view id.
        val onClickListener = OnClickListener { v ->
            when (v.id) {
                R.id.tv_wish_target -> scrollToTab(targetIndex)
                R.id.tv_wish_video -> scrollToTab(videoIndex)
                R.id.tv_wish_work -> scrollToTab(workIndex)
                R.id.tv_notice -> AppNavigator.openRiskTipsPage(context)
            }
        }

        for (tabView in tabViews) {
            tabView.setOnClickListener(onClickListener)
        }

        // Supporter avatars, laid out horizontally with 4dp gaps.
        val supportImagesView = findViewById<RecyclerView>(R.id.rv_wish_support)
        supportAdapter = PlanImageAdapter()
        supportImagesView.adapter = supportAdapter
        supportImagesView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        supportImagesView.addItemDecoration(SpaceItemDecoration(dpToPx(4f).toInt()))

        findViewById<View>(R.id.tv_notice).setOnClickListener(onClickListener)
    }

    /**
     * Sections lie back to back: [0, first), [first, first+second) and [first+second,
     * first+second+third). Example with counts 1, 2 and 3: position 4 gives secondPos 3, which is
     * not below 2, and 3−2=1 is below 3, so the work tab is chosen. An empty section is skipped
     * naturally. A position past all three leaves the selection unchanged.
     */
    private fun selectTabForPosition(position: Int) {
        if (position < photoAdapter.getFirstCount()) {
            setSelectedTab(targetIndex)
            return
        }

        val secondPos = position - photoAdapter.getFirstCount()
        if (secondPos < photoAdapter.getSecondCount()) {
            setSelectedTab(videoIndex)
            return
        }

        if (secondPos - photoAdapter.getSecondCount() < photoAdapter.getThirdCount()) {
            setSelectedTab(workIndex)
        }
    }

    /**
     * Exactly the tab at selectIndex ends up selected. The early return skips redundant state
     * changes.
     */
    private fun setSelectedTab(selectIndex: Int) {
        if (selectedTab == selectIndex) {
            return
        }
        selectedTab = selectIndex
        for (i in tabViews.indices) {
            tabViews[i].isSelected = i == selectIndex
        }
    }

    /**
     * Jumps to the first item of the tapped section. Example with counts 1 and 2: video goes to
     * position 1 and work goes to 3. Tapping the tab that is already selected does nothing.
     */
    private fun scrollToTab(index: Int) {
        if (selectedTab == index) {
            return
        }

        val scrollPosition: Int = if (index == targetIndex) {
            0
        } else if (index == videoIndex) {
            photoAdapter.getFirstCount()
        } else if (index == workIndex) {
            photoAdapter.getFirstCount() + photoAdapter.getSecondCount()
        } else {
            -1
        }

        if (scrollPosition < 0) {
            return
        }

        val wishPhotosView = findViewById<RecyclerView>(R.id.rv_wish_photos)
        // The jump is immediate, so the indicator and tab are set here directly from the target
        // position.
        wishPhotosView.scrollToPosition(scrollPosition)
        val count = photoAdapter.itemCount
        val tvPhotoIndicator = findViewById<TextView>(R.id.tv_wish_photo_indicator)
        tvPhotoIndicator.text = String.format("%d/%d", scrollPosition + 1, count)
        selectTabForPosition(scrollPosition)
    }


    /**
     * Rebinds every part of the block. The adapter must be filled first, because the code below
     * depends on its section counts.
     */
    fun setData(wishDetail: WishDetailEntity) {
        val status = wishDetail.status
        val isFinished = wishDetail.isFinished
        val isSucceeded = wishDetail.isSucceeded
        val cover = wishDetail.cover
        // The single cover becomes a one-element list, or null when there is none.
        photoAdapter.updateData(status,
                if (cover == null) null else listOf(cover),
                wishDetail.videos, wishDetail.productImages, wishDetail.posts)
        // This resets the tab selection to position 0's section. It does not scroll the strip
        // itself.
        selectTabForPosition(0)
        val itemCount = photoAdapter.itemCount
        val tvPhotoIndicator = findViewById<View>(R.id.tv_wish_photo_indicator)
        // The indicator and tabs appear only with more than one item, and each tab is hidden when
        // its section is empty.
        tvPhotoIndicator.visibility = if (itemCount > 1) View.VISIBLE else View.GONE
        if (itemCount > 1) {
            tabViews[targetIndex].visibility = if (photoAdapter.getFirstCount() > 0) View.VISIBLE else View.GONE
            tabViews[videoIndex].visibility = if (photoAdapter.getSecondCount() > 0) View.VISIBLE else View.GONE
            tabViews[workIndex].visibility = if (photoAdapter.getThirdCount() > 0) View.VISIBLE else View.GONE
            val tvWishPhotoIndicator = findViewById<TextView>(R.id.tv_wish_photo_indicator)
            tvWishPhotoIndicator.text = String.format("%d/%d", 1, itemCount)
        } else {
            tabViews[targetIndex].visibility = View.GONE
            tabViews[videoIndex].visibility = View.GONE
            tabViews[workIndex].visibility = View.GONE
        }
        // A finished wish gets the success or failure icon, background and text color, with the
        // end date formatted as yyyy-MM-dd. An unfinished wish hides the banner below.
        if (isFinished) {
            if (isSucceeded) {
                val wishResult = findViewById<TextView>(R.id.tv_wish_result)
                val resultSpan = SpannableStringBuilder()
                        .append(SpanUtils.buildDrawableSpanFromRes(context, R.drawable.ic_wish_result_success))
                        .append(String.format(" 募集在%s结束，募集成功", DateTimeUtil.formatDateWith(wishDetail.endDate, "yyyy-MM-dd")))
                wishResult.text = resultSpan
                wishResult.background = ContextCompat.getDrawable(context, R.drawable.bg_wish_result_success)
                wishResult.setTextColor(ContextCompat.getColor(wishResult.context, R.color.b_color_c8))
            } else {
                val wishResult = findViewById<TextView>(R.id.tv_wish_result)
                val resultSpan = SpannableStringBuilder()
                        .append(SpanUtils.buildDrawableSpanFromRes(context, R.drawable.ic_wish_result_failed))
                        .append(String.format(" 募集在%s结束，募集失败", DateTimeUtil.formatDateWith(wishDetail.endDate, "yyyy-MM-dd")))
                wishResult.text = resultSpan
                wishResult.background = ContextCompat.getDrawable(context, R.drawable.bg_wish_result_failed)
                wishResult.setTextColor(ContextCompat.getColor(wishResult.context, R.color.color_wish_failed))
            }

        }
        val tvWishResult = findViewById<TextView>(R.id.tv_wish_result)
        tvWishResult.visibility = if (isFinished) View.VISIBLE else View.GONE

        // The title is an optional tag image followed by a space and then the title text. Either
        // part may be absent.
        val title = SpannableStringBuilder()
        if (wishDetail.style != null) {
            val style = TagDrawable.Builder(wishDetail.style!!)
                    .setCornerRadius(dpToPx(2f))
                    .setStrokeWidth(dpToPx(0.75f))
                    .setStrokeColor(ContextCompat.getColor(context, R.color.b_color_c8))
                    .setTextSize(dpToPx(10f))
                    .setTextColor(ContextCompat.getColor(context, R.color.b_color_c8))
                    .build()
            // The tag is at least 25dp wide (intrinsic width plus 2.5dp) and at least 13dp tall.
            // For example, a 20dp-wide tag gets max(22.5, 25) = 25dp.
            style.setBounds(0, 0, Math.max(style.intrinsicWidth + dpToPx(2.5f).toInt(), dpToPx(25f).toInt()), Math.max(style.intrinsicHeight, dpToPx(13f).toInt()))
            val styleSpan = CenteredImageSpan(style)
            // The placeholder text exists only to carry the image span, which covers all of its
            // characters.
            val span = SpannableString("img")
            span.setSpan(styleSpan, 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            title.append(span).append(' ')
        }
        if (wishDetail.title != null) {
            title.append(wishDetail.title)
        }

        val tvWishTitle = findViewById<BoldTextView>(R.id.tv_wish_title)
        tvWishTitle.text = title


        // With no user, the avatar, name, fans and follow views are left as they were, not
        // cleared.
        val user = wishDetail.user
        if (user != null) {
            findViewById<FrescoDraweeView>(R.id.dv_wish_avatar).setImageURIWithIntrinsicSize(user.avatar)
            findViewById<TextView>(R.id.dv_wish_username).text = user.nickname
            findViewById<TextView>(R.id.dv_wish_fans).text = String.format("%s粉丝", NumberUtils.formatCountDefault(user.fans.toLong()))

            findViewById<PostDetailCareView>(R.id.tv_wish_follow_status)
                    .bind(user, wishDetail.isFollowed)
            // A follow toggle is broadcast as FollowEvent (1 for followed, 0 for not), which
            // onEvent here also receives, and is tracked with trainId, falling back to an empty
            // string.
            findViewById<PostDetailCareView>(R.id.tv_wish_follow_status).setCareCallback(object : CareView.UserCareCallback {
                override fun onCareChanged(userId: String, isCare: Boolean) {
                    EventBus.getDefault().post(FollowEvent(userId, if (isCare) 1 else 0))
                    val trackId = wishDetail.trainId ?: ""
                    StatsReporter.trackXxidTypeUserClick20070(trackId, userId, if (isCare) "关注" else "取消关注")
                }
            })
            // The avatar, name and fan count all open the same visitor page.
            val viewUserPage = object : OnClickListener {
                override fun onClick(v: View?) {
                    AppNavigator.openVisitorPageById(context, user.userId)
                }
            }

            findViewById<FrescoDraweeView>(R.id.dv_wish_avatar).setOnClickListener(viewUserPage)
            findViewById<TextView>(R.id.dv_wish_username).setOnClickListener(viewUserPage)
            findViewById<TextView>(R.id.dv_wish_fans).setOnClickListener(viewUserPage)
        }

        bindWishProgress(wishDetail)
        if (isFinished) {
            findViewById<TextView>(R.id.tv_wish_remaining_time).text = DateTimeUtil.formatDateWith(wishDetail.endDate, "MM/dd")
            findViewById<TextView>(R.id.tv_wish_remaining_time_label).text = "结束时间"
        } else {
            // Remaining days, shown as at least 1
            var time = wishDetail.wishLeftTime
            // Multiplying by 1000 treats wishLeftTime as seconds, and integer division by
            // milliseconds per day floors. For example, 129600 s gives 1, and 3600 s gives 0,
            // which becomes 1 below.
            time = time * 1000 / (1000 * 60 * 60 * 24)
            if (time == 0L) {
                time = 1
            }
            findViewById<TextView>(R.id.tv_wish_remaining_time).text = String.format("%d", time.toInt())
            findViewById<TextView>(R.id.tv_wish_remaining_time_label).text = "剩余天数"
        }
        findViewById<TextView>(R.id.tv_wish_target_amount).text = String.format("¥%s", NumberUtils.formatCountDefault(wishDetail.targetMoney.toLong()))
        // Only the first five supporters are shown: eight supporters give five avatars. A null
        // list is passed on as null.
        val listSupporters = wishDetail.supporters
        var dataSupporters = listSupporters
        if (listSupporters != null) {
            if (listSupporters.size > 5) {
                val dataSubList = listSupporters.subList(0, 5)
                dataSupporters = dataSubList
            }
        }
        supportAdapter.replaceAll(dataSupporters?.map { u -> u.avatar })
        // The click is tracked before the canOperate check, so blocked clicks are still reported.
        findViewById<TextView>(R.id.tv_wish_support).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val trackId = wishDetail.trainId ?: ""
                StatsReporter.trackXxidClick20065(trackId)
                val invalid = presenter?.canOperate() == false
                if (invalid) {
                    return
                }
                AppNavigator.openSupporters(context, wishDetail.trainId
                        , wishDetail.status, wishDetail.supportCount, wishDetail.supportMoney)
            }
        })
    }


    /**
     * Public so that progress can be refreshed without a full setData. The percent is rounded
     * (66.5 gives 67) and shown as "已募集67%". The bar and amount look active when a finished wish
     * succeeded, or when an unfinished wish has status 3. The bar's text is hidden only for a
     * finished, successful wish.
     */
    fun bindWishProgress(wishDetail: WishDetailEntity) {
        var isFinished = wishDetail.isFinished
        var isSucceeded = wishDetail.isSucceeded
        // isRaising is true only for status 3 and is used only while the wish is unfinished.
        var isRaising = wishDetail.status == 3

        val percent = wishDetail.supportPercent.roundToInt()

        val custom = findViewById<NumberProgressBar>(R.id.pb_wish)
        custom.setProgressOverMax(percent)
        if (isFinished) {
            custom.isEnabled = isSucceeded
            custom.setTextVisible(!isSucceeded)
        } else {
            custom.isEnabled = isRaising
            custom.setTextVisible(true)
        }

        val tvWishAmount = findViewById<TextView>(R.id.tv_wish_current_amount)
        tvWishAmount.text = String.format("¥%s", NumberUtils.formatCountDefault(wishDetail.curMoney.toLong()))
        if (isFinished) {
            tvWishAmount.isSelected = isSucceeded
        } else {
            tvWishAmount.isSelected = isRaising
        }

        val tvWishPercent = findViewById<TextView>(R.id.tv_wish_current_progress)
        tvWishPercent.text = String.format("已募集%d%%", percent)

        val tvWishSupport = findViewById<TextView>(R.id.tv_wish_support)
        tvWishSupport.text = String.format("累计支持%s次", NumberUtils.formatCountDefault(wishDetail.supportCount.toLong()))
    }

    fun setPresenter(presenter: WishDetailContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * Registration is paired with attach and detach, so onEvent only runs while the view is on
     * screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers FollowEvent here by the onEvent method name. The follow control updates
     * when the user matches, reading followState 1 as followed, in the same encoding that
     * onCareChanged posts.
     */
    fun onEvent(event: FollowEvent) {
        findViewById<PostDetailCareView>(R.id.tv_wish_follow_status).onFollowChanged(event.userId, event.followState == 1)
    }


}
