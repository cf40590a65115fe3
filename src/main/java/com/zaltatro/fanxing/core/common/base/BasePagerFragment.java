package com.zaltatro.fanxing.core.common.base;

import android.view.KeyEvent;

/**
 * A fragment shown as a page of a ViewPager. It is visible in the pager while it is resumed and
 * its user-visible hint is set; onFragmentVisible and onFragmentInvisible report each change.
 */
public class BasePagerFragment extends BaseFragment {

    private boolean visibleInPager;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    private void updateVisibility() {
        boolean visible = isResumed() && getUserVisibleHint();
        if (visible == visibleInPager) {
            return;
        }
        visibleInPager = visible;
        if (visible) {
            onFragmentVisible();
        } else {
            onFragmentInvisible();
        }
    }

    public boolean isVisibleInPager() {
        return visibleInPager;
    }

    public boolean isFragmentDetached() {
        return isHostInvalid();
    }

    /** A key press the host hands to the page; true when the page used it. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onFragmentVisible() {
    }

    public void onFragmentInvisible() {
    }
}
