/*
 * Wraps an inflated video surface (playerView) with a play/pause button, seek bar, time labels,
 * loading bar and fullscreen button, and keeps them in step with playback. Taps on the button or
 * surface go to startPlayback and pausePlayback, which drive playerView and start or stop a Timer
 * whose ProgressTask refreshes the seek bar every 300 ms. Player events arrive through
 * PlayerListener and are posted to mUIHandler before any view is touched. setDataSource must set
 * path before startPlayback can play; otherwise needInitListener is asked to set it up. Detaching
 * from the window calls release, which stops playback and the timer and clears path.
 */
package com.zaltatro.moe.video.widget

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import com.zaltatro.moe.R
import com.zaltatro.moe.utils.DurationFormatter
import com.zaltatro.svplayer.DataSource
import com.zaltatro.svplayer.IVideoPlayer
import com.zaltatro.svplayer.api.IMediaPlayerListener
import com.zaltatro.svplayer.api.SVPlayerView
import com.zaltatro.svplayer.listplayer.cover.ResizeImageView
import com.zaltatro.svplayer.listplayer.player.IPlayerFrameLayout
import com.zaltatro.shortvideo.common.utils.LogUtil

import kotlinx.android.synthetic.main.layout_simple_player_view.*

import java.util.Timer
import java.util.TimerTask

class SimplePlayerView : FrameLayout, IPlayerFrameLayout {
    private var fullClickListener: View.OnClickListener? = null
    /**
     * Holds the play flag last passed to showControls; a tap on the surface uses it to auto-hide
     * the controls only when they were shown for a playing video.
     */
    private var controlsPlaying: Boolean = false
    /**
     * Set by setDataSource and cleared by release; startPlayback treats an empty path as "not
     * initialised" and calls needInitListener instead of playing.
     */
    public var path: String = ""
    /**
     * Position in ms saved by pausePlayback, and -1 when none is saved. startPlayback(true) seeks
     * here when it is >= 0, and setDataSource resets it so a new video does not resume at the old
     * position.
     */
    var seekPosition = -1L
    /**
     * Bound to the main looper, so player callbacks and timer ticks posted here can touch views.
     */
    var mUIHandler: Handler = Handler(Looper.getMainLooper())
    private var loading = false
    private val seekListener = SeekListener()
    private val playerListener = PlayerListener()
    private var hideRunnable: Runnable? = null
    /**
     * Replaced by a new Timer on every startProgressTimer, because a java.util.Timer cannot
     * schedule tasks again after cancel().
     */
    var updateProgressTimer: Timer? = null
    private var progressTask: ProgressTask? = null
    /**
     * When true, showControls keeps the bottom bar hidden and only shows the play/pause button.
     */
    var hideBottom = false
    /**
     * Optional callbacks for hosts; each is null-checked at the call site, so leaving one unset
     * skips it.
     */
    var prepareListener: PrepareListener? = null
    var startPlayListener: StartPlayListener? = null
    var needInitListener: NeedInitListener? = null
    var errorListener: ErrorListener? = null

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    /**
     * The pause check runs inside the posted block, at run time. If buffering starts while the
     * player is paused, the spinner is hidden instead of shown.
     */
    fun showLoading() {
        mUIHandler.post {
            if(playerView.isPausing){
                hideLoading()
            }else {
                setLoading(true)
                loadingBar.visibility = View.VISIBLE
            }
        }
    }

    fun hideLoading() {
        mUIHandler.post {
            setLoading(false)
            loadingBar.visibility = View.GONE
        }
    }

    fun getPositionMs(): Long {
        return playerView.playPositionMs
    }

    /**
     * Posting to playerView defers the work until after the pending layout pass, so width and
     * height hold measured values.
     */
    fun scheduleVideoLayout() {
        playerView.post {
            adjustVideoLayout()
        }
    }

