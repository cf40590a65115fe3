/*
 * Collects view and UI helpers: image loading through GlideImageLoader, ConfirmDialog builders,
 * resource and toast access through the application context, and mapping of ResponseWrapper and
 * ApiResponse into UIGeter. It also covers keyboard visibility detection, custom RecyclerView
 * smooth scrolling, padding, size and visibility shortcuts, a looping scale animation and dp
 * conversion. The three keyboard helpers share one pattern: a global layout listener measures how
 * much of the window is hidden and reports only changes of state. That listener is removed when
 * the callback returns true, or when the activity is destroyed or the view detached. The bubble
 * animation functions share state through a view tag keyed by R.id.first_task_anim_set_id, so
 * startBubbleAnim must run before the query and stop helpers can find anything.
 */
@file:JvmName("UiExtKt")

package com.zaltatro.moe.common.kotlin

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.ApiResponse
import com.zaltatro.moe.base.GlideImageLoader
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.zaltatro.moe.me.entity.level.getUserHangingImgUrl
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.ActivityLifecycleAdapter
import com.zaltatro.moe.widget.AvatarLayout
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.zaltatro.moe.widget.listener.DebouncedClickListener
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing

fun ImageView.loadImage(url: String?) {
    GlideImageLoader.loadImageInContext(context, url, this)
}

fun ImageView.loadRoundImage(url: String?) {
    GlideImageLoader.loadRoundedImage(context, url, this)
}

fun ImageView.loadRoundImageWithRadius(imageUrl: String, radius: Int) {
    GlideImageLoader.loadRoundedImageWithRadius(context, imageUrl, radius, this)
}

/**
 * 以此文本为内容显示提示弹窗, context 为空时返回 null
 */
fun String.showTipsDialog(context: Context?, onRightClick: ConfirmDialog.ConfirmListener, btnText: String? = "确定", title: String? = "提示"):ConfirmDialog? {
    // Returns null without showing anything when there is no context, so callers must handle a
    // null dialog.
    if (context == null) {
        return null
    }
    val confirmDialog = ConfirmDialog(context)
    confirmDialog.setMessage(this)
    // Null or empty title and button text fall back to the same defaults as the parameters, so
    // passing null explicitly still gives the defaults.
    confirmDialog.setTitleText(if (title == null || title.isEmpty()) "提示" else title)
    confirmDialog.setConfirmText(if (btnText == null || btnText.isEmpty()) "确定" else btnText)
    confirmDialog.setConfirmListener(onRightClick)
    confirmDialog.show()
    return confirmDialog
}


/**
 * 以此文本为内容显示单按钮提示弹窗
 */
fun String.showSingleTipsDialog(
    context: Context?,
    submitBtn: String,
    onRightClick: ConfirmDialog.ConfirmListener
) {
    // Delegates with canceledOnTouchOutside set to false, so a tap outside the dialog does not
    // close it.
    showSingleTipsDialogCancelable(context, submitBtn, false, onRightClick)
}

/**
 * 以此文本为内容显示单按钮提示弹窗, 可设置点击外部是否关闭
 */
fun String.showSingleTipsDialogCancelable(
    context: Context?, submitBtn: String, canceledOnTouchOutside: Boolean,
    onRightClick: ConfirmDialog.ConfirmListener
) {
    if (context == null) {
        return
    }
    val confirmDialog = ConfirmDialog(context)
    confirmDialog.setMessage(this)
    confirmDialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    // Single button mode. Unlike showTipsDialog, no title is set here and the dialog is not
    // returned.
    confirmDialog.setSingleButton(true)
    confirmDialog.setConfirmText(submitBtn)
    confirmDialog.setConfirmListener(onRightClick)
    confirmDialog.show()
}

/**
 * Like showTipsDialog, but the message keeps its spans and no title or button text is set.
 */
fun SpannableStringBuilder.showSpannableTipsDialog(context: Context?, onRightClick: ConfirmDialog.ConfirmListener): ConfirmDialog? {
    if (context == null) {
        return null
    }
    val confirmDialog = ConfirmDialog(context)
    confirmDialog.setMessage(this)
    confirmDialog.setConfirmListener(onRightClick)
    confirmDialog.show()
    return confirmDialog
}

