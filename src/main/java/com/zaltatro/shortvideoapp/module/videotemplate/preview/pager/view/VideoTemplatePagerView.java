/*
 * A rounded page view for one beat, which inflates its layout and creates its own
 * TemplatePreviewController and BeatPreviewDelegate. The delegate is attached to this view and
 * receives the beat through bindBeat. Outside code reaches the pair through the getters. When the
 * view leaves the window, both are torn down, and they are not recreated on reattach. Both
 * constructors cast the Context to Activity, so the view must be created from an Activity context.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.PreviewContract;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.beat.BeatPreviewDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.beat.TemplatePreviewController;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

public class VideoTemplatePagerView extends SvRoundRectRatioRelativeLayout {

    private TemplatePreviewController controller;
    private BeatPreviewDelegate delegate;
    private View progressView;
    private int pagerType;

    public VideoTemplatePagerView(Context context, int type) {
        super(context, null, 0);
        // pagerType must be set before the controller is created below, because the controller
        // takes it as its type.
        pagerType = type;
        initLayout();
        controller = new TemplatePreviewController(getContext(), pagerType);
        delegate = new BeatPreviewDelegate((Activity) getContext(), controller);
        delegate.attachView(this);
    }

    public VideoTemplatePagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * pagerType is never assigned on this path, so the controller gets the field default 0.
     */
    public VideoTemplatePagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
        controller = new TemplatePreviewController(getContext(), pagerType);
        delegate = new BeatPreviewDelegate((Activity) getContext(), controller);
        delegate.attachView(this);
    }

    private void initLayout() {
        View containerView = LayoutInflater.from(getContext())
                .inflate(R.layout.video_template_page_layout, this, true);
        progressView = containerView.findViewById(R.id.progress);
        containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void bindBeat(BeatEntity beat, int position) {
        delegate.setBeat(beat, position);
    }

    /**
     * A page removed by the adapter's destroyItem ends up here, so its delegate and playback
     * controller are released with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (delegate != null) {
            delegate.onDestroy();
        }
        if (controller != null) {
            controller.release();
        }
    }

    /**
     * Returns the same object as getVideoTemplatePagerController, but typed as the contract
     * presenter that the adapter uses to set the record type.
     */
    public PreviewContract.Presenter getController() {
        return controller;
    }

    public void setProgressVisibility(int visibility) {
        if (progressView != null) progressView.setVisibility(visibility);
    }

    public TemplatePreviewController getVideoTemplatePagerController() {
        return controller;
    }

    public BeatPreviewDelegate getVideoTemplatePagerDelegate(){
        return delegate;
    }

    public void setItemSize(int width, int height) {
        delegate.setContainerDimen(width, height);
    }
}
