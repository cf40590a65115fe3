/*
 * Fills home wish rows from TrainEntity items, all inflated from one item layout.
 * inflateViewHolder does the per-holder setup once: a rounded GradientDrawable behind the status
 * label and a time icon moved down 1dp. bindWishItem then fills the cover, progress, money, time,
 * author, status and title on each bind. It depends on that status background being a
 * GradientDrawable so it can recolor it in place. Title tag drawables are built once per tag text
 * and kept in a cache that all rows share.
 */
package com.zaltatro.moe.self.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.span.TagDrawable
import com.zaltatro.moe.district.entity.TrainEntity
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.widget.NumberProgressBar
import com.zaltatro.moe.widget.FrescoDraweeView
import kotlin.math.roundToInt

/**
 * Binds home wish rows from TrainEntity items, all using the item_home_wish layout.
 */
class WishAdapter : BaseRecyclerAdapter<TrainEntity, RecyclerView.ViewHolder>() {
    /**
     * Tag drawables keyed by tag text. Entries are only added, so each distinct tag is built once
     * and the same instance is reused across rows.
     */
    private val drawableCache = ArrayMap<String, Drawable>()
    private val tagColor = ContextCompat.getColor(MyApplication.getContext(), R.color.b_color_c8)
    /**
     * Four corner pairs in GradientDrawable order: top-left 8.5dp, top-right 5dp, bottom-right
     * square, bottom-left 8.5dp.
     */
    private val cornerRadii = floatArrayOf(dpToPx(8.5f), dpToPx(8.5f), dpToPx(5f),
            dpToPx(5f), 0f, 0f, dpToPx(8.5f), dpToPx(8.5f))

    /**
     * viewType is ignored because every row uses the same layout.
     */
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createViewHolder always returns the CommonViewHolder from
        // inflateViewHolder.
        bindWishItem(holder as CommonViewHolder, position)
    }

    protected fun inflateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): CommonViewHolder {
        val holder = CommonViewHolder(inflater.inflate(R.layout.item_home_wish, parent, false))
        val statusView: TextView = holder.findView(R.id.tv_wish_status)
        // Each holder gets its own drawable, so the setColor calls in bindWishItem recolor only
        // that row.
        statusView.background = GradientDrawable().apply { cornerRadii = this@WishAdapter.cornerRadii }
        val timeView: TextView = holder.getTextView(R.id.dv_wish_time)
        val timeDrawable = ContextCompat.getDrawable(timeView.context, R.drawable.ic_wish_time)
        val marginTop = dpToPxInt(1)
        // The bounds are shifted down 1dp to lower the icon. setCompoundDrawables uses these
        // bounds as given.
        timeDrawable?.setBounds(0, marginTop, timeDrawable.intrinsicWidth, timeDrawable.intrinsicHeight + marginTop)

        timeView.setCompoundDrawables(timeDrawable, null, null, null)
        return holder
    }

    fun bindWishItem(holder: CommonViewHolder, position: Int) {
        val entity: TrainEntity = getItem(position)
        val user = entity.user
        val wishImgView: FrescoDraweeView = holder.findView(R.id.dv_wish)
        // Both branches set the video icon's visibility because holders are recycled. With videos,
        // the cover comes from the first video; otherwise it comes from entity.cover.
        if (!entity.videos.isNullOrEmpty()) {
            holder.findView<View>(R.id.iv_wish_video).visibility = View.VISIBLE
            val firstVideo = entity.videos.firstOrNull()
            wishImgView.setImageURIWithIntrinsicSize(firstVideo?.cover_url)
        } else {
            holder.findView<View>(R.id.iv_wish_video).visibility = View.GONE
            wishImgView.setImageURIWithIntrinsicSize(entity.cover?.url)
        }
        val wishProgressBar: NumberProgressBar = holder.findView(R.id.pb_wish)
        // Progress is rounded to the nearest integer, so 42.6 shows as 43.
        wishProgressBar.setProgressOverMax(entity.progress.roundToInt())

        val moneyView = holder.getTextView(R.id.dv_wish_money)
        moneyView.text = "¥%s".format(NumberUtils.formatCountDefault(entity.targetMoney.toLong()))
        if (PlanEntity.CREATOR.isSpecialType(entity.status)) {
            holder.getTextView(R.id.dv_wish_time).text = "已结束"
        } else {
            // Seconds become whole days by integer division. For example, 200000s gives
            // 200000000/86400000 = 2, and 40000s gives 0, which is shown as 1 so the count never
            // reads zero.
            val restDays = (entity.collectEndTimeSec * 1000 / 86400000L).let {
                if (it == 0L) 1L else it
            }

            holder.getTextView(R.id.dv_wish_time).text = SpannableStringBuilder()
                    .append("还剩")
                    .append(SpanUtils.buildColorText(ContextCompat.getColor(holder.context, R.color.b_color_c18), restDays.toString()))
                    .append("天")
        }

        val headView: FrescoDraweeView = holder.findView(R.id.iv_wish_head)
        headView.setImageURIWithIntrinsicSize(user?.avatar)
        holder.getTextView(R.id.tv_wish_name).text = user?.nickname

        val statusView: TextView = holder.getTextView(R.id.tv_wish_status)
        // Statuses other than 3, 6 and 7 leave this false, which hides the label.
        var visible = false
        val statusBackground = statusView.background
        // If the background is not a GradientDrawable, recoloring is skipped but the text is still
        // set.
        val statusDrawable = if (statusBackground is GradientDrawable) statusBackground else null
        when (entity.status) {
            3 -> {
                visible = true
                statusDrawable?.setColor(0xFFFF8C7F.toInt())
                statusView.text = "进行中"
            }
            6, 7 -> {
                visible = true
                statusDrawable?.setColor(0xFF9B9B9B.toInt())
                statusView.text = "已结束"
            }
        }
        statusView.visibility = if (visible) View.VISIBLE else View.GONE

        // 标签与标题
        val spannableString = SpannableStringBuilder()
        // A null classIdStr gives a title with no tag. Otherwise the cached tag image is placed
        // before the title, followed by one space.
        entity.classIdStr?.let {
            val drawable = createTagDrawable(it)
            spannableString.append(SpanUtils.buildDrawableSpan(drawable, false)).append(' ')
        }
        entity.title?.let { spannableString.append(it) }
        val titleView: TextView = holder.getTextView(R.id.tv_wish_title)
        titleView.text = spannableString
    }

    /**
     * Returns the cached drawable for this text if there is one; otherwise builds it, sizes it and
     * stores it.
     */
    private fun createTagDrawable(tag: String): Drawable {
        val drawable = drawableCache[tag]
        if (drawable != null) return drawable

        return TagDrawable.Builder(tag)
                .setCornerRadius(dpToPx(2f))
                .setStrokeWidth(dpToPx(0.75f))
                .setStrokeColor(tagColor)
                .setTextSize(dpToPx(9f))
                .setTextColor(tagColor)
                .build()
                .also {
                    // Width is the intrinsic width plus 2.5dp, but at least 15dp. Height is at
                    // least 9dp.
                    it.setBounds(0, 0,
                            maxOf(it.intrinsicWidth + dpToPx(2.5f).toInt(), dpToPxInt(15)),
                            maxOf(it.intrinsicHeight, dpToPxInt(9)))
                }
                .also { drawableCache[tag] = it }
    }
}
