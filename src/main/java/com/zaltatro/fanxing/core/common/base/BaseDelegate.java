/*
 * Base for screen delegates that follow their host Activity's lifecycle. The constructor registers
 * the delegate with the default EventBus and marks it alive, and onDestroy reverses both, so a
 * delegate that never reaches onDestroy stays on the bus. attachView and detachView hold the
 * delegate's View. onPause, onResume and onHiddenChanged track the pause and hidden flags, and
 * isHostInvalid combines the alive flag with the Activity's finishing state. Static obtainMessage
 * helpers fill pooled Message objects.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.zaltatro.shortvideo.common.event.ShortVideoEvent;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideo.common.base.IDelegateCallback;
import com.zaltatro.shortvideo.common.c.ImageLoaderFacade;

import de.greenrobot.event.EventBus;

public class BaseDelegate implements IDelegate, IDelegateCallback {

    /**
     * volatile so a write on one thread is seen by reads on any other.
     */
    protected volatile boolean isAlive = false;
    protected volatile boolean isPause = false;
    protected Activity mActivity;
    /**
     * Starts true, so isDelegateShow reports false until onHiddenChanged(false) is called.
     */
    protected boolean isHidden = true;
    protected View mView;

    public BaseDelegate(Activity activity) {
        mActivity = activity;
        // Registration here lets EventBus deliver ShortVideoEvent posts to onEventMainThread,
        // which it finds by name; onDestroy unregisters.
        EventBus.getDefault().register(this);
        isAlive = true;
    }

    @Override
    public void attachView(View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void onPause() {
        isPause = true;
    }

    @Override
    public void onResume() {
        isPause = false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        isAlive = false;
        EventBus.getDefault().unregister(this);
        AppContext.onDelegateDestroyed(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        isHidden = hidden;
    }

    @Override
    public boolean isDelegateShow() {
        return !isHidden;
    }

    /**
     * BaseDelegate does not override hashCode, so the id is the default object hash unless a
     * subclass changes it.
     */
    public int getId() {
        return hashCode();
    }

    public static Message obtainMessage(final int what) {
        // Message.obtain takes an instance from the global pool instead of allocating one; fields
        // not set here keep their cleared values.
        Message message = Message.obtain();
        message.what = what;

        return message;
    }

    public static Message obtainMessage(int what, int arg1, int arg2) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return message;
    }

    public static Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        return message;
    }

    public static Message obtainMessage(final int what, final Object object) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = object;

        return message;
    }

    public ImageLoaderFacade getImageLoader() {
        return AppContext.getImageLoader();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isPause() {
        // When the host is a BaseActivity, that Activity's own pause state wins over the flag set
        // by onPause and onResume.
        if (mActivity instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isPause();
        }
        return isPause;
    }

    public boolean isHostInvalid() {
        // Invalid if the Activity reference is missing, the Activity is finishing, or onDestroy
        // has already run.
        return mActivity == null || mActivity.isFinishing() || !isAlive;
    }

    public View getView() {
        return mView;
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Empty handler that subclasses override to react to events on the main thread.
     */
    public void onEventMainThread(ShortVideoEvent event) {

    }

    public void registerSocketListener(long roomId) {

    }

}
