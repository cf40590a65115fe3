package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Bundle;

/**
 * A view that shows the state of the running publish; the upload manager hands it each state.
 */
public interface UploadView {

    void updateStatus(int step, int progress, Bundle bundle);

    boolean isShowing();

    void show();

    void dismiss();
}