    /**
     * Does nothing until the video width is known (> 0), which happens only after preparation. It
     * then fits the video into this view's current size and resets any rotation.
     */
    private fun adjustVideoLayout() {
        if (playerView != null && playerView.videoWidth > 0) {
            LogUtil.debug(
                "videoplayerX",
                "width:" + width + " height:" + height + "  playerView.getVideoWidth():" + playerView.videoWidth + "  playerView.getVideoHeight():" + playerView.videoHeight
            )
            playerView.setContainerDimen(1, width, height)
            playerView.updateVideoLayout(
                width,
                height,
                playerView.videoWidth,
                playerView.videoHeight
            )
            playerView.rotation = 0F
        }
    }

    /**
     * All three constructors repeat the same inflate-and-wire steps, so a change to one must be
     * copied to the other two.
     */
    constructor(context: Context) : super(context) {
        View.inflate(
            this.context,
            R.layout.layout_simple_player_view, this
        )
        playerView.isOpaque = false
        updateProgressTimer = Timer()

        // A listener set through setOnFullClick replaces the default orientation toggle entirely.
        fullscreenTextView.setOnClickListener { v ->
            if (fullClickListener == null) {
                toggleOrientation()
            } else {
                fullClickListener?.onClick(v)
            }
        }
        controlBtn.setOnClickListener {
            // Taps are ignored while the player is still opening, unless it is looping.
            if (playerView.isOpening && !playerView.isLooping()) {
                return@setOnClickListener
            }
            if (!isVideoPlaying()) {
                startPlayListener?.onStartPlay()
                // forcePlay = true makes startPlayback resume from the position saved by
                // pausePlayback.
                startPlayback(true)
            } else {
                pausePlayback()
            }

        }

        playerView.setOnClickListener {
            if (playerView.isOpening && !playerView.isLooping()) {
                return@setOnClickListener
            }
            // Tapping the surface toggles the controls. If they are shown for a playing video,
            // they hide again after 3000 ms.
            if (controlBtn.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls(isVideoPlaying())
                if (controlsPlaying) {
                    scheduleHide(3000L)
                }
            }
        }

        playerView.setPlayerListener(playerListener)
        progressSeekBar.setOnSeekBarChangeListener(seekListener)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(
            this.context,
            R.layout.layout_simple_player_view, this
        )
        playerView.isOpaque = false
        updateProgressTimer = Timer()

        fullscreenTextView.setOnClickListener { v ->

            if (fullClickListener == null) {
                toggleOrientation()

            } else {
                fullClickListener?.onClick(v)
            }
        }
        controlBtn.setOnClickListener {
            if (playerView.isOpening && !playerView.isLooping()) {
                return@setOnClickListener
            }
            if (!isVideoPlaying()) {
                startPlayListener?.onStartPlay()
                startPlayback(true)
            } else {
                pausePlayback()
            }
        }

        playerView.setOnClickListener {
            if (playerView.isOpening && !playerView.isLooping()) {
                return@setOnClickListener
            }
            if (controlBtn.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls(isVideoPlaying())
                if (controlsPlaying) {
                    scheduleHide(3000L)
                }
            }
        }

        playerView.setPlayerListener(playerListener)
        progressSeekBar.setOnSeekBarChangeListener(seekListener)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(
            this.context,
            R.layout.layout_simple_player_view, this
        )
        playerView.isOpaque = false
        updateProgressTimer = Timer()
        fullscreenTextView.setOnClickListener { v ->
            if (fullClickListener == null) {
                toggleOrientation()

            } else {
                fullClickListener?.onClick(v)
            }
        }
        controlBtn.setOnClickListener {
            if (playerView.isOpening && !playerView.isLooping()) {
                return@setOnClickListener
            }
            if (!isVideoPlaying()) {
                startPlayListener?.onStartPlay()
                startPlayback(true)
            } else {
                pausePlayback()
            }
        }

        playerView.setOnClickListener {
            if (playerView.isOpening && !playerView.isLooping()) {
                return@setOnClickListener
            }
            if (controlBtn.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls(isVideoPlaying())
                if (controlsPlaying) {
                    scheduleHide(3000L)
                }
            }
        }

        playerView.setPlayerListener(playerListener)
        progressSeekBar.setOnSeekBarChangeListener(seekListener)
    }

