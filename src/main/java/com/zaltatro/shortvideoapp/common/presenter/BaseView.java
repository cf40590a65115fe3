/*
 * Empty PresenterView base that keeps the EventListener passed to its constructor for subclasses;
 * subclasses override initView to bind to the root view.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.view.View;

/**
 * 为吻合{@link ComponentHost},所有{@link PresenterHost} 所持有{@link PresenterView} 的类型都设为public
 */
public class BaseView implements PresenterView {
    protected EventListener listener;

    public BaseView(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void initView(View rootView) {

    }
}
