/*
 * Shows a PopupWindow as a layer, either dropped down from an anchor view or placed at a position
 * in the anchor's window, and reports finished when the popup is dismissed. Gravity starts as
 * START|TOP, offsets as 0 and drop-down mode on.
 */
package com.zaltatro.moe.common.layer;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupLayerRequest extends LayerRequest<PopupWindow> implements PopupWindow.OnDismissListener {

    private PopupWindow popupWindow;
    private View anchor;
    private int gravity = Gravity.START | Gravity.TOP;
    private int offsetX;
    private int offsetY;
    private boolean asDropDown = true;

    public PopupLayerRequest(Provider<PopupWindow> provider, View anchor) {
        super(provider);
        this.anchor = anchor;
    }


    @Override
    public void onDismiss() {
        notifyFinished();
    }

    @Override
    protected void onShow(PopupWindow window) {
        this.popupWindow = window;
        window.setOnDismissListener(this);
        if (asDropDown) {
            // In drop-down mode gravity aligns the popup to the anchor and offsets are taken from
            // it; otherwise showAtLocation uses the anchor only for its window and offsets from
            // the gravity edge.
            popupWindow.showAsDropDown(anchor, offsetX, offsetY, gravity);
        } else {
            popupWindow.showAtLocation(anchor, gravity, offsetX, offsetY);
        }
    }

    @Override
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulled so later calls do nothing; the popup's own dismissal still leads to onDismiss
            // and notifyFinished.
            popupWindow = null;
        }
    }
}
