package com.zaltatro.shortvideo.common.base;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window that does not crash when it is shown over a view whose window is gone, or
 * dismissed after its activity was destroyed.
 */
public class SafePopupWindow extends PopupWindow {

    public SafePopupWindow() {
        super();
    }

    public SafePopupWindow(int width, int height) {
        super(width, height);
    }

    public SafePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (parent != null && parent.getWindowToken() != null) {
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (anchor != null && anchor.getWindowToken() != null) {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed along with its activity
        }
    }
}
