/*
 * Binds plan entries into a RecyclerView with two row layouts: plain rows, and rows whose entity
 * has at least one video. getItemViewType picks the layout and createViewHolder inflates it. Both
 * holder types expose their views through ViewFinder, so onBindViewHolder sends every row through
 * the one bindItem method, which fills the image, progress, money, remaining time, user, status
 * styling and a title with a cached class badge. Video rows also drive a SimplePlayerView:
 * list-player callbacks and player listeners call startVideo, which hands off to playEntity. That
 * method either plays the entity's known URL or fetches the URL through VideoUrlUseCase and stores
 * it on the entity. Click and play events go out through the two optional listeners, and
 * stopPlayer cancels the latest pending URL fetch.
 */
package com.zaltatro.moe.plan.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.ArrayMap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaltatro.framework.http.NetWorkUtil
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.GlideImageLoader
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.ViewFinder
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.span.TagDrawable
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.logic.VideoUrlUseCase
import com.zaltatro.moe.plan.ui.TestSVPlayActivity
import com.zaltatro.moe.plan.widget.NumberProgressBar
import com.zaltatro.moe.video.widget.SimplePlayerView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.textview.CenteredImageSpan
import com.zaltatro.svplayer.listplayer.BasePlayerRecyclerVewHolder
import com.zaltatro.svplayer.listplayer.player.IPlayerFrameLayout
import com.zaltatro.shortvideo.common.utils.LogUtil
import kotlin.math.roundToInt

@Suppress("DEPRECATION")
class PlanAdapter(data : List<PlanEntity>) : BaseRecyclerAdapter<PlanEntity, RecyclerView.ViewHolder>(data) {

    /**
     * Badge drawables keyed by class id, filled by createBadge. The same Drawable instance is
     * reused for every title with that id.
     */
    private val drawableCache = ArrayMap<String, Drawable>()
    /**
     * Read once when the adapter is built, from the application context. It is used for both the
     * badge stroke and the badge text.
     */
    private val badgeColor = ContextCompat.getColor(MyApplication.getContext(), R.color.b_color_c8)

    /**
     * GradientDrawable takes eight radii as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left. So the status tag gets 8.5dp, 5dp, square and 8.5dp corners.
     */
    private val cornerRadii :FloatArray = run {
        val corner1 = dpToPx(8.5f)
        val corner2 = dpToPx(5f)
        floatArrayOf(corner1, corner1, corner2, corner2, 0f, 0f, corner1, corner1)
    }

    private var clickListener: OnWishClickListener? = null

    interface OnWishClickListener {
        fun onItemClick(entity: PlanEntity)
        fun onUserClick(userId: String?)
    }

    fun setClickListener(listener:OnWishClickListener?) {
        this.clickListener = listener
    }

