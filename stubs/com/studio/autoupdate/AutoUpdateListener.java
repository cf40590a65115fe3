// Stand-in for the app auto-update library (com.studio.autoupdate): AutoUpdateListener, the
// answer to an update check.
package com.studio.autoupdate;

public interface AutoUpdateListener {

    void onUpdateResult(int result, UpdateInfo info);
}