    fun setOnFullClick(click: View.OnClickListener) {
        fullClickListener = click
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

    }


    /**
     * Delegates to playerView; startPlayback uses the same flag to decide whether prepareAsync is
     * needed.
     */
    fun isInPlaybackState(): Boolean {
        return playerView.isInPlaybackState
    }

    /**
     * Every UI change here is posted to mUIHandler, so it runs on the main thread whichever thread
     * the player calls from.
     */
    inner class PlayerListener : IMediaPlayerListener {
        override fun onPrepared(p0: IVideoPlayer) {
            LogUtil.debug("videoplayerX", "onPrepared")
            // Steps run in order: fit the video layout, start progress polling, set the button
            // icon from the real play state, then notify the host.
            mUIHandler.post {
                scheduleVideoLayout()
                startProgressTimer()
                setIcon(isVideoPlaying())
                prepareListener?.onPrepared()
            }
        }

        override fun onFirstFrameDemux(p0: IVideoPlayer?) {
            LogUtil.debug("videoplayerX", "onFirstFrameDemux")
        }

        override fun onCompletion(p0: IVideoPlayer?) {
            LogUtil.debug("videoplayerX", "onCompletion")
            // Forces the bar to 100 and both labels to the duration, since the last 300 ms tick
            // may stop short of the end. For a 60000 ms clip, both labels show the 60000 ms time.
            mUIHandler.post(Runnable {
                val duration = playerView.playDurationMs
                updateProgress(100, duration, duration)
            })
        }

        override fun onStopped(p0: IVideoPlayer?) {
            LogUtil.debug("videoplayerX", "onStopped")
        }

        override fun onSeekComplete(p0: IVideoPlayer?) {
            LogUtil.debug("videoplayerX", "onSeekComplete")
        }

        override fun onInfo(p0: IVideoPlayer?, p1: Int, p2: Int) {
            LogUtil.debug("videoplayerX", "onInfo")
        }

        override fun onBufferingStart(p0: IVideoPlayer?, mediaType: Int, bufType: Int) {
            LogUtil.debug("videoplayerX", "onBufferingStart mediaType:" + mediaType + "   bufType:" + bufType)
            // Only buffering reported with mediaType 1 toggles the spinner; other media types are
            // only logged.
            if (mediaType == 1)
                showLoading()
        }

        override fun onFirstFrameRender(p0: IVideoPlayer?) {
            LogUtil.debug("videoplayerX", "onFirstFrameRender")
        }

        override fun onBufferingUpdate(p0: IVideoPlayer?, p1: Int) {
            LogUtil.debug("videoplayerX", "onBufferingUpdate")
        }

        override fun onBufferingEnd(p0: IVideoPlayer?, mediaType: Int) {
            LogUtil.debug("videoplayerX", "onBufferingEnd mediaType:" + mediaType)

            if (mediaType == 1)
                hideLoading()
            // Refreshes the icon after buffering, because the play state may have changed while
            // the player was stalled.
            mUIHandler.post {
                setIcon(isVideoPlaying())
            }
        }

        override fun onError(p0: IVideoPlayer?, what: Int, extra: Int): Boolean {
            LogUtil.debug("videoplayerX", "onError:" + what + "   " + extra)
            // The spinner is hidden before the host is told, so a failed load does not leave it
            // spinning.
            hideLoading()
            errorListener?.onError(what,extra)
            return false
        }
    }

    /**
     * Cancels any pending hide first, so only one is ever queued. The Runnable is created once and
     * reused, so removeCallbacks here and in applyControlVisibility can match it.
     */
    private fun scheduleHide(delay: Long) {
        removeCallbacks(hideRunnable)
        if (hideRunnable == null) {
            hideRunnable = Runnable { hideControls() }
        }
        postDelayed(hideRunnable, delay)
    }


