package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.view.View;

/**
 * A piece of a screen that is bound to a view and follows its host's lifecycle.
 */
public interface IDelegate {

    void attachView(View view);

    void detachView();

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    void onHiddenChanged(boolean hidden);

    boolean isDelegateShow();

    void onTrimMemory(int level);

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Turns a lifecycle code into the matching call: 1 resume, 2 pause, 3 start, 4 stop,
     * 5 destroy. Other codes are ignored.
     */
    final class LifecycleDispatcher {

        private LifecycleDispatcher() {
        }

        public static void dispatch(IDelegate delegate, int lifecycleCode) {
            switch (lifecycleCode) {
                case 1:
                    delegate.onResume();
                    break;
                case 2:
                    delegate.onPause();
                    break;
                case 3:
                    delegate.onStart();
                    break;
                case 4:
                    delegate.onStop();
                    break;
                case 5:
                    delegate.onDestroy();
                    break;
                default:
                    break;
            }
        }
    }
}
