/*
 * Draws a ring view and an inner text view and drives an AnimatorSet, loaded from an animator
 * resource, on the ring. Constructors read styleable attributes for text size, sizes, backgrounds,
 * the animator and auto start; the views exist by then because the init block runs before any
 * constructor body. Three flags coordinate start, pause and resume across visibility and window
 * attach. A start requested while hidden is deferred until shown, a running animation is paused
 * when hidden and cancelled when detached, and it restarts on the next attach. An explicit
 * pauseAnimation clears every flag, so nothing restarts by itself afterwards.
 */
package com.zaltatro.moe.video.widget

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zaltatro.moe.R

/**
 * Animated Reward Btn
 */
class AnimatedRewardView : FrameLayout {

    private val ringView: View
    private val innerTextView: TextView

    private var animatorSet: AnimatorSet? = null

    /**
     * 控件 visible 后恢复动画
     */
    private var resumeOnShown = false

    /**
     * 控件 attach 后需重启动画
     */
    private var restartOnAttach = false

    /**
     * 自动开始动画（只开始一次）
     */
    private var autoStart = false

    init {
        View.inflate(context, R.layout.layout_animated_reward_view, this)
        ringView = findViewById(R.id.v_ring)
        innerTextView = findViewById(R.id.tv_inner)
    }

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // getIndex yields only the attributes that were actually supplied, so each branch below
        // runs for a given value, and the animator default stays in place when none is set.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimatedRewardView)
        val count = typedArray.indexCount

        var animatorId = R.animator.video_reward_btn_anim

        for (i in 0 until count) {
            when (val attr = typedArray.getIndex(i)) {
                // inner text size
                0 -> {
                    val textSize = typedArray.getDimensionPixelSize(attr, 15).toFloat()
                    innerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
                // animator resource
                1 -> {
                    animatorId = typedArray.getResourceId(attr, animatorId)
                }
                // auto start
                2 -> {
                    if (typedArray.getBoolean(attr, false)) {
                        autoStart = true
                        restartOnAttach = true
                    }
                }
                // ring background
                5 -> {
                    ringView.background = typedArray.getDrawable(attr)
                }
                // inner radius, doubled to a size
                4 -> {
                    val radius = typedArray.getDimensionPixelSize(attr, -1)
                    if (radius != -1) {
                        // The attribute is a radius, so shifting left by one doubles it: a radius
                        // of 24 px gives a 48 px square. Layout params are reassigned only when
                        // they exist and differ, so an unchanged size does not trigger another
                        // layout request.
                        val size = radius shl 1
                        innerTextView.let {
                            val params = it.layoutParams
                            if (params != null && (params.width != size || params.height != size)) {
                                params.width = size
                                params.height = size
                                it.layoutParams = params
                            }
                        }
                    }
                }
                // inner background
                3 -> {
                    innerTextView.background = typedArray.getDrawable(attr)
                }
                // ring radius, doubled to a size
                6 -> {
                    val radius = typedArray.getDimensionPixelSize(attr, -1)
                    if (radius != -1) {
                        val size = radius shl 1
                        ringView.let {
                            val params = it.layoutParams
                            if (params != null && (params.width != size || params.height != size)) {
                                params.width = size
                                params.height = size
                                it.layoutParams = params
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }

        typedArray.recycle()

        animatorSet = AnimatorInflater.loadAnimator(context, animatorId) as AnimatorSet
        // The loaded set is targeted at the ring, so the ring is the view it animates.
        animatorSet?.setTarget(ringView)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (animatorSet == null) {
            return
        }

        // isShown also checks every ancestor, so this reacts to visibility changes anywhere up the
        // tree. When the view is shown with a pending resume, an already started set is resumed
        // and an unstarted one is started.
        if (isShown) {
            if (resumeOnShown) {
                if (animatorSet != null && animatorSet!!.isStarted) {
                    resumeAnimation()
                } else {
                    startAnimation()
                }
                resumeOnShown = false
            }
        } else {
            if (isAnimating) {
                pauseAnimation()
                // This is set after pauseAnimation, which clears resumeOnShown; reversing the
                // order would lose the pending resume.
                resumeOnShown = true
            }
        }
    }

    fun startAnimation() {
        // While the view is not shown, the start is only recorded in resumeOnShown;
        // onVisibilityChanged starts the set later because it has not been started yet.
        if (isShown) {
            animatorSet?.start()
        } else {
            resumeOnShown = true
        }
    }

    fun resumeAnimation() {
        if (isShown) {
            animatorSet?.resume()
        } else {
            resumeOnShown = true
        }
    }

    fun pauseAnimation() {
        // Clearing all three flags makes a manual pause final, so no attach restarts it. When
        // onVisibilityChanged pauses, it sets only resumeOnShown again afterwards.
        autoStart = false
        resumeOnShown = false
        restartOnAttach = false
        animatorSet?.pause()
    }

    fun cancelAnimation() {
        resumeOnShown = false
        animatorSet?.cancel()
    }

    val isAnimating
        get() = animatorSet?.isRunning ?: false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // autoStart fires once and is then cleared. restartOnAttach, which was set together with
        // it, keeps later attaches starting the animation until a pause clears it.
        if (autoStart) {
            startAnimation()
            autoStart = false
        } else if (restartOnAttach) {
            startAnimation()
        }

        // Below SDK 23 the visibility handler is also run on attach, so a deferred start or resume
        // can be acted on at that point.
        if (Build.VERSION.SDK_INT < 23) {
            onVisibilityChanged(this, visibility)
        }
    }

    override fun onDetachedFromWindow() {
        // A running animation is cancelled rather than paused on detach, and it is marked to start
        // again from the beginning on the next attach.
        if (isAnimating) {
            cancelAnimation()
            restartOnAttach = true
        }
        super.onDetachedFromWindow()
    }
}
