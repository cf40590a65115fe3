/*
 * Shows a level-up popup anchored near the top of a dimmed screen, with the level from the intent
 * as "LV" text and its matching image, and reports an exposure event. onCreate moves the window,
 * fills the views, then starts two infinite animators: one spins the background and one makes
 * three stars pulse. StarScaleListener turns the single 0..1 progress into a different scale range
 * for each star. Both animators are kept in fields so onDestroy can cancel them. Tapping the
 * privilege text reports a click, opens the level page and closes the popup.
 */
package com.zaltatro.moe.me.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.me.entity.level.getUserLevelImg
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * Function: 等级提升
 */
class UserLevelUpActivity : AppCompatActivity() {

    private var starAnimator: Animator? = null
    private var bgAnimator: Animator? = null
    /**
     * Integer arithmetic: 3250 * 2 = 6500, and 6500 / 3 = 2166 ms. That is one full background
     * turn; each star half-cycle is half of it, 1083 ms.
     */
    private val baseDuration = 3250L * 2 / 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            attributes.apply {
                // With TOP gravity, y is an offset from the top edge. For example, a 2000 px tall
                // screen gives 2000 * 0.15 = 300 px.
                y = (ScreenUtils.getScreenHeight(this@UserLevelUpActivity) * 0.15).toInt()
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            // The attributes object is changed in place, so it has to be set back on the window
            // before the new position and gravity take effect.
            setAttributes(attributes)
            setDimAmount(0.86f)
        }
        setContentView(R.layout.dialog_user_level_up)
        // If the extra is missing, level is 0, which shows "LV0" and loads the image for level 0.
        val level = intent.getIntExtra(AppConstants.LEVEL_KEY, 0)
        findViewById<TextView>(R.id.tv_level)?.apply {
            text = "LV$level"
        }
        findViewById<View>(R.id.tv_privilege).setOnClickListener {
            UserTracker.reportUserRecordClick()
            AppNavigator.openUserLevelPage(this)
            finish()
        }
        findViewById<FrescoDraweeView>(R.id.dv).setImageURIWithIntrinsicSize(getUserLevelImg(level, false))
        startAnimations()
        UserTracker.reportUserSvarExposure(level)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both animators repeat forever and hold references to views, so without these cancels
        // they would keep running after the activity is destroyed.
        starAnimator?.cancel()
        bgAnimator?.cancel()
    }

    private fun startAnimations() {
        val starView1 = findViewById<View>(R.id.iv_star1)
        val starView2 = findViewById<View>(R.id.iv_star2)
        val starView3 = findViewById<View>(R.id.iv_star3)
        val bgView = findViewById<View>(R.id.iv_bg)

        val interpolator = LinearInterpolator()

        // With a single target value, the rotation runs from the view's current rotation to 360.
        // The linear interpolator and infinite repeat give a steady, constant-speed spin.
        bgAnimator = ObjectAnimator.ofFloat(bgView, "rotation", 360f).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = baseDuration
            setInterpolator(interpolator)
            start()
        }

        // REVERSE with INFINITE repeat makes the progress run 0 to 1 over 1083 ms, then 1 back to
        // 0, again and again. The stars therefore grow and shrink smoothly, without jumping.
        starAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener(StarScaleListener(starView1, starView2, starView3))
            duration = baseDuration / 2
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            setInterpolator(interpolator)
            start()
        }
    }

    private class StarScaleListener(private val starView1: View,
                                    private val starView2: View,
                                    private val starView3: View)
        : ValueAnimator.AnimatorUpdateListener {

        override fun onAnimationUpdate(animation: ValueAnimator?) {
            // Progress is in 0..1. Star 1 shrinks from 1.0 to 0.5, star 2 grows to 1.4 and star 3
            // grows to 1.8. For example, at 0.5 the scales are 0.75, 1.2 and 1.4.
            val progress = animation?.animatedValue as Float
            starView1.scaleX = 1 - 0.5f * progress
            starView1.scaleY = 1 - 0.5f * progress
            starView2.scaleX = 1 + 0.4f * progress
            starView2.scaleY = 1 + 0.4f * progress
            starView3.scaleX = 1 + 0.8f * progress
            starView3.scaleY = 1 + 0.8f * progress
        }
    }
}
