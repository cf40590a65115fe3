/*
 * Top bar for the preview screen: a transparent bar with a title and back icon, plus a yellow
 * rounded publish button on the right that asks the presenter to upload the session. It consumes
 * no messages.
 */
package com.zaltatro.svmontage.preview.panel;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.drawable.DrawableBuilder;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.svmontage.preview.PreviewContract;
import com.zaltatro.svmontage.preview.PreviewContract.TopBarView;

public class PreviewTopBarPage extends TopBarDelegate implements TopBarView {
    private PreviewContract.PreviewPresenter presenter;
    private TextView publishButton;

    public PreviewTopBarPage(Activity hostActivity, boolean showTopBar) {
        super(hostActivity, showTopBar);
    }

    @Override
    public void attachView(View contentView) {
        super.attachView(contentView);

        setBackgroundResource(R.color.dk_transparent);
        setTitle("视频预览");
        setTitleColor(R.color.fx_white);
        setTopLeftImageResource(R.drawable.dk_pub_topbat_icon_return_white_40x40);
        setBackgroundResource(R.color.dk_transparent);
        // The publish button is built in code and added through addTopRightView. Only after that
        // do its layout params exist, so they are adjusted afterwards.
        publishButton = new TextView(getActivity());
        publishButton.setTextColor(0xFF1F1F1F);
        publishButton.setTextSize(13);
        publishButton.setText("发布");
        // A 45 dp corner radius on a 30 dp tall button rounds both ends fully into a pill.
        Drawable drawable = new DrawableBuilder()
                .setCornerRadius(DisplayUtils.dip2px(getActivity(), 45))
                .setSolidColor(0xFFFFDD22)
                .build();
        publishButton.setBackground(drawable);
        publishButton.setMinWidth(DisplayUtils.dip2px(getActivity(), 70));
        publishButton.setGravity(Gravity.CENTER);
        addTopRightView(publishButton);
        // The cast assumes addTopRightView put the button in a LinearLayout, which gives it
        // LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) publishButton.getLayoutParams();
        lp.height = DisplayUtils.dip2px(getActivity(), 30);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = DisplayUtils.dip2px(getActivity(), 10);
        publishButton.setLayoutParams(lp);
        publishButton.setOnClickListener(new TopBarClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setPresenter do nothing.
                if (presenter != null) {
                    presenter.upload();
                }
            }
        });
    }

    @Override
    public android.content.Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isAlive() {
        return !isHostInvalid();
    }

    @Override
    public void setPresenter(PreviewContract.PreviewPresenter presenter) {
        // Set by the activity after construction; the click handler reads it at click time.
        this.presenter = presenter;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves every message for other handlers.
        return false;
    }
}
