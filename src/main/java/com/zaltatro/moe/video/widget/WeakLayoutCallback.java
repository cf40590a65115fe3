/*
 * Passes URL-resolve results to a ListVideoPlayerLayout held only weakly, so a pending resolve
 * does not keep the layout alive. Once the layout has been collected, each result is dropped. A
 * redirect goes to set302DataSourceInit, a failure to get302FailNetEvent and a message to
 * onResolveError.
 */
package com.zaltatro.moe.video.widget;

import com.zaltatro.moe.video.util.VideoUrlUtils;

import java.lang.ref.WeakReference;

public class WeakLayoutCallback implements VideoUrlUtils.ResolveCallback {
    private WeakReference<ListVideoPlayerLayout> layoutRef;
    public WeakLayoutCallback(ListVideoPlayerLayout layout){
        layoutRef = new WeakReference<ListVideoPlayerLayout>(layout);
    }
    @Override
    public void onMessage(String message) {
        if (layoutRef.get() != null){
            layoutRef.get().onResolveError(message);
        }
    }

    @Override
    public void onFailure() {
        if (layoutRef.get() != null){
            layoutRef.get().get302FailNetEvent();
        }
    }

    @Override
    public void onRedirect(String redirectedUrl) {
        if (layoutRef.get() != null){
            layoutRef.get().set302DataSourceInit(redirectedUrl);
        }
    }
}