/**
 * Walks from the application context to the string and returns an empty string when the context or
 * resources are null, instead of throwing.
 */
fun getStringRes(resId: Int) : String {
    val context = MyApplication.getContext()
    if(context != null) {
        val resources = context.resources
        if (resources != null) {
            val string = resources.getString(resId)
            if (string != null) {
                return string
            }
        }
    }
    return ""
}

fun getColorRes(resId: Int): Int {
    // Context.getColor exists only from API 23 (M), so older releases use Resources.getColor,
    // which takes no theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return MyApplication.getContext().getColor(resId)
    } else {
        return MyApplication.getContext().resources.getColor(resId)
    }
}

fun String.showToast() {
    ToastUtils.show(MyApplication.getContext(), this)
}

fun View.setOnSingleClickListener(onClickListener: View.OnClickListener) {
    // Wraps the listener in DebouncedClickListener, which forwards clicks through
    // onDebouncedClick; how repeat taps are filtered is decided in that class.
    this.setOnClickListener(object : DebouncedClickListener() {
        override fun onDebouncedClick(view: View) {
            onClickListener.onClick(view)
        }
    })
}

/**
 * Copies success, message and status code. The payload is attached only when withReturnObject is
 * true, so by default returnObject stays unset.
 */
fun ResponseWrapper<*>.toUIGeterBase(withReturnObject: Boolean = false): UIGeter {
    val uiGeter = UIGeter()
    uiGeter.setSuccess(this.isSuccess())
    uiGeter.setMessage(this.message)
    uiGeter.setReturnCode(this.statusCode)
    if( withReturnObject == true ) {
        uiGeter.setReturnObject(this.data)
    }
    return uiGeter
}

/**
 * Same mapping as toUIGeterBase, but the return code comes from errorCode and withReturnObject has
 * no default.
 */
fun ApiResponse<*>.toUIGeterK(withReturnObject: Boolean): UIGeter {
    val uiGeter = UIGeter()
    uiGeter.setSuccess(this.isSuccess())
    uiGeter.setMessage(this.message)
    uiGeter.setReturnCode(this.errorCode)
    if( withReturnObject == true ) {
        uiGeter.setReturnObject(this.data)
    }
    return uiGeter
}

fun Activity.setActivityKeyboardListener(listener: (shown: Boolean, heightDiff: Int) -> Boolean) {
    val activityRoot = findViewById<View>(android.R.id.content)
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private val visibleFrame = Rect()
        // A threshold of 100dp in pixels. A hidden strip smaller than this, such as a system bar,
        // is not counted as a keyboard.
        private val keyboardHeightThreshold = DimenUtils.dpToPx(this@setActivityKeyboardListener, 100f)
        private var keyboardShown = false

        override fun onGlobalLayout() {
            activityRoot.getWindowVisibleDisplayFrame(this.visibleFrame)
            // Example: a root height of 1920 and a visible frame height of 1100 give heightDiff
            // 820. At density 3 the 100dp threshold is 300px, so this counts as shown.
            val heightDiff = activityRoot.rootView.height - visibleFrame.height()
            val shown = heightDiff > keyboardHeightThreshold

            // Only state changes reach the callback, and repeated layouts while the keyboard stays
            // open are ignored.
            if (shown == keyboardShown) {
                return
            }
            keyboardShown = shown

            // Returning true from the callback means stop listening, and the listener then removes
            // itself.
            if (listener(shown, heightDiff)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activityRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    @Suppress("DEPRECATION")
                    activityRoot.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            }
        }
    }

    activityRoot.viewTreeObserver.addOnGlobalLayoutListener(listener)

    // This application-wide callback sees every activity, so it matches by identity. When this
    // activity is destroyed it unregisters itself and removes the layout listener, so neither
    // outlives the activity.
    application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
        override fun onActivityDestroyed(act: Activity) {
            if (act === this@setActivityKeyboardListener) {
                application.unregisterActivityLifecycleCallbacks(this)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activityRoot.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                } else {
                    @Suppress("DEPRECATION")
                    activityRoot.viewTreeObserver.removeGlobalOnLayoutListener(listener)
                }
            }
        }
    })
}

