/*
 * Runs the main camera recording screen. It binds the preview, the record button and the side
 * buttons, and turns their clicks and gestures into calls on the ISvRecordContract.RecordControl
 * presenter. The presenter reports state back through the RecordView methods, and this class then
 * redraws buttons, dialogs and panels. setPresenter must run before attachView and initDelegates,
 * because both read the session and the handler from the presenter. Feature panels are built in
 * initDelegates and registered with the activity's CompositeDelegate, and showSubViewByType hides
 * them all before revealing the ones for a page mode. Work that can arrive off the main thread is
 * reposted on the presenter's handler before it touches views or dialogs.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordingEffect;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.RecordImageView;
import com.zaltatro.fanxing.shortvideo.widget.RecordProgressView;
import com.zaltatro.fanxing.shortvideo.widget.RecordingLayout;
import com.zaltatro.fanxing.shortvideo.widget.ShortVideoGLSurfaceView;
import com.zaltatro.fanxing.shortvideo.widget.SvFocusingEfficiencyView;
import com.zaltatro.fanxing.shortvideo.widget.gesturedetector.ZoomController;
import com.zaltatro.fanxing.shortvideo.widget.gesturedetector.ZoomScaleMonitor;
import com.zaltatro.fanxing.shortvideo.widget.gesturedetector.ZoomScrollGestureMonitor;
import com.zaltatro.fanxing.shortvideo.ui.presenter.RecordAudioPresenter;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.fanxing.core.common.base.CompositeDelegate;
import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.c.RecyclingBitmapDrawable;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.widget.ScrollableViewpager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.soundeffect.delegate.SoundEffectConstants;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicDelegate;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicListener;
import com.zaltatro.shortvideoapp.module.cutmuisc.CutMusicPanel;
import com.zaltatro.shortvideoapp.module.record.beauty.delegate.BeautyPanelDelegate;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.entity.SvRecordSpeedEntity;
import com.zaltatro.shortvideoapp.module.record.sensear.ISvRecordARContract;
import com.zaltatro.shortvideoapp.module.record.sensear.SvRecordARDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;
import com.zaltatro.video.helper.DebugFlagManager;
import com.sensetime.sensear.SenseArMaterial;

/**
 * Serves as the RecordView half of the record contract and as the click listener for every button
 * wired in bindListeners. onClick routes most views by identity and two layout ids by id.
 */
public class SvRecordMainViewDelegate extends BaseDelegate implements View.OnClickListener, ISvRecordContract.RecordView {
    /**
     * Taken from the presenter in attachView. When isOnMainThread reports false, view and dialog
     * work is posted here, so it must be set before any refresh, dialog or focus call arrives from
     * another thread.
     */
    private Handler handler;
    private RecordProgressView progressView;
    /**
     * Camera preview returned to the presenter by getSurfaceView. On the first bind it is inflated
     * from a ViewStub; otherwise it is looked up directly in the layout.
     */
    private GLSurfaceView surfaceView;
    private SvTextImageView djButton;
    private SvTextImageView countdownButton;
    private SvTextImageView cameraSwitchButton;
    private SvTextImageView revertButton;
    private RecordImageView recordButton;
    private TextView feedbackButton;
    private SvTextImageView propButton;
    private SvTextImageView filterButton;
    private SvTextImageView musicButton;
    private SvTextImageView uploadButton;
    private SvTextImageView doneButton;
    private TextView deleteText;
    private RecordingLayout recordingLayout;
    private TextView speedText;
    private TextView limitText;
    private SvFocusingEfficiencyView focusView;

    private ScrollableViewpager filterPager;

    /**
     * Shared by dialog types 0 and 2. Both dismiss the current instance before replacing it, and
     * dismissDialogByType closes it for either code.
     */
    private Dialog removeSegmentDialog;
    private Dialog mergingDialog;
    private Dialog exitDialog;
    private Dialog encoderFailDialog;
    /**
     * Built once by showUploadTip and shown again on later resumes instead of being rebuilt.
     */
    private Dialog uploadTipDialog;

    private View rootView;
    private ISvRecordContract.RecordControl presenter;

    /**
     * Panels created in initDelegates and revealed by showSubViewByType. cutMusicDelegate,
     * lyricDelegate, trashDelegate, propPanel and pagerDelegate are built only outside multi-show
     * mode, and multiShowDelegate only inside it. That is why every use of them checks for null.
     */
    private CountDownPresenter flashDelegate;
    private SoundEffectConstants stickerDelegate;
    private SvRecordARDelegate arDelegate;
    private SvRecordLyricDelegate lyricDelegate;
    private SvRecordModeDelegate effectPanel;
    private SvRecordMusicPanelDelegate propPanel;
    private CutMusicDelegate cutMusicDelegate;
    private BeautyPanelDelegate beautyDelegate;
    private RecordAudioPresenter pagerDelegate;
    private SvRecordMultiShowDelegate multiShowDelegate;
    private UploadPanelPresenter uploadDelegate;
    private RecordTabPresenter trashDelegate;

    /**
     * Detects drag-to-zoom and the long-press start on the record button. Set up in initGestures.
     */
    private ZoomScrollGestureMonitor gestureDetector;
    /**
     * The activity's shared panel container, captured in the constructor. hideDelegates and the
     * message fan-out in handleMessage reach a panel only after it is added here.
     */
    private CompositeDelegate delegateManager;
    /**
     * Built on the first long-press recording and bound to rootView. It is stopped in
     * stopRecordingEffect and again in onStop.
     */
    private RecordingEffect recordingEffect;

