// Stand-in for the app auto-update library (com.studio.autoupdate): UpdateManager. The update
// server is not rebuilt: a check answers, on the main thread, RESULT_NO_NETWORK (the server can't
// be reached), never "up to date" or "new version", and nothing is downloaded.
package com.studio.autoupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UpdateManager {

    /** Result of a check that could not reach the update server: no network. */
    public static final int RESULT_NO_NETWORK = 6;

    private static UpdateManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AutoUpdateListener listener;

    private UpdateManager() {
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(AutoUpdateListener updateListener) {
        listener = updateListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateResult(RESULT_NO_NETWORK, null);
                }
            }
        });
    }

    /** No update was offered by this stand-in, so there is nothing to fetch. */
    public void startUpdate(UpdateInfo info) {
    }

    /** Ends the session: a pending answer is dropped. */
    public void exit() {
        listener = null;
    }
}