fun View.setViewKeyboardListener(listener: (shown: Boolean, heightDiff: Int) -> Boolean) {
    // Measures the root of this view's hierarchy, so the result covers the whole window and not
    // only this view.
    val rootView = this.rootView
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private val visibleFrame = Rect()
        private val keyboardHeightThreshold = DimenUtils.dpToPx(rootView.context, 100f)
        private var keyboardShown = false

        override fun onGlobalLayout() {
            rootView.getWindowVisibleDisplayFrame(this.visibleFrame)
            val heightDiff = rootView.height - visibleFrame.height()
            val shown = heightDiff > keyboardHeightThreshold

            if (shown == keyboardShown) {
                return
            }
            keyboardShown = shown

            if (listener(shown, heightDiff)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                } else {
                    @Suppress("DEPRECATION")
                    rootView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            }
        }
    }
    rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    // Cleanup is tied to the root view detaching from its window, not to an activity lifecycle.
    rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            } else {
                @Suppress("DEPRECATION")
                rootView.viewTreeObserver.removeGlobalOnLayoutListener(listener)
            }
        }

    })
}

fun View.setKeyboardListenerSimple(listener: (shown: Boolean, heightDiff: Int) -> Boolean) {
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private val visibleFrame = Rect()
        private val keyboardHeightThreshold = DimenUtils.dpToPx(this@setKeyboardListenerSimple.context, 100f)
        // The bottom edge of the visible frame last seen with the keyboard hidden, starting at 0,
        // so the first layout gives a negative difference and only records a baseline.
        private var lastBottom = 0
        private var keyboardShown = false

        override fun onGlobalLayout() {
            visibleFrame.setEmpty()
            this@setKeyboardListenerSimple.getWindowVisibleDisplayFrame(visibleFrame)
            // Measures against that baseline and not the root height. Example: with a recorded
            // bottom of 1920, the keyboard moves the bottom to 1100, and a heightDiff of 820 over
            // a 300px threshold is reported as shown.
            val heightDiff = lastBottom - visibleFrame.bottom
            val shown = heightDiff > keyboardHeightThreshold
            // lastBottom is updated only while hidden, so the baseline is not overwritten by the
            // smaller bottom seen while the keyboard is open.
            if (!shown) {
                lastBottom = visibleFrame.bottom
            }
            if (shown == keyboardShown) {
                return
            }
            keyboardShown = shown
            if (listener(shown, heightDiff)) {
                this@setKeyboardListenerSimple.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        }
    }

    val attachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            this@setKeyboardListenerSimple.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }
    // Registered on this view's own tree observer. It is removed on detach or when the callback
    // returns true.
    this.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    addOnAttachStateChangeListener(attachStateListener)
}

fun RecyclerView.smoothScrollToPositionCustom(
    position: Int,
    snapPreference: Int,
    offset: Int,
     speed: Float) {
    // Overriding both snap preferences applies the same SNAP_TO_START, SNAP_TO_END or SNAP_TO_ANY
    // value on either axis.
    val scroller = object : LinearSmoothScroller(context) {

        override fun getVerticalSnapPreference(): Int {
            return snapPreference
        }

        override fun getHorizontalSnapPreference(): Int {
            return snapPreference
        }

        override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
            // Adds offset in pixels to the distance computed for the chosen snap, shifting where
            // the target item comes to rest.
            return super.calculateDxToMakeVisible(view, snapPreference) + offset
        }

        override fun calculateDyToMakeVisible(view: View?, snapPreference: Int): Int {
            return super.calculateDyToMakeVisible(view, snapPreference) + offset
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // A positive speed is divided by densityDpi to give milliseconds per pixel. For
            // example, speed 50 on a 480 dpi screen gives about 0.104 ms per pixel. Zero or a
            // negative speed keeps the scroller's default.
            if (speed > 0) {
                return speed / displayMetrics.densityDpi
            }
            return super.calculateSpeedPerPixel(displayMetrics)
        }
    }
    scroller.targetPosition = position
    // Without a layout manager the safe call skips the scroll and nothing happens.
    this.layoutManager?.startSmoothScroll(scroller)
}

