/*
 * Switches three optional floating views as a RecyclerView scrolls. bindDetail clears the cached
 * state and turns on two independent modes: unlock switching when the full set can be bought, and
 * fast scroll when normal images reach the screen height. onScrolled then finds the unlock or
 * content holder among laid-out children, caching it between calls, and sets visibility from
 * whether that item is shown and where it sits. The helper adds itself as a scroll listener in
 * init, but neither mode acts until bindDetail has run.
 */
package com.zaltatro.moe.plan.util

import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.kotlin.smoothScrollToPositionCustom
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity

/**
 * 心愿单壁纸页面的滚动辅助，处理：
 * - 全套未解锁时，根据解锁 item 的位置切换 全套/点赞 按钮
 * - 正常图片模式高度超屏时，根据内容 item 的位置显示"快速滚动"浮动按钮
 */
class WishPhotoScrollHelper(
    private val recyclerView: RecyclerView,
    /** "快速滚动"浮动按钮，点击后滚动到内容 item */
    private val fastScrollView: View?,
    /** "全套"按钮 */
    private val unlockFullSetView: View?,
    /** "点赞"按钮 */
    private val praiseView: View?
) : RecyclerView.OnScrollListener() {

    /** 全套未解锁时，判断 unlockFullSetView/praiseView 的切换 */
    private var unlockEnabled = false

    /** 快滚按钮是否启用 */
    private var fastScrollEnabled = false

    /** 缓存的内容 ViewHolder */
    private var contentHolderCache: RecyclerView.ViewHolder? = null

    /** 缓存的解锁 ViewHolder */
    private var unlockHolderCache: RecyclerView.ViewHolder? = null

    /** 内容 item 的 viewType */
    private val contentViewType = 904

    /** 滚动目标位置 */
    private var scrollTargetPosition = -1

    /** 解锁 item 的 viewType，-1 表示未设置 */
    private var unlockViewType = -1

    init {
        fastScrollView?.setOnClickListener {
            if (scrollTargetPosition >= 0) {
                recyclerView.smoothScrollToPositionCustom(scrollTargetPosition, -1, 0, 10f)
            } else {
                // 兜底：扫一遍 adapter 找到内容 item 的位置
                val adapter = recyclerView.adapter
                // bindDetail resets scrollTargetPosition to -1, so the first click scans the
                // adapter and stores the first position with viewType 904, letting later clicks
                // skip the scan. If no item has that type, nothing scrolls.
                if (adapter != null) {
                    for (i in 0 until adapter.itemCount) {
                        if (adapter.getItemViewType(i) == contentViewType) {
                            scrollTargetPosition = i
                            recyclerView.smoothScrollToPositionCustom(i, -1, 0, 10f)
                            break
                        }
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(this)
    }

    /**
     * 找到内容 ViewHolder。
     * 若已知 [scrollTargetPosition]，直接用 findViewHolderForLayoutPosition 精确查找；
     * 否则回退到遍历 viewType 匹配。
     */
    private fun findContentViewHolder(): RecyclerView.ViewHolder? {
        // A cached holder is returned only while it still holds the content type and a matching position.
        contentHolderCache?.let {
            if (it.itemViewType == contentViewType && it.layoutPosition != RecyclerView.NO_POSITION &&
                    (scrollTargetPosition < 0 || it.layoutPosition == scrollTargetPosition)) return it
        }

        // With a known target the holder is looked up directly and cached even when null, which
        // happens when that position is not laid out.
        if (scrollTargetPosition >= 0) {
            contentHolderCache = recyclerView.findViewHolderForLayoutPosition(scrollTargetPosition)
            return contentHolderCache
        }

        // Scans from the first to the last attached child's layout position, e.g. children at 3 to
        // 7 check 3, 4, 5, 6 and 7 and return the first holder of type 904. This path leaves
        // scrollTargetPosition unset.
        for (i in recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
                .rangeTo(recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1)))) {
            val holder = recyclerView.findViewHolderForLayoutPosition(i)
            if (holder != null && holder.itemViewType == contentViewType) {
                contentHolderCache = holder
                return contentHolderCache
            }
        }
        contentHolderCache = null
        return null
    }

    /**
     * 找到解锁 ViewHolder。仅在 unlockEnabled 时使用
     */
    private fun findUnlockViewHolder(): RecyclerView.ViewHolder? {
        unlockHolderCache?.let {
            // Unlike the content cache, this check needs only the matching type and a bound
            // position.
            if (it.itemViewType == unlockViewType && it.layoutPosition != RecyclerView.NO_POSITION) return it
        }
        // 在当前可见范围内按 unlockViewType 查找
        for (i in recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
                .rangeTo(recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1)))) {
            val holder = recyclerView.findViewHolderForLayoutPosition(i)
            if (holder != null && holder.itemViewType == unlockViewType) {
                unlockHolderCache = holder
                return unlockHolderCache
            }
        }
        unlockHolderCache = null
        return null
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Events with dy 0, including the 0,0 call RecyclerView makes after a layout pass, change
        // nothing.
        if (dy == 0) return

        // 全套未解锁模式：根据滚动状态切换 全套 / 点赞
        val unlockItemView = if (unlockEnabled) findUnlockViewHolder()?.itemView else null
        if (unlockItemView != null) {
            // If the unlock holder is not on screen, the switch is skipped and the fast-scroll
            // block below still runs.
            val itemView = unlockItemView
            if (itemView.isShown) {
                unlockFullSetView?.visibility = View.GONE
                praiseView?.visibility = View.VISIBLE
            } else {
                // An item at or beyond the list height lies below, so praise shows; one above the
                // top shows the full-set button. With a height of 1800, y 1900 shows praise and y
                // -300 shows full set.
                val isBelow = itemView.y >= recyclerView.height
                unlockFullSetView?.visibility = if (isBelow) View.GONE else View.VISIBLE
                praiseView?.visibility = if (isBelow) View.VISIBLE else View.GONE
            }
        }

        // 快滚模式：内容 item 可见 → 隐藏；否则根据 y 切换
        if (fastScrollEnabled) {
            val holder = findContentViewHolder()
            // With no content holder found, fastScrollView keeps its current visibility.
            val itemView = holder?.itemView ?: return
            if (itemView.isShown) {
                fastScrollView?.visibility = View.GONE
            } else {
                // y above 0 means the content is still ahead, so the button shows; at 0 or less it
                // is hidden.
                fastScrollView?.visibility = if (itemView.y > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * 配置：根据 detail 计算初始可见性
     */
    fun bindDetail(detail: WishPhotoDetailEntity) {
        val images = detail.returnImages
        // Null or empty images return before the reset, leaving the previous configuration and
        // visibility in place.
        if (images == null || images.isEmpty()) return

        unlockEnabled = false
        fastScrollEnabled = false
        contentHolderCache = null
        scrollTargetPosition = -1
        unlockHolderCache = null
        unlockViewType = -1

        val isNormal = detail.isNormalImageType()

        // 全套未解锁
        if (detail.canBuyFullSet()) {
            unlockEnabled = true
            // 902 for normal images, 900 otherwise; findUnlockViewHolder matches only this type.
            unlockViewType = if (isNormal) 902 else 900
        }

        // 正常模式高度超屏时启用快滚
        if (isNormal) {
            val context = MyApplication.getContext()
            val screenWidth = ScreenUtils.getScreenWidth(context)
            val screenHeight = ScreenUtils.getScreenHeight(context)
            var totalHeight = 0
            // Heights are summed only until they reach the screen height: with a screen of 2000,
            // images of 800, 900 and 700 stop at 2400 and enable fast scroll, while a total of
            // 1700 leaves it off.
            for (image in images) {
                totalHeight += MoeImage.calculateHeight(image, screenWidth, 1)
                if (totalHeight >= screenHeight) break
            }
            fastScrollEnabled = totalHeight >= screenHeight
        }

        // Only the fast-scroll button gets an initial visibility here; the full-set and praise
        // views change only in onScrolled.
        fastScrollView?.visibility = if (fastScrollEnabled) View.VISIBLE else View.GONE
    }
}
