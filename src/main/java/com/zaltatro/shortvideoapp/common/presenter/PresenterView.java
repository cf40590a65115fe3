package com.zaltatro.shortvideoapp.common.presenter;

import android.view.View;

/**
 * The view half of a presenter: binds itself to the views under the screen's root view.
 */
public interface PresenterView {

    void initView(View rootView);
}
