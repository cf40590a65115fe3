package com.zaltatro.shortvideo.common.base;

import android.content.Intent;

/**
 * Gets the intents an activity receives after it was started, such as a third-party app's
 * answer to a share.
 */
public interface IntentListener {

    void onIntent(Intent intent);
}
