package com.zaltatro.moe.base.utils

import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import com.zaltatro.moe.user.IdentityEntity

/**
 * Builds the icon texts that UserMedalsView shows: identity medals, and icons joined with a
 * blank gap between them.
 */
object ShapeUtil {

    /**
     * The identity medals at size by size pixels, in UserViewUtils.getMedalTexts order. Without
     * showLevel the graded coser and camerist medals, which come first, are left out.
     */
    fun getShowingIdentity(identity: IdentityEntity?, showLevel: Boolean, size: Int): List<CharSequence> {
        identity ?: return emptyList()
        val texts = UserViewUtils.getMedalTexts(identity, true, size)
        if (showLevel) {
            return texts
        }
        val graded = listOf(identity.isCoser() && identity.isMedalShowing(1),
                identity.isCamerist() && identity.isMedalShowing(2)).count { it }
        return texts.drop(graded)
    }

    /**
     * Joins the icons with a transparent gap of spacing pixels between them; [a, b] gives
     * a, gap, b. No icons give an empty text.
     */
    fun concatIcons(icons: List<CharSequence>, spacing: Int): CharSequence {
        val builder = SpannableStringBuilder()
        icons.forEachIndexed { index, icon ->
            if (index > 0 && spacing > 0) {
                val gap = ColorDrawable(0)
                gap.setBounds(0, 0, spacing, 1)
                builder.append(SpanUtils.buildDrawableSpan(gap, false))
            }
            builder.append(icon)
        }
        return builder
    }
}
