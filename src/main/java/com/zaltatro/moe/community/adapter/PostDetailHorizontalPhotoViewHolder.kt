/*
 * Shows a post's images as a horizontally paging list with a dot indicator and an "n/total" label,
 * a cover for images the viewer may not see, and a player for the post's first track. bindItem
 * calls updatePhotos, which puts authorized images first. On the first bind it builds the inner
 * RecyclerView, snap helper and scroll listener; later it only rebuilds the adapter when the
 * viewer's ownership of the post changes. Clicks go out through PhotoActionListener, which each
 * click reads when it fires. A page set with setPendingPage is applied on the next bind.
 */
package com.zaltatro.moe.community.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.activity.choiceimage.widget.MusicPlayView
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.entity.PostImage
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.CircleIndicator
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * 水平滚动的照片/封面/音乐
 */
class PostDetailHorizontalPhotoViewHolder(itemView: View, lifecycle: android.arch.lifecycle.Lifecycle) :
    TempletBaseVH<Post>(itemView) {

    /**
     * Read at click time by all three click paths, so it may be replaced after the adapter exists.
     */
    private var photoListener: PhotoActionListener? = null

    // page to restore on the next bind, -1 if none
    private var pendingPage = -1

    // image count of the bound post, read by the scroll listener
    private var photoCount = 0

    // owner flag the current photo adapter was created with
    private var photoAdapterIsMe = false

    /**
     * Each of these getters runs findViewById on every access; nothing is cached, so repeated
     * reads repeat the lookup.
     */
    private val musicPlayView: MusicPlayView
        get() = itemView.findViewById(R.id.music_select_float_layout)

    private val dvCover: FrescoDraweeView
        get() = itemView.findViewById(R.id.dv_cover)

    private val rvPhotos: RecyclerView
        get() = itemView.findViewById(R.id.rv_post_detail_photos)

    private val ciPhotoIndicator: CircleIndicator
        get() = itemView.findViewById(R.id.ci_photo_indicator)

    private val tvPhotoIndicator: TextView
        get() = itemView.findViewById(R.id.tv_photo_indicator)

    private val decoratorView: View
        get() = itemView.findViewById(R.id.v_cover_decorator)

    private val tvCount: TextView
        get() = itemView.findViewById(R.id.tv_count)

    init {
        // Registers the music view with the lifecycle passed in, so it receives that lifecycle's
        // events.
        lifecycle.addObserver(musicPlayView)
    }

    fun setPhotoActionListener(listener: PhotoActionListener?) {
        photoListener = listener
    }

    /**
     * Consumed and reset to -1 by the next updatePhotos, which then scrolls the list to that page.
     */
    fun setPendingPage(page: Int) {
        pendingPage = page
    }

    override fun findViews(itemView: View) {

    }

    override fun initViews() {
        // One listener serves both views and branches on the clicked view's id.
        val clickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.music_select_float_layout -> {
                    // A true result from isRecyclePostTips skips the play/pause toggle.
                    if (data.isRecyclePostTips(v.context))
                        return@OnClickListener
                    musicPlayView.togglePlayPause()
                }
                R.id.dv_cover -> {
                    photoListener?.onCoverClicked()
                }
            }
        }
        musicPlayView.setOnClickListener(clickListener)
        dvCover.setOnClickListener(clickListener)
    }

    override fun bindItem(position: Int) {
        if (data == null) return
        // Photos are updated before the music check, so a recycled post still shows its images
        // while its music is not bound.
        updatePhotos(data)

        val musics = data.musics
        if (musics == null || musics.isEmpty()) {
            musicPlayView.visibility = View.GONE
        } else {
            musicPlayView.visibility = View.VISIBLE
            if (data.isRecyclePost) return

            val entity: MusicInfoEntity = musics.first()
            // Only the first track is bound; this owner check compares user_id with the integer
            // user id, while updatePhotos compares strings.
            musicPlayView.bindMusic(entity, data.user_id == MoeUserDao.getUserIntegerID(), true)
        }
    }

    private fun updatePhotos(post: Post) {
        val processedImages = post.processedImages
        // With no images nothing on the photo side changes, including indicators and cover left
        // from an earlier bind.
        if (processedImages == null || processedImages.isEmpty()) return

        // sort
        val images = ArrayList<PostImage>(processedImages.size)
        val locked = ArrayList<PostImage>()
        // Authorized images keep their order and locked ones follow, e.g. [A locked, B, C locked]
        // becomes [B, A, C].
        processedImages.forEach {
            if (it.isAuthorized) {
                images.add(it)
            } else {
                locked.add(it)
            }
        }
        if (locked.isNotEmpty()) {
            images.addAll(locked)
        }
        // The cover is the first locked image, A in the example above, and tvCount then reads
        // "2P"; with none locked the fallback is never shown because hasLocked is false.
        val cover: PostImage = locked.firstOrNull() ?: images.first()
        val hasLocked = locked.size > 0

        val recyclerView = rvPhotos
        val indicator = ciPhotoIndicator
        val indicatorTextView = tvPhotoIndicator
        val count = processedImages.size
        val shouldIndicate = count > 1
        val adapter = recyclerView.adapter
        // The list is set up only on the first bind of this holder. The adapter is created again
        // when the owner flag changes, and the scroll listener reads the count of the bound post.
        val isMe = MoeUserDao.getUserID() == post.user_id.toString()
        // Set before the adapter work so the listener created on the first bind reports this
        // post's total.
        photoCount = count
        var photoAdapter = adapter as? PaidImageAdapter // 不一定是 paidimageadapter
        if (photoAdapter == null) {
            photoAdapter = createPhotoAdapter(isMe)
            recyclerView.itemAnimator = null
            recyclerView.adapter = photoAdapter
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(recyclerView)

            // PagerSnapHelper snaps one image per page; the callback gets a page index and updates
            // dots and label, e.g. index 1 of 3 shows "2/3".
            recyclerView.addOnScrollListener(SnapScrollListener(snapHelper) {
                indicator.currentPage = it
                indicatorTextView.text = String.format("%d/%d", it + 1, photoCount)
            })
        } else if (photoAdapterIsMe != isMe) {
            photoAdapter = createPhotoAdapter(isMe)
            recyclerView.adapter = photoAdapter
        }
        photoAdapter?.replaceAll(images)
        // Applied before the label text and the final scroll, so both follow the restored page.
        if (pendingPage >= 0) {
            indicator.currentPage = pendingPage
            pendingPage = -1
        }
        if (shouldIndicate) {
            indicator.count = count
            indicator.visibility = View.VISIBLE
            // The indicator's page may persist from an earlier bind; page 0 with 4 images reads
            // "1/4".
            indicatorTextView.text = String.format("%d/%d", indicator.currentPage + 1, count)
            indicatorTextView.visibility = View.VISIBLE
        } else {
            indicator.visibility = View.GONE
            indicatorTextView.visibility = View.GONE
        }
        if (hasLocked) {
            dvCover.setImageURIWithIntrinsicSize(cover.url)
            dvCover.visibility = View.VISIBLE
            decoratorView.visibility = View.VISIBLE
            tvCount.text = String.format("%dP", locked.size)
            tvCount.visibility = View.VISIBLE;
        } else {
            dvCover.visibility = View.GONE
            decoratorView.visibility = View.GONE
            tvCount.visibility = View.GONE
        }
        // Moves the list to the indicator's page so the shown image matches the dots after the
        // data is replaced.
        recyclerView.layoutManager?.scrollToPosition(indicator.currentPage)
    }

    private fun createPhotoAdapter(isMe: Boolean): PaidImageAdapter {
        val photoAdapter = PaidImageAdapter(isMe)
        photoAdapter.setOnItemClickListener(PhotoItemClickListener(photoAdapter, this))
        // Two click paths: the item click listener reports a click with its position, this lambda
        // reports a selection; both cast the item to PostImage.
        photoAdapter.setItemClickListener { paidMoeImage, _ ->
            photoListener?.onPhotoSelected(paidMoeImage as PostImage)
        }
        // Recorded so the next bind can tell whether the owner flag changed.
        photoAdapterIsMe = isMe
        return photoAdapter
    }

    interface PhotoActionListener {
        fun onPhotoClicked(image: PostImage, position: Int)
        fun onPhotoSelected(image: PostImage)
        fun onCoverClicked()
    }

    /**
     * Keeps the holder rather than the listener so a listener set after the adapter was built is
     * still used.
     */
    private class PhotoItemClickListener(
        private val adapter: PaidImageAdapter,
        private val holder: PostDetailHorizontalPhotoViewHolder
    ) : OnItemClickListener {
        override fun onItemClick(group: ViewGroup?, view: View, position: Int, id: Long) {
            holder.photoListener?.onPhotoClicked(adapter.getItem(position) as PostImage, position)
        }
    }
}
