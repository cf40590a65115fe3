/*
 * Lazily created singleton that holds a debug flag fetched through FlagRequest and reports debug
 * mode when either Logger.DEBUG or that flag is set. refreshFlag sends only one request at a time,
 * guarded by fetching. On success it stores the flag and posts FlagChangedEvent on the default
 * EventBus, so subscribers can read isDebugMode again.
 */
package com.zaltatro.video.helper;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.localvideo.protocol.FlagRequest;
import com.zaltatro.shortvideo.common.app.AppContextHolder;

import de.greenrobot.event.EventBus;

public class DebugFlagManager {

    /**
     * volatile is what lets the double-checked locking in getInstance give other threads a fully
     * built object.
     */
    private static volatile DebugFlagManager instance;
    private volatile boolean flag = false;
    private boolean fetching = false;

    protected DebugFlagManager() {
        fetching = false;
    }

    public static DebugFlagManager getInstance() {
        if (instance == null) {
            synchronized (DebugFlagManager.class) {
                if (instance == null) {
                    instance = new DebugFlagManager();
                }

            }
        }

        return instance;
    }

    public boolean isDebugMode() {
        // Logger.DEBUG turns debug mode on regardless of the fetched flag.
        return Logger.DEBUG || flag;
    }

    public void refreshFlag() {
        if (fetching)
            return;
        fetching = true;
        FlagRequest request = new FlagRequest(AppContextHolder.getContext());
        request.request( new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String json) {
                // 解析json
                try {
                    // Boolean.valueOf gives true only for "true" in any letter case; "1" or any
                    // other body gives false. The event is posted on every success, even when the
                    // value has not changed.
                    flag = Boolean.valueOf(json);
                    fetching = false;
                    EventBus.getDefault().post(new FlagChangedEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {
                // A network failure is handled as an error so that fetching is cleared and
                // refreshFlag can run again.
                onFail(600001, "\u65e0\u7f51\u7edc");
            }

            @Override
            public void onFail(Integer statusCode, String errorMessage) {
                // On failure the flag keeps its previous value and no event is posted.
                fetching = false;
            }
        });
    }

    public static class FlagChangedEvent {

    }
}
