/*
 * Top bar of the video editor with back and publish buttons, plus a save button that appears only
 * for edit type 3. Back goes through the activity's own back handling, and publish goes to the
 * PublishCallback presenter. Save stores a draft through VideoRouter's draft listener and then
 * opens MainFrameActivity. setEditContext must be called before attachView, which reads the edit
 * type. The presenter uses setButtonsVisible and setBackVisible to hide or show buttons later.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.res.R;
import com.zaltatro.router.ActivityRouter;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.module.videoedit.contract.PublishContract;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.video.route.VideoRouter;
import com.zaltatro.video.route.module.shortvideo.DraftListener;

public class VideoEditToolbar extends BaseDelegate implements View.OnClickListener, PublishContract.PublishView {
    private View backView, saveView;
    private View saveLayout;
    private TextView mergeView;
    private EditContext editor;
    private PublishContract.PublishCallback presenter;

    public VideoEditToolbar(Activity host) {
        super(host);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isViewInvalid() {
        return isHostInvalid();
    }

    @Override
    public void attachPresenter(FrameStateRestorer presenter) {
        // The presenter must implement PublishContract.PublishCallback, or this cast throws
        // ClassCastException.
        this.presenter = (PublishContract.PublishCallback) presenter;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        StubViewUtils.setupStubView((Context) mActivity, view.findViewById(R.id.sv_video_edit_stubs_view));
        backView = view.findViewById(R.id.sv_video_edit_back);
        backView.setOnClickListener(this);
        mergeView = (TextView) view.findViewById(R.id.sv_video_edit_merge);
        mergeView.setOnClickListener(this);

        // 保留模式
        if (editor.getEditType() == 3) {
            saveLayout = view.findViewById(R.id.ll_save);
            saveLayout.setVisibility(View.VISIBLE);
            saveView = view.findViewById(R.id.sv_video_edit_save);
            saveView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sv_video_edit_back) {
            mActivity.onBackPressed();
        } else if (id == R.id.sv_video_edit_merge) {
            presenter.publishVideo();
        } else if (id == R.id.sv_video_edit_save) {
            // The callback opens MainFrameActivity once the draft save reports back, whatever the
            // success flag says. The context comes from the attached root view.
            VideoRouter.getInstance().draftListener.saveDraftWithCallback(new DraftListener.DraftSaveResultCallback() {
                @Override
                public void onSaved(boolean success, VideoDraft videoDraft) {
                    super.onSaved(success, videoDraft);
                    ActivityRouter.getInstance().startActivity(mView.getContext(), "MainFrameActivity");
                }
            });
        }
    }

    @Override
    public void setButtonsVisible(boolean visible) {
        if (mergeView != null) {
            // INVISIBLE rather than GONE keeps each button's space, so the bar layout does not
            // shift. The null checks make these calls harmless before attachView.
            mergeView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (backView != null) {
            backView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (saveLayout != null) {
            saveLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void setEditContext(EditContext editContext) {
        this.editor = editContext;
    }

    @Override
    public void setBackVisible(boolean show) {
        // Only the back button changes here; the publish and save buttons keep their current
        // state.
        if (backView != null) {
            backView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
