/*
 * Keeps one lazily created manager, built under a class lock with double-checked locking. Building
 * it runs a field initializer that reads a stored show flag and, if it is still set, writes it
 * back as false at once, so only the first build after the flag is set sees true. release cancels
 * the countdown timer when one exists and then dismisses the popup if it is showing.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.widget.PopupWindow;

import com.zaltatro.fanxing.shortvideo.countdown.CountDownTimer;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;

public class SameStylePopManager {

    /**
     * 该类保证只实例化一次
     */
    public static SameStylePopManager instance;

    public static SameStylePopManager getInstance() {
        if (instance == null) {
            synchronized (SameStylePopManager.class) {
                if (instance == null) {
                    instance = new SameStylePopManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs while getInstance builds the object, so the stored flag is used up then, not when a pop
     * is actually shown.
     */
    private boolean needShowSameStylePop = consumeShowFlag();

    private boolean initialized = false;


    private PopupWindow popup;

    private CountDownTimer styleHelper;

    private SameStylePopManager() {

    }

    /**
     * Reads the stored show flag and clears it, so the pop is only wanted once.
     *
     * @return whether the pop still needs to be shown
     */
    private boolean consumeShowFlag() {
        // A missing key reads as true, so a fresh install counts as needing the pop.
        boolean beOpen = (Boolean) SharedPreferencesUtil.get(AppContext.getContext(), "is_need_show_same_style_pop", true);
        if (beOpen) {
            SharedPreferencesUtil.put(AppContext.getContext(), "is_need_show_same_style_pop", false);
        }
        return beOpen;
    }

    /**
     * popup dismiss
     */
    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Both steps check for null first, so release can be called before a timer or popup was ever
     * set.
     */
    public void release() {
        if (styleHelper != null) {
            styleHelper.cancel();
        }
        dismissPopup();
    }
}
