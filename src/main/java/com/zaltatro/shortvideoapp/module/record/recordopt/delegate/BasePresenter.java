/*
 * Base for record-screen panels that are shown and hidden as a group. onHiddenChanged routes to
 * show or hide, which switch the inherited mView between VISIBLE and GONE and keep isHidden in
 * step. The first show calls the subclass's initView once, so views can be built lazily.
 * Subclasses need to assign mView for the visibility changes to take effect, because a null mView
 * is skipped.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;

public abstract class BasePresenter<T extends FrameStateRestorer> extends BaseDelegate implements ISvRecordContract.RecordSubView<T> {

    protected boolean initialized = false;
    protected T view;

    public BasePresenter(Activity activity) {
        super(activity);
    }


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }
    @Override
    public void attachView(View view) {

    }

    @Override
    public void setView(T view) {
        this.view = view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        if (!initialized) {
            initView();
            // Set only after initView returns, so if initView throws, the next show calls it
            // again.
            initialized = true;
        }
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
        isHidden = false;
    }

    public void hide() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
        isHidden = true;

    }

    protected abstract void initView();

    public void handleMessage(Message msg) {
    }
}
