/*
 * Lays out a square avatar image centred in a ConstraintLayout, with an optional overlay image
 * filling the whole layout and an optional badge icon at the avatar's bottom-right corner. The
 * overlay and badge views are created lazily the first time they are shown, then only switched
 * between VISIBLE and GONE. setUser drives all three from one user entity.
 */
package com.zaltatro.moe.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater
import com.zaltatro.moe.R
import com.zaltatro.moe.me.entity.level.getUserHangingImgUrl
import com.zaltatro.moe.user.MoeUserEntity

class AvatarLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val avatarView: FrescoDraweeView
    private var widgetView: FrescoDraweeView? = null
    private var coserIcon: ImageView? = null
    private var coserIconSize = ViewGroup.LayoutParams.WRAP_CONTENT

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarLayout, defStyleAttr, 0)
        // The avatar takes this fraction of the layout's width. With the default 0.796, a
        // 100dp-wide layout gets a square avatar about 79.6dp on each side.
        val ratio = attributes.getFloat(0, 0.796f)
        coserIconSize = attributes.getLayoutDimension(1, ViewGroup.LayoutParams.WRAP_CONTENT)
        attributes.recycle()

        // The drawee hierarchy is read from the same attrs as the layout, so drawee attributes
        // declared on this layout apply to the inner avatar view.
        val builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs)
        avatarView = FrescoDraweeView(context, builder.build())
        // The badge icon's constraints refer to this id, so it must be set before the icon is
        // added.
        avatarView.id = R.id.avatar_iv
        avatarView.setAspectRatio(builder.desiredAspectRatio)
        // A 0x0 match-constraint size with ratio 1.0 keeps the avatar square, and the constraints
        // on all four sides centre it.
        ConstraintLayout.LayoutParams(0, 0).apply {
            dimensionRatio = "1.0"
            leftToLeft = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            matchConstraintPercentWidth = ratio
        }.let { addView(avatarView, it) }
    }

    fun setAvatarURI(uri: String?) {
        avatarView.setImageURI(uri, null)
    }

    fun setWidgetURI(uri: String?) {
        // A null or empty URI hides an existing overlay without removing it. If no overlay exists
        // yet, nothing happens.
        if (uri.isNullOrEmpty()) {
            widgetView?.visibility = View.GONE
        } else {
            // Added after the avatar, the overlay draws on top of it. If the badge was created
            // first, it is brought back to the front.
            val widget = widgetView ?: run {
                val newWidget = FrescoDraweeView(context)
                val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                addView(newWidget, params)
                widgetView = newWidget
                coserIcon?.bringToFront() // coser标志显示在最上层
                newWidget
            }

            widget.setImageURI(uri, null)
            widget.visibility = View.VISIBLE
        }
    }

    fun setCoserVisible(visible: Boolean) {
        if (visible) {
            val icon = coserIcon ?: run {
                val newImageView = ImageView(context)
                newImageView.setImageResource(R.drawable.moe_visitor_coser_icon)
                // Anchored to the avatar's corner, not the layout's, because the avatar can be
                // narrower than the layout.
                val params = ConstraintLayout.LayoutParams(coserIconSize, coserIconSize).apply {
                    rightToRight = R.id.avatar_iv
                    bottomToBottom = R.id.avatar_iv
                }
                addView(newImageView, params)
                coserIcon = newImageView
                newImageView
            }
            icon.visibility = View.VISIBLE
        } else coserIcon?.visibility = View.GONE
    }

    /**
     * False until an overlay has been created and shown.
     */
    val isWidgetVisible: Boolean
        get() = widgetView?.visibility == View.VISIBLE

    fun setUser(user: MoeUserEntity?) {
        // A null user leaves whatever is currently displayed unchanged.
        if (user == null) {
            return
        }
        setAvatarURI(user.avatar)
        setWidgetURI(getUserHangingImgUrl(user.usedPendant))
        setCoserVisible(user.isCoser)
    }

}
