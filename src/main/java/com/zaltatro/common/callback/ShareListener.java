/*
 * Callbacks for one share's lifecycle, each tagged with the int share type or request code that
 * ShareHelper passes along.
 */
package com.zaltatro.common.callback;

public interface ShareListener {
    void onStart(int shareType);

    void onComplete(int shareType, CompleteMsg completeMsg);

    void onCancel(int shareType, CancelMsg cancelMsg);

    void onError(int shareType, ErrorMsg errorMsg);
}
