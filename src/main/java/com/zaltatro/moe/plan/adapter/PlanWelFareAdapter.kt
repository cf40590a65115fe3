/*
 * Shows a wish's welfare settings as one vertical list: a row per reward with its own horizontal
 * photo strip, then an optional WeChat image row, then a single tips row. getItemViewType maps
 * each position to one of the three row kinds, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder passes each row the photo list stored in photoMap under its position
 * written as a string. The WeChat row reads and clears the adapter-level wechatImage, and
 * WelfareListener sends add, delete and photo events back to the host.
 */
package com.zaltatro.moe.plan.adapter

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.plan.entity.PublishWishPhotoEntity
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * The reward count comes from entity.rewards and the WeChat row from entity.rewardEnabled, so any
 * change to entity needs a notify call before the list shows it.
 */
class PlanWelFareAdapter(val listener: WelfareListener?, private val entity: PublishWishPhotoEntity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Keyed by the adapter position as a string, such as "0" for the first reward row; a missing
     * key binds null, which ImgViewHolder turns into an empty list.
     */
    var photoMap = HashMap<String, ArrayList<MoeImageFile>>()

    /**
     * May be null, in which case the WeChat row hides its image and delete button; the delete
     * button also sets it back to null.
     */
    var wechatImage = entity.buildImageFile()

    private var wechatTitle = entity.rewardTitle


    /**
     * View-type ids; REWARD_IMG is also what onCreateViewHolder's else branch falls back to, so
     * any unknown type inflates a reward row.
     */
    companion object {
        private const val WECHAT_IMG = 20
        private const val REWARD_IMG = 10
        private const val TIP_TYPE = 30
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            WECHAT_IMG ->
                WechatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan_welfare_wechat, parent, false))
            TIP_TYPE ->
                TipsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan_welfare_tips, parent, false))
            else ->
                ImgViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan_welfare_img, parent, false), listener, entity)
        }
    }

    override fun getItemCount(): Int {
        return getRewardCount() + getWechatCount() + getTipsCount()
    }

    /**
     * TipsViewHolder inherits the empty base bind, so binding only does work for reward and WeChat
     * rows.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is BaseViewHolder) {
            viewHolder.bind(position, photoMap["$position"])
        }
    }

    /**
     * Rows are ordered rewards, then WeChat, then tips. With 2 rewards and rewardEnabled true,
     * positions 0 and 1 are reward rows, 2 is WeChat and 3 is tips, for a count of 4. With
     * rewardEnabled false, position 2 is already the tips row.
     */
    override fun getItemViewType(position: Int): Int {
        val rwardCount = getRewardCount()
        return when {
            position < rwardCount -> REWARD_IMG

            position - rwardCount < getWechatCount() -> WECHAT_IMG

            else -> TIP_TYPE
        }
    }

    /**
     * A null rewards list counts as zero rows, leaving only the WeChat and tips rows.
     */
    private fun getRewardCount() = entity.rewards?.size ?: 0

    private fun getWechatCount() = if (entity.rewardEnabled) 1 else 0

    private fun getTipsCount() = 1


    /**
     * Nested rather than inner, so the listener and entity are passed in instead of being read
     * from the adapter.
     */
    class ImgViewHolder(itemView: View, private val listener: WelfareListener?, private val entity: PublishWishPhotoEntity) : BaseViewHolder(itemView) {

        private var adapter: ItemPlanWelFareAdapter? = null

        /**
         * Starts at -1 so the first bind always counts as a new position.
         */
        private var boundPosition = -1

        private val titleText: TextView

        private val tipThreeText: TextView

        private val recyclerView: RecyclerView

        private val lineView: View

        init {
            recyclerView = itemView.findViewById(R.id.plan_welfare_img_rv)
            tipThreeText = itemView.findViewById(R.id.plan_welfare_tip_three_tv)
            titleText = itemView.findViewById(R.id.plan_welfare_title_tv)
            lineView = itemView.findViewById(R.id.line_v)
        }

        /**
         * The position doubles as the index into entity.rewards, which holds only because reward
         * rows take positions 0 to size minus 1. After the first setup at a position, a different
         * list passed on a later bind there is not handed to the child adapter.
         */
        override fun bind(position: Int, imgList: ArrayList<MoeImageFile>?) {
            // Setup runs when the holder is bound to a new position. Rebinds at the same position
            // keep the title, count and list and only refresh the child adapter.
            if (adapter == null || boundPosition != position) {
                boundPosition = position
                // The divider shows above every reward row except the first.
                if (position > 0) lineView.setVisible() else lineView.setGone()

                // A null rewards list gives a count of 0 and the fallback title.
                val count = entity.rewards?.get(position)?.count ?: 0
                titleText.text = entity.rewards?.get(position)?.title ?: "支持者回报"

                tipThreeText.text = buildPrivacyText(count)
                adapter = ItemPlanWelFareAdapter(listener, position, object : SourcePath {
                    override fun getOtherName() = ""
                    override fun getSourcePath() = "PlanWelFareAdapter.img_vh"
                }, imgList ?: ArrayList(), count)

                recyclerView.adapter = adapter
                // The layout manager is set on every new position, so the strip always scrolls
                // horizontally.
                recyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            }
            adapter?.notifyDataSetChanged()
        }


        /**
         * Colors only the digits. For limitNum 12 the text is "请提供12张私房照", and the span runs from
         * index 3 to 3 + 2 = 5, which covers "12" right after the three leading characters. A
         * limit of 0 returns the text without the number or any span.
         */
        private fun buildPrivacyText(limitNum: Int): SpannableString {
            if (limitNum == 0) return SpannableString("请提供私房照")

            val privacySpanStr = SpannableString("请提供${limitNum}张私房照")

            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#FF4081"))
            privacySpanStr.setSpan(foregroundColorSpan, 3, limitNum.toString().length + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return privacySpanStr
        }
    }

    /**
     * Inner so its handlers can reach the adapter's listener and wechatImage.
     */
    inner class WechatViewHolder(itemView: View) : BaseViewHolder(itemView) {

        private val wechatImg: FrescoDraweeView

        private val delImg: ImageView

        init {
            wechatImg = itemView.findViewById(R.id.wechat_img)
            delImg = itemView.findViewById(R.id.plan_welfare_del_img)

            itemView.findViewById<View>(R.id.add_wechat_btn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onAddWechat()
                }
            })

            itemView.findViewById<View>(R.id.plan_welfare_del_img).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onDeleteWechat()
                    wechatImage = null
                    // WechatViewHolder.bind ignores its position and list, so this call only
                    // redraws the row in its now-empty state.
                    bind(1000, ArrayList())
                }
            })
        }

        override fun bind(position: Int, imgList: ArrayList<MoeImageFile>?) {
            wechatImage?.let {
                wechatImg.setVisible()
                delImg.setVisible()
                if (it.isLoaclFile) {
                    wechatImg.setImageFileUri(it.realImagUrl)
                } else {
                    wechatImg.setCustomImgUrl(it.realImagUrl)
                }
                return
            }
            // Invisible rather than gone, so the row keeps its space when there is no image.
            wechatImg.setInvisible()
            delImg.setInvisible()
        }

    }

    inner class TipsViewHolder(itemView: View) : BaseViewHolder(itemView)

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(position: Int, imgList: ArrayList<MoeImageFile>?) {

        }
    }

    /**
     * The add and delete WeChat calls come from WechatViewHolder's buttons, and the whole listener
     * is also passed to each reward row's ItemPlanWelFareAdapter.
     */
    interface WelfareListener {

        fun onAddWechat()

        fun onDeleteWechat()

        fun onItemClick(position: Int)

        fun onItemChanged(pos: Int, maxSize: Int)
    }
}