    fun isVideoPlaying(): Boolean {
        return playerView.isPlaying
    }

    fun isVideoPausing(): Boolean {
        return playerView.isPausing
    }

    /**
     * Order matters: check that a source and path exist, skip if already playing, hide the
     * controls, seek to the saved position when forced, prepare if not yet in a playback state,
     * start, then restart progress polling. Example: paused at 12000 ms, a button tap calls
     * seekTo(12000) before startPlay.
     */
    fun startPlayback(forcePlay: Boolean = false) {
        if (playerView.dataSource == null
            || TextUtils.isEmpty(path)
        ) {
            needInitListener?.onNeedInit()
            return
        }
        if (playerView.isPlaying) {
            return
        }
        applyControlVisibility(true)
        if (forcePlay && seekPosition >= 0) {
            playerView.seekTo(seekPosition.toInt())
        }
        if (!playerView.isInPlaybackState) {
            playerView.prepareAsync()
        }
        playerView.startPlay()
        startProgressTimer()
    }


    /**
     * Saves the position before pausing, so a later startPlayback(true) resumes there. It then
     * shows the controls with the play icon and stops polling.
     */
    fun pausePlayback() {
        if (playerView.isPausing) return
        applyControlVisibility(false)
        seekPosition = playerView.playPositionMs
        playerView.pausePlay()
        stopProgressTimer()
    }

    /**
     * Clears both the player's path and this view's path, so any later startPlayback calls
     * needInitListener until setDataSource runs again.
     */
    fun release() {
        playerView.openPath("")
        path = ""
        playerView.releaseSurface()
        playerView.stopPlay()
        stopProgressTimer()
    }

    /**
     * Requests hardware decoding and passes the application context to the player rather than the
     * hosting context. autoPlay is forwarded to the player unchanged.
     */
    fun setDataSource(path: String, autoPlay: Boolean) {
        LogUtil.debug("videoplayerX", "setDataSource:" + path)
        val dataSource = DataSource()
        dataSource.path = path
        dataSource.isUseHardware = true
        this.path = path
        seekPosition = -1L
        playerView.openDataSource(context.applicationContext, dataSource, autoPlay)
    }

    /**
     * Playing hides the controls. Paused cancels any pending auto-hide so the controls stay up,
     * and shows the play icon.
     */
    private fun applyControlVisibility(play: Boolean) {
        if (play) {
            hideControls()
        } else {
            removeCallbacks(hideRunnable)
            showControls(play)
        }
    }

    /**
     * play = true shows the pause icon, false shows the play icon; the flag is also stored in
     * controlsPlaying for the surface tap handler.
     */
    fun showControls(play: Boolean) {
        controlBtn?.visibility = View.VISIBLE
        setIcon(play)
        controlsPlaying = play
        if (!hideBottom) {
            video_layout_bottom?.visibility = View.VISIBLE
        } else {
            video_layout_bottom?.visibility = View.GONE
        }
    }

