package com.zaltatro.shortvideo.media.sensetime;

import android.content.Context;

import com.sensetime.sensear.SenseArMaterialRender;
import com.sensetime.sensear.SenseArMaterialService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the SenseAR state of the app: whether the SDK is authorized and usable, the material
 * service and the material render. Loading listeners are told once whether the SDK is usable.
 */
public class SenseArManager {

    public interface OnSenseArLoadingListener {
        void onLoading(int progress, String msg);

        void loadFailed();

        void loadSucceed();
    }

    private static final SenseArManager sInstance = new SenseArManager();

    private final List<OnSenseArLoadingListener> listeners = new ArrayList<>();
    private SenseArMaterialRender materialRender;
    private String broadCasterId;
    private String groupId;

    public static SenseArManager getInstance() {
        return sInstance;
    }

    /** True once the service reports that materials may be rendered. */
    public boolean isAccessable() {
        return getSenseArService().checkRenderStatus() == SenseArMaterialRender.RenderStatus.RENDER_SUCCESS;
    }

    /**
     * Checks the SDK and tells the listener, and every listener still waiting, the result. A
     * listener removed before the result comes is not told.
     */
    public void init(OnSenseArLoadingListener listener) {
        List<OnSenseArLoadingListener> waiting;
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        boolean accessible = isAccessable();
        for (OnSenseArLoadingListener l : waiting) {
            if (accessible) {
                l.loadSucceed();
            } else {
                l.loadFailed();
            }
        }
    }

    public void removeListener(OnSenseArLoadingListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public SenseArMaterialService getSenseArService() {
        return SenseArMaterialService.shareInstance();
    }

    /** The render, or null while the SDK is not usable. */
    public SenseArMaterialRender getSenseArMaterialRender() {
        return isAccessable() ? materialRender : null;
    }

    public String getBroadCasterID() {
        return broadCasterId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Starts and ends a broadcast session of the broadcaster client. The service configures no
     * client (see SenseArMaterialService.getClient), so there is no session to start or end.
     */
    public void broadcastStart(Context context) {
    }

    public void broadcastEnd() {
    }

    /** Drops the render so that it is built again with the current cache size. */
    public void resizeCache() {
        materialRender = null;
    }
}
