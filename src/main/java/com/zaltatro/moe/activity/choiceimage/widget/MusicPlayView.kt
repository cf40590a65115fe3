/*
 * A floating bar that plays a chosen song through RecordPlayManager, shows its name and spins an
 * icon while playing. loadMusic stores the entity and calls playClip; the PrepareCallback then
 * sets playState to default, unavailable or loading, which togglePlayPause and the lifecycle
 * handlers read to choose between a toast, a retry or pause/resume. As a lifecycle observer it
 * pauses on ON_PAUSE, resumes on ON_RESUME and stops on ON_DESTROY. The inner listener reacts to
 * completion, error and pause only when the reported source path matches the bound song, and the
 * animating flag keeps rotation calls from being applied twice.
 */
package com.zaltatro.moe.activity.choiceimage.widget

import android.animation.ObjectAnimator
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import com.zaltatro.fanxing.core.widget.MarqueeTextView
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.framework.media.SingMediaPlayer
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.activity.choiceimage.entity.MusicMp3Source
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.player.RecordPlayManager

class MusicPlayView : LinearLayout, LifecycleObserver {

    /**
     * Set true when togglePlayPause pauses and false when it resumes, so onResume does not restart
     * a song the user paused.
     */
    private var playing: Boolean = false
    /**
     * When true, onDownloaded skips its toast.
     */
    private var silentError: Boolean = false
    /**
     * Decides whether the bar stays visible after a failed prepare.
     */
    private var autoPlay: Boolean = true
    /**
     * 1 means playable, 2 unavailable (tapping shows a toast), 3 loading (tapping retries
     * playClip).
     */
    private var playState = 1
    private var defaultState = 1
    private val unavailableState = 2
    private val loadingState = 3

    var musicInfoEntity: MusicInfoEntity? = null //音乐信息对象
    private val playListener = PlayStateListener()

    private var rotateAnimator: ObjectAnimator? = null
    /**
     * True between startRotation and pauseRotation or stopRotation; each method checks it first.
     */
    private var animating: Boolean = false

    var musicNameTv: MarqueeTextView? = null
    var musicPlayIcon: ImageView? = null

    constructor(context: Context) : super(context) { initView() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        // Hidden until a prepare succeeds, or fails with autoPlay set.
        setInvisible()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = resources.getDrawable(R.drawable.b_shape_image_music_dialog_float_layout_bg)
        val view = LayoutInflater.from(context).inflate(R.layout.music_paly_view, this, true)

        musicNameTv = view.findViewById(R.id.music_select_float_name_tv) as MarqueeTextView
        musicPlayIcon = view.findViewById(R.id.moe_music_play_icon_ratio) as ImageView
    }

    fun bindMusic(
        musicInfoEntity: MusicInfoEntity,
        autoPlay: Boolean,
        silentError: Boolean
    ) {
        loadMusic(musicInfoEntity)
        this.autoPlay = autoPlay
        this.silentError = silentError
    }

    fun loadMusic(musicInfoEntity: MusicInfoEntity) {
        this.musicInfoEntity = musicInfoEntity
        playMusic()
    }

    private fun playMusic() {
        RecordPlayManager.getInstance().playClip(musicInfoEntity, object : RecordPlayManager.PrepareCallback {
            override fun onReady() {
                // onDestroy clears the entity, so a callback arriving after destroy does nothing.
                if (musicInfoEntity == null) {
                    return
                }

                playState = defaultState
                setVisible()

                startRotation()

                // The same listener object is passed on every successful prepare.
                RecordPlayManager.getInstance().addListener(playListener, playListener); //开始监听播放器的状态
                setSongName(musicInfoEntity?.songname ?: "")
            }

            override fun onDownloaded(message: String) {
                // A later tap now only shows the removed-song toast.
                playState = unavailableState
                if (!silentError) {
                    ToastUtils.show(MyApplication.getContext(), message)
                }
                if (autoPlay) {
                    setVisible()
                } else {
                    setInvisible()
                }
            }

            override fun onFailed() {
                // Marking loading makes the next tap call playMusic again.
                playState = loadingState;
                if (autoPlay) {
                    setVisible()
                } else {
                    setInvisible()
                }
            }

        })
    }