    private fun setIcon(play: Boolean) {
        if (play) {
            controlBtn.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.sv_pause_video
                )
            )

        } else {
            controlBtn.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.sv_play_video
                )
            )

        }
    }

    fun hideControls() {
        controlBtn?.visibility = View.GONE
        video_layout_bottom?.visibility = View.GONE
    }

    /**
     * Stops any previous task first, so at most one ProgressTask runs. The first tick fires
     * immediately, then every 300 ms.
     */
    fun startProgressTimer() {
        stopProgressTimer()
        updateProgressTimer = Timer()
        progressTask = ProgressTask()
        updateProgressTimer?.schedule(progressTask, 0, 300)
    }

    /**
     * Cancels the timer and task but keeps the references; startProgressTimer replaces both.
     */
    fun stopProgressTimer() {
        updateProgressTimer?.cancel()
        progressTask?.cancel()
    }

    /**
     * A progress <= 0 leaves the bar untouched; SeekListener passes -1 so it does not write back
     * into the bar while it is being dragged. A position of 0 leaves the current-time label
     * unchanged.
     */
    private fun updateProgress(progress: Int, position: Long, duration: Long) {
        if (progress > 0) {
            progressSeekBar.progress = progress
        }
        if (position != 0L) {
            currentPositionTextView.text = DurationFormatter.formatDuration(position)
        }
        durationTextView.text = DurationFormatter.formatDuration(duration)
    }

    /**
     * run() executes on the Timer's own thread and only posts the read-and-update to mUIHandler. A
     * zero duration is divided as 1 to avoid division by zero. Example: position 15000, duration
     * 60000 gives progress 25.
     */
    inner class ProgressTask : TimerTask() {
        override fun run() {
            mUIHandler.post {
                val position = playerView.playPositionMs
                val duration = playerView.playDurationMs
                val progress =
                    position * 100 / if (duration == 0L) 1L else duration
                updateProgress(progress.toInt(), position, duration)
            }
        }
    }

    inner class SeekListener : SeekBar.OnSeekBarChangeListener {
        /**
         * Called for user drags and for programmatic updates alike; it only rewrites the time
         * labels. Example: 40 on a 60000 ms clip shows 24000 ms.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val duration = playerView.playDurationMs
            val cur = progress * duration / 100
            updateProgress(-1, cur, duration)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            stopProgressTimer()
        }

        /**
         * Converts the bar percentage to ms and clamps the target. Example: duration 60000 at 100%
         * gives 60000 > 59650, so it seeks to 59650; at 50% it seeks to 30000. duration is reused
         * to hold the target.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {

            startProgressTimer()

            var duration = playerView.playDurationMs
            val progress = seekBar.progress * duration / 100
            LogUtil.debug(
                "videoplayerX",
                "onStopTrackingTouch time:" + progress
            )
            // never seek closer than 350 ms to the end
            if (progress > duration - 350) {
                duration -= 350
            } else {
                duration = progress
            }
            playerView.seekTo(duration.toInt(), 0)
        }
    }

    /**
     * Does nothing unless the context is an Activity. Any orientation other than landscape,
     * including unspecified, switches to landscape.
     */
    private fun toggleOrientation() {
        var ac = context;
        if (ac is Activity) {
            if (ac.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ac.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                fullscreenTextView.setImageResource(R.drawable.fanzhua_icon_h)
            } else {
                ac.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                fullscreenTextView.setImageResource(R.drawable.fanzhua_icon)
            }
        }
    }

    /**
     * Both overrides expose views from the inflated layout to IPlayerFrameLayout users.
     */
    override fun getCover(): ResizeImageView? {
        return resizeImageView;
    }

    override fun getPlayer(): SVPlayerView {
        return playerView
    }

    /**
     * Resets the controls to the idle look before releasing, so the view shows the play button and
     * no bottom bar.
     */
    fun resetPlayer() {
        resetControls()
        release()
    }

    /**
     * Uses ic_play, not the sv_play_video drawable that setIcon uses for the paused state.
     */
    fun resetControls() {
        controlBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
        controlBtn?.visibility = View.VISIBLE
        video_layout_bottom?.visibility = View.GONE
    }

    /**
     * Called after onPrepared has laid out the video and started progress polling.
     */
    interface PrepareListener {
        fun onPrepared()
    }


    /**
     * Called only from a button tap that is about to start playback, before startPlayback runs.
     */
    interface StartPlayListener {
        fun onStartPlay()
    }

    /**
     * Called by startPlayback when the player has no data source or path is empty.
     */
    interface NeedInitListener {
        fun onNeedInit()
    }

    /**
     * Receives the player's error codes unchanged, after the spinner is hidden.
     */
    interface ErrorListener {
        fun onError(what: Int, extra: Int)
    }
}
