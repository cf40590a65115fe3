/*
 * ShareListener whose four callbacks are all empty, usable where results are ignored or as a base
 * that overrides only some callbacks.
 */
package com.zaltatro.common.callback;

public class EmptyShareListener implements ShareListener {
    @Override
    public void onStart(int shareType) {

    }

    @Override
    public void onComplete(int shareType, CompleteMsg completeMsg) {

    }

    @Override
    public void onCancel(int shareType, CancelMsg cancelMsg) {

    }

    @Override
    public void onError(int shareType, ErrorMsg errorMsg) {

    }
}
