/*
 * Builds the rows of a wish introduction from PlanDetailItem entries. getItemViewType picks a view
 * type constant from each item's subtype, and createViewHolder builds the matching row from a
 * layout or directly in code. Each row's click listeners are attached there once. onBindViewHolder
 * then fills the views through the same subtype checks. Taps are reported through the optional
 * WishIntroListener, and without one they are ignored.
 */
package com.zaltatro.moe.plan.adapter

import android.graphics.Bitmap
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.plan.entity.PlanDetailItem
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * Maps each PlanDetailItem subtype to its own row layout. ImageItem splits into a video row or a
 * photo row by the runtime type of its image.
 */
class WishIntroAdapter : BaseRecyclerAdapter<PlanDetailItem, CommonViewHolder>() {

    /**
     * Callbacks fired by the row click listeners. Each one receives an item or value that has
     * already been type-checked at click time.
     */
    interface WishIntroListener {
        fun onVoteClick(item: PlanDetailItem.PlanVoteItem)
        fun onImageClick(item: PlanDetailItem.ImageItem<*>)
        fun onPostClick(postId: Int)
        fun onVideoClick(video: Post.VideoEntity)
    }

    private var listener: WishIntroListener? = null

    fun setListener(listener: WishIntroListener?) {
        this.listener = listener
    }

    /**
     * Produced by getItemViewType and matched in createViewHolder. Any other value gets an empty
     * Space row.
     */
    private val viewTypeVote = 0x0001
    private val viewTypeTitle = 0x0002
    private val viewTypeReward = 0x0003
    private val viewTypeText = 0x0004
    private val viewTypePhoto = 0x0005
    private val viewTypeVideo = 0x0006
    private val viewTypeWork = 0x0007

    /**
     * Screen width minus 32dp, computed once when the adapter is built. For example, a 1080px
     * screen at density 3 gives 1080 - 96 = 984. Video row height and photo size are both derived
     * from it.
     */
    private val imageWidth =
            ScreenUtils.getScreenWidth(MyApplication.getContext()) - dpToPx(32f).toInt()

