package com.zaltatro.fanxing.modul.mainframe.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;

/**
 * The base of the main screen's tab pages. It keeps the host activity, whether the page's view
 * exists (isCreated), whether the page's tab is selected, and whether the page is the visible
 * page of its pager (told through onVisibilityChanged).
 */
public class CommonTabFragment extends BaseFragment implements VisibilityListener {

    /** The activity the page is attached to; null while detached. */
    protected Activity hostActivity;
    /** True from onViewCreated until onDestroyView. */
    protected boolean isCreated;

    private boolean tabSelected;
    private boolean tabVisible;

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isCreated = true;
    }

    @Override
    public void onDestroyView() {
        isCreated = false;
        super.onDestroyView();
    }

    /** Told when the page's tab is selected or left. */
    public void setTabSelected(boolean selected) {
        tabSelected = selected;
    }

    public boolean isTabSelected() {
        return tabSelected;
    }

    /** Told when the page's tab is tapped again while it is selected; pages override it. */
    public void onTabReselected() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        tabVisible = visible;
    }

    public boolean isTabVisible() {
        return tabVisible;
    }
}
