/*
 * Holds, in one shared instance, the protocol addresses read from the start config. refresh starts
 * a single fetch, and done, called from the reply handler, stores each top-level string entry
 * under its key and marks the config loaded. A network error, a failure or an unparsable reply
 * clears only the loading flag, so a later refresh fetches again.
 */
package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.fanxing.core.protocol.config2.StartConfigProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The protocol addresses of the start config. refresh() fetches the config once; until it has
 * arrived, and for keys that it does not name, getUrl gives "".
 */
public class ProtocolManager {

    private static final ProtocolManager INSTANCE = new ProtocolManager();

    private final Map<String, String> urls = new HashMap<>();
    private boolean loaded;
    private boolean loading;

    public static ProtocolManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getUrl(FxConfigKey key) {
        String url = key != null ? urls.get(key.getKey()) : null;
        return url != null ? url : "";
    }

    /** Fetches the start config unless it has been fetched or is being fetched. */
    public void refresh() {
        synchronized (this) {
            // The flags are checked and loading is set under the lock, so two callers racing here
            // start only one fetch; the request itself is made outside the lock.
            if (loaded || loading) {
                return;
            }
            loading = true;
        }
        new StartConfigProtocol(null).requestStartConfig(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onNetworkError() {
                done(null);
            }

            @Override
            public void onFail(Integer code, String msg) {
                done(null);
            }

            @Override
            public void onSuccess(String response) {
                done(response);
            }
        });
    }

    private synchronized void done(String response) {
        loading = false;
        if (response == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                // Numbers, objects and nulls are skipped, so getUrl gives "" for those keys.
                if (value instanceof String) {
                    urls.put(key, (String) value);
                }
            }
            loaded = true;
        } catch (JSONException ignored) {
        }
    }
}