    /**
     * Every listener looks up getItem(holder.layoutPosition) when the tap happens and checks the
     * subtype again, because the holder is reused for other positions.
     */
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder? {
        when {
            viewType == viewTypeVote -> {
                val holder =
                        inflater.inflate(R.layout.item_wish_intro_plan, parent, false).run {
                                    CommonViewHolder(this, 2)
                                }
                holder.itemView.setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanDetailItem.PlanVoteItem) {
                        listener?.onVoteClick(item)
                    }
                }
                return holder
            }
            viewType == viewTypeTitle -> {
                // The title row is a TextView made in code with id R.id.title, which is the id
                // onBindViewHolder looks up for a TextItem.
                return TextView(inflater.context).run {
                    id = R.id.title
                    setTypeface(typeface, Typeface.BOLD)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.resources.getDimension(R.dimen.font_15))
                    setTextColor(ContextCompat.getColor(context, R.color.b_color_t10))
                    compoundDrawablePadding = dpToPx(5f).toInt()
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wish_intro_title_decorator, 0, 0, 0)
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The 25dp top
                    // margin separates a title from the content above it.
                    layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
                        topMargin = dpToPx(25f).toInt()
                    }
                    CommonViewHolder(this, 1)
                }
            }
            viewType == viewTypeReward -> {
                return inflater.inflate(R.layout.item_wish_intro_reward, parent, false).run {
                    CommonViewHolder(this, 1)
                }
            }
            viewType == viewTypeText -> {
                val context = inflater.context
                return TextView(context).run {
                    // The id R.id.text is what onBindViewHolder uses to fill a SubtitleItem.
                    id = R.id.text
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.resources.getDimension(R.dimen.font_12))
                    setTextColor(ContextCompat.getColor(context, R.color.b_color_t1))
                    layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
                        topMargin = dpToPx(7f).toInt()
                    }
                    CommonViewHolder(this, 1)
                }
            }
            viewType == viewTypePhoto -> {
                val holder =
                        inflater.inflate(R.layout.item_wish_intro_photo, parent, false).run {
                            CommonViewHolder(this, 1)
                        }
                holder.itemView.setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanDetailItem.ImageItem<*>) {
                        listener?.onImageClick(item)
                    }
                }
                return holder
            }
            viewType == viewTypeVideo -> {
                val holder =
                        inflater.inflate(R.layout.item_wish_intro_video, parent, false).run {
                            findViewById<FrescoDraweeView>(R.id.dv_wish).also {
                                val params = it.layoutParams
                                // The preview keeps a 343:189 shape at the full image width. For
                                // example, 984 * 189 / 343 = 542.2, which is truncated to 542px.
                                params.height = (imageWidth * 189f / 343).toInt()
                            }
                            CommonViewHolder(this)
                        }
                holder.itemView.setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    // data cannot be smart-cast through the generic item, so it is checked and
                    // then cast explicitly.
                    if (item is PlanDetailItem.ImageItem<*> && item.data is Post.VideoEntity) {
                        listener?.onVideoClick(item.data as Post.VideoEntity)
                    }
                }
                return holder
            }
            viewType == viewTypeWork -> {
                val holder =
                        inflater.inflate(R.layout.item_wish_intro_work, parent, false).run {
                            CommonViewHolder(this)
                        }
                // The work row has two targets. A tap on tv_desc opens the post by its postId, and
                // a tap elsewhere in the row reports the item to onImageClick when it is an
                // ImageItem.
                holder.itemView.findViewById<View>(R.id.tv_desc).setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanDetailItem.PostWorkImageItem) {
                        listener?.onPostClick(item.data.postId)
                    }
                }
                holder.itemView.setOnClickListener {
                    val item = getItem(holder.layoutPosition)
                    if (item is PlanDetailItem.ImageItem<*>) {
                        listener?.onImageClick(item)
                    }
                }
                return holder
            }
            else -> {
                // Any item type without its own layout gets an empty Space, so the list shows a
                // blank row instead of failing. onBindViewHolder then matches no branch and leaves
                // it empty.
                return CommonViewHolder(Space(inflater.context), 1)
            }
        }
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)
        when {
            item is PlanDetailItem.PlanVoteItem -> {
                // The username is set in a colored span between two fixed strings. 0xFF5795FE is
                // larger than Int.MAX_VALUE, so Kotlin reads it as a Long, and toInt() turns it
                // back into the ARGB int.
                holder.getTextView(R.id.tv_wish_vote_result).text =
                        SpannableStringBuilder()
                                .append("本募集基于")
                                .append(SpanUtils.buildColorText(0xFF5795FE.toInt(), item.username))
                                .append("发起的投票结果 >")
                // GONE rather than INVISIBLE, so a row that has not been voted on takes no space
                // for the status.
                holder.findView<View>(R.id.tv_wish_vote_status).visibility = if (item.isVoted) View.VISIBLE else View.GONE
            }
            item is PlanDetailItem.TextItem -> {
                holder.getTextView(R.id.title).text = item.data
            }
            item is PlanDetailItem.RewardItem -> {
                val reward = item.data
                // Background and icon are both set on every bind, so a recycled row never keeps
                // the other reward variant.
                val contribution = reward.isReturnItem()
                with(holder) {
                    itemView.setBackgroundResource(if (contribution) R.drawable.bg_wish_reward_custom else R.drawable.bg_wish_reward)
                    getImageView(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context,
                            if (contribution) R.drawable.ic_wish_reward_custom else R.drawable.ic_wish_reward))
                    getTextView(R.id.tv_title).text = reward.title
                    getTextView(R.id.tv_desc).text = reward.desc
                }
            }
            item is PlanDetailItem.SubtitleItem -> {
                holder.getTextView(R.id.text).text = item.data
            }
            // The first matching branch wins, so PostWorkImageItem is tested before ImageItem, in
            // the same order getItemViewType uses.
            item is PlanDetailItem.PostWorkImageItem -> {
                val image = item.data
                holder.findView<FrescoDraweeView>(R.id.dv_wish).setImageURIWithIntrinsicSize(image.getUrl(1))
                // The username is inserted into a fixed caption through String.format.
                holder.getTextView(R.id.tv_desc).text = String.format("%s 以前发布的作品", item.username)
            }
            item is PlanDetailItem.ImageItem<*> -> {
                // A video row only loads its cover. The view's height was already fixed when the
                // holder was created.
                if (item.data is Post.VideoEntity) {
                    holder.findView<FrescoDraweeView>(R.id.dv_wish).setImageURIWithIntrinsicSize((item.data as Post.VideoEntity).cover_url)
                } else {
                    // Photos are requested at the fixed imageWidth and a height from
                    // MoeImage.calculateHeight. They are decoded as RGB_565, which uses two bytes
                    // per pixel and has no alpha.
                    val width = imageWidth
                    val image = item.data as IMoeImage
                    val height = MoeImage.calculateHeight(image, width, 1)
                    holder.findView<FrescoDraweeView>(R.id.dv_wish).setImageUrlWithSizeAndConfig(image.getUrl(1), width, height, Bitmap.Config.RGB_565)
                }
            }
        }
    }

    /**
     * Branch order has to match onBindViewHolder. An ImageItem becomes a video row only when its
     * data is a Post.VideoEntity and a photo row otherwise. Any other subtype falls back to the
     * base value and ends up as an empty Space row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        when {
            item is PlanDetailItem.PlanVoteItem -> {
                return viewTypeVote
            }
            item is PlanDetailItem.TextItem -> {
                return viewTypeTitle
            }
            item is PlanDetailItem.RewardItem -> {
                return viewTypeReward
            }
            item is PlanDetailItem.SubtitleItem -> {
                return viewTypeText
            }
            item is PlanDetailItem.PostWorkImageItem -> {
                return viewTypeWork
            }
            item is PlanDetailItem.ImageItem<*> -> {
                return if (item.data is Post.VideoEntity) viewTypeVideo else viewTypePhoto
            }
        }
        return super.getItemViewType(position)
    }
}
