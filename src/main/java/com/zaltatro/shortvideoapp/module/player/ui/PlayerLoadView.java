package com.zaltatro.shortvideoapp.module.player.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.common.presenter.BaseView;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;

/**
 * The "loading more" line at the bottom of the player. The player's layouts hold no view for it,
 * so it is built here and added to the root view. On the first page of a list that is not a
 * hotspot list, a tap on it asks for the list to be reloaded.
 */
public class PlayerLoadView extends BaseView implements PlayerContract.LoadView {
    private final PlayerContract.LoadPresenter presenter;
    private TextView loadingText;
    private boolean hotspot;
    private boolean firstPage;

    public PlayerLoadView(PlayerContract.LoadPresenter presenter, ComponentHost host) {
        super(presenter);
        this.presenter = presenter;
    }

    @Override
    public void bindView(View view) {
        if (loadingText != null || !(view instanceof ViewGroup)) {
            return;
        }
        loadingText = new TextView(view.getContext());
        loadingText.setTextColor(Color.WHITE);
        loadingText.setBackgroundColor(0x80000000);
        loadingText.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dip2px(view.getContext(), 8.0f);
        loadingText.setPadding(padding, padding, padding, padding);
        loadingText.setVisibility(View.GONE);
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hotspot && firstPage) {
                    presenter.requestRefresh();
                }
            }
        });
        if (view instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            ((ViewGroup) view).addView(loadingText, lp);
        } else {
            ((ViewGroup) view).addView(loadingText, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void setHotspotMode(boolean hotspot) {
        this.hotspot = hotspot;
    }

    @Override
    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (loadingText != null) {
            loadingText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setLoadingText(String text) {
        if (loadingText != null) {
            loadingText.setText(text);
        }
    }

    @Override
    public void finishLoading() {
        setLoadingVisible(false);
        if (loadingText != null) {
            loadingText.setText("");
        }
    }

    /**
     * Hides the line; it stays attached, so a later load can show it again.
     */
    @Override
    public void release() {
        finishLoading();
    }
}
