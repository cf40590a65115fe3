package com.zaltatro.shortvideoapp.common.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A presenter held by a {@link PresenterHost}. The host registers it under the first interface on
 * its class that extends this one, follows it through the activity's lifecycle and hands it the
 * events sent to the host.
 */
public interface EventListener extends Lifecycle {

    Activity getActivity();

    /** True when the host activity is gone or finishing. */
    boolean isHostInvalid();

    boolean isPaused();

    void attachView(View rootView);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onEvent(int type, Bundle data);
}
