/*
 * Shows or hides a loading overlay: attachView finds the layout and the loading widget and starts
 * hidden, and setLoading keeps the layout's visibility and the widget's show or hide in step.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.shortvideo.R;

public class LoadingStateDelegate extends BaseDelegate {

    private View loadingLayout;
    private DkLoadingView loadingView;

    public LoadingStateDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        loadingLayout = (View) view.findViewById(R.id.fx_common_loading_layout);
        loadingView = (DkLoadingView) view.findViewById(R.id.dk_common_loading_view);
        setLoading(false);
    }

    /**
     * Needs attachView first, because both views are looked up there.
     */
    public void setLoading(boolean isLoading) {
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading) {
            loadingView.show();
        } else {
            loadingView.hide();
        }
    }
}
