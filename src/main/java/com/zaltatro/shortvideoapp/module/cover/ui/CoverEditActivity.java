/*
 * Hosts the cover-editing screen. It fetches the recording session from SessionManager, builds a
 * CoverPresenter around it and attaches the presenter to the layout root. It then forwards
 * lifecycle callbacks and numeric event codes to the presenter. When no session exists the screen
 * closes at once and presenter stays null, which is why the lifecycle and dispatch methods check
 * it. Closing always reports RESULT_OK to the caller.
 */
package com.zaltatro.shortvideoapp.module.cover.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;

/**
 * 视频封面编辑界面
 */
public class CoverEditActivity extends BaseUIActivity
        implements
        View.OnClickListener,
        FacadeHolder {

    /**
     * Request codes are sent both as the startActivityForResult code and as the reqCode extra; a
     * missing extra defaults to REQ_FROM_PREVIEW.
     */
    public static final int REQ_FROM_PREVIEW = 1;
    public static final int REQ_FROM_PREUPLOAD = 2;

    private CoverPresenter presenter;
    private int requestCode;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, CoverEditActivity.class);
        intent.putExtra("reqCode", requestCode);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, so requestCode is set even when onCreate ends early through finish.
        readRequestCode();
        setContentView(R.layout.dk_sv_select_cover_activity);
        setupTopBar();
        // 获取RecordSession
        RecordSession session = SessionManager.getInstance().obtainSession(0);
        // obtainSession(0) may return null; in that case the activity finishes before any
        // presenter or view wiring exists.
        if (session == null) {
            finish();
            return;
        }
        presenter = new CoverPresenter(this, session);
        presenter.onCreate();
        View root = findView(R.id.sv_cover_root);
        presenter.attachView(root);
        setSlidingEnabled(false);
    }

    private void readRequestCode() {
        requestCode = getIntent().getIntExtra("reqCode", REQ_FROM_PREVIEW);
    }

    private void setupTopBar() {
        getTopBar().getTopLeftImage().setImageResource(R.drawable.dk_pub_topbat_icon_return_white_40x40);
        getTopBar().setBackgroundColor(getResources().getColor(R.color.fx_c_1C1C24));
        setTitleTextColor(R.color.dk_white);
        // Clicks on the inflated top-right layout go to onClick, which reacts only to the id
        // dk_clear_draft_btn.
        View root = getLayoutInflater().inflate(R.layout.dk_video_draft_top_right_layout, null);
        root.setOnClickListener(this);
        TextView dk_clear_draft_btn = (TextView) root.findViewById(R.id.dk_clear_draft_btn);
        dk_clear_draft_btn.setText("保存");
        dk_clear_draft_btn.setTextColor(getResources().getColor(R.color.dk_white));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.dip2px(this, 10f);
        params.gravity = Gravity.CENTER;
        setTopRightView(root, params);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getTopBar().getLayoutParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            // pause runs here as well as in onPause, so presenter.onPause must tolerate two calls in
            // a row.
            presenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set before super.finish so the caller receives it.
        setResult(RESULT_OK);
        super.finish();
        if (presenter != null) {
            // Event 8 reaches the presenter after super.finish; the presenter is torn down only
            // later, in onDestroy.
            presenter.onEvent(8, null);
        }
        switch (requestCode) {
            case REQ_FROM_PREVIEW:
                break;
            case REQ_FROM_PREUPLOAD:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed may already finish the activity, so finish and its event 8 can run
        // twice.
        finish();
    }

    @Override
    public ComponentHost getFacade() {
        // Returns null when onCreate closed the screen for lack of a session.
        return presenter;
    }

    @Override
    public void dispatchEvent(int what, Bundle args) {
        if (null != presenter) {
            presenter.onEvent(what, args);
        }
    }

    @Override
    public void onClick(View v) {
        // Saving is requested as event code 5; the presenter decides what that does.
        if (v.getId() == R.id.dk_clear_draft_btn) {
            // 保存封面
            presenter.onEvent(5, null);
        }
    }
}
