/*
 * Lists music entries behind a fixed header item and lets one entry be selected and previewed.
 * Adapter position 0 is the header, so getItemCount adds one to the data size and bindViewHolder
 * binds only entry holders, shifting the position down by getHeaderCount. Tapping an entry calls
 * selectMusic, which records the selection, registers playerListener and starts playback through
 * RecordPlayManager. Its prepare callback and the listener's completion and error events end in
 * stopPlaying, which clears selectedPosition and refreshes that row. musicSelectCallback receives
 * the entity once playback is ready, or null on failure.
 */
package com.zaltatro.moe.activity.choiceimage.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.framework.media.SingMediaPlayer
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.activity.choiceimage.entity.MusicMp3Source
import com.zaltatro.moe.activity.choiceimage.util.ExposureReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.player.RecordPlayManager
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.RectAnimationParentView

class ImageBottomMusicAdapter(path: SourcePath?, dataList: ArrayList<MusicInfoEntity>) :
    TempletRecyclerViewAdapter<MusicInfoEntity>(path, dataList) {

    private val firstViewType: Int = 1
    private val normalViewType: Int = 2

    /**
     * Read once, when the header holder runs initViews, so it must be assigned before that holder
     * is created. Later assignments do not reach an existing header.
     */
    var firstItemClickListener:View.OnClickListener? = null

    var selectedMusic: MusicInfoEntity? = null
        private set
    /**
     * Data index of the selected entry, or -1 when none. bindItem compares it with the
     * header-adjusted position it receives.
     */
    var selectedPosition:Int = -1
        private set

    var musicSelectCallback: ((MusicInfoEntity?) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as TempletBaseVH<*>, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<MusicInfoEntity> {
        super.createItemViewHolder(parent, viewType)
        if (viewType == firstViewType) {
            val view = inflater!!.inflate(R.layout.item_music_bottom_first_item, parent, false)
            return ItemFirstVH(view, this as SourcePath)
        } else {
            val view = inflater!!.inflate(R.layout.item_music_bottom_item, parent, false)
            return ItemVH(view, this as SourcePath)
        }
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        if (holder is ItemVH) {
            // Header holders are never bound. For an entry at adapter position 3, the superclass
            // binds data index 2.
            super.bindViewHolder(holder, position - getHeaderCount())
        }
    }

    override fun getItemCount(): Int {
        // With an empty list the header is hidden too, and the count is 0 rather than 1.
        if (super.getItemCount() > 0) {
            return super.getItemCount() + getHeaderCount()
        }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return firstViewType
        } else {
            return normalViewType
        }
    }

    private inner class ItemFirstVH(view: View, path: SourcePath) : TempletBaseVH<MusicInfoEntity>(view, path) {
        override fun bindItem(position: Int) {
            
        }

        override fun initViews() {
            itemView.setOnClickListener(firstItemClickListener)
        }

        override fun findViews(view: View?) {

        }
    }

    private inner class ItemVH(view: View, path: SourcePath) : TempletBaseVH<MusicInfoEntity>(view, path) {

        override fun initViews() {
            itemView.setOnSingleClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // itemType is passed as the position that selectMusic stores in
                    // selectedPosition. The whole list is redrawn so that both the old and the new
                    // selection update.
                    selectMusic(data as MusicInfoEntity,itemType)
                    notifyDataSetChanged()
                }
            })
        }

        override fun bindItem(position: Int) {
            // Runs on every bind, so a rebind caused by notifyDataSetChanged or notifyItemChanged
            // records the entry again.
            ExposureReporter.recordExposure(data as MusicInfoEntity)
            val cover = itemView.findViewById<FrescoDraweeView>(R.id.music_cover)
            cover.setImageUrlWithDpSize((data as MusicInfoEntity).img_url,68,68)
            val musicNameTV = itemView.findViewById<TextView>(R.id.music_title_tv)
            musicNameTV.text = (data as MusicInfoEntity).songname
            // Only the row whose index equals selectedPosition shows the highlight background, the
            // play layout and the animated icon. Every other row has all three hidden.
            if (selectedPosition  == position) {
                itemView.findViewById<View>(R.id.music_select_bg_view).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.music_play_layout).setVisible()
                itemView.findViewById<RectAnimationParentView>(R.id.music_play_icon).setShowanimation(true)
            } else {
                itemView.findViewById<RelativeLayout>(R.id.music_play_layout).setInvisible()
                itemView.findViewById<RectAnimationParentView>(R.id.music_play_icon).setShowanimation(false)
                itemView.findViewById<View>(R.id.music_select_bg_view).visibility = View.INVISIBLE
            }
        }

        override fun findViews(view: View?) {
            view?.findViewById<RectAnimationParentView>(R.id.music_play_icon)?.setIsMusicPlayPage(true)
        }
    }

    fun selectMusic(musicInfoEntity: MusicInfoEntity,position: Int) {
        selectedPosition = position
        selectedMusic = musicInfoEntity
        // This call is made on every selection, with the same playerListener object in both
        // argument slots.
        RecordPlayManager.getInstance().addListener(playerListener,playerListener)
        RecordPlayManager.getInstance().playClip(musicInfoEntity,object :RecordPlayManager.PrepareCallback{
            override fun onReady() {
                musicSelectCallback?.invoke(musicInfoEntity)
            }

            override fun onFailed() {
                // On failure, selectedPosition is reset and the row refreshed, while selectedMusic
                // keeps the failed entity.
                stopPlaying()
                musicSelectCallback?.invoke(null)
            }

            override fun onDownloaded(message: String) {
                stopPlaying()
                ToastUtils.show(MyApplication.getContext(), message)
                musicSelectCallback?.invoke(null)
            }
        })
    }

    fun stopPlaying() {
        RecordPlayManager.getInstance().stop()
        val lastPosition = selectedPosition
        selectedPosition = -1
        // Adds the header offset back to turn the data index into an adapter position. Index 2
        // refreshes position 3, and with nothing selected (-1), position 0, the header, is
        // refreshed.
        notifyItemChanged(lastPosition + getHeaderCount())
    }

    private val playerListener = object : RecordPlayManager.PlaybackListener {
        override fun onStart(source: MusicMp3Source?) {
        }

        override fun onPause(source: MusicMp3Source?) {
        }

        override fun onCompletion(player: SingMediaPlayer<*>?, source: MusicMp3Source?) {
            // Only a completion whose mp3 path matches the selected music stops playback. Events
            // for other sources are ignored.
            if (source != null && TextUtils.equals(selectedMusic?.getMp3Path() ?: "", source.getMp3Path())) {
                stopPlaying()
            }
        }

        override fun onPrepared(player: SingMediaPlayer<*>?, source: MusicMp3Source?) {
        }

        // Reacts only when the failing source's mp3 path matches the selected music, showing a
        // toast with the what code and stopping playback. It returns false in every case.
        override fun onError(player: SingMediaPlayer<*>?, what: Int, extra: Int, source: MusicMp3Source?): Boolean {
            if (source != null && TextUtils.equals(selectedMusic?.getMp3Path() ?: "", source.getMp3Path())) {
                "播放出错了:${what}".showToast()
                stopPlaying()
            }
            return false
        }
    }

    // The first adapter position is taken by the header item
    private fun getHeaderCount(): Int = 1
}