    public SvRecordMainViewDelegate(Activity activity) {
        super(activity);
        // The activity must be an AbsSlideFragmentActivity, or this cast throws
        // ClassCastException. The manager is captured before any panel is created, because
        // initDelegates adds every panel to it.
        delegateManager = ((AbsSlideFragmentActivity) activity).getDelegateManager();
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mView is assigned to the sv_record_main_view container in bindViews, so this toggles
        // that container and not the whole root passed to attachView.
        mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress bar is given the presenter's current session on every resume. The null
        // check covers a resume that arrives before attachView has bound the views.
        if (progressView != null) {
            progressView.setSession(presenter.getRecordSession());
        }
        presenter.resume();
        refreshRecordState();
        // Runs after the button refresh. It shows a dialog only when RecordController flags the
        // device as a camera test device.
        showUploadTip();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the long-press animation if one exists, then sets camera zoom back to 0 with the
        // same -1 first argument used elsewhere, so the next start is unzoomed.
        if (recordingEffect != null) {
            recordingEffect.stop();
        }
        presenter.setCameraZoom(-1, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All five dialogs are closed before the presenter is destroyed, because dismissDialog
        // asks the presenter which thread it is on.
        dismissDialog(removeSegmentDialog);
        dismissDialog(mergingDialog);
        dismissDialog(exitDialog);
        dismissDialog(encoderFailDialog);
        dismissDialog(uploadTipDialog);
        presenter.destroy();
    }

    @Override
    public void attachView(View view) {
        // rootView is kept for objects created later that attach to it: the replacement cut-music
        // panels and the recording effect.
        rootView = view;
        // The handler is fetched before any view is bound, so posts triggered during binding or by
        // later refreshes always have a target.
        handler = presenter.getHandler();
        bindViews(view);
        bindListeners();

        // Runs last because it reads progressView and musicButton, which bindViews assigns.
        applySession();
    }

    /**
     * In multi-show mode this hides the sing-mode and lyric controls and disables the music
     * button. Otherwise the layout keeps its defaults. updateRecordButtons later keeps the music
     * button disabled for multi-show sessions as well.
     */
    private void applySession() {
        RecordSession session = presenter.getRecordSession();

        progressView.setSession(session);

        if (session.isMultiShowMode()) {
            mView.findViewById(R.id.sv_record_show_sing_mode_rl).setVisibility(View.GONE);
            mView.findViewById(R.id.sv_record_lyric_stiv).setVisibility(View.GONE);
            musicButton.setEnabled(false);
        }
    }


    /**
     * Views outside the main container are looked up on v: the progress bar, preview, recording
     * layout, focus view and filter pager. The rest are looked up inside mView, so mView must be
     * assigned before them.
     */
    private void bindViews(View v) {
        progressView = v.findViewById(R.id.fx_sv_recorder_progress);
        mView = v.findViewById(R.id.sv_record_main_view);
        // A ViewStub is removed from the hierarchy once inflated, so it is only found on the first
        // bind; later binds take the else branch and find the surface directly.
        ViewStub sv = v.findViewById(R.id.fx_sv_recorder_surface_vs);
        if (sv != null) {
            surfaceView = sv.inflate().findViewById(R.id.fx_sv_publish_surface);
        } else {
            surfaceView = v.findViewById(R.id.fx_sv_publish_surface);
        }
        // Record mode 1 is applied only when the preview is the app's own GL surface subclass; a
        // plain GLSurfaceView is left unchanged.
        if (surfaceView instanceof ShortVideoGLSurfaceView) {
            ((ShortVideoGLSurfaceView) surfaceView).setRecordMode(1);
        }
        djButton = mView.findViewById(R.id.sv_record_dj_stiv);
        countdownButton = mView.findViewById(R.id.sv_record_tick_down_stiv);
        cameraSwitchButton = mView.findViewById(R.id.sv_record_camera_stiv);
        revertButton = mView.findViewById(R.id.sv_record_revert_stiv);
        recordButton = mView.findViewById(R.id.fx_sv_recorder_start_btn);
        feedbackButton = mView.findViewById(R.id.fx_sv_feedback_btn);
        propButton = mView.findViewById(R.id.sv_record_mask_stiv);
        filterButton = mView.findViewById(R.id.sv_record_beauty_stiv);
        musicButton = mView.findViewById(R.id.sv_record_music_stiv);
        uploadButton = mView.findViewById(R.id.sv_record_upload_stiv);
        // Insets the upload thumbnail by 8dp on every side. On a screen with density 3 that is
        // 24px per side, leaving room around the bitmap set later by message 39.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) uploadButton.getImageView().getLayoutParams();
        if (lp != null) {
            int padding = DisplayUtils.dip2px(getContext(), 8);
            lp.rightMargin = padding;
            lp.leftMargin = padding;
            lp.bottomMargin = padding;
            lp.topMargin = padding;
        }
        doneButton = mView.findViewById(R.id.sv_record_done_stiv);
        deleteText = mView.findViewById(R.id.sv_record_del_tv);
        recordingLayout = v.findViewById(R.id.sv_long_press_recording_layout);
        speedText = mView.findViewById(R.id.sv_record_mode_speed_tv);
        limitText = mView.findViewById(R.id.sv_record_mode_limit_tv);
        focusView = v.findViewById(R.id.sv_record_focus_view);

        filterPager = v.findViewById(R.id.sv_scroll_filter_vp);
    }

    /**
     * Replaces the prop button icon with the image at the configured record_prop_icon_url when
     * that value is non-empty. Otherwise the layout's icon stays. While loading, the bundled prop
     * drawable is the placeholder, and a failed load sets that drawable again so the button is not
     * left without an icon. Also called from refreshView, so a changed config value is picked up.
     */
    private void loadPropIcon() {
        String propUrl = DKConfigHelper.getString("record_prop_icon_url", "");
        if (!TextUtils.isEmpty(propUrl)) {
            AppContext.getImageLoader().displayImageWithListener(propUrl, propButton.getImageView(),
                    R.drawable.dk_recording_function_icon_prop_80x80, new EmptyImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, String failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // The failure callback runs asynchronously after the request, hence
                            // the guard before touching the button.
                            if (propButton != null) {
                                propButton.setSrcDrawable(getContext().getResources().getDrawable(R.drawable.dk_recording_function_icon_prop_80x80));
                            }
                        }
                    });

        }
    }

    // Pinch zoom on the focus view; drag zoom and long-press recording on the record button.
    private void initGestures(Context context) {
        // One ZoomController is shared by the pinch monitor and the drag monitor. Both therefore
        // read the current zoom from the presenter and write through this single callback.
        ZoomController zoomController = new ZoomController(new ZoomController.ZoomCallback() {
            @Override
            public void setZoom(float zoom, boolean isDrag) {
                // Rounds to two decimals before passing it on. For example, 1.23456 becomes
                // round(123.456) = 123, divided by 100, giving 1.23.
                zoom = Math.round(zoom * 100) / 100f;
                presenter.setCameraZoom(-1, zoom);
            }

            @Override
            public float getZoom() {
                return presenter.getCameraZoom();
            }
        });
        ZoomScaleMonitor monitor = new ZoomScaleMonitor(context);
        // Pinch gestures are read on the focus view that covers the preview, not on the surface
        // itself.
        monitor.attach(focusView);
        monitor.setZoomController(zoomController);
        monitor.setScaleListener(new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The zoom statistics event is sent only for the first zoom in a session. The flag
                // set next suppresses repeats for both pinch and drag zooms.
                if (!presenter.getRecordSession().isChangeCameraZoom) {
                    StatisticsReporter.onEvent("dk_change_camera_zoom");
                }
                presenter.getRecordSession().isChangeCameraZoom = true;
                // Filter swiping is turned off while pinching, so a two-finger gesture is not read
                // as a pager swipe.
                if (filterPager != null && isAlive) {
                    filterPager.setScrollable(false);
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (filterPager != null && isAlive) {
                    // Swiping is turned back on 200 ms after the pinch ends. The runnable checks
                    // again that the screen is still alive, because it may run after the activity
                    // has started finishing.
                    filterPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (filterPager != null && isAlive) {
                                filterPager.setScrollable(true);
                            }
                        }
                    }, 200);
                }
                super.onScaleEnd(detector);
            }
        });

        gestureDetector = new ZoomScrollGestureMonitor(context);
        // The drag zoom range is half the screen width, so on a 1080px-wide screen a 540px drag
        // covers the full range.
        gestureDetector.setMaxDistance(DisplayUtils.getScreenWidth(AppContext.getContext()) / 2);
        // touchListener is attached together with the monitor, so finger release on the record
        // button always reaches it.
        gestureDetector.attachTo(recordButton, touchListener);
        gestureDetector.setZoomController(zoomController);
        gestureDetector.setZoomListener(new ZoomScrollGestureMonitor.ZoomListener() {
            @Override
            public void onZoomStart() {
                if (!presenter.getRecordSession().isChangeCameraZoom) {
                    StatisticsReporter.onEvent("dk_change_camera_zoom");
                }
                presenter.getRecordSession().isChangeCameraZoom = true;
                delegateManager.hideDelegates();
                recordButton.setVisibility(View.INVISIBLE);
                startLongPressRecord();
            }

            @Override
            public void onZoomChanged() {
            }

            @Override
            public void onZoomEnd() {

            }
        });
    }

    /**
     * Ends long-press recording when the finger lifts or the gesture is cancelled. It reads
     * isShown before making the button visible again: after onZoomStart the button is invisible,
     * so this returns true and reports the event as consumed. A plain tap leaves the button shown,
     * returns false and lets the click proceed. Page 0 is restored in both cases.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean shown = recordButton.isShown();
                    stopLongPressRecord();
                    recordButton.setVisibility(View.VISIBLE);
                    presenter.showPage(0);
                    return !shown;
            }
            return false;
        }
    };

    /**
     * Needs bindViews to have run, since every view here is dereferenced. Also wires the focus
     * view to the filter pager, then sets up gestures and loads the prop icon.
     */
    private void bindListeners() {
        djButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        revertButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        propButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        mView.findViewById(R.id.sv_record_mode_ll).setOnClickListener(this);
        mView.findViewById(R.id.fx_sv_exit_btn).setOnClickListener(this);
        // A tap on the preview in page mode 0 or 3 that carries a position is passed to
        // presenter.setZoom and consumed. In any other mode the tap returns to page 0, closing the
        // open panel, and is not consumed. In mode 0 or 3 without a position nothing happens.
        focusView.bindPager(filterPager, new SvFocusingEfficiencyView.FocusListener() {
            @Override
            public boolean onFocus(Rect focusRect, PointF position) {
                if (presenter != null) {
                    if (presenter.getPageMode() == 0 || presenter.getPageMode() == 3) {
                        if (position != null) {
                            presenter.setZoom(position);
                            return true;
                        }
                    } else if (presenter.getPageMode() != 3) {
                        presenter.showPage(0);
                    }
                }
                return false;
            }
        });

        initGestures(mActivity);

        loadPropIcon();
    }

    @Override
    public Context getContext() {
        return this.getActivity();
    }

    @Override
    public boolean isAlive() {
        // False once the activity is gone or finishing; the gesture callbacks check liveness
        // before touching the filter pager.
        return this.getActivity() != null && !this.getActivity().isFinishing();
    }

    @Override
    public void setPresenter(ISvRecordContract.RecordControl control) {
        this.presenter = control;
    }

    /**
     * Requires setPresenter first, and reads the session once for the mode branch below. Each
     * panel is given the presenter and registered with delegateManager. Panels with a null guard
     * are built only on the first call.
     */
    @Override
    public void initDelegates() {
        RecordSession session = presenter.getRecordSession();

        if (flashDelegate == null) {
            flashDelegate = new CountDownPresenter(getActivity());
            flashDelegate.setView(presenter);
            delegateManager.addDelegate(flashDelegate);
        }

        if (stickerDelegate == null) {
            stickerDelegate = new SoundEffectConstants(getActivity(), presenter);
            delegateManager.addDelegate(stickerDelegate);
        }

        if (arDelegate == null) {
            arDelegate = new SvRecordARDelegate(getActivity());
            arDelegate.setListener(new ISvRecordARContract.ArMaterialListener() {
                @Override
                public void onMaterialSelected(SenseArMaterial material) {
                    presenter.onMaterialSelected(material);
                }

                @Override
                public void onMaterialPanelDismissed() {
                    presenter.onMaterialPanelDismissed();
                }
            });
            delegateManager.addDelegate(arDelegate);
        }

        if (effectPanel == null) {
            effectPanel = new SvRecordModeDelegate(getActivity());
            effectPanel.setView(presenter);
            delegateManager.addDelegate(effectPanel);
        }

        if (uploadDelegate == null) {
            uploadDelegate = new UploadPanelPresenter(getActivity());
            uploadDelegate.setView(presenter);
            delegateManager.addDelegate(uploadDelegate);
        }

        if (beautyDelegate == null) {
            beautyDelegate = new BeautyPanelDelegate(getActivity());
            beautyDelegate.setView(presenter);
            delegateManager.addDelegate(beautyDelegate);
        }

        // Multi-show sessions get only the second-preview panel. The cut-music, lyric, tab,
        // music-list and audio panels are built only for other sessions, so they stay null in
        // multi-show mode.
        if (session.isMultiShowMode()) {
            multiShowDelegate = new SvRecordMultiShowDelegate(getActivity());
            multiShowDelegate.setView(presenter);
            delegateManager.addDelegate(multiShowDelegate);
        } else {
            if (cutMusicDelegate == null) {
                // Built from the session. syncCutMusicDelegate and cutMusicListener.onOpen may
                // later swap it for a new instance, so other code should not hold on to this
                // reference.
                cutMusicDelegate = CutMusicDelegate.create(getActivity(), session);
                cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                delegateManager.addDelegate(cutMusicDelegate);
                cutMusicDelegate.setCutListener(cutMusicListener);
            }
            if (lyricDelegate == null) {
                lyricDelegate = new SvRecordLyricDelegate(getActivity());
                lyricDelegate.setView(presenter);
                delegateManager.addDelegate(lyricDelegate);
            }
            if (trashDelegate == null) {
                trashDelegate = new RecordTabPresenter(getActivity());
                trashDelegate.setView(presenter);
                delegateManager.addDelegate(trashDelegate);
            }
            if (propPanel == null) {
                propPanel = new SvRecordMusicPanelDelegate(getActivity());
                propPanel.setNoMusicVisible(true);
                propPanel.setView(presenter);
                delegateManager.addDelegate(propPanel);
            }
            if (pagerDelegate == null) {
                pagerDelegate = new RecordAudioPresenter(getActivity());
                pagerDelegate.setView(presenter);
                delegateManager.addDelegate(pagerDelegate);
            }
        }
    }

    @Override
    public void onEffectChanged(int mode) {
        // The sticker and beauty panels are the only ones told about effect changes; either may
        // still be null when this is called.
        if (stickerDelegate != null){
            stickerDelegate.onEffectChanged(mode);
        }
        if(beautyDelegate != null){
            beautyDelegate.onEffectChanged(mode);
        }
    }

    /**
     * States 1 and 2 both hide the lyric panel if the presenter marks lyrics as shown, and turn
     * body beauty off; state 2 also sends the beat-point event. Any other state turns body beauty
     * back on and re-shows lyrics only when they are still marked shown and the session is in
     * lyric mode.
     */
    @Override
    public void onRecordStateChanged(int recordState) {
        switch (recordState) {
            case 1: {
                if (lyricDelegate != null) {
                    if (presenter.isLyricShown()) {
                        lyricDelegate.hide();
                    }
                }
                if (beautyDelegate != null) {
                    beautyDelegate.setBodyBeautyEnabled(false);
                }
                break;
            }
            case 2: {
                if (lyricDelegate != null) {
                    if (presenter.isLyricShown()) {
                        lyricDelegate.hide();
                    }
                }
                if (beautyDelegate != null) {
                    beautyDelegate.setBodyBeautyEnabled(false);
                }
                StatisticsReporter.onEvent("dk_shoot_beatpoint");
                break;
            }
            default: {
                if (lyricDelegate != null) {
                    if (presenter.isLyricShown()) {
                        if (presenter.getRecordSession().hasLyricMode()) {
                            lyricDelegate.show();
                        }
                    }
                }
                if (beautyDelegate != null) {
                    beautyDelegate.setBodyBeautyEnabled(true);
                }
                break;
            }
        }
    }

    @Override
    public GLSurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public GLSurfaceView getSecondSurfaceView() {
        // Only multi-show sessions have a second preview; every other session gets null.
        if (multiShowDelegate != null) {
            return multiShowDelegate.getGlSurfaceView();
        }

        return null;
    }

    @Override
    public void exitPage() {
        this.getActivity().finish();
    }

    @Override
    public void setLabel(int labelResId) {
        showTip(getContext().getString(labelResId));
    }

    @Override
    public void updateRecordCount(int recordCount) {
        // The count is not used. The buttons are recomputed from the session and the presenter's
        // state.
        updateRecordButtons();
    }

    @Override
    public void switchSongList(int isSingSplit) {
        // This screen shows no song list; songs are chosen on the audio choice page.
    }

    @Override
    public void selectAudioCollectionItem(int audioCollectionSelectedItem) {
        // This screen shows no audio collection; see switchSongList.
    }

    @Override
    public void onRecordProgressChanged(Message msg) {
        // Progress updates go through the same dispatch as every other message, so each
        // BasePresenter panel sees them too.
        handleMessage(msg);
    }

    @Override
    public void onSingleRecordProgressChanged(int recordCount) {
        updateRecordButtons();
    }

    @Override
    public void showBrokenAreaInfo(CharSequence brokenAreaInfo) {
        showTip(brokenAreaInfo);
    }

    @Override
    public void resetView() {
        // Resetting means returning to page mode 0, which restores the main controls.
        showSubView(0);
    }

    @Override
    public void refreshView() {
        loadPropIcon();
        updateRecordButtons();
    }

    @Override
    public void showTip(CharSequence msg) {
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void showErrorTip(int code) {
        showTip(getContext().getString(code));
    }

    @Override
    public void showDialog(final int type) {
        // Callable from any thread. Off the main thread, the dialog is built inside a runnable
        // posted to the presenter's handler.
        if (isOnMainThread()) {
            showDialogByType(type);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDialogByType(type);
                }
            });
        }
    }

    /**
     * Type codes match those in dismissDialogByType. Types 0 and 2 share removeSegmentDialog, 1 is
     * the encoder failure notice, 3 the merge loading dialog and 4 the exit confirmation. Unknown
     * codes do nothing.
     */
    private void showDialogByType(int type) {
        switch (type) {
            case 0: {
                dismissDialog(removeSegmentDialog);
                removeSegmentDialog = DialogUtils.showTwoButtonDialog(getContext(), getContext().getString(R.string.fx_sv_waring_title),
                        getContext().getString(R.string.fx_sv_unsupported_sense), getContext().getString(R.string.fx_Ensure), new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                try {

                                    dismissDialog(removeSegmentDialog);
                                    // The field is cleared after dismissal, so a later dismiss for
                                    // type 0 or 2 finds nothing to close.
                                    removeSegmentDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                try {

                                    dismissDialog(removeSegmentDialog);
                                    removeSegmentDialog = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            }
            case 1: {
                encoderFailDialog = DialogUtils.showTwoButtonDialog(getContext(), null,
                        getContext().getString(R.string.sv_record_create_encoder_fail), "确定", new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                dismissDialog(encoderFailDialog);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dismissDialog(encoderFailDialog);
                            }
                        });
                // Not cancelable by back or an outside tap, so only its buttons close it.
                encoderFailDialog.setCancelable(false);
                break;
            }
            case 2: {
                dismissDialog(removeSegmentDialog);
                removeSegmentDialog = DialogUtils.showConfirmDialogOptions(getContext(), "",
                        getContext().getString(R.string.fx_sv_remove_segment),
                        getContext().getString(R.string.fx_sv_remove ),
                        getContext().getString(R.string.fx_sv_cancel_remove ), false, true, new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // The confirm button passes true to handleShortSegment, whereas
                                // the delete text in onClick passes false.
                                presenter.handleShortSegment(true);
                                dismissDialog(removeSegmentDialog);
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dismissDialog(removeSegmentDialog);
                            }
                        });
                break;
            }
            case 3: {
                dismissDialog(mergingDialog);
                mergingDialog = DialogUtils.showLoading(getContext(), getContext().getResources().getString(R.string.fx_sv_merging));
                // The user cannot cancel it. It stays until dismissDialogByType(3), another type 3
                // call or onDestroy closes it.
                mergingDialog.setCancelable(false);
                break;
            }
            case 4: {
                exitDialog = DialogUtils.showConfirmDialogOptions(getContext(), null,
                        getContext().getString(R.string.fx_sv_exit_record_notice_content), "退出", getContext().getString(R.string.fx_sv_cancel), false, true, new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                dialog.dismiss();
                                // Clears the SessionManager cache before finishing the activity.
                                SessionManager.getInstance().clearCache();

                                ((Activity) getContext()).finish();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
            }
        }
    }

    @Override
    public void dismissDialogByType(int type) {
        // Codes 0 and 2 both close removeSegmentDialog, because both dialog types show it.
        switch (type) {
            case 2:
                dismissDialog(removeSegmentDialog);
                break;
            case 3:
                dismissDialog(mergingDialog);
                break;
            case 4:
                dismissDialog(exitDialog);
                break;
            case 0:
                dismissDialog(removeSegmentDialog);
                break;
            case 1:
                dismissDialog(encoderFailDialog);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each message first goes to every registered panel that is a BasePresenter, then this
        // class reacts to the codes it handles below. Codes not listed are ignored here.
        for (IDelegate delegate : delegateManager.getDelegates()) {
            if (delegate instanceof BasePresenter) {
                ((BasePresenter) delegate).handleMessage(msg);
            }
        }

        presenter.getRecordSession();
        switch (msg.what) {
            case 31: {
                // Redraws the music button, which also refreshes the DJ button, then brings the
                // cut-music panel in line with the session's audio and lyric mode.
                updateMusicButton();
                syncCutMusicDelegate();
                break;
            }
            case 37: {
                if (recordButton != null) {
                    // Makes the record button visible again; the null check covers a message that
                    // arrives before bindViews.
                    recordButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 39: {
                // thumbnail shown on the upload button
                final Bitmap bitmap = (Bitmap) msg.obj;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            uploadButton.setSrcDrawable(new RecyclingBitmapDrawable(getContext().getResources(), bitmap));
                        }
                    }
                });
                break;
            }
            case 30: {
                SvRecordSpeedEntity entity = presenter.getSpeed();
                if (entity != null) {
                    // Shows the label of the presenter's current speed entry; a null entry leaves
                    // the text unchanged.
                    speedText.setText(entity.label);
                }
                break;
            }
            case 25:
                // Goes through refreshRecordState, so the buttons are recomputed on the main
                // thread even when the message arrives elsewhere.
                refreshRecordState();
                break;

            case 22:
                // arg1 equal to 1 enables tap-to-focus; any other value disables it.
                setFocusEnabled(msg.arg1 == 1);
                break;
            case 18:
                updateDjButton();
                break;

            case 29:
                int maxDuration = presenter.getMaxDuration();
                // Integer division gives whole seconds: a 15500 ms limit is shown as 15 followed
                // by the unit text. The progress bar is then given the new minimum and maximum
                // before the buttons are recomputed.
                limitText.setText(maxDuration / 1000 + "秒");
                progressView.setMinDuration(presenter.getMinDuration());
                progressView.setMaxMls(presenter.getMaxDuration());
                updateRecordButtons();
                break;

            default:

                break;
        }
    }

    @Override
    public void showSubView(final int mode) {
        // Same threading rule as showDialog: off the main thread, the page switch is posted to the
        // presenter's handler.
        if (isOnMainThread()) {
            showSubViewByType(mode);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showSubViewByType(mode);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.debug("SvRecordMainViewDelegat", "onBackPressed");
        // Both the system back key and the exit button end here, since onClick calls this method
        // for the exit button. The presenter decides how to leave.
        presenter.exitRecord();
        StatisticsReporter.onEvent("dk_record_tab_back");
    }

    @Override
    public void onClick(View view) {

        // Every click needs a logged-in user; when checkLogin fails, no button does anything.
        if (!LoginChecker.checkLogin()) {
            return;
        }
        RecordSession session = presenter.getRecordSession();
        int id = view.getId();
        if (view == djButton) {
            // Accompaniment is set to the opposite of the current checked state. updateDjButton
            // then re-reads isAddDJAudio from the session, so the checked state and label follow
            // the session rather than the click. The statistics event uses that refreshed state.
            boolean enable = djButton.isChecked();
            presenter.setAccompaniment(!enable);
            updateDjButton();
            if (djButton.isChecked()) {
                StatisticsReporter.onEvent("dk_record_dj_click");
            }
        } else if (view == countdownButton) {
            // The countdown button and the record button both open page 3 only while more
            // recording is allowed; otherwise a toast is shown and nothing changes.
            if (!presenter.canContinueRecord()) {
                showTip("暂不可录");
                return;
            }
            presenter.showPage(3);
            StatisticsReporter.onEvent("dk_record_tab_downcount");
        } else if (view == cameraSwitchButton) {
            // Zoom is reset to 0 before switching, so the other camera starts unzoomed.
            presenter.setCameraZoom(-1, 0f);
            presenter.switchCamera();
            StatisticsReporter.onEvent("dk_record_tab_switch");
        } else if (view == revertButton) {
            // no action for the revert button

        } else if (view == recordButton) {
            if (!presenter.canContinueRecord()) {
                ToastUtils.showToast(getContext(), "暂不可录");
                return;
            }
            presenter.showPage(3);
            StatisticsReporter.onEvent("dk_record_tab_downcount");
        } else if (view == propButton) {
            // A running recording is stopped before page 4 opens.
            if (presenter.isRecording()) {
                presenter.stopRecord();
            }
            presenter.showPage(4);
            StatisticsReporter.onEvent("dk_record_tab_prop");
        } else if (view == filterButton) {
            presenter.showPage(1);
            StatisticsReporter.onEvent("dk_record_tab_filter");
        } else if (view == musicButton) {
            // With music present, page 11 opens; without it, the presenter starts music selection.
            if (session.hasMusic()) {
                presenter.showPage(11);
            } else {
                presenter.selectMusic();
            }
        } else if (view == uploadButton) {
            if (uploadDelegate != null) {
                // Null outside the normal flow because the upload panel is only built in
                // initDelegates.
                uploadDelegate.checkUploadPermission();
            }
        } else if (view == doneButton) {
            presenter.hideLyric();
            StatisticsReporter.onEvent("dk_record_tab_save");
        } else if (view == deleteText) {
            presenter.handleShortSegment(false);
            StatisticsReporter.onEvent("dk_record_tab_delete");
        } else if (id == R.id.fx_sv_exit_btn) {
            onBackPressed();
        } else if (id == R.id.sv_record_mode_ll) {
            presenter.showPage(10);
        } else if (view == feedbackButton) {
            presenter.release();
        }
    }

    /**
     * Shared by every cut-music panel this class creates, including the one built in onOpen, which
     * passes this same listener on.
     */
    private CutMusicListener cutMusicListener = new CutMusicListener() {
        @Override
        public void onCutSuccess(long begin, long end) {
            StatisticsReporter.onEvent("dk_record_clip_song_success");
            presenter.showPage(0);
            RecordSession session = presenter.getRecordSession();
            // The chosen range, in ms, and the cut flag are written to the session before command
            // 28 is sent, so the presenter reads the new range when it handles the command.
            session.setStartMls(begin);
            session.setEndMls(end);
            session.setCutMusicMode(true);
            presenter.handleCommand(28, Message.obtain());
        }

        @Override
        public void onCancel() {
            presenter.showPage(0);
        }

        @Override
        public void onOpen() {
            // The current cut-music panel is hidden, destroyed and removed from delegateManager,
            // so it no longer receives messages or hide calls. The replacement CutMusicPanel is
            // attached to rootView, registered and revealed through page 8.
            if (cutMusicDelegate != null) {
                cutMusicDelegate.hide();
                cutMusicDelegate.onDestroy();
                delegateManager.removeDelegate(cutMusicDelegate);
                cutMusicDelegate = null;
            }

            if (presenter != null) {
                cutMusicDelegate = new CutMusicPanel(mActivity, presenter.getRecordSession());
                cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                cutMusicDelegate.setCutListener(this);
                cutMusicDelegate.attachView(rootView);
                delegateManager.addDelegate(cutMusicDelegate);
                presenter.showPage(8);
            }
        }
    };

    /**
     * Hides every registered panel, then shows only what the mode maps to; an unmapped mode leaves
     * all panels hidden. Mode 3 reveals the countdown presenter, 4 the AR panel, 10 the mode
     * panel, 11 the music-list panel and 1 the beauty panel.
     */
    private void showSubViewByType(int mode) {
        delegateManager.hideDelegates();
        switch (mode) {
            case 0: {
                progressView.setVisibility(View.VISIBLE);
                // Mode 0 shows the progress bar, this view, the tab and sticker panels, recomputes
                // the buttons, and refreshes the audio panel's download pause state.
                onHiddenChanged(false);
                if (trashDelegate != null) {
                    trashDelegate.onHiddenChanged(false);
                }
                updateRecordButtons();
                if (stickerDelegate != null) {
                    stickerDelegate.onHiddenChanged(false);
                }

                if (pagerDelegate != null) {
                    pagerDelegate.updateDownloadPause();
                }
                break;
            }
            case 1: {
                if (beautyDelegate != null) {
                    beautyDelegate.onHiddenChanged(false);
                }
                break;
            }
            case 3: {
                if (flashDelegate != null) {
                    flashDelegate.onHiddenChanged(false);
                }
                break;
            }
            case 4: {
                if (arDelegate != null) {
                    arDelegate.onHiddenChanged(false);
                }
                break;
            }
            case 10: {
                if (effectPanel != null) {
                    effectPanel.onHiddenChanged(false);
                }

                break;
            }
            case 11: {
                if (propPanel != null) {
                    propPanel.onHiddenChanged(false);
                }
                break;
            }
            case 8: {
                // Command 20 is sent to the presenter before the cut-music panel becomes visible.
                presenter.handleCommand(20, Message.obtain());
                if (cutMusicDelegate != null) {
                    cutMusicDelegate.onHiddenChanged(false);
                }
                break;
            }
            case 13: {
                // Mode 13 only hides the progress bar, after all panels have been hidden.
                progressView.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    private void refreshRecordState() {
        // Lets onResume and message 25 refresh the buttons from any thread.
        if (isOnMainThread()) {
            updateRecordButtons();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateRecordButtons();
                }
            });
        }
    }

    /**
     * While recording, only the progress bar is redrawn, so the visibility and enabled states of
     * the buttons stay as they were when the take started.
     */
    private void updateRecordButtons() {
        if (progressView != null) {
            progressView.invalidate();
        }
        RecordSession session = presenter.getRecordSession();
        if (!presenter.isRecording()) {
            // A null segment list and an empty one both count as having no segments.
            boolean hasSegments = session.getFileSegments() != null && !session.getFileSegments().isEmpty();
            // The delete text and the tab panel are shown alternately: with segments the delete
            // text appears and the tab panel hides, and without segments the reverse.
            if (hasSegments) {
                deleteText.setVisibility(View.VISIBLE);
                if (trashDelegate != null) {
                    trashDelegate.hide();
                }
            } else {
                deleteText.setVisibility(View.GONE);
                if (trashDelegate != null) {
                    trashDelegate.show();
                }
            }
            recordingLayout.reset();
            recordButton.setVisibility(View.VISIBLE);
            // Music can be changed only before the first segment and never in multi-show mode.
            musicButton.setEnabled(!hasSegments && !session.isMultiShowMode());

            boolean templateMode = presenter.getMode() == ISvRecordContract.PagerMode.TEMPLATE && BeatRecordSupport.isEnabled();
            boolean recorded = session.getRecordedDuration() > presenter.getMinDuration();
            // Done needs at least one segment and a recorded duration strictly above the minimum.
            // With a 3000 ms minimum, exactly 3000 ms keeps it disabled and 3001 ms enables it.
            doneButton.setEnabled(hasSegments && recorded);

            // Only in template mode with beat recording enabled does upload replace done, and only
            // while a non-multi-show session has no segments. In every other case done shows and
            // upload hides.
            if (templateMode) {
                doneButton.setVisibility(!hasSegments && !session.isMultiShowMode() ? View.GONE : View.VISIBLE);
                uploadButton.setVisibility(!hasSegments && !session.isMultiShowMode() ? View.VISIBLE : View.GONE);
            } else {
                doneButton.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.GONE);
            }
            boolean isFeedbackHidden = RecordController.getInstance().isFeedbackHidden();
            feedbackButton.setVisibility(isFeedbackHidden ? View.GONE : View.VISIBLE);

            // Enabled only while the presenter allows further recording, matching the checks in
            // onClick and startLongPressRecord.
            recordButton.setEnabled(presenter.canContinueRecord());
        }

    }

    /**
     * A null or already hidden dialog is skipped. Off the main thread, the check and the dismissal
     * run together in a posted runnable. Exceptions are printed and swallowed, and because the
     * thread check calls the presenter, a presenter must be set.
     */
    private void dismissDialog(final Dialog dialog) {
        try {
            if (presenter.isMainThread()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startLongPressRecord() {
        // Starts only when no recording is running and the presenter allows more. The effect
        // starts first, then recording with a countdown argument of 0, then the recording layout
        // animation.
        if (!presenter.isRecording() && presenter.canContinueRecord()) {
            startRecordingEffect();
            presenter.countDownStartRecord(0);
            recordingLayout.start();
            StatisticsReporter.onEvent("dk_record_start_longpress");
        }
    }

    private void stopLongPressRecord() {
        // Does nothing unless a recording is running, so a release after a refused start only
        // restores the button and the page.
        if (presenter.isRecording()) {
            stopRecordingEffect();
            if (Logger.DEBUG) {
                Logger.debug("SvRecordMainViewDelegat", "stop record : onLongPressEnd()");
            }
            presenter.stopRecord();
            recordingLayout.reset();
        }

    }

    private void startRecordingEffect() {
        if (recordingEffect == null) {
            // One effect instance is reused across long presses; it is marked running before it
            // starts and not running before it stops.
            recordingEffect = new RecordingEffect(rootView);
        }
        recordingEffect.setRunning(true);
        recordingEffect.start();
    }

    private void stopRecordingEffect() {
        if (recordingEffect != null) {
            recordingEffect.setRunning(false);
            recordingEffect.stop();
        }
    }

    private void setFocusEnabled(final boolean enabled) {
        // Uses the same thread rule as the other view updates; the focus view null check covers
        // calls before binding.
        if (isOnMainThread()) {
            if (focusView != null) {
                focusView.setCanFocus(enabled);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (focusView != null) {
                        focusView.setCanFocus(enabled);
                    }
                }
            });
        }
    }

    private boolean isOnMainThread() {
        return presenter.isMainThread();
    }

    private void updateDjButton() {
        RecordSession session = presenter.getRecordSession();
        // Shown only when the session has a DJ source and accompaniment is not open. The checked
        // state and the label both mirror isAddDJAudio.
        boolean showDj = session.hasDJSource() && !session.isOpenAccompany();
        djButton.setVisibility(showDj ? View.VISIBLE : View.GONE);
        boolean dj = session.isAddDJAudio();
        djButton.setChecked(dj);

        djButton.setText(dj ? "DJ模式/开" : "DJ模式/关");
    }

    private void updateMusicButton() {
        RecordSession session = presenter.getRecordSession();
        boolean hasMusic = session.hasMusic();

        AudioEntity entity = null;
        String text = "选音乐";
        String coverUrl = null;
        // In multi-show music mode the audio comes from the multi-show data, and music counts as
        // present even when hasMusic reported false.
        if (session.isMultiShowMusicMode()) {
            entity = session.getSVMultiShowData().audio;
            hasMusic = true;
        } else {
            entity = session.getAudioEntity();
        }
        if (entity != null) {
            // For audio_type 3 the song name and img field are used; for any other type, the audio
            // name and cover.
            boolean isSong = entity.audio_type == 3;
            text = isSong ? entity.song_name : entity.audio_name;
            coverUrl = isSong ? entity.img : entity.cover;
        }

        int margin = 0;
        // With music, the cover is requested at 200x200 and shown at 30dp with 5dp margins.
        // Without music, the bundled icon fills 40dp with no margin. At density 2 that is 60px
        // plus 10px margins against 80px.
        if (hasMusic) {
            coverUrl = ImageUrlBuilder.build(coverUrl, "200x200");
            margin = DisplayUtils.dip2px(getContext(), 5);
            AppContext.getImageLoader().displayImage(coverUrl, musicButton.getImageView(),
                    R.drawable.fx_svideo_video_album_an_cp_100x100);
            musicButton.setText(text);
        } else {
            musicButton.setText("选音乐");
            musicButton.setSrcDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dk_recording_function_icon_bgm_80x80_bg));
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) musicButton.getImageView().getLayoutParams();
        if (lp != null) {
            int size = DisplayUtils.dip2px(getContext(), 40);
            int imgSize = DisplayUtils.dip2px(getContext(), 30);
            int resultSize = hasMusic ? imgSize : size;
            lp.bottomMargin = margin;
            lp.rightMargin = margin;
            lp.topMargin = margin;
            lp.leftMargin = margin;
            lp.height = resultSize;
            lp.width = resultSize;
        }
        // Music changes can change the DJ source, so the DJ button is refreshed with every music
        // redraw.
        updateDjButton();
    }

    /**
     * Returns to page 0 if another page is open. If the cut-music panel's lyric mode still matches
     * the session, the panel is updated in place with the new audio and duration; otherwise it is
     * rebuilt for the new mode, attached to rootView and re-registered. Nothing happens to panels
     * when none exists, as in multi-show mode.
     */
    private void syncCutMusicDelegate() {
        RecordSession session = presenter.getRecordSession();
        boolean lyricMode = session.hasLyricMode();
        DisplayUtils.updateStatusBar(getActivity());
        if (presenter.getPageMode() != 0) {
            presenter.showPage(0);
        }
        if (cutMusicDelegate != null) {
            if (cutMusicDelegate.isLyricMode() == lyricMode) {
                AudioEntity audioEntity = session.getAudioEntity();
                if (audioEntity != null) {
                    cutMusicDelegate.setAudio(audioEntity);
                    cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                }
                cutMusicDelegate.refresh();
            } else {
                cutMusicDelegate.hide();
                cutMusicDelegate.onDestroy();
                delegateManager.removeDelegate(cutMusicDelegate);
                cutMusicDelegate = CutMusicDelegate.create(getActivity(), session, lyricMode);
                cutMusicDelegate.setMaxDuration(presenter.getMaxDuration());
                cutMusicDelegate.attachView(rootView);
                delegateManager.addDelegate(cutMusicDelegate);
                cutMusicDelegate.setCutListener(cutMusicListener);
            }
        }

    }

    // On devices where recording is still in testing, suggests uploading a video instead.
    private void showUploadTip() {
        if (RecordController.getInstance().isCameraTestDevice()) {
            // Built only once, then shown again on later resumes if it was closed.
            if (uploadTipDialog != null) {
                if (!uploadTipDialog.isShowing()) {
                    uploadTipDialog.show();
                }
                return;
            }
            uploadTipDialog = DialogUtils.showConfirmDialogOptions(getContext(), "",
                    "本机型的拍摄功能内测中，可使用“上传视频“创建作品", "上传视频", "取消", false, false,
                    new DialogUtils.ButtonListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // The positive button starts the upload permission check and leaves
                            // the dialog to the flow that follows; the negative button closes it
                            // and leaves the page.
                            if (uploadDelegate != null) {
                                uploadDelegate.checkUploadPermission();
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                            exitPage();
                        }
                    });
        }
    }

    /**
     * Called with a debug flag change. Recomputing the buttons re-reads RecordController's
     * feedback-hidden state, among others.
     */
    public void onEventMainThread(DebugFlagManager.FlagChangedEvent event) {
        updateRecordButtons();
    }

}
