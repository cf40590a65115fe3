/*
 * Declares the closed set of cards that flatList produces, each a plain holder of display values,
 * so a renderer can match them exhaustively with when.
 */
package com.zaltatro.moe.plan.entity

import com.zaltatro.moe.community.entity.CmyReplyEntity

sealed interface PlanListItem {
    /**
     * count is var, unlike the other fields, so the header total can be changed after creation.
     */
    class SectionHeaderCard constructor(val title: CharSequence, var count: Long) : PlanListItem

    /**
     * flatList passes images with authorized ones first, and sets showCover true only when
     * lockedCount is above zero.
     */
    class FullSetCard constructor(
        val supportCount: Long,
        val images: List<WishPhotoDetailImage?>,
        val canBuyFullSet: Boolean,
        val cover: String?,
        val showCover: Boolean,
        val lockedCount: Int
    ) : PlanListItem

    class PlanWorkCard(val planWord: PlanWorkEntity) :
        PlanListItem

    class PlanInfoCard constructor(
        val title: String?,
        val content: String?,
        val actor: String?,
        val camerist: String?,
        val createAt: Long
    ) : PlanListItem

    class CommentsCard(
        private val planId: String?,
        val commentCount: Long,
        val replies: List<CmyReplyEntity>?
    ) : PlanListItem

    class SeparatorCard : PlanListItem

    class SupportersCard(
        private val planId: String?,
        val count: Long,
        val supporters: List<PlanWorkEntry>?
    ) :
        PlanListItem

    class ProgressCard constructor(
        val id: String?, val title: String?,
        val supportCount: Long,
        val progress: Float,
        val cover: String?
    ) : PlanListItem

    /**
     * flatList sets leftCount to the number of images from the first locked one to the end.
     */
    class RemainingCountCard constructor(
        val leftCount: Int,
        val supportCount: Long,
        val cover: String?,
        val bgImage: String?
    ) :
        PlanListItem
}
