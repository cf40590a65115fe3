/*
 * Hosts the montage preview screen, built from three delegates: the player page, the top bar with
 * the publish button, and an empty bottom page. The session travels in the launch intent's extras
 * under KEY_DATA, and one presenter is shared by the player page and the top bar.
 */
package com.zaltatro.svmontage.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.helper.SVLightModeHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.preview.PreviewContract.PreviewPresenter;
import com.zaltatro.svmontage.preview.panel.PreviewBottomPage;
import com.zaltatro.svmontage.preview.panel.PreviewPage;
import com.zaltatro.svmontage.preview.panel.PreviewTopBarPage;

public class SMPreviewActivity extends BaseUIActivity {
    public static final String KEY_DATA = ":data";

    private PreviewPresenter presenter;
    private PreviewPage previewPage;
    private PreviewTopBarPage topBarPage;
    private PreviewBottomPage bottomPage;

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SMPreviewActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_preview_activity);
        SVLightModeHelper.setLightMode(this, false);
        getContentView().setBackgroundColor(0xFF292C3E);
        initTopBar();
    }

    private void initTopBar() {
        previewPage = new PreviewPage(getActivity());
        // The presenter is built before the player page is added. Its constructor sets the page's
        // session, and the page's bindSession does nothing while that session is null.
        presenter = new PreviewPresenterImpl(previewPage, getIntent().getExtras());
        addDelegate(previewPage);
        topBarPage = new PreviewTopBarPage(getActivity(), true);
        topBarPage.setPresenter(presenter);
        addDelegate(topBarPage);
        bottomPage = new PreviewBottomPage(getActivity());
        addDelegate(bottomPage);
    }

    @Override
    public CustomTopBar getTopBar() {
        // Returns null until initTopBar has created the top bar page.
        if (topBarPage != null) return topBarPage.getTopBar();
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's registered listeners.
        presenter.onDestroy();
    }
}
