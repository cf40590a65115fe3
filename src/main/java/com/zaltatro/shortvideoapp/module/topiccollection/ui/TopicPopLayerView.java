/*
 * Binds the pop layer's widgets: the record button and a title bar with back, share and a title.
 * Clicks are sent to the PageActions presenter, which in turn drives visibility through this view.
 * initView must run before the setters have any effect. Most setters check for unbound views and
 * do nothing before it.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;

public class TopicPopLayerView implements View.OnClickListener, TopicContract.IPopLayerView {
    private final Interpolator interpolator = new FastOutSlowInInterpolator();

    private TopicContract.PageActions presenter;
    private Context context;

    private ImageView recordButton;
    private float recordButtonOffset;
    private View titleLayout, backButton, shareButton;
    private TextView titleView;

    public TopicPopLayerView(Context context, TopicContract.PageActions presenter) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public void initView(View rootView) {
        // Sets up the stub area in the layout before its widgets are looked up.
        StubViewUtils.setupStubView(context, rootView.findViewById(R.id.sv_audio_poplayer_stubs_view));

        recordButton = (ImageView) rootView.findViewById(R.id.fx_video_record_start);
        recordButton.setOnClickListener(this);
        // Starts hidden until the presenter decides whether recording is allowed.
        recordButton.setVisibility(View.INVISIBLE);

        titleLayout = rootView.findViewById(R.id.fx_audio_poplayer_title_layout);
        backButton = titleLayout.findViewById(R.id.fx_auido_poplayer_back);
        shareButton = titleLayout.findViewById(R.id.fx_auido_poplayer_share);
        titleView = (TextView) titleLayout.findViewById(R.id.fx_audio_poplayer_title);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Posted so it runs after layout, when the root height and the button's Y are measured.
        // For example, a root of 1920 and a button Y of 1700 give an offset of 220.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                recordButtonOffset = rootView.getHeight() - recordButton.getY();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_video_record_start) {
            presenter.onActionClick();
        } else if (id == R.id.fx_auido_poplayer_back) {
            presenter.onBackClick();
        } else if (id == R.id.fx_auido_poplayer_share) {
            presenter.onShareClick();
        }
    }

    @Override
    public void setRecordButtonVisible(boolean visible) {
        if (recordButton != null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when it toggles.
            recordButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getTitleBarHeight() {
        if (titleLayout != null) {
            // Returns 0 before measurement, and also when the view is unbound. The presenter
            // treats 0 as "not yet known".
            return titleLayout.getMeasuredHeight();
        }

        return 0;
    }

    @Override
    public void setTitleBarVisible(boolean visible) {
        if (titleLayout != null) {
            titleLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setTopicDetail(TopicDetailListEntity entity) {
        if (entity != null) {
            // An empty or missing title leaves the previous title text in place.
            if (!TextUtils.isEmpty(entity.getTitle())) {
                titleView.setText(entity.getTitle());
            }
        }
    }
}
