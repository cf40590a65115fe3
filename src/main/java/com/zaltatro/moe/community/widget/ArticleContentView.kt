/*
 * Renders an article post as a vertical stack of child views, one per content item, rebuilt from
 * scratch on each setData call. Text items become ReplysView instances, record beans become
 * RecordPlayStateView2 instances, and post images become Fresco drawee views sized to the screen
 * width; any other item type is dropped. Text and record views share the 16dp side margin computed
 * in every constructor. The recycle flag is read while record views are built, so it must be set
 * before setData to reach them, while the image click listener is looked up only when an image is
 * tapped.
 */
package com.zaltatro.moe.community.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.support.v4.content.ContextCompat
import com.facebook.drawee.drawable.ScaleTypeDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.community.entity.ArticlePostContentItem
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.entity.PostImage
import com.zaltatro.moe.community.entity.RecordEntity
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.textview.ReplysView

class ArticleContentView : LinearLayout {

    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
        horizontalMargin = DimenUtils.dpToPx(getContext(), 16f)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        horizontalMargin = DimenUtils.dpToPx(getContext(), 16f)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        horizontalMargin = DimenUtils.dpToPx(getContext(), 16f)
    }

    /**
     * Side margin in pixels, converted from 16dp in every constructor and applied to text and
     * record children only; image views are added without it.
     */
    private val horizontalMargin: Int

    private var imageClickListener: ((PostImage) -> Unit)? = null

    /**
     * Copied into each record view when it is created, so changing it later does not affect record
     * views already built.
     */
    private var postRecycle: Boolean = false
    fun setOnImageClickListener(listener: ((PostImage) -> Unit)?) {
        imageClickListener = listener
    }

    fun setPostRecycle(postReycle: Boolean) {
        postRecycle = postReycle
    }

    /**
     * Clears all children first, so a null or empty list leaves the view empty rather than showing
     * the previous article.
     */
    fun setData(data: List<ArticlePostContentItem<*>>?) {
        if (childCount > 0) {
            removeAllViews()
        }
        if (data == null || data.isEmpty()) return
        // The previous record view gets the following record as its next entity
        var nextView: RecordPlayStateView2? = null
        data.forEach {
            val itemData = it.data
            val view = when (itemData) {
                is String -> createReplysView(itemData)
                is Post.RecordBean -> {
                    // Only records update nextView, so records separated by text or images are
                    // still linked: for items [record A, text, record B], A gets B as its next
                    // entity and B gets none.
                    nextView?.setNextEntity(itemData as RecordEntity)
                    nextView = createRecordView(itemData)
                    nextView
                }
                is PostImage -> createImageView(itemData)
                else -> null
            }
            if (view != null) {
                addView(view)
            }
        }
    }

    private fun createReplysView(s: String): View {
        val replyView = ReplysView(getContext(), null)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.rightMargin = horizontalMargin
        layoutParams.leftMargin = horizontalMargin
        replyView.layoutParams = layoutParams
        replyView.setLineHeight(DimenUtils.dpToPx(getContext(), 20.0f))
        replyView.setSupportSubject(true)
        replyView.setSubjectFrom("form_post_detail")
        replyView.setDynamicText(s)
        return replyView
    }

    private fun createRecordView(bean: Post.RecordBean): RecordPlayStateView2 {
        val recordView = RecordPlayStateView2(getContext())
        recordView.setPostRecycle(postRecycle)
        // Record rows have a fixed 33dp height rather than wrapping their content.
        val recordViewLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(getContext(), 33f))
        recordViewLayoutParams.rightMargin = horizontalMargin
        recordViewLayoutParams.leftMargin = horizontalMargin
        recordView.layoutParams = recordViewLayoutParams
        recordView.setBackground(ContextCompat.getDrawable(context, R.drawable.cmy_voice_shape))
        recordView.setGravity(Gravity.CENTER_VERTICAL)
        recordView.setFrom("FromPostDetail")
        // The cast throws ClassCastException if the bean is not a RecordEntity.
        recordView.setEntity(bean as RecordEntity)
        return recordView
    }

    private fun createImageView(image: PostImage): View {
        // Dimensions are used as [width, height] and scaled so the view spans the full screen
        // width with the same aspect ratio: an 800x600 image on a 1080px screen gets height 600 *
        // 1080 / 800 = 810. The width entry must be non-zero.
        val s = image.getDimension(1)
        val viewWidth = ScreenUtils.getScreenWidth(context)
        val viewHeight = s[1] * viewWidth / s[0]
        // Photo view of the inflated post detail photo layout
        val draweeView = View.inflate(context, R.layout.item_post_detail_photo, null)
                .findViewById<FrescoDraweeView>(2131296916)
        // Unaudited images get a centered rejected icon drawn over them; audited ones pass null,
        // which leaves no overlay.
        val overlay = if (!image.isAudited()) ScaleTypeDrawable(ContextCompat.getDrawable(context, R.drawable.ic_image_rejected), ScalingUtils.ScaleType.CENTER_INSIDE) else null
        draweeView.run {
            // RGB_565 stores two bytes per pixel and drops the alpha channel.
            setImageUrlWithSizeAndConfig(image.getUrl(1), viewWidth, viewHeight, Bitmap.Config.RGB_565)
            setOnClickListener {
                // The listener field is read at click time, so a listener set after setData still
                // receives clicks.
                imageClickListener?.invoke(image)
            }
            hierarchy.setOverlayImage(overlay)
        }
        return draweeView
    }
}