    fun togglePlayPause() {
        when (playState) {
            unavailableState -> {
                "该歌曲已下架，请重新选择一首吧".showToast()
            }
            loadingState -> {
                playMusic()
            }
            else -> {
                // The player's own state decides the branch, not playState.
                if (RecordPlayManager.getInstance().isPlaying) { //原本是播放状态
                    musicNameTv?.setGone()
                    RecordPlayManager.getInstance().pause(); //暂停
                    playing = true;

                    pauseRotation()
                } else { //原本是暂停状态
                    musicNameTv?.setVisible()
                    RecordPlayManager.getInstance().resume(); //恢复播放
                    playing = false;

                    startRotation()
                }
            }
        }

    }

    /**
     * 设置歌曲名字
     */
    fun setSongName(name: String) {
        musicNameTv?.setVisible()
        musicNameTv?.text = name
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (musicInfoEntity == null) {
            return
        }

        // For example, after onFailed (state 3) or a user pause, nothing is resumed.
        if (!playing && playState != unavailableState && playState != loadingState) {
            musicNameTv?.setVisible()

            RecordPlayManager.getInstance().resume()
            startRotation()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        if (musicInfoEntity == null) {
            return
        }

        // Pausing is skipped while the song cannot play, since nothing was started.
        if (playState != unavailableState && playState != loadingState) {
            musicNameTv?.setGone()

            RecordPlayManager.getInstance().pause()
            pauseRotation()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (musicInfoEntity == null) {
            return
        }

        // Cleared first so later onReady, lifecycle and toggle-driven callbacks return early.
        musicInfoEntity = null

        stopRotation()
        RecordPlayManager.getInstance().stop()
    }

    fun startRotation() {
        // Animator pause and resume exist only from KITKAT, so below it the icon never rotates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || animating) {
            return
        }

        // Created once and reused: one linear turn every 4000 ms, repeated forever.
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(musicPlayIcon, "rotation", 0.0f, 360.0f).apply {
                duration = 4000
                interpolator = LinearInterpolator()
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
            }
        }

        rotateAnimator?.apply {
            // A paused animator continues from its current angle; otherwise start begins again at
            // 0 degrees.
            if (this.isPaused) {
                resume()
            } else {
                start()
            }
        }

        animating = true
    }

    fun pauseRotation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !animating) {
            return
        }

        rotateAnimator?.pause()
        animating = false
    }

    fun stopRotation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !animating) {
            return
        }

        // Cancel ends the animation, so the next startRotation restarts it from 0 degrees instead
        // of resuming.
        rotateAnimator?.cancel()
        animating = false
    }

    /**
     * Inner so it reads the view's current musicInfoEntity; events whose source path differs from
     * it are ignored.
     */
    inner class PlayStateListener : RecordPlayManager.PlaybackListener {
        override fun onStart(musicMp3Source: MusicMp3Source?) {

        }

        override fun onPrepared(player: SingMediaPlayer<*>?, musicMp3Source: MusicMp3Source?) {

        }

        override fun onCompletion(player: SingMediaPlayer<*>?, musicMp3Source: MusicMp3Source?) {
            if (musicMp3Source == null) {
                return
            }

            val path = musicInfoEntity?.getMp3Path() ?: ""
            // Completion for the bound song stops the spin but leaves playState and the name
            // visible.
            if (TextUtils.equals(path, musicMp3Source.getMp3Path())) {
                stopRotation()
            }
        }

        override fun onError(player: SingMediaPlayer<*>?, what: Int, extra: Int, musicMp3Source: MusicMp3Source?): Boolean {
            if (musicMp3Source == null) {
                return false
            }

            val path = musicInfoEntity?.getMp3Path() ?: ""
            if (TextUtils.equals(path, musicMp3Source.getMp3Path())) {
                "播放出错啦".showToast()

                // Only the UI is reset here; playState stays as it was, so a tap still goes to
                // pause or resume.
                musicNameTv?.setGone()
                stopRotation()
            }
            return false
        }

        override fun onPause(musicMp3Source: MusicMp3Source?) {
            if (musicMp3Source == null) {
                return
            }

            val path = musicInfoEntity?.getMp3Path() ?: ""
            if (TextUtils.equals(path, musicMp3Source.getMp3Path())) {
                musicNameTv?.setGone()
                pauseRotation()
            }
        }

    }
}