    /**
     * Returns 1 only when the entity has a non-empty video list; createViewHolder treats any other
     * value as the plain layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            itemsCopy[position].videos?.isNotEmpty() == true -> {
                1
            }
            else -> 0
        }
    }

    inner class WishViewHolder(itemView: View) : CommonViewHolder(itemView) {
        init {
            // The position is read at click time through layoutPosition, so a recycled holder
            // reports the entity it currently shows. The avatar and the name report the user id,
            // and the support button reports the whole entity.
            val listener = { v: View ->
                val entity = getItem(layoutPosition)
                when (v.id) {
                    R.id.iv_wish_avatar, R.id.tv_wish_name -> clickListener?.onUserClick(entity.userId)
                    R.id.tv_wish_support -> clickListener?.onItemClick(entity)
                }
            }

            // Each holder gets its own GradientDrawable here. bindItem later changes its stroke
            // per status, so rows never share one background.
            with(findView<View>(R.id.tv_wish_support)!!) {
                background = GradientDrawable().apply {
                    cornerRadius = dpToPx(12f)
                }
                setOnClickListener(listener)
            }

            findView<View>(R.id.iv_wish_avatar)!!.setOnClickListener(listener)
            findView<View>(R.id.tv_wish_name)!!.setOnClickListener(listener)
            // The status tag gets the shared corner radii. bindItem sets its fill colour on every
            // bind.
            val shape = findView<View>(R.id.tv_wish_status)!!
            with(shape) {
                background = GradientDrawable().apply {
                    cornerRadii = this@PlanAdapter.cornerRadii
                }
            }
        }
    }

    interface OnVideoPlayListener {
        fun onVideoStart(holder: VideoViewHolder)
    }

    private var playListener: OnVideoPlayListener? = null

    fun setPlayListener(listener:OnVideoPlayListener?) {
        this.playListener = listener
    }

    /**
     * Combines the list-player holder base with ViewFinder, so bindItem can fill video rows the
     * same way as plain rows.
     */
    inner class VideoViewHolder(itemView: View) : BasePlayerRecyclerVewHolder(itemView) , ViewFinder {

        private val views: SparseArray<View> = SparseArray()

        // Caches looked-up views by id
        override fun <T : View> findView(id: Int): T? {
            // A missing id stores null, so that id is looked up again on each call rather than
            // answered from the cache.
            var view = views[id]
            if (view == null) {
                view = itemView.findViewById<T>(id)
                views.put(id, view)
            }
            return view as? T
        }

        override fun getTextView(id: Int): TextView? {
            return findView(id)
        }

        override fun getContext(): Context {
            return itemView.context
        }

        init {
            val simplePlayer:SimplePlayerView? = findView(R.id.simple_player)
            simplePlayer?.hideBottom = true
            // Opens TestSVPlayActivity with the entity's video URL and the current playback
            // position in ms. The item view's context must be an Activity for these casts to work.
            simplePlayer?.setOnFullClick(View.OnClickListener {
                // A negative adapterPosition means the holder is not bound to an item, so there is
                // no entity to open.
                if (adapterPosition < 0) {
                    return@OnClickListener
                }
                val am = getContext() as Activity
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(am, simplePlayer, "simplePlayerView")
                val intent = Intent(getContext(), TestSVPlayActivity::class.java).apply {
                    putExtra("uri", getItem(adapterPosition).videoUrl)
                    putExtra("seek", simplePlayer.getPositionMs())
                }
                val activity = getContext() as Activity
                activity.startActivity(intent)
            })
            // When playback starts, the play listener is told first, and the cover is hidden only
            // if the player really reports playing.
            simplePlayer?.startPlayListener = object : SimplePlayerView.StartPlayListener {
                override fun onStartPlay() {
                    playListener?.onVideoStart(this@VideoViewHolder)
                    if (simplePlayer?.isVideoPlaying() == true) {
                        cover.visibility = View.GONE
                    }
                    // Without a network, the player is released half a second later through
                    // postDelayed on the view.
                    if (!NetWorkUtil.isNetworkAvailable(getContext())) {
                        "".showToast()
                        simplePlayer?.postDelayed({ simplePlayer.release() }, 500)
                    }
                }
            }
            // The player asks for setup through this hook, and it runs the same path as
            // onPlayerStart.
            simplePlayer?.needInitListener = object :SimplePlayerView.NeedInitListener {
                override fun onNeedInit() {
                    startVideo()
                }

            }
            val overlayView: View? = findView(R.id.overPlayer)
            // Tapping the overlay releases the player and starts again from startVideo, which
            // re-enters playEntity because the released player is no longer in a playback state.
            overlayView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (simplePlayer != null) {
                        simplePlayer.release()
                    }
                    startVideo()
                }

            })
            // A playback error shows the overlay, and a successful prepare hides it again, so the
            // overlay appears only after a failure.
            simplePlayer?.errorListener = object:SimplePlayerView.ErrorListener{
                override fun onError(i: Int, i2: Int) {
                    if (overlayView != null) {
                        overlayView.visibility = View.VISIBLE
                    }
                }

            }
            simplePlayer?.prepareListener = object : SimplePlayerView.PrepareListener{
                override fun onPrepared() {
                    if (overlayView != null) {
                        overlayView.visibility = View.GONE
                    }
                }

            }
        }

        /**
         * Uses only the first video of the entity, and does nothing without a position or a video.
         */
        private fun startVideo() {
            if (adapterPosition < 0) {
                return
            }
            val entity: PlanEntity = getItem(adapterPosition)
            val videos = entity.videos;
            val video = videos?.firstOrNull()
            if (video != null) {
                val cover = findView<FrescoDraweeView>(R.id.dv_wish)
                val simplePlayer: SimplePlayerView? = findView(R.id.simple_player)
                if (cover != null && simplePlayer != null) {
                    cover.setImageUrlResized(video.cover_url, 20)
                    // A player that is idle starts playback. A player already playing another path
                    // is released first. A player already on this entity's URL is left as it is.
                    if (!simplePlayer.isInPlaybackState()) {
                        playEntity(entity, video.hash, simplePlayer)
                    } else if (!simplePlayer.path.equals(entity.videoUrl)) {
                        simplePlayer.release()
                        playEntity(entity, video.hash, simplePlayer)
                    }
                }
            }
        }

        /**
         * Called by the list-player base when this row should play; both paths end in startVideo.
         */
        override fun onPlayerStart() {
            LogUtil.debug("", "onPlayerStart")
            startVideo()
        }

        override fun onPlayerError() {

        }

        override fun onPlayerPause() {
            val simplePlayer:SimplePlayerView? = findView(R.id.simple_player)
            simplePlayer?.pausePlayback()
        }

        override fun onShowLoading(show: Boolean) {

        }

        /**
         * Looks up the view directly instead of using the findView cache.
         */
        override fun getPlayerLayout(): IPlayerFrameLayout {
            val playerLayout = itemView.findViewById<SimplePlayerView>(R.id.simple_player)
            return playerLayout
        }

    }

    /**
     * Fills a row of either holder type; vh supplies views by id, so this method does not depend
     * on the holder class.
     */
    fun bindItem(i: Int, vh: ViewFinder) {
        val wish = getItem(i)
        val user = wish.user
        val wishImage = vh.findView<FrescoDraweeView>(R.id.dv_wish)
        val simplePlayerView: SimplePlayerView = vh.findView(R.id.simple_player)
        if (wish.videos?.isNotEmpty() == true) {
            // The player is reset on every bind because recycled holders may still hold the
            // previous row's state.
            simplePlayerView.resetPlayer()
            simplePlayerView.visibility = View.VISIBLE
            val video = wish.videos.first()
            video.cover_url?.let { wishImage.setImageUrlResized(it, 20) }
            if (video.videoSize[0] > 0 && video.videoSize[1] > 0) {
                // Fit the player to the video's aspect ratio, limited to 1.79
                val params: ViewGroup.LayoutParams = simplePlayerView.layoutParams
                // With 987 px available, a 1280x720 video has a ratio of about 1.78, below 1.79.
                // The height becomes 987/1.79 = 551, and the width is 987*1280/720 = 1754 in
                // integer maths, then /1.79 = 979.
                if (video.videoSize[0] / video.videoSize[1].toFloat() < 1.79f) {
                    params.width = ((ScreenUtils.getScreenWidth(MyApplication.getContext()) - DimenUtils.dpToPx(MyApplication.getContext(), 31F)) * video.videoSize[0] / video.videoSize[1] / 1.79f).toInt()
                    params.height = ((ScreenUtils.getScreenWidth(MyApplication.getContext()) - DimenUtils.dpToPx(MyApplication.getContext(), 31F)) / 1.79f).toInt()
                } else {
                    params.width = ScreenUtils.getScreenWidth(MyApplication.getContext()) - DimenUtils.dpToPx(MyApplication.getContext(), 31F)
                    // Wider videos take the full available width and keep their ratio: 1920x800 at
                    // 987 px gives a height of 987*800/1920 = 411.
                    params.height = ((ScreenUtils.getScreenWidth(MyApplication.getContext()) - DimenUtils.dpToPx(MyApplication.getContext(), 31F)) * video.videoSize[1] / video.videoSize[0])
                }
                LogUtil.debug("videoplayerX", "params width:" + params.width + "   height:" + params.height)
                simplePlayerView.layoutParams = params
                simplePlayerView.requestLayout()
            }
            // The same cover URL also goes into the player's own cover view, through Glide.
            GlideImageLoader.loadImageInContext(simplePlayerView.context, video.cover_url, simplePlayerView.getCover())
        } else {
            // Rows without video show the entity's cover image instead of the player.
            wishImage.setImageURIWithIntrinsicSize(wish.cover?.url)
        }

        val progress= (vh.findView<NumberProgressBar>(R.id.np_wish))
        // The support rate is rounded to the nearest whole number before it reaches the progress
        // bar.
        progress.setProgressOverMax(wish.supportRate().roundToInt())

        with(vh.getTextView(R.id.dv_wish_money)) {
            text = String.format("", NumberUtils.formatCountDefault(wish.targetMoney.toLong()))
        }

        // Statuses accepted by isSpecialType skip the countdown text entirely.
        if (PlanEntity.CREATOR.isSpecialType(wish.status)) {
            with(vh.getTextView(R.id.dv_wish_time)) {
                text = ""
            }
        } else {
            // Remaining days, shown as at least 1
            val time = wish.wishLeftTime * 1000 / (1000 * 60 * 60 * 24)
            // wishLeftTime times 1000, divided by a day in ms, treats the value as seconds. So
            // 172800 gives 2, and 3600 gives 0, which is shown as 1.
            with(vh.getTextView(R.id.dv_wish_time)) {
                text = SpannableStringBuilder()
                        .append("")
                        .append(SpanUtils.buildColorText(ContextCompat.getColor(vh.getContext(), R.color.b_color_c18),
                                if (time == 0L) "1" else time.toString()))
                        .append("")
            }
        }
        vh.findView<FrescoDraweeView>(R.id.iv_wish_avatar).setImageURIWithIntrinsicSize(user?.avatar)
        with(vh.getTextView(R.id.tv_wish_name)) {
            text = user?.nickname
        }
        with(vh.getTextView(R.id.tv_wish_support_count)) {
            text = String.format("", NumberUtils.formatCountDefault(wish.supportCount.toLong()))
        }
        val supportView = vh.getTextView(R.id.tv_wish_support)
        // The as? casts give null for any other background type, and the stroke and fill calls are
        // then skipped. WishViewHolder installs GradientDrawables in its init.
        val actionBg = supportView.background as? GradientDrawable
        val statusView = vh.getTextView(R.id.tv_wish_status)
        val bg = statusView.background as? GradientDrawable
        var hasStatus = true
        // Only statuses 3, 6 and 7 style and show the action button and the status tag. Any other
        // status hides both.
        when (wish.status) {
            3 -> {
                actionBg?.setStroke(dpToPx(1f).toInt(), 0xFFFB60AE.toInt())
                supportView.setTextColor(0xFFFF7BA8.toInt())
                supportView.text = ""
                bg?.setColor(0xFFFF8C7F.toInt())
                statusView.text = ""
            }
            6 -> {
                actionBg?.setStroke(dpToPx(1f).toInt(), 0xFF5795FE.toInt())
                supportView.setTextColor(0xFF5795FE.toInt())
                supportView.text = ""
                bg?.setColor(0xFF9B9B9B.toInt())
                statusView.text = ""
            }
            7 -> {
                actionBg?.setStroke(dpToPx(1f).toInt(), 0xFF9B9B9B.toInt())
                supportView.setTextColor(0xFF9B9B9B.toInt())
                supportView.text = ""
                bg?.setColor(0xFF9B9B9B.toInt())
                statusView.text = ""
            }
            else -> {
                hasStatus = false
            }
        }
        // Visibility is set on every bind because recycled rows may carry the previous row's
        // state.
        statusView.visibility = if (hasStatus) View.VISIBLE else View.GONE
        supportView.visibility = if (hasStatus) View.VISIBLE else View.GONE

        // With a class id, the title starts with a badge image followed by a space; the title text
        // follows if present.
        val text = SpannableStringBuilder().apply {
            val classId = wish.classId
            if(classId != null){
                val span = CenteredImageSpan(this@PlanAdapter.createBadge(classId))
                // The three placeholder characters are fully covered by the image span, so only
                // the badge is drawn.
                val spanBanner = SpannableString("img")
                spanBanner.setSpan(span, 0, spanBanner.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                append(spanBanner).append(' ')
            }
            wish.title?.let { append(it) }
        }
        vh.getTextView(R.id.tv_wish_title).text = text
    }

    /**
     * View type 1 inflates the video layout; every other value inflates the plain layout.
     */
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var view: View
        return if (viewType != 1) {
            view = inflater.inflate(R.layout.item_wish, parent, false)
            WishViewHolder(view)
        } else {
            view = inflater.inflate(R.layout.item_wish_video, parent, false)
            VideoViewHolder(view)
        }
    }

    /**
     * Both branches call the same bindItem. Any other holder type is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VideoViewHolder -> {
                bindItem(position, holder)
            }
            is WishViewHolder -> {
                bindItem(position, holder)
            }
        }
    }

    /**
     * Holds only the latest fetch. Each new fetch replaces it, so stopPlayer can cancel only the
     * most recent one.
     */
    private var planLogic: VideoUrlUseCase? = null

    // Plays the known video url, or fetches it by train id and hash first
    private fun playEntity(entity: PlanEntity, hash: String, simplePlayer: SimplePlayerView) {
        // A null or empty URL triggers a fetch keyed by train id (or an empty string) and the
        // video hash.
        if (entity.videoUrl.isNullOrEmpty()) {
            planLogic = VideoUrlUseCase(planService)
            planLogic?.execute(ObserverHelper.observeCallbacks(null, {
                // The fetched URL is stored on the entity, so later plays of this row skip the
                // fetch.
                entity.videoUrl = it
                if (!simplePlayer.path.equals(it)) {
                    simplePlayer.setDataSource(it ?: "", true)
                }
                simplePlayer.startPlayback()
            }, {}), VideoUrlUseCase.Params(entity.trainId ?: "", hash))
        } else {
            // A new path is loaded as the data source. If the player already holds this path, it
            // restarts from 0 instead.
            if (!simplePlayer.path.equals(entity.videoUrl)) {
                simplePlayer.setDataSource(entity.videoUrl ?: "", true)
            } else {
                simplePlayer.getPlayer().seekTo(0)
            }
            simplePlayer.startPlayback()
        }
    }

    /**
     * Builds a tag drawable once per class id and then returns the cached one.
     */
    private fun createBadge(name: String): Drawable {
        var badge = drawableCache[name]
        if (badge != null) {
            return badge
        }
        badge = TagDrawable.Builder(name)
                .setCornerRadius(dpToPx(2f))
                .setStrokeWidth(dpToPx(0.75f))
                .setStrokeColor(badgeColor)
                .setTextSize(dpToPx(10f))
                .setTextColor(badgeColor)
                .build()!!
        // The width is the text width plus 2.5dp, but at least 25dp; the height is at least 13dp.
        // The image span sizes itself from these bounds.
        val right = Math.max(badge.intrinsicWidth + dpToPx(2.5f).toInt(),
                dpToPx(25f).toInt())
        val bottom = Math.max(badge.intrinsicHeight, dpToPx(13f).toInt())
        badge!!.setBounds(0, 0, right, bottom)
        drawableCache[name] = badge
        return badge
    }

    /**
     * Removes the first item whose train id matches, then stops. A null or empty id changes
     * nothing.
     */
    fun scrollTo(trainId: String?) {
        if (trainId.isNullOrEmpty()) {
            return
        }
        getItemCount().let {
            for (index in 0 until it) {
                // The loop breaks right after removeAt, so no later index is read after the list
                // has shifted.
                if (getItem(index).trainId == trainId) {
                    removeAt(index)
                    break
                }
            }
        }
    }

    /**
     * Cancels only the pending URL fetch held in planLogic; player views are left untouched.
     */
    fun stopPlayer() {
        planLogic?.cancel()
    }

    /**
     * Created on the first URL fetch and reused afterwards. The NONE mode adds no locking around
     * that first creation.
     */
    private val planService: PlanApi by lazy(mode = LazyThreadSafetyMode.NONE) {
        RetrofitApiClient.getInstance().createService(PlanApi::class.java)
    }
}
