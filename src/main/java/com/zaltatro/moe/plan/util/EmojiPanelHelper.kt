/*
 * Manages an emoji panel that takes the soft keyboard's place inside a dialog, plus a one-off
 * shrink hint animation. The singleton caches one EmojiFragment and sets EmojiFragment's static
 * itemClickListener to insert chosen emoji into a RichEdittext; clearEmojiFragment drops both, so
 * the next toggleEmojiPanel rebuilds them. Toggling switches the dialog window to ADJUST_NOTHING
 * while the panel is shown. When the panel is hidden, the window goes back to ADJUST_RESIZE with
 * the keyboard visible, and the panel is removed 500 ms after the keyboard is requested.
 */
package com.zaltatro.moe.plan.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.base.utils.StringUtils
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.plan.fragment.EmojiFragment
import com.zaltatro.moe.widget.richmodule.view.RichEdittext

object EmojiPanelHelper {

    private var emojiFragment: EmojiFragment? = null

    fun clearEmojiFragment() {
        EmojiFragment.itemClickListener = null
        emojiFragment = null
    }

    /**
     * Scales the view to 80% and back over 3.5 s; when the set ends, the view is hidden and false
     * is stored under key in shared preferences.
     */
    fun showHintAnimation(view: View?, key: String?) {
        view?.apply {
            val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f, 1f)
            val scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f, 1f)
            val animatorSet = AnimatorSet().apply {
                play(scaleX).with(scaleY)
                duration = 3500
                interpolator = LinearInterpolator()
            }
            animatorSet.start()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    this@apply.setGone()
                    SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), key, false)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
    }

    /**
     * Does nothing unless the view is visible; the icon resets at once, while the input mode
     * change and the hiding follow 500 ms later.
     */
    fun resetIconAndHide(view: View?, iconView: ImageView?, dialog: Dialog?) {
        if (view?.visibility == View.VISIBLE) {
            iconView?.setImageResource(R.drawable.moe_emoji_icon)
            view.postDelayed({
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                view.setGone()
            }, 500)
        }
    }

    fun toggleEmojiPanel(
        edittext: RichEdittext?,
        type: Int,
        panel: View?,
        dialog: Dialog?,
        iconView: ImageView?,
        inputManager: InputMethodManager?,
        childFragmentManager: FragmentManager
    ) {
        // The fragment and listener are built only on the first call after a clear, so type is
        // read only then.
        if (emojiFragment == null) {
            EmojiFragment.itemClickListener = {
                edittext?.apply {
                    val start = selectionStart
                    editableText.apply {
                        // Inserts at the cursor when it lies inside the text, otherwise appends;
                        // with "ab", a cursor at 1 inserts between the letters, while a cursor at
                        // 2 or -1 appends.
                        if (start >= 0 && start < length) {
                            this@apply.insert(selectionStart, StringUtils.parseEmoji(it.title))
                        } else {
                            append(StringUtils.parseEmoji(it.title))
                        }
                    }
                }
            }
            emojiFragment = EmojiFragment.newInstance(type)
            emojiFragment?.apply {
                childFragmentManager.beginTransaction()
                        .replace(R.id.emoji_content_layout2, this)
                        .commit()
            }
        }

        if (null != panel && panel.visibility == View.GONE) {
            // ADJUST_NOTHING keeps the window from resizing as the keyboard goes away, so the
            // newly shown panel takes its place.
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

            panel.setVisible()

            edittext?.post {
                iconView?.setImageResource(R.drawable.moe_emoji_keyborader_icon)
                hideKeyboard(edittext, inputManager)
            }
        } else {
            iconView?.setImageResource(R.drawable.moe_emoji_icon)
            showKeyboard(edittext, inputManager)
            // The panel stays visible for 500 ms while the keyboard appears, then the window
            // resizes again and the panel goes; a null panel always takes this branch.
            edittext?.postDelayed({
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                panel?.run {
                    this.setGone()
                }
            }, 500)
        }
    }

    private fun hideKeyboard(edittext: RichEdittext?, manager: InputMethodManager?) {
        manager?.hideSoftInputFromWindow(edittext?.windowToken, 0)
    }

    private fun showKeyboard(edittext: RichEdittext?, manager: InputMethodManager?) {
        if (edittext?.isFocused == false || edittext == null) {
            edittext?.isFocusable = true;
            edittext?.requestFocus()
        }
        manager?.showSoftInput(edittext, 2)
    }
}
