package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;

/**
 * Turns event 111 into the exit guide. The guide needs attachView to have bound its stub first;
 * otherwise show() does nothing.
 */
public class PlayerUiPresenter extends BasePresenter implements PlayerContracts.PlayerUiView {
    private PlayerContracts.ExitGuideView exitGuide;

    public PlayerUiPresenter(ComponentHost host) {
        super(host);
        exitGuide = new ExitGuidePresenter(host, this);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        exitGuide.initView(view);
    }

    @Override
    public void onEvent(int event, Bundle data) {
        if (event == 111) {
            showExitGuide();
        }
    }

    private void showExitGuide() {
        exitGuide.show();
    }
}