// recyclerView 存在时 post runnable, 否则执行 defFun
fun PullRefreshLoadRecyclerViewFor5sing?.postOrRunDefault(runnable: Runnable, defFun: () -> Unit) {

    // Also covers a null receiver, since defFun runs both when the view is null and when it has no
    // inner recyclerView.
    val recyclerView = this?.recyclerView
    if (recyclerView != null) {
        recyclerView.post(runnable)
        return
    }
    defFun.invoke()

}

/**
 * Each default is the current padding, so only the named sides change; updatePadding(top = 8)
 * leaves left, right and bottom as they are.
 */
fun View.updatePadding(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) = setPadding(left, top, right, bottom)

fun View.resize(width: Int, height: Int) {

    val layoutParams = this.layoutParams
    // Does nothing when the layout params are null or the size is unchanged, so no layout request
    // is made when width and height already match.
    if (layoutParams != null && (layoutParams.width != width || layoutParams.height != height)) {
        layoutParams.width = width; layoutParams.height = height
        this.layoutParams = layoutParams
    }
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.startBubbleAnim() {
    // Both axes pulse from 1.0 to 0.8 and back together, repeating without end, over 3500ms per
    // cycle with linear timing.
    val firstRatioAnim = ObjectAnimator.ofFloat(
        this,
        "scaleX",
        1.0f, 0.8f ,1.0f
    )
    val secondRadioAnim = ObjectAnimator.ofFloat(
        this,
        "scaleY",
        1.0f, 0.8f ,1.0f
    )
    firstRatioAnim.repeatCount = -1
    secondRadioAnim.repeatCount = -1
    val animSet = AnimatorSet()
    animSet.play(firstRatioAnim)
        .with(secondRadioAnim)
    animSet.duration = 3500
    animSet.interpolator = LinearInterpolator()
    animSet.start()
    // The set is kept in a tag so isBubbleAnimRunning and stopBubbleAnim can reach it later, and a
    // second call stores its new set in the same tag.
    this.setTag(R.id.first_task_anim_set_id, animSet)
}

fun View?.isBubbleAnimRunning(): Boolean {
    val animSet = this?.getTag(R.id.first_task_anim_set_id)
    if (animSet != null && animSet is AnimatorSet) {
        return animSet.isRunning
    }
    return false
}

fun View?.stopBubbleAnim() {
    val animSet = this?.getTag(R.id.first_task_anim_set_id)
    // A null view, a missing tag or a tag that is not an AnimatorSet all do nothing. After cancel
    // the set stays in the tag.
    if (animSet != null && animSet is AnimatorSet) {
        if (animSet.isRunning) {
            animSet.cancel()
        }
    }
}

fun Context.getActivity(): Activity? {

    var context = this

    // Unwraps ContextWrapper layers through baseContext until an Activity is found. For an
    // application or service context the loop reaches a base that is not a wrapper, and the result
    // is null.
    while (context is ContextWrapper) {

        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

fun AvatarLayout.bindUserAvatar(entity: MoeUserEntity?) {
    // A null entity leaves the avatar, pendant and coser badge as they were instead of clearing
    // them.
    if (entity != null) {

        this.setAvatarURI(entity.avatar)
        this.setWidgetURI(getUserHangingImgUrl(entity.usedPendant))
        this.setCoserVisible(entity.isCoser())
    }
}

/**
 * Uses the system display metrics, so it needs no context. dpToPxInt truncates: 3dp at density 1.5
 * gives 4.5 and then 4.
 */
fun dpToPx(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
fun dpToPxInt(dp: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()

/**
 * Serializes with the shared Gson from GsonUtils. A null receiver is handed straight to Gson,
 * which writes it as the text null.
 */
fun Any?.toJson(): String = GsonUtils.getGson().toJson(this)

// 空实现, 不输出任何内容
fun Exception.printStackTrace() {
}

// 空实现, 不输出任何内容
fun String.logMessage() {
}
