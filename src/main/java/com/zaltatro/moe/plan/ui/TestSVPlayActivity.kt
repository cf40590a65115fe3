/*
 * Plays one video full screen from a uri passed in the starting intent, optionally seeking to a
 * passed position. The enter transition is held back until shortly after playback starts.
 * getCreateData reads the extras, initViews hands them to SimplePlayerView, and onResume, onPause
 * and onDestroy start, pause and release the player. An error overlay appears on player errors,
 * and tapping it reloads the same uri.
 */
package com.zaltatro.moe.plan.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.video.widget.SimplePlayerView
import kotlinx.android.synthetic.main.activity_test_play.*

class TestSVPlayActivity : BaseCompatActivity() {

    // This stays empty when the intent has no uri extra.
    private var uri = ""
    private var seekPosition: Long = 0

    // Window features must be requested before any content view is added, so they are set here
    // along with the full-screen flag.
    override fun createContetntView(): Int {
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_test_play
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getCreateData(data: Intent?) {
        super.getCreateData(data)
        // The seek position is read and the enter transition postponed only when a uri extra is
        // present. Without one, the transition is not postponed.
        if (data != null) {
            val uriExtra = data.getStringExtra("uri")
            if (uriExtra != null) {
                uri = uriExtra
                seekPosition = data.getLongExtra("seek", 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The transition is resumed in onResume.
                    postponeEnterTransition()
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        simplePlayerView.setDataSource(uri, true)
        // The seek position is applied only when it is positive, so the default of 0 plays from
        // the start.
        if(seekPosition > 0){
            simplePlayerView.seekPosition = seekPosition
        }
    }

    override fun addListeners() {
        super.addListeners()
        back_iv?.let {
            it.setOnClickListener {
                finish()
            }
        }
        errorLayout?.let {
            it.setOnClickListener {
                // Retrying releases the current player and sets the same source again before
                // playback restarts. The overlay is hidden again only when onPrepared fires.
                simplePlayerView.release()
                simplePlayerView.setDataSource(uri, true)
                simplePlayerView.startPlayback(true)
            }
        }
        simplePlayerView.errorListener = object : SimplePlayerView.ErrorListener {
            override fun onError(what: Int, extra: Int) {
                errorLayout.visibility = View.VISIBLE
            }
        }
        simplePlayerView.prepareListener = object : SimplePlayerView.PrepareListener {
            override fun onPrepared() {
                errorLayout.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        simplePlayerView.startPlayback(true)
        // The 500 ms delay gives playback time to begin before the postponed transition runs.
        simplePlayerView.postDelayed({ supportStartPostponedEnterTransition() }, 500)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Other orientation values, such as undefined, do not trigger a new video layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            simplePlayerView.scheduleVideoLayout()
        }
    }

    override fun onPause() {
        super.onPause()
        simplePlayerView.pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        simplePlayerView.release()
    }
}
