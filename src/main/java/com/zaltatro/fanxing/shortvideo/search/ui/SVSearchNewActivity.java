/*
 * Builds the short-video search screen: it inflates the layout, fits the search bar under the
 * status bar, and creates an SVSearchFacade that it owns for the activity's lifetime. Each
 * lifecycle callback and each dispatched event goes on to that facade after the superclass call.
 * Page swipes also close the soft keyboard.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;

public class SVSearchNewActivity extends BaseUIActivity implements FacadeHolder {

    /**
     * Created in onCreate and never replaced, so every later callback that uses it assumes
     * onCreate has already run.
     */
    private SVSearchFacade presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_sv_search_new_activity);
        DisplayUtils.fitStatusBar(findView(R.id.dk_search_layout), this);

        // onCreate() runs before attachView(), so the facade is set up before it is bound to the root
        // layout.
        presenter = new SVSearchFacade(this);
        presenter.onCreate();
        presenter.attachView(findView(R.id.search_root_layout));
    }

    @Override
    public ComponentHost getFacade() {
        // Hands out the same facade instance that receives the lifecycle calls, so callers that
        // reach it through FacadeHolder share its state.
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void dispatchEvent(int what, Bundle data) {
        // Passes the event code and bundle on unchanged; the facade decides what each code does.
        presenter.onEvent(what, data);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        float absOffset = Math.abs(offset);
        // hide the keyboard once the swipe passes about half way
        if (absOffset > 0.5f && absOffset < 0.6f) {
            DisplayUtils.hideSoftInput(this);
        }
    }
}
