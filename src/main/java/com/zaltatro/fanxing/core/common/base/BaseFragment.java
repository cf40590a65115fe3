package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.event.ShortVideoEvent;

import de.greenrobot.event.EventBus;

/**
 * The base of the app's fragments: view look-ups, toasts and the host checks. Each fragment is
 * on the default EventBus from onCreate to onDestroy, so subclasses may add onEvent methods.
 */
public class BaseFragment extends Fragment {

    /** True from onCreate until onDestroy: callbacks check it before touching the page. */
    protected volatile boolean isAlive;
    /** The last toast the fragment showed. */
    protected Toast lastTip;
    /** The activity the fragment is attached to; null while detached. */
    protected Activity hostActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onDestroy() {
        isAlive = false;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** The activity the fragment is attached to; null while detached. */
    public Activity getHostActivity() {
        return hostActivity;
    }

    /** Subclasses override this to receive ShortVideoEvent on the main thread. */
    public void onEventMainThread(ShortVideoEvent event) {
    }

    /** Told when a user logs in or out; pages override it. */
    public void onLoginStateChanged() {
    }

    /** Told when the logged-in user's profile changed; pages override it. */
    public void onUserInfoUpdated() {
    }

    /** The tag a child fragment gets as page position of the pager or container with viewId. */
    public static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    /** True when the fragment has no live activity to work on. */
    public boolean isHostInvalid() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || isDetached() || !isAdded();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return findView(getView(), id);
    }

    /** Finds the view under parent and sets listener as its click listener. */
    public <T extends View> T setClickListener(View parent, int id, View.OnClickListener listener) {
        T view = findView(parent, id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public void showToastShort(String text) {
        if (getActivity() != null) {
            ToastUtils.showToastWithDuration(getActivity(), text, Toast.LENGTH_SHORT);
        }
    }

    public void showToastShort(int resId) {
        if (getActivity() != null) {
            ToastUtils.showToastWithDuration(getActivity(), resId, Toast.LENGTH_SHORT);
        }
    }

    public void showToastLong(String text) {
        if (getActivity() != null) {
            ToastUtils.showToastWithDuration(getActivity(), text, Toast.LENGTH_LONG);
        }
    }
}
