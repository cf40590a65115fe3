package com.zaltatro.shortvideo.common.base;

import android.os.Bundle;

/**
 * Implemented by a fragment that decides for the activity hosting it: whether the page can be
 * swiped back, whether it is shown immersive, what navigating back does, and what to do after the
 * host's onPostCreate and onPostResume.
 */
public interface ContainerCallback {

    boolean isSwipeBackEnabled();

    boolean isImmersiveMode();

    void onNavigateBack();

    void onHostPostCreate(Bundle savedInstanceState);

    void onHostPostResume();
}
