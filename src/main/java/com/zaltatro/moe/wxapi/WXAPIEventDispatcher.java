/*
 * Fans out WeChat SDK request and response callbacks to any number of registered handlers through
 * one shared instance. Handlers are kept in a SparseArray keyed by an int, by default the
 * handler's hashCode, so registering again under an existing key replaces the earlier handler.
 * onReq and onResp first copy the current handlers into an array under the instance lock, then
 * call each one outside the lock in ascending key order, so a handler may register or unregister
 * others during dispatch without changing that loop.
 */
package com.zaltatro.moe.wxapi;

import android.util.SparseArray;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXAPIEventDispatcher implements IWXAPIEventHandler {

    private static WXAPIEventDispatcher sInstance;
    /**
     * Created lazily on the first register call and null until then, which
     * collectWXAPIEventHandlers reports as null.
     */
    private SparseArray<IWXAPIEventHandler> handlers;

    public static WXAPIEventDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (WXAPIEventDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new WXAPIEventDispatcher();
                }
            }
        }
        return sInstance;
    }

    //注册
    public void register(IWXAPIEventHandler handler) {
        if (handler == null)
            return;
        // Keyed by hashCode, so unregister(handler) removes it only when given an object with the
        // same hash.
        register(handler.hashCode(), handler);
    }

    //注册
    public void register(int key, IWXAPIEventHandler handler) {
        if (handler == null)
            return;
        synchronized (this) {
            if (handlers == null)
                handlers = new SparseArray<>();
            handlers.put(key, handler);
        }
    }

    //取消注册
    public void unregister(IWXAPIEventHandler handler) {
        if (handler == null)
            return;
        unregister(handler.hashCode());
    }

    public void unregister(int key) {
        synchronized (this) {
            if (handlers != null)
                handlers.delete(key);
        }
    }

    /**
     * Returns a copy of the handlers, or null when none were ever registered or all were removed;
     * both callers treat null as nothing to dispatch.
     */
    private IWXAPIEventHandler[] collectWXAPIEventHandlers() {
        if (handlers == null) {
            return null;
        }
        synchronized (this) {
            int size = handlers.size();
            IWXAPIEventHandler[] result = null;
            if (size > 0) {
                result = new IWXAPIEventHandler[size];
                for (int i = 0; i < size; i++) {
                    result[i] = handlers.valueAt(i);
                }
            }
            return result;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        IWXAPIEventHandler[] arr = collectWXAPIEventHandlers();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                arr[i].onReq(baseReq);
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        IWXAPIEventHandler[] arr = collectWXAPIEventHandlers();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                arr[i].onResp(baseResp);
            }
        }
    }
}
