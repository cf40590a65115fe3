/*
 * Flattens a WishPhotoDetailEntity into ordered list cards: image rows or a full-set card, then
 * info, an optional reward, progress, comments, a section header, supporters and optional
 * recommended works. Replies are cut to two and supporters to four.
 */
package com.zaltatro.moe.plan.entity

fun WishPhotoDetailEntity.flatList(): Collection<PlanListItem> = mutableListOf<PlanListItem>().apply {
    returnImages?.takeIf {
        it.isNotEmpty()
    }?.let {
        if (isNormalImageType()) {
            if (canBuyFullSet()) {
                val size = it.size
                // index of the first locked image, size when every image is authorized
                var idx = size
                // Adds authorized images up to the first locked one, and images after it are not
                // listed. For example, 5 images with the first 2 authorized add 2 images and leave
                // idx at 2.
                for (i in it.indices) {
                    if (!it[i].isAuthorized) {
                        idx = i
                        break
                    }
                    add(it[i])
                }
                // In that example the card gets leftCount 3 and the third image's url. With no
                // locked image, idx equals size and no card is added.
                it.getOrNull(idx)?.let { image ->
                    add(PlanListItem.RemainingCountCard(size - idx, buyCount, image.url, image.url))
                }
            } else {
                addAll(it)
            }
        } else {
            // Authorized images come first, then locked ones, and each group keeps its original
            // order.
            val images = ArrayList<WishPhotoDetailImage>(it.size)
            val lockedImages = ArrayList<WishPhotoDetailImage>()
            it.forEach { image ->
                if (image.isAuthorized) {
                    images.add(image)
                } else {
                    lockedImages.add(image)
                }
            }
            if (lockedImages.isNotEmpty()) {
                images.addAll(lockedImages)
            }
            // Prefers the first locked image. By this point images holds every input image and the
            // input is non-empty, so lastOrNull finds one.
            val imageForCover = lockedImages.firstOrNull() ?: images.lastOrNull()!!
            add(
                PlanListItem.FullSetCard(
                    buyCount, images, canBuyFullSet(), imageForCover.url,
                    lockedImages.size > 0, lockedImages.size
                )
            )
        }
    }
    add(PlanListItem.PlanInfoCard(postTitle, postContent, actor, camerist, successReturnImageTime))
    giftInfo?.let { reward ->
        if (isRewarded()) {
            add(WishPhotoReward(reward.count, reward.users))
        }
    }
    add(PlanListItem.ProgressCard(trainId, title, supportCount, progressPercent, cover?.url))
    add(
        PlanListItem.CommentsCard(
            trainId, scoreReplyCount,
            scoreReplies?.let {
                if (it.size > 2) it.subList(0, 2) else it
            }
        )
    )
    add(PlanListItem.SectionHeaderCard("作品讨论", replyCount))
    add(
        PlanListItem.SupportersCard(
            trainId, buyCount, buyImages?.let {
                if (it.size > 4) it.subList(0, 4) else it
            }
        )
    )
    recommendedWorks?.let {
        if (it.isNotEmpty()) {
            add(PlanListItem.SeparatorCard())
            it.forEach { item ->
                add(PlanListItem.PlanWorkCard(item))
            }
        }
    }
}
