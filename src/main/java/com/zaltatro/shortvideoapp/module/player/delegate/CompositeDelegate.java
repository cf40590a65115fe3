/*
 * Passes each player and lifecycle callback to a list of child listeners, in the order they were
 * added. Most methods are a plain loop over the list. isDelegateShow instead stops at the first
 * child that is showing, and onHiddenChanged reaches no child at all.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class CompositeDelegate implements PlayerEventListener{
    /**
     * Insertion order is call order. There is no duplicate check, so a listener added twice
     * receives each event twice.
     */
    protected List<PlayerEventListener> delegates = new ArrayList<>();

    public void addDelegate(PlayerEventListener delegate) {
        // Null is dropped here so the loops below never meet a null child.
        if (delegate == null)
            return;

        delegates.add(delegate);
    }

    /**
     * Returns the live list itself, so anything added or removed through it changes who receives
     * later events.
     */
    public List<PlayerEventListener> getDelegates() {
        return delegates;
    }

    @Override
    public void onPause() {
        // Typed as IDelegate because onPause comes from that parent interface; each element is
        // still a PlayerEventListener.
        for (IDelegate delegate : delegates) {
            delegate.onPause();
        }
    }

    @Override
    public void onResume() {
        for (PlayerEventListener delegate : delegates) {
            delegate.onResume();
        }
    }

    @Override
    public void onStop() {
        for (PlayerEventListener delegate : delegates) {
            delegate.onStop();
        }
    }

    @Override
    public void onStart() {
        for (PlayerEventListener delegate : delegates) {
            delegate.onStart();
        }
    }

    @Override
    public void onDestroy() {
        for (PlayerEventListener delegate : delegates) {
            delegate.onDestroy();
        }
    }

    @Override
    public void detachView() {
        for (PlayerEventListener delegate : delegates) {
            delegate.detachView();
        }
    }

    @Override
    public void attachView(View rootView) {
        for (PlayerEventListener delegate : delegates) {
            delegate.attachView(rootView);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (PlayerEventListener delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }

    @Override
    public void onBackPressed() {
        for (PlayerEventListener delegate : delegates) {
            delegate.onBackPressed();
        }
    }

    @Override
    public void updateOpus(OpusInfo opusInfo, boolean justUpdate, boolean isBlack) {
        for (PlayerEventListener delegate : delegates) {
            delegate.updateOpus(opusInfo, justUpdate, isBlack);
        }
    }

    @Override
    public void setShowing(boolean isShowing, boolean hasMultiple) {
        for (PlayerEventListener delegate : delegates) {
            delegate.setShowing(isShowing, hasMultiple);
        }
    }

    /**
     * Unlike the other callbacks, this one is not forwarded, so children never learn of hidden
     * changes through the composite.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        for (PlayerEventListener delegate : delegates) {
            delegate.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void onPlayCompleted() {
        for (PlayerEventListener delegate : delegates) {
            delegate.onPlayCompleted();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlayerEventListener delegate : delegates) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        for (PlayerEventListener delegate : delegates) {
            delegate.onProgressChanged(progress);
        }
    }

    @Override
    public boolean isDelegateShow() {
        for (PlayerEventListener delegate : delegates) {
            if (delegate.isDelegateShow())
                return true;
        }

        return false;
    }


}
