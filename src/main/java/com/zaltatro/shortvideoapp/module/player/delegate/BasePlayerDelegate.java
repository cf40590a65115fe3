/*
 * Keeps the current opus and a showing flag for a player delegate, and gives empty player
 * callbacks so subclasses override only what they need. Its opus checks let subclasses decide
 * whether there is a work to act on.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class BasePlayerDelegate extends BaseDelegate implements PlayerEventListener {
    protected OpusInfo opusInfo;

    /**
     * Volatile so that a write from setShowing is seen by other threads that read the flag.
     */
    protected volatile boolean isShowing = false;

    public BasePlayerDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void updateOpus(OpusInfo opusInfo, boolean justUpdate, boolean isBlack) {
        this.opusInfo = opusInfo;
    }

    @Override
    public void setShowing(boolean showing, boolean hasMultiple) {
        isShowing = showing;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibility) {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /** The screen turned; delegates that lay out by its width override this. */
    public void onOrientationChanged(int newOrientation) {
    }

    public boolean isOpusMissing() {
        // True when no opus is set, and also when isHostInvalid() reports true even though an opus
        // exists.
        return opusInfo == null || isHostInvalid();
    }

    public boolean hasOpus() {
        return opusInfo != null;
    }

    public boolean isCurrentOpus(String opusId) {
        return !TextUtils.isEmpty(opusId) && opusInfo !=null && opusId.equals(opusInfo.id);
    }
}
