/*
 * Prefetches a post's images into the image pipeline, always requesting the width of the screen.
 * It does nothing when the post is null, has no images, or the network is unavailable. Long-image
 * and article posts get a height that follows each image's middle-size ratio; every other post
 * uses one fixed height for all images. In both cases only the first three requests go to the
 * bitmap cache and the rest to disk.
 */
package com.zaltatro.moe.community.helper

import android.graphics.Bitmap
import com.facebook.imagepipeline.request.ImageRequest
import com.zaltatro.apmlib.common.NetworkUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.base.utils.image.ImageRequestUtils
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.entity.PostImage

object PostImagePreloader {

    fun preloadPostImages(post: Post?) {
        val context = MyApplication.getContext()
        if (post == null || post.images.isNullOrEmpty() || !NetworkUtils.isNetworkAvailable(
                context
            )
        ) {
            return
        }
        val screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext())
        val images = post.images
        if (post.isLongImage || post.viewType == Post.VIEW_TYPE_ARTICLE) {
            // Long images keep the aspect ratio of their middle-size version
            for (i in images.indices) {
                val image: PostImage = images[i]
                val ratioWH = image.middleSize
                // Height scales the ratio to the screen width: middleSize 600x1800 on a 1080 px
                // screen gives 1800*1080/600 = 3240.
                val resizedHeight = ratioWH[1] * screenWidth / ratioWH[0]
                val request: ImageRequest = ImageRequestUtils.createRequest(
                    image.middle_url,
                    screenWidth,
                    resizedHeight,
                    Bitmap.Config.RGB_565
                )
                // The first three images go to the bitmap cache, the rest only to disk
                if (i < 3) {
                    ImageRequestUtils.prefetchToBitmapCache(request)
                } else {
                    ImageRequestUtils.prefetchToDiskCache(request)
                }
            }
            return
        }
        // A 1080 px screen gives 1080 / 0.815 = 1325.15, truncated to 1325 for every image of the
        // post.
        val targetHeight = (screenWidth / 0.815f).toInt()
        for (i in images.indices) {
            val request = ImageRequestUtils.createRequest(
                images[i].middle_url,
                screenWidth,
                targetHeight,
                Bitmap.Config.RGB_565
            )
            if (i < 3) {
                ImageRequestUtils.prefetchToBitmapCache(request)
            } else {
                ImageRequestUtils.prefetchToDiskCache(request)
            }
        }
    }
}
