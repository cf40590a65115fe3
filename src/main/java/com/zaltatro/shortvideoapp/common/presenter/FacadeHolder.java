package com.zaltatro.shortvideoapp.common.presenter;

import android.os.Bundle;

/**
 * An activity or fragment that owns a {@link ComponentHost} and lets its parts send events to it.
 */
public interface FacadeHolder {

    ComponentHost getFacade();

    void dispatchEvent(int eventId, Bundle data);
}
