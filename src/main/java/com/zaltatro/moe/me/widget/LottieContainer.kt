/*
 * Wraps a single LottieAnimationView that fills the width of this FrameLayout. It loads the
 * animation from XML attributes and passes load, play and pause calls on to that view. Two flags
 * tie playback to window attachment. Autoplay waits for the first attach before it plays, and a
 * detach during playback pauses the animation and marks it to play again on the next attach.
 */
package com.zaltatro.moe.me.widget

import android.animation.ValueAnimator
import android.content.Context
import android.support.annotation.RawRes
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.zaltatro.moe.R

/**
 * 对Lottie动画的组合类，简化使用
 *
 */
class LottieContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val lottieView = LottieAnimationView(context)

    // 自动播放
    private var autoPlayPending = false

    // onAttachedToWindow 中是否调用播放
    private var resumeOnAttach = false

    init {
        addView(lottieView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Source precedence is a raw resource or an asset file name, never both. The attribute at
        // index 4 is read only when neither of those is set.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.LottieContainer, defStyleAttr, 0)
        // Loading is skipped in the layout editor, but the autoplay and loop flags below are still
        // read.
        if (!isInEditMode) {
            val hasRawRes = ta.hasValue(R.styleable.LottieContainer_lottie_rawRes)
            val hasFileName = ta.hasValue(R.styleable.LottieContainer_lottie_fileName)
            // 网络动画地址属性
            val hasUrl = ta.hasValue(4)
            if (hasRawRes && hasFileName) {
                throw IllegalArgumentException("lottie_rawRes and lottie_fileName cannot be used at the same time. Please use only one at once.")
            } else if (hasRawRes) {
                val rawRes = ta.getResourceId(R.styleable.LottieContainer_lottie_rawRes, 0)
                // A zero id means no usable resource, so nothing is loaded.
                if (rawRes != 0) {
                    setAnimation(rawRes)
                }
            } else if (hasFileName) {
                ta.getString(R.styleable.LottieContainer_lottie_fileName)?.let {
                    setAnimation(it)
                }
            } else if (hasUrl) {
                ta.getString(4)?.let {
                    setAnimationFromUrl(it)
                }
            }
        }

        if (ta.getBoolean(R.styleable.LottieContainer_lottie_autoPlay, false)) {
            resumeOnAttach = true
            // Setting both flags makes the first onAttachedToWindow start playback.
            autoPlayPending = true
        }

        if (ta.getBoolean(R.styleable.LottieContainer_lottie_loop, false)) {
            // INFINITE repeats until paused; without this attribute the view keeps its own repeat
            // count.
            lottieView.repeatCount = ValueAnimator.INFINITE
        }

        // The TypedArray must be released after reading. Every value needed later has already been
        // copied into a field or into the Lottie view.
        ta.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // resumeOnAttach is cleared here, so only a later detach while playing makes the next attach play again.
        if (autoPlayPending || resumeOnAttach) {
            playAnimation()
            autoPlayPending = false
            resumeOnAttach = false
        }
    }

    override fun onDetachedFromWindow() {
        // 动画播放中，先暂停播放
        if (isAnimating()) {
            pauseAnimation()
            resumeOnAttach = true
        }
        super.onDetachedFromWindow()
    }

    fun setAnimation(@RawRes rawRes: Int) {
        lottieView.setAnimation(rawRes)
    }

    fun setAnimation(assetName: String) {
        lottieView.setAnimation(assetName)
    }

    fun setAnimationFromUrl(url: String?) {
        lottieView.setAnimationFromUrl(url)
    }

    /**
     * See [LottieAnimationView.playAnimation].
     */
    fun playAnimation() {
        lottieView.playAnimation()
    }

    /**
     * See [LottieAnimationView.pauseAnimation].
     */
    fun pauseAnimation() {
        lottieView.pauseAnimation()
    }

    fun isAnimating(): Boolean {
        return lottieView.isAnimating()
    }

    fun setLottieVisible(isVisible: Boolean) {
        lottieView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
