/*
 * Shows a list of music entries with cover, name, duration and singer, and lets the user tap a row
 * to play its clip and reveal that row's use button. The single selectedPosition field ties the
 * rows together. A tap sets it and calls notifyDataSetChanged so every bound row redraws as
 * playing or paused. The prepare and playback callbacks reset it to -1 when the clip fails,
 * pauses, errors or completes. Each bind also records an exposure and stores the entity in the use
 * button's tag for the shared clickListener.
 */
package com.zaltatro.moe.activity.choiceimage.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.loadRoundImage
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.community.player.RecordPlayManager
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.RectAnimationParentView

class HotMusicListAdapter(sourcePath: SourcePath, dataList: ArrayList<MusicInfoEntity>) :
    TempletRecyclerViewAdapter<MusicInfoEntity>(sourcePath, dataList) {

    // 选中的音乐的Position
    var selectedPosition = -1

    /**
     * Attached to a holder's use button once, in initViews, so it must be set before rows are
     * created; later changes do not reach existing holders. The clicked row's entity is available
     * from the view's tag.
     */
    var clickListener: View.OnClickListener? = null

    /**
     * The cast relies on every holder from createItemViewHolder also being a RecyclerView view
     * holder.
     */
    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, i) as RecyclerView.ViewHolder
    }

    override fun createItemViewHolder(parent: ViewGroup, itemType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, itemType)
        val view = inflateLayout(parent, R.layout.item_hot_music_list, false)
        // The adapter itself is passed as the holder's SourcePath.
        return ItemVH(view, this)
    }

    private inner class ItemVH(itemView: View, sourcePath: SourcePath) :
        TempletBaseVH<MusicInfoEntity>(itemView, sourcePath) {

        override fun findViews(itemView: View) {
            val musicPlayIcon = itemView.findViewById<RectAnimationParentView>(R.id.music_play_icon)
            musicPlayIcon.setIsMusicPlayPage(true)
        }

        override fun initViews() {
            itemView.findViewById<View>(R.id.use_btn).setOnClickListener(clickListener)
            // 播放音乐
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A tap on the row already marked as selected is ignored, so its clip is not
                    // restarted.
                    if (selectedPosition == position) {
                        return
                    }
                    selectedPosition = position

                    RecordPlayManager.getInstance().addListener(playCallback, playCallback)

                    // The cast requires each MusicInfoEntity shown here to also be a
                    // MusicMp3Source; otherwise the tap throws a ClassCastException.
                    RecordPlayManager.getInstance().playClip(
                        data as MusicMp3Source,
                        object : RecordPlayManager.PrepareCallback {
                            override fun onReady() {
                            }

                            // Both onDownloaded and onFailed reset the row to paused and clear the
                            // selection; onDownloaded also shows the given message.
                            override fun onDownloaded(message: String) {
                                showPaused()
                                ToastUtils.show(MyApplication.getContext(), message)
                                selectedPosition = -1
                            }

                            override fun onFailed() {
                                showPaused()
                                selectedPosition = -1
                            }
                        })

                    // Redraws every row at once, so the previous selection switches to paused and
                    // this row to playing before the clip is ready.
                    notifyDataSetChanged()
                }
            })
        }

        /**
         * Each callback compares the source's mp3 path with that of the entity this holder
         * currently shows. Because holders are recycled, only the row now bound to that clip is
         * reset. onStart and onPrepared do nothing.
         */
        val playCallback = object : RecordPlayManager.PlaybackListener {
            override fun onStart(source: MusicMp3Source?) {
            }

            override fun onPause(source: MusicMp3Source?) {
                if (source == null) {
                    return
                }
                val path = (data as? MusicInfoEntity)?.getMp3Path() ?: ""
                if (TextUtils.equals(path, source.getMp3Path())) {
                    showPaused()
                    selectedPosition = -1
                }
            }

            override fun onError(
                player: SingMediaPlayer<*>?,
                what: Int,
                extra: Int,
                source: MusicMp3Source?
            ): Boolean {
                // Returns true on every path, including a null source.
                if (source == null) {
                    return true
                }
                val path = (data as? MusicInfoEntity)?.getMp3Path() ?: ""
                // On a matching path the row is reset and an error toast is shown.
                if (TextUtils.equals(path, source.getMp3Path())) {
                    showPaused()
                    selectedPosition = -1
                    "播放出错了".showToast()
                }
                return true
            }

            override fun onCompletion(player: SingMediaPlayer<*>?, source: MusicMp3Source?) {
                if (source == null) {
                    return
                }
                val path = (data as? MusicInfoEntity)?.getMp3Path() ?: ""
                if (TextUtils.equals(path, source.getMp3Path())) {
                    showPaused()
                    selectedPosition = -1
                }
            }

            override fun onPrepared(player: SingMediaPlayer<*>?, source: MusicMp3Source?) {
            }

        }

        /**
         * The use button and playing state follow whether this position equals selectedPosition.
         * The exposure report below runs on every bind, including rebinds after scrolling or
         * notifyDataSetChanged.
         */
        override fun bindItem(i: Int) {
            if (selectedPosition == i) {
                itemView.findViewById<View>(R.id.use_btn).setVisible()
                showPlaying()
            } else {
                itemView.findViewById<View>(R.id.use_btn).setGone()
                showPaused()
            }
            // 时间
            itemView.findViewById<TextView>(R.id.music_time_tv).text =
                    TimeUtils.formatDuration((data as MusicInfoEntity).timelength)
            // 曝光上报
            ExposureReporter.recordExposure(data as MusicInfoEntity)
            (itemView.findViewById<View>(R.id.use_btn)).tag = data
            // 歌名
            itemView.findViewById<BoldTextView>(R.id.music_name_tv).text =
                    (data as MusicInfoEntity).songname
            // 封面
            itemView.findViewById<ImageView>(R.id.music_cover_iv).loadRoundImage(
                (data as MusicInfoEntity).img_url
            )
            // 作者
            if ((data as MusicInfoEntity).singer.length > 9) {
                // Singer names longer than 9 characters are cut to the first 9 plus "...". A
                // 12-character name shows 9 characters and "...", while a name of exactly 9 is
                // shown whole.
                val stringBuilder =
                    StringBuilder().append(((data as MusicInfoEntity).singer).subSequence(0, 9))
                        .append("...").toString()
                itemView.findViewById<TextView>(R.id.music_author_tv).text = stringBuilder
            } else {
                itemView.findViewById<TextView>(R.id.music_author_tv).text =
                        (data as MusicInfoEntity).singer
            }
        }

        /**
         * showPlaying and showPaused only toggle views. Callbacks call them directly without
         * notifying the adapter, so only this holder changes.
         */
        private fun showPlaying() {
            itemView.findViewById<ImageView>(R.id.play_icon).setGone()
            itemView.findViewById<RelativeLayout>(R.id.music_play_layout).setVisible()
            itemView.findViewById<RectAnimationParentView>(R.id.music_play_icon).setShowanimation(true)
        }

        private fun showPaused() {
            itemView.findViewById<ImageView>(R.id.play_icon).setVisible()
            itemView.findViewById<RelativeLayout>(R.id.music_play_layout).setGone()
            itemView.findViewById<RectAnimationParentView>(R.id.music_play_icon).setShowanimation(false)
        }
    }

}
