/*
 * Builds the horizontal photo strip on a wish detail page. updateData joins up to four image lists
 * into one list, records how many items each of the three challenges added, and stores a status.
 * bindHolder loads each image and picks an overlay: a video icon on video items, and a status
 * badge on the first item only.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * 心愿-详情-横向图片适配器
 */

class WishPhotoAdapter : BaseRecyclerAdapter<IMoeImage, RecyclerView.ViewHolder>() {

    /**
     * Counts of the items each challenge added in the last updateData call. The third count covers
     * both its videos and its photos.
     */
    private var mFirstChanllengePhotoCount: Int = 0
    private var mSecondChanllengePhotoCount: Int = 0
    private var mThirdChanllengePhotoCount: Int = 0
    /**
     * Stays at -1 until the first updateData call, so no status badge is drawn before then.
     */
    private var status: Int = -1

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return bindHolder(holder as CommonViewHolder, position)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val itemView = inflater.inflate(R.layout.item_wish_detail_horizontal_photo, parent, false)

        return CommonViewHolder(itemView)
    }

    /**
     * Every bind sets an overlay, null included, so a recycled holder never keeps an icon from the
     * item it showed before.
     */
    fun bindHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)
        val dv_wish = holder.findView(R.id.dv_wish) as FrescoDraweeView

        val drawable =  if (item is Post.VideoEntity) {
            ContextCompat.getDrawable(holder.context, R.drawable.ic_wish_detail_video)
        } else {
            // Only position 0 shows a status badge: status 4, 6 and 7 pick the reviewing, success
            // and failed drawables, and any other status gives no badge.
            if (position == 0) {
                when (status) {
                    4 -> ContextCompat.getDrawable(holder.context, R.drawable.ic_wish_detail_reviewing)
                    6 -> ContextCompat.getDrawable(holder.context, R.drawable.ic_wish_detail_success)
                    7 -> ContextCompat.getDrawable(holder.context, R.drawable.ic_wish_detail_failed)
                    else -> null
                }
            } else {
                null
            }
        }
        dv_wish.setImageURIWithIntrinsicSize(item.getUrl(1))
        dv_wish.hierarchy.setOverlayImage(drawable)
    }

    /**
     * Callers can use these counts to map a position to its challenge. With counts 3, 2 and 3,
     * positions 0 to 2 are the first challenge, 3 and 4 the second, and 5 to 7 the third.
     */
    fun getFirstCount() = mFirstChanllengePhotoCount

    fun getSecondCount() = mSecondChanllengePhotoCount

    fun getThirdCount() = mThirdChanllengePhotoCount

    /**
     * A null list and an empty list are handled the same way: nothing is added and the count stays
     * 0. For example, lists of 3, 2, 1 and 2 items give a strip of 8, with counts 3, 2 and 3, and
     * the single video at index 5.
     */
    fun updateData(status: Int, firstChanllengePhotoList: List<IMoeImage>?, secondChanllengePhotoList: List<IMoeImage>?, thirdChanllengeVideoList: List<IMoeImage>?, thirdChanllengePhotoList: List<IMoeImage>?) {
        this.status = status
        // The counts are reset first so a list missing from this call does not keep its count from
        // the previous call.
        mFirstChanllengePhotoCount = 0
        mSecondChanllengePhotoCount = 0
        mThirdChanllengePhotoCount = 0
        val arrayList = ArrayList<IMoeImage>()
        if (firstChanllengePhotoList != null && firstChanllengePhotoList.isNotEmpty()) {
            arrayList.addAll(firstChanllengePhotoList)
            mFirstChanllengePhotoCount = firstChanllengePhotoList.size
        }

        if (secondChanllengePhotoList != null && secondChanllengePhotoList.isNotEmpty()) {
            arrayList.addAll(secondChanllengePhotoList)
            mSecondChanllengePhotoCount = secondChanllengePhotoList.size
        }

        if (thirdChanllengeVideoList != null && thirdChanllengeVideoList.isNotEmpty()) {
            arrayList.addAll(thirdChanllengeVideoList)
            mThirdChanllengePhotoCount = thirdChanllengeVideoList.size
        }

        if (thirdChanllengePhotoList != null && thirdChanllengePhotoList.isNotEmpty()) {
            arrayList.addAll(thirdChanllengePhotoList)
            mThirdChanllengePhotoCount += thirdChanllengePhotoList.size
        }

        // Replaces the whole data set at once, so items from the last call do not stay in the
        // strip.
        replaceAll(arrayList)
    }
}
