/*
 * A TextView that draws a user's identity badges, medal images and level image as inline icon
 * spans joined with fixed spacing. Sizes are given in dp and converted to rounded pixels before
 * the spans are built. showMedalImages turns medal entities into URLs and resolves the level
 * image, then passes both to showMedals, which concatenates the icons in a fixed order and trims
 * them to a maximum count.
 */
package com.zaltatro.moe.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.zaltatro.moe.base.utils.ShapeUtil
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.base.utils.UserViewUtils
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.me.entity.level.getUserLevelImg
import com.zaltatro.moe.user.IdentityEntity
import kotlin.math.roundToInt

class UserMedalsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val defaultIconSize: Float = 20f
    private val defaultSpacing: Float = 5f

    @JvmOverloads
    fun showIdentity(identity: IdentityEntity?, showLevel: Boolean = true,
                     iconSize: Float = defaultIconSize, spacing: Float = defaultSpacing) {
        // A null identity clears the text and returns early.
        identity ?: return Unit.apply { text = "" }

        val iconSizePx = dpToPx(iconSize).roundToInt()
        val identityIcons = ShapeUtil.getShowingIdentity(identity, showLevel, iconSizePx)
        text = ShapeUtil.concatIcons(identityIcons, dpToPx(spacing).roundToInt())
    }

    @JvmOverloads
    fun showMedalImages(identity: IdentityEntity?, medals: List<MoeImage>? = null,
                        iconSize: Float = defaultIconSize, spacing: Float = defaultSpacing, maxCount: Int = 4) {
        val medalUrls = medals?.map { it.url }
        // This is null when the identity or its bigLevel is null. In that case the null check in
        // showMedals leaves the level icon out.
        val levelImg = identity?.bigLevel?.let { getUserLevelImg(it, true) }
        showMedals(identity, medalUrls, levelImg, iconSize, spacing, maxCount)
    }

    fun showMedals(identity: IdentityEntity?, urls: List<String?>?, levelImg: String?,
                   iconSize: Float, spacing: Float, maxCount: Int) {
        val icons = mutableListOf<CharSequence>()
        val iconSizePx = dpToPx(iconSize).roundToInt()
        // The level flag is always true here, unlike showIdentity, where the caller chooses.
        val identityIcons = ShapeUtil.getShowingIdentity(identity, true, iconSizePx)
        if (identityIcons.isNotEmpty()) {
            icons.addAll(identityIcons)
        }

        val medalIcons = UserViewUtils.buildSpanTexts(this, urls, iconSizePx, iconSizePx)
        if (medalIcons.isNotEmpty()) {
            icons.addAll(medalIcons)
        }

        val levelIcon = SpanUtils.buildUriSpan(this, levelImg, iconSizePx)
        if (!levelIcon.isNullOrEmpty()) {
            icons.add(levelIcon)
        }

        // Icons are kept in the order identity, medals, level, and trimming drops from the end.
        // For example, with maxCount 4, two identity icons and three medals, the third medal and
        // the level icon are dropped.
        val finalIcons = if (icons.size > maxCount) icons.subList(0, maxCount) else icons
        text = ShapeUtil.concatIcons(finalIcons, dpToPx(spacing).roundToInt())
    }


}
