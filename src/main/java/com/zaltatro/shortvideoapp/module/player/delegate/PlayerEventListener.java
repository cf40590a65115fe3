/*
 * Player-side callbacks added on top of IDelegate: a new or updated opus, visibility and showing
 * changes, playback progress and completion, and activity results. BasePlayerDelegate and
 * CompositeDelegate implement it.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.content.Intent;

import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public interface PlayerEventListener extends IDelegate {

    void updateOpus(OpusInfo opusInfo, boolean justUpdate, boolean isBlack);

    void onVisibilityChanged(boolean visibility);

    void setShowing(boolean isShowing, boolean allowKeepCurPage);

    void onProgressChanged(int progress);

    void onPlayCompleted();

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
