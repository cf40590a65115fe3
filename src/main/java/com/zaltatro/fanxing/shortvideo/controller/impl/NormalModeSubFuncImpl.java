/*
 * Drives the normal recording screen of the short-video recorder: it binds the screen's views,
 * routes their clicks and gestures to the owning controller, and keeps the buttons in step with
 * the recording session. initViews must run before onCreate, because onCreate attaches listeners
 * to the views found there; onShow and onHide then switch the screen on and off, and
 * refreshRecordState derives the discard, confirm, split-music and menu state from the session.
 * Recording starts either through sub-function 3 or by a long press seen by the scroll-zoom
 * monitor on the start button, which shares one ZoomController with the pinch monitor on the focus
 * view. The filter pager, the speed radio group and the time-limit wheel push their selections to
 * the owner, and the owner pushes state back through handleMessage. While the mask animation for a
 * reversed segment plays, the click listeners are detached, and onAnimationEnd reattaches them.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.adapter.BeautyPagerAdapter;
import com.zaltatro.fanxing.shortvideo.adapter.TimeLimitAdapter;
import com.zaltatro.fanxing.shortvideo.controller.BaseController;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoRecorder;
import com.zaltatro.fanxing.shortvideo.controller.TimeLimitController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.fanxing.shortvideo.utils.TipPopup;
import com.zaltatro.fanxing.shortvideo.widget.RecordImageView;
import com.zaltatro.fanxing.shortvideo.widget.RecordProgressView;
import com.zaltatro.fanxing.shortvideo.widget.RecorderMenuItem;
import com.zaltatro.fanxing.shortvideo.widget.RecordingLayout;
import com.zaltatro.fanxing.shortvideo.widget.ShortVideoGLSurfaceView;
import com.zaltatro.fanxing.shortvideo.widget.SvAutoLocateHorizontalView;
import com.zaltatro.fanxing.shortvideo.widget.SvFocusingEfficiencyView;
import com.zaltatro.fanxing.shortvideo.widget.gesturedetector.ZoomController;
import com.zaltatro.fanxing.shortvideo.widget.gesturedetector.ZoomScaleMonitor;
import com.zaltatro.fanxing.shortvideo.widget.gesturedetector.ZoomScrollGestureMonitor;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideo.widget.ScrollableViewpager;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.cutmuisc.entity.RecordTimeLimitHolder;

import de.greenrobot.event.EventBus;

/**
 * 二级页面界面
 */
public class NormalModeSubFuncImpl extends BaseController implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        Animation.AnimationListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Read only in initViews, where its bottom padding is captured.
     */
    private View bottomMenu;//下方按钮

    private View countDownLayout;

    private View rightMenuLayout;

    private TextView recordLimitText;

    private View recordLimitRl;

    private View recordLimitLayout;

    private View topFuncLayout;//角落功能布局

    private View menuLayout;

    private View normalModeLayout;//普通模式布局

    private AnimationSet reverseSegmentAnim;

    private View reverseSegmentView;

    private TextView descText;

    private TipPopup tipHelper;

    /**
     * Raised in onCreate just before the pager jumps to the saved filter, so that the first
     * onPageScrolled reaching this listener is dropped instead of being forwarded to the owner as
     * a user swipe. It is cleared by that callback or when scrolling goes idle while the screen is
     * visible.
     */
    private boolean ignoreNextPageScroll = false;

    private ImageView exitBtn;//退出

    private View feedbackBtn;

    private View splitBgmBtn;

    private RecorderMenuItem switchCameraItem;//翻转摄像头

    private RecorderMenuItem reverseItem;

    private TextView beautyBtn;

    private View countDownBtn;

    private RecordImageView recordStartBtn;

    private View rootView;

    private View discardBtn;//删除按钮

    private View confirmBtn;//确认按钮

    private SvFocusingEfficiencyView focusView;//对焦按钮

    private GLSurfaceView publishSurface;

    private RecordProgressView progressView;

    private ScrollableViewpager beautyViewPager;

    private RecordingLayout recordingLayout;

    private RadioGroup speedRadioGroup;

    private View speedBtnBg;

    private View speedBgLayout;

    /**
     * Id of the speed radio button now checked, seeded from the layout in initViews and replaced
     * in onCheckedChanged before the indicator slides to it.
     */
    private int checkedSpeedId;

    /**
     * Created on the first speed change and reused afterwards, so a new change can cancel a slide
     * still running; onDestroy cancels it.
     */
    private ObjectAnimator speedAnimator = null;

    private CheckBox djMusicCheck, lyricCheck;

    private LinearLayout senseArLayout;

    /**
     * Set by onShow and cleared by onHide. It gates re-enabling pager swipes after a pinch and
     * toggling the filter description while the pager scrolls.
     */
    private boolean isVisibleToUser;

    private boolean pendingFlag = false;

    /**
     * Built on first use in startLongPressRecord over the root view; both onStop and
     * stopLongPressRecord stop it.
     */
    private RecordingEffect longPressHelper;

    /**
     * Long-press and zoom monitor attached to the start button; it must exist before
     * onAnimationEnd, which reattaches it without a null check.
     */
    private ZoomScrollGestureMonitor gestureDetector;

    private ImageView senseArIcon;

    /**
     * Passed to the gesture monitor for the start button. On finger up or cancel it ends any
     * long-press recording and shows the button again after onZoomStart hid it; returning false
     * leaves the event unconsumed here.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopLongPressRecord();
                recordStartBtn.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Kept so that onDestroy can dismiss an exit confirmation still on screen.
     */
    private Dialog exitDialog;

    /**
     * This and the next two fields are captured from the layout in initViews before anything moves
     * those views.
     */
    private int bottomMenuPaddingBottom;

    private int recordingBottomMargin;

    private int countDownPaddingBottom;

    private SvAutoLocateHorizontalView recordLimitView;

    private TimeLimitAdapter recordLimitAdapter;

    /**
     * Private preference file, opened once in the constructor and read in the layout listener that
     * refreshRecordState adds.
     */
    private SharedPreferences reversePrefs;


    public NormalModeSubFuncImpl(ShortVideoRecorder controller)
    {
        super(controller);
        reversePrefs = AppContext.getContext().getSharedPreferences("fx_record_reverse", Context.MODE_PRIVATE);
    }

    /**
     * Relies on every view field set in initViews. The split-music button stays visible only when
     * the session has music.
     */
    @Override
    public void onCreate()
    {
        exitBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        splitBgmBtn.setClickable(true);
        splitBgmBtn.setOnClickListener(this);
        if (!getOwner().getSession().hasMusic())
        {
            splitBgmBtn.setVisibility(View.GONE);
        }
        switchCameraItem.setClickable(true);
        switchCameraItem.setOnClickListener(this);
        reverseItem.setClickable(true);
        reverseItem.setOnClickListener(this);
        beautyBtn.setClickable(true);
        beautyBtn.setOnClickListener(this);
        countDownBtn.setClickable(true);
        countDownBtn.setOnClickListener(this);
        recordStartBtn.setOnClickListener(this);
        discardBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        senseArLayout.setOnClickListener(this);
        BeautyPagerAdapter adapter = new BeautyPagerAdapter(getOwner().getFilterController(), getOwner().getContext());
        beautyViewPager.setAdapter(adapter);
        // The flag must be raised before setCurrentItem; otherwise the jump to the saved filter
        // index would reach onFilterScrolled as if the user had dragged the pager.
        ignoreNextPageScroll = true;
        beautyViewPager.setCurrentItem(getOwner().getFilterController().getSelectedFilterIndex());
        // The page listener is attached after the initial jump, so setting the item here does not
        // run onPageSelected or reapply the filter.
        beautyViewPager.setOnPageChangeListener(this);

        getOwner().setSurfaceView(publishSurface);

        speedRadioGroup.setOnCheckedChangeListener(this);
        // Called by hand so that the owner's play speed and the sliding indicator match whichever
        // button the layout checks at start; this also reports one speed statistic event.
        onCheckedChanged(speedRadioGroup, speedRadioGroup.getCheckedRadioButtonId());

        setupRecordLimit();

        focusView.setVisibility(View.VISIBLE);

        recordStartBtn.requestFocus();
    }

    /**
     * Fills the time-limit wheel from the owner's list, starting at the owner's saved index with
     * five items visible. In multi-show mode the row is hidden at once. A click on an item only
     * scrolls the wheel; the limit is applied in the selection listener below.
     */
    private void setupRecordLimit()
    {
        if (getOwner().getSession().isMultiShowMode())
        {
            recordLimitRl.setVisibility(View.GONE);
        }
        // The owner is used here through its TimeLimitController type, which supplies the limits,
        // the selected index and the derived minimum and maximum durations.
        final TimeLimitController controller = getOwner();
        this.recordLimitAdapter = new TimeLimitAdapter();
        recordLimitAdapter.setData(controller.getTimeLimits());
        int selectedPos = controller.getLimitIndex();
        this.recordLimitView.setInitPos(selectedPos);
        this.recordLimitView.setItemCount(5);
        this.recordLimitView.setAdapter(this.recordLimitAdapter);
        this.recordLimitAdapter.setOnItemClickListener(new BaseCallback.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int pos)
            {
                Logger.debug("ISubFunc", "onItemClick: " + pos);
                recordLimitView.moveToPosition(pos);
            }
        });
        // The progress bar gets its bounds from the current limit before any change, so that it
        // draws the threshold and end correctly at first show.
        progressView.setMinDuration(controller.getMinDurationMs());
        progressView.setMaxMls(controller.getMaxDurationMs());
        // Posts the starting limit on the default EventBus, so that subscribers know it before the
        // user changes anything.
        EventBus.getDefault().post(new RecordTimeLimitHolder(controller.getTimeLimit()));

        //监听被选中的item变化
        this.recordLimitView.setOnSelectedPositionChangedListener(new SvAutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void selectedPositionChanged(int pos)
            {
                Logger.debug("ISubFunc", "selectedPositionChanged: "+pos);
                // The previous index is read before anything is updated, so that a rejected choice
                // can scroll the wheel back to it.
                int lastIndex = controller.getLimitIndex();
                SvRecordTimeLimit timeLimit = (SvRecordTimeLimit) recordLimitAdapter.getItem(pos);
                if (timeLimit != null)
                {
                    RecordSession session = getOwner().getSession();
                    if (session != null)
                    {
                        // A limit is refused when what is already recorded exceeds its maximum:
                        // with 20000 ms recorded, a limit whose max is 15000 ms conflicts and the
                        // wheel returns to lastIndex, while a 30000 ms limit is accepted.
                        boolean conflict = session.getRecordedDuration() > timeLimit.getMaxMs();
                        if (conflict)
                        {
                            recordLimitView.moveToPosition(lastIndex);
                            ToastUtils.showToast(getOwner().getContext(), "当前录制时长已超出选择的最大录制时长");
                        } else {
                            //更新录制时长
                            controller.setTimeLimit(timeLimit);
                            // Index and limit are stored together so that getLimitIndex stays in
                            // step with the applied limit for the next conflict check.
                            controller.setLimitIndex(pos);
                            progressView.setMinDuration(controller.getMinDurationMs());
                            progressView.setMaxMls(controller.getMaxDurationMs());
                            // Refreshed after the new bounds are set, because the confirm button
                            // depends on getMinDurationMs, which can change with the limit.
                            refreshRecordState();
                            EventBus.getDefault().post(new RecordTimeLimitHolder(timeLimit));
                        }
                    }
                }
            }
        });
        //更新提示UI
        if (controller.isLengthLimited())
        {
            // The label shows the maximum in whole seconds; integer division truncates, so 15500
            // ms reads "15s".
            recordLimitLayout.setVisibility(View.VISIBLE);
            recordLimitText.setText((controller.getMaxDurationMs()/1000) + "s");
        } else {
            recordLimitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds the session to the progress bar each time the screen resumes. The reverse item
     * follows the owner's readiness.
     */
    @Override
    public void onResume()
    {
        progressView.setSession(getOwner().getSession());
        reverseItem.setEnable(getOwner().isReady());
    }

    /**
     * Stops the long-press effect and resets camera zoom to 0, so that the next session does not
     * resume zoomed in.
     */
    @Override
    public void onStop()
    {
        if (longPressHelper != null)
        {
            longPressHelper.stop();
        }
        getOwner().setCameraZoom(-1, 0);
    }

    @Override
    public void onRestart()
    {

    }

    /**
     * Cancels the speed slide, dismisses an open exit dialog and hides the tip popup, so that none
     * of them outlives the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (speedAnimator != null) {
            speedAnimator.cancel();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (tipHelper != null)
        {
            tipHelper.hide();
        }
    }

    @Override
    public void onBackPressed()
    {
    }

    @Override
    public void onViewDestroyed() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public int getFuncType()
    {
        // The focus listener in initViews also switches to sub-function 0 when another
        // sub-function is active.
        return 0;
    }

    /**
     * Finds and caches every view of this screen, inflates the surface stub, sets initial states
     * and wires the focus and gesture detectors. A ViewStub can be inflated only once, so this
     * must not run twice on the same view tree.
     */
    @Override
    public void initViews(View view) {
        rootView = view;
        feedbackBtn = view.findViewById(R.id.fx_sv_feedback_btn); feedbackBtn.setVisibility(View.VISIBLE);
        recordLimitLayout = view.findViewById(R.id.sv_record_limit_ll);
        recordLimitText = (TextView) view.findViewById(R.id.sv_record_limit_tv);
        ViewStub vs = (ViewStub) view.findViewById(R.id.fx_sv_recorder_surface_vs);
        recordLimitView = (SvAutoLocateHorizontalView) view.findViewById(R.id.sv_record_limit_alv);
        normalModeLayout = view.findViewById(R.id.fx_sv_normal_mode_layout);
        topFuncLayout = view.findViewById(R.id.top_func_ll);
        recordLimitRl = view.findViewById(R.id.sv_record_limit_rl);
        progressView = (RecordProgressView) view.findViewById(R.id.fx_sv_recorder_progress);
        exitBtn = (ImageView) view.findViewById(R.id.fx_sv_exit_btn);
        switchCameraItem = (RecorderMenuItem) view.findViewById(R.id.fx_sv_menu_switch_camera);
        splitBgmBtn = view.findViewById(R.id.fx_sv_menu_switch_split_bgm);
        beautyBtn = (TextView) view.findViewById(R.id.fx_sv_menu_switch_beauty);
        countDownBtn = view.findViewById(R.id.fx_sv_menu_switch_count_down);
        View stub = vs.inflate();
        publishSurface = (GLSurfaceView) stub.findViewById(R.id.fx_sv_publish_surface);
        // Record mode 1 is set only when the inflated surface is the app's own GLSurfaceView
        // subclass; a plain GLSurfaceView is left as it is.
        if (publishSurface instanceof ShortVideoGLSurfaceView)
        {
            ((ShortVideoGLSurfaceView)publishSurface).setRecordMode(1);
        }
        beautyViewPager = (ScrollableViewpager) view.findViewById(R.id.fx_sv_beauty_viewpager);
        recordStartBtn = (RecordImageView) view.findViewById(R.id.fx_sv_recorder_start_btn);
        discardBtn = view.findViewById(R.id.fx_sv_recorder_discard_btn);
        confirmBtn = view.findViewById(R.id.fx_sv_recorder_confirm_btn);
        recordingLayout = (RecordingLayout) view.findViewById(R.id.fx_recording_layout);
        speedRadioGroup = (RadioGroup) view.findViewById(R.id.fx_sv_speed_radio_group);
        checkedSpeedId = speedRadioGroup.getCheckedRadioButtonId();
        speedBtnBg = view.findViewById(R.id.fx_sv_speed_btn_bg);
        speedBgLayout = view.findViewById(R.id.fx_sv_speed_bg_layout);
        djMusicCheck = (CheckBox) view.findViewById(R.id.fx_sv_menu_switch_dj_music);
        lyricCheck = (CheckBox) view.findViewById(R.id.sv_menu_lyric_switch);
        senseArLayout = (LinearLayout) view.findViewById(R.id.fx_sv_menu_switch_sense_ar);
        senseArIcon = (ImageView) view.findViewById(R.id.fx_sv_menu_switch_sense_ar_iv);
        reverseItem = (RecorderMenuItem) view.findViewById(R.id.fx_sv_menu_reverse);
        reverseSegmentView = view.findViewById(R.id.fx_sv_reverse_segment);
        djMusicCheck.setOnClickListener(this);
        lyricCheck.setOnClickListener(this);
        // The cast requires the animation resource to have a set as its root; this class receives
        // the animation end through the listener.
        reverseSegmentAnim = (AnimationSet) AnimationUtils.loadAnimation(view.getContext(), R.anim.fx_sv_reverse_segment_anim);
        reverseSegmentAnim.setAnimationListener(this);
        // The reverse item starts disabled and hidden; onResume and refreshRecordState later set
        // its enablement from isReady().
        reverseItem.setEnable(false);
        reverseItem.setVisibility(View.GONE);
        menuLayout = view.findViewById(R.id.fx_sv_menu_layout);
        bottomMenu = rootView.findViewById(R.id.fx_sv_recorder_bottom_menu);
        rightMenuLayout = rootView.findViewById(R.id.sv_record_right_ll);
        countDownLayout = rootView.findViewById(R.id.fx_sv_count_down_layout);
        bottomMenuPaddingBottom = bottomMenu.getPaddingBottom();
        countDownPaddingBottom = countDownLayout.getPaddingBottom();
        // The cast holds only while the recording layout sits inside a RelativeLayout.
        recordingBottomMargin = ((RelativeLayout.LayoutParams)recordingLayout.getLayoutParams()).bottomMargin;
        focusView = (SvFocusingEfficiencyView) view.findViewById(R.id.fx_sv_recorder_focus_efficiency_view);
        // The session is given only when the progress bar has none yet; onResume sets it again
        // unconditionally.
        if (progressView.getSession() == null)
        {
            progressView.setSession(getOwner().getSession());
        }
        initGestureDetectors(view.getContext());

        //对焦时触发
        focusView.bindPager(beautyViewPager, new SvFocusingEfficiencyView.FocusListener()
        {
            @Override
            public boolean onFocus(Rect focusArea, PointF pointF)
            {
                // A tap focuses the camera only when the owner's active sub-function is 0 or 3 and
                // a point is given; returning true reports the tap as handled. For other
                // sub-function types it switches to sub-function 0 and returns false, without
                // focusing.
                if (getOwner() != null)
                {
                    if (getOwner().getSubFuncType() == 0 || getOwner().getSubFuncType() == 3)
                    {
                        if (pointF != null)
                        {
                            getOwner().setCameraFocus(pointF);
                            return true;
                        }
                    } else if (getOwner().getSubFuncType() != 3){
                        getOwner().switchSubFunc(0);
                    }
                }
                return false;
            }
        });
        // The DJ switch is shown only when the session has a DJ source, and then starts from the
        // session's DJ setting.
        if (getOwner().hasDJSource()) {
            djMusicCheck.setVisibility(View.VISIBLE);
            boolean dj = getOwner().getSession().isAddDJAudio();
            updateDjMusic(dj);
        } else {
            djMusicCheck.setVisibility(View.GONE);
        }
        descText = (TextView) view.findViewById(R.id.sv_beauty_desc);
        descText.setVisibility(View.GONE);

        loadPropIcon();
    }

    /**
     * When the remote config has an icon URL, it loads that icon into the prop button, with the
     * built-in drawable as placeholder; on failure it puts the built-in drawable back. With no
     * URL, the layout's icon stays.
     */
    private void loadPropIcon()
    {
        String url = DKConfigHelper.getString("record_prop_icon_url", "");
        if (!TextUtils.isEmpty(url))
        {
            AppContext.getImageLoader().displayImageWithListener(url, senseArIcon, R.drawable.dk_recording_function_icon_prop_80x80, new EmptyImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason)
                {
                    super.onLoadingFailed(imageUri, view, failReason);
                    if (senseArIcon != null)
                    {
                        senseArIcon.setImageResource(R.drawable.dk_recording_function_icon_prop_80x80);
                    }
                }
            });
        }
    }

    /**
     * One ZoomController reads and writes the owner's camera zoom, and both monitors share it:
     * pinching on the focus view and dragging from the start button change the same zoom value.
     */
    private void initGestureDetectors(Context context)
    {
        ZoomController controller = new ZoomController(new ZoomController.ZoomCallback()
        {
            @Override
            public void setZoom(float zoom, boolean fromUser)
            {
                getOwner().setCameraZoom(-1, zoom);
            }

            @Override
            public float getZoom()
            {
                return getOwner().getCameraZoom();
            }
        });
        //捏合缩放
        ZoomScaleMonitor monitor = new ZoomScaleMonitor(context);
        monitor.attach(focusView);
        monitor.setZoomController(controller);
        monitor.setExternalScaleListener(new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                // Pager swiping is disabled while a pinch runs, so that a two-finger zoom is not
                // also read as a filter swipe.
                if (beautyViewPager != null && isVisibleToUser)
                {
                    beautyViewPager.setScrollable(false);
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
                if (beautyViewPager != null && isVisibleToUser)
                {
                    // Swiping is restored 200 ms after the pinch ends, so that fingers lifting one
                    // by one do not start a page swipe. Visibility is checked again because onHide
                    // may have run in the meantime.
                    beautyViewPager.postDelayed(new Runnable(){
                        @Override
                        public void run()
                        {
                            if (beautyViewPager != null && isVisibleToUser)
                            {
                                beautyViewPager.setScrollable(true);
                            }
                        }
                    }, 200);
                }
                super.onScaleEnd(detector);
            }
        });
        //开始录制
        gestureDetector = new ZoomScrollGestureMonitor(context);
        // The monitor's maximum distance is half the screen width, e.g. 540 px on a screen 1080 px
        // wide.
        gestureDetector.setMaxDistance(DisplayUtils.getScreenWidth(AppContext.getContext()) / 2);
        gestureDetector.attachTo(recordStartBtn, touchListener);
        gestureDetector.setZoomController(controller);
        gestureDetector.setZoomListener(new ZoomScrollGestureMonitor.ZoomListener()
        {
            @Override
            public void onZoomStart()
            {
                // Starting the zoom gesture on the start button starts long-press recording. The
                // button becomes INVISIBLE, which keeps its layout space, and touchListener shows
                // it again on release.
                startLongPressRecord();
                recordStartBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onZoomChanged()
            {
            }

            @Override
            public void onZoomEnd()
            {
            }
        });
    }

    private boolean isRecordEnabled()
    {
        // True only when a controller exists and isRecordingInProgress() is false.
        return getOwner() != null && !getOwner().isRecordingInProgress();
    }

    /**
     * Both this method and disableStartButton set countdown enablement from canRecordMore(). They
     * differ only in whether confirm has a click listener.
     */
    private void enableStartButton()
    {
        countDownBtn.setEnabled(getOwner().canRecordMore());
        confirmBtn.setOnClickListener(this);
    }

    private void disableStartButton()
    {
        countDownBtn.setEnabled(getOwner().canRecordMore());
        confirmBtn.setOnClickListener(null);
    }

    /**
     * Marks the screen visible and makes the filter pager swipeable again before refreshing the
     * button state from the session.
     */
    @Override
    public void onShow()
    {
        isVisibleToUser = true;
        if (beautyViewPager != null)
        {
            beautyViewPager.setVisibility(View.VISIBLE);
            beautyViewPager.setScrollable(true);
        }
        if (normalModeLayout != null)
        {
            normalModeLayout.setVisibility(View.VISIBLE);
        }
        recordStartBtn.setVisibility(View.VISIBLE);
        refreshRecordState();
    }

    /**
     * Hides the pager and disables its swiping, then runs onPageSelected for the current page, so
     * that the filter controller and owner keep the filter that was showing when the screen was
     * hidden.
     */
    @Override
    public void onHide()
    {
        isVisibleToUser = false;
        if (beautyViewPager != null)
        {
            beautyViewPager.setVisibility(View.GONE);
            beautyViewPager.setScrollable(false);
            selectCurrentPage();
        }
        if (normalModeLayout != null)
        {
            normalModeLayout.setVisibility(View.GONE);
        }
    }

    private void selectCurrentPage()
    {
        if (beautyViewPager != null)
        {
            this.onPageSelected(this.beautyViewPager.getCurrentItem());
        }
    }

    /**
     * Animates only when the page differs from the current one; the page listener then applies the
     * new filter through onPageSelected.
     */
    @Override
    public void setCurrentPage(int page)
    {
        if (beautyViewPager != null)
        {
            if (beautyViewPager.getCurrentItem() != page)
            {
                beautyViewPager.setCurrentItem(page, true);
            }
        }
    }

    /**
     * Derives the control state from the session and the owner's recording flag. In multi-show
     * mode the progress maximum follows the session's own limit. A one-shot layout listener on the
     * reverse item reads its preference and removes itself so it does not run on every layout
     * pass.
     */
    private void refreshRecordState() {
        RecordSession session = getOwner().getSession();
        if (session.isMultiShowMode() && progressView.getMaxMls() != session.getMultiShowRecordLimit())
        {
            progressView.setMaxMls((int) session.getMultiShowRecordLimit());
        }
        reverseItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (reversePrefs != null) {
                    reversePrefs.getBoolean("fx_reverse_guide_shown", false);
                }
                reverseItem.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A null segment list counts as no data, so discard, confirm and split-music react the
        // same as for an empty list.
        boolean hasData = (getOwner().getSession().getFileSegments() != null && !getOwner().getSession().getFileSegments().isEmpty());
        boolean recording = getOwner().isRecordingInProgress();

        // Discard is enabled only when at least one segment exists and isRecordingInProgress() is false. A
        // null segment list counts as no data.
        if (hasData && !recording)
        {
            discardBtn.setEnabled(true);
        }
        else
        {
            discardBtn.setEnabled(false);
        }
        // Music can be split only before the first segment is recorded; with one segment in the
        // session the button is disabled.
        splitBgmBtn.setEnabled(!hasData);
        // Strictly greater: with a minimum of 3000 ms, exactly 3000 ms recorded leaves confirm
        // disabled, while 3001 ms enables it when not recording.
        boolean durationEnough = (getOwner().getSession().getRecordedDuration() > getOwner().getMinDurationMs());
        if (hasData && !recording && durationEnough)
        {
            confirmBtn.setEnabled(true);
        }
        else
        {
            confirmBtn.setEnabled(false);
        }
        // The bar is redrawn only when this class is the owner's active sub-function.
        if (progressView != null && getOwner().getSubFunc() == this)  {
            progressView.invalidate();
        }
        Logger.debug("ISubFunc", "isRecording " + getOwner().isRecordingInProgress());
        // The menus are hidden while a segment is recording and shown otherwise.
        setBottomMenuVisible(session, !getOwner().isRecordingInProgress());
        reverseItem.setEnable(getOwner().isReady());
    }

    /**
     * Shows or hides the menus around the preview. When shown, the feedback button and limit row
     * follow the RecordController singleton's flags, multi-show mode always hides the limit row,
     * and the start and countdown buttons follow canRecordMore(). When hidden, every menu,
     * including the limit row, is gone.
     */
    private void setBottomMenuVisible(RecordSession session, boolean visible)
    {
        if (visible) {
            exitBtn.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            rightMenuLayout.setVisibility(View.VISIBLE);
            topFuncLayout.setVisibility(View.VISIBLE);
            speedRadioGroup.setVisibility(View.VISIBLE);
            speedBgLayout.setVisibility(View.VISIBLE);
            if (RecordController.getInstance().isFeedbackHidden())
            {
                feedbackBtn.setVisibility(View.GONE);
            }
            else
            {
                feedbackBtn.setVisibility(View.VISIBLE);
            }
            if (RecordController.getInstance().isTimeLimitEnabled())
            {
                recordLimitRl.setVisibility(View.VISIBLE);
            } else {
                recordLimitRl.setVisibility(View.GONE);
            }
            if (session.isMultiShowMode())
            {
                recordLimitRl.setVisibility(View.GONE);
            }
            // The recording layout is told recording stopped each time the menus come back.
            recordingLayout.onRecordStop();
            // The start and countdown buttons are enabled only while canRecordMore() is true.
            if (getOwner().canRecordMore()) {
                Logger.error("ISubFunc", "mBottomStartRecordIgv enable");
                recordStartBtn.setEnabled(true);
                countDownBtn.setEnabled(true);
            } else {
                Logger.debug("ISubFunc", "mBottomStartRecordIgv disable");
                recordStartBtn.setEnabled(false);
                countDownBtn.setEnabled(false);
            }
        } else {
            feedbackBtn.setVisibility(View.GONE);
            exitBtn.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            rightMenuLayout.setVisibility(View.GONE);
            topFuncLayout.setVisibility(View.GONE);
            speedRadioGroup.setVisibility(View.GONE);
            recordLimitRl.setVisibility(View.GONE);
            speedBgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Most actions first pass LoginChecker.check() and stop silently when it fails; the DJ and
     * lyric switches skip this check. The split-music button is matched by reference, and all
     * other views by id.
     */
    @Override
    public void onClick(View view) {
        if(view == splitBgmBtn)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            StatisticsReporter.onEvent("dk_recorder_clip_music_click");
            getOwner().switchSubFunc(8);
            return;
        }
        if (view.getId() == R.id.fx_sv_menu_switch_camera)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            // Before release() is called, zoom is reset to 0, so that the view after the camera
            // switch does not start zoomed in.
            getOwner().setCameraZoom(-1, 0);
            getOwner().release();
            StatisticsReporter.onEvent("dk_record_tab_switch");
            return;
        }
        if (view.getId() == R.id.fx_sv_menu_switch_beauty)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            getOwner().switchSubFunc(1);
            StatisticsReporter.onEvent("dk_record_tab_filter");
            return;
        }
        if (view.getId() == R.id.fx_sv_recorder_confirm_btn)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            // Confirm asks the owner to merge the recorded segments; refreshRecordState enables it
            // only once data exists, recording is off and the minimum duration is passed.
            getOwner().mergeSegments();
            StatisticsReporter.onEvent("dk_record_tab_save");
            return;
        }
        if (view.getId() == R.id.fx_sv_menu_switch_count_down)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            if (!getOwner().canRecordMore())
            {
                ToastUtils.showToast(getOwner().getContext(), "暂不可录");
                return;
            }
            getOwner().switchSubFunc(3);
            StatisticsReporter.onEvent("dk_record_tab_downcount");
            return;
        }

        if (view.getId() == R.id.fx_sv_recorder_discard_btn)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            getOwner().discardLastSegment(false);
            StatisticsReporter.onEvent("dk_record_tab_delete");
            return;
        }
        if(view.getId() == R.id.fx_sv_exit_btn)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            StatisticsReporter.onEvent("dk_record_tab_back");
            // With no session or no segments, the cache is cleared and the activity closes at
            // once; a session opened from a draft closes the same way. Otherwise a confirmation
            // dialog is kept in exitDialog. Each path casts the owner's context to Activity.
            if (getOwner().getSession() == null ||
                    getOwner().getSession().getFileSegments() == null ||
                    getOwner().getSession().getFileSegments().isEmpty())
            {
                SessionManager.getInstance().clearCache();
                ((Activity)getOwner().getContext()).finish();
            } else if (SessionManager.getInstance().isFromDraft())
            {
                SessionManager.getInstance().clearCache();
                ((Activity)getOwner().getContext()).finish();
            } else
            {
                exitDialog = DialogUtils.showConfirmDialogOptions(getOwner().getContext(), null, getOwner().getContext().getString(R.string.fx_sv_exit_record_notice_content), "退出", getOwner().getContext().getString(R.string.fx_sv_cancel), false, true, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        //清除SessionManager的缓存
                        SessionManager.getInstance().clearCache();
                        ((Activity)getOwner().getContext()).finish();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        }
        else if(view.getId() == R.id.fx_sv_recorder_start_btn)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            // Continues only when isRecordEnabled() is true, and then also needs canRecordMore(). It
            // opens the same sub-function as the countdown button.
            if (isRecordEnabled())
            {
                // A tap does not record directly: it opens sub-function 3, provided the owner can
                // record more.
                if (!getOwner().canRecordMore())
                {
                    ToastUtils.showToast(getOwner().getContext(), "暂不可录");
                    return;
                }
                getOwner().switchSubFunc(3);
                StatisticsReporter.onEvent("dk_record_tab_downcount");
            }
            return;
        }
        else if(view.getId() == R.id.fx_sv_menu_switch_sense_ar)
        {
            if (!LoginChecker.check())
            {
                return;
            }
            // Any segment still recording is ended before the prop sub-function opens.
            if (getOwner().isRecordingInProgress())
            {
                getOwner().endRunningSegment();
            }
            getOwner().switchSubFunc(4);
            StatisticsReporter.onEvent("dk_record_tab_prop");
            return;
        }
        else if(view.getId() == R.id.fx_sv_menu_reverse)//翻转
        {
            if (!LoginChecker.check())
            {
                return;
            }
            playReverseAnimation();
            return;
        }
        else if (view.getId() == R.id.fx_sv_menu_switch_dj_music)
        {
            // A CheckBox has already toggled when its click listener runs, so isChecked is the new
            // state; updateDjMusic may then force it back off.
            boolean djEnabled = djMusicCheck.isChecked();
            updateDjMusic(djEnabled);
            if (djMusicCheck.isChecked())
                StatisticsReporter.onEvent("dk_record_dj_click");

        } else if (view.getId() == R.id.sv_menu_lyric_switch) {
            getOwner().setLyricEnabled(lyricCheck.isChecked());
            // The statistic carries "0" when lyrics are turned on and "1" when they are turned
            // off.
            StatisticsReporter.onEvent("dk_record_tab_krc", lyricCheck.isChecked() ? "0" : "1");
        } else if (view.getId() == R.id.fx_sv_feedback_btn) {
            if (!LoginChecker.check())
            {
                return;
            }
            ActivityHelper.openFeedback(getOwner().getContext());
        }
    }

    /**
     * Asks the owner for a reversed copy of the last segment and, when one is returned, animates a
     * mask over that segment on the progress bar. Click listeners are removed first, so no button
     * can change the session mid-animation; onAnimationEnd restores them.
     */
    private void playReverseAnimation()
    {
        if (getOwner().isReady())
        {
            RecordFileSegment fileSegment = getOwner().addReversedSegment();
            if (fileSegment != null)
            {
                exitBtn.setOnClickListener(null);
                splitBgmBtn.setOnClickListener(null);
                switchCameraItem.setOnClickListener(null);
                djMusicCheck.setOnClickListener(null);
                reverseItem.setOnClickListener(null);
                beautyBtn.setOnClickListener(null);
                countDownBtn.setOnClickListener(null);
                recordStartBtn.setOnClickListener(null);
                discardBtn.setOnClickListener(null);
                confirmBtn.setOnClickListener(null);
                senseArLayout.setOnClickListener(null);
                recordStartBtn.setOnLongClickListener(null);
                if (gestureDetector != null)
                {
                    gestureDetector.attachTo(recordStartBtn, touchListener);
                }
                reverseSegmentView.clearAnimation();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) reverseSegmentView.getLayoutParams();
                // The mask is aligned to the last segment: if the segment starts at x=200 and the
                // last divider sits at x=350, the mask is 150 px wide, with its left margin at 200
                // and a height of 10 dp.
                lp.setMargins((int) progressView.getLastSegmentStartX(), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                lp.width = (int) (progressView.getLastDivX() - progressView.getLastSegmentStartX());
                lp.height = DisplayUtils.dip2px(reverseSegmentView.getContext(), 10);
                Logger.debug("ISubFunc", "mask width:"+lp.width+" h:"+lp.height+ " leftMargin:"+ lp.leftMargin);
                // The mask colour shows whether the new segment is reversed.
                reverseSegmentView.setBackgroundColor(fileSegment.isReversed() ? reverseSegmentView.getResources().getColor(R.color.fx_sv_record_reversed_color) : reverseSegmentView.getResources().getColor(R.color.skin_playing_bar_progress));
                reverseSegmentView.setLayoutParams(lp);
                reverseSegmentView.setVisibility(View.VISIBLE);
                reverseSegmentView.startAnimation(reverseSegmentAnim);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /** Shows or hides the bar of recorded segments. */
    public void setSegmentViewVisibility(int visibility) {
        if (progressView != null) {
            progressView.setVisibility(visibility);
        }
    }

    /**
     * Refreshes the control state for the new segment, hides the mask, and reattaches the same
     * listeners onCreate wired, plus the DJ switch. It then shows a custom toast at the top centre
     * of the screen.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        refreshRecordState();
        reverseSegmentView.setVisibility(View.GONE);
        progressView.invalidate();
        reverseSegmentView.clearAnimation();
        exitBtn.setOnClickListener(this);
        splitBgmBtn.setClickable(true);
        splitBgmBtn.setOnClickListener(this);
        switchCameraItem.setClickable(true);
        switchCameraItem.setOnClickListener(this);
        reverseItem.setClickable(true);
        reverseItem.setOnClickListener(this);
        beautyBtn.setClickable(true);
        beautyBtn.setOnClickListener(this);
        countDownBtn.setClickable(true);
        countDownBtn.setOnClickListener(this);
        recordStartBtn.setOnClickListener(this);
        discardBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        senseArLayout.setOnClickListener(this);
        gestureDetector.attachTo(recordStartBtn, touchListener);
        djMusicCheck.setOnClickListener(this);
        Toast toast = new Toast(getOwner().getContext());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(View.inflate(getOwner().getContext(), R.layout.fx_sv_reverse_toast, null));
        toast.show();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Forwards drag progress to the owner with the page count and current item; dragging halfway
     * from page 2 toward page 3 gives position 2 with offset 0.5. The first callback after the
     * initial jump is swallowed by the flag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        String log = "onPageScrolled: pos=" + position + ",offset=" + positionOffset;
        Logger.debug("ISubFunc", log);
        if (beautyViewPager != null && beautyViewPager.getAdapter() != null)
        {
            if (ignoreNextPageScroll)
            {
                ignoreNextPageScroll = false;
                return;
            }
            int count = beautyViewPager.getAdapter().getCount();
            int currentPos = beautyViewPager.getCurrentItem();
            getOwner().onFilterScrolled(count, currentPos, position, positionOffset);
        }
    }

    /**
     * The beautyBtn check skips the work until initViews has run. The selected page is stored as
     * the filter index, passed to the owner, and its filter name is written into the description.
     */
    @Override
    public void onPageSelected(int position)
    {
        if (beautyBtn != null)
        {
            getOwner().getFilterController().getSelectedFilterIndex();
            getOwner().getFilterController().setFilterIndex(position);
            getOwner().onFilterChanged(position);
            descText.setText(getOwner().getFilterController().getName(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // While the screen is visible the filter name shows during dragging and settling and hides
        // when idle. Idle also clears the skip flag, so a stale flag cannot eat the next real
        // swipe.
        if (isVisibleToUser)
        {
            if (state == ViewPager.SCROLL_STATE_IDLE)
            {
                ignoreNextPageScroll = false;
                descText.setVisibility(View.GONE);
            }
            else
            {
                descText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setCanFocus(boolean canFocus) {
        if (focusView != null) {
            focusView.setCanFocus(canFocus);
        }
    }

    /**
     * Starts the effect, then asks the owner to begin recording, hides the menus and switches the
     * recording layout to its recording look.
     */
    public void startLongPressRecord()
    {
        // Long-press recording starts only when isRecordingInProgress() is false and canRecordMore() is true.
        // The helper is created on first use and reused afterwards.
        if (!getOwner().isRecordingInProgress() && getOwner().canRecordMore())
        {
            if (longPressHelper == null)
            {
                longPressHelper = new RecordingEffect(rootView);
            }
            longPressHelper.setRunning(true);
            longPressHelper.start();
            getOwner().beginRecord(0);
            setBottomMenuVisible(getOwner().getSession(), false);
            recordingLayout.onRecordStart();
            StatisticsReporter.onEvent("dk_record_start_longpress");
        }
    }

    /**
     * The menus come back before the segment is ended; refreshRecordState later updates discard
     * and confirm.
     */
    public void stopLongPressRecord()
    {
        // Runs only when isRecordingInProgress() is true, the opposite of the check in
        // startLongPressRecord.
        if (getOwner() != null && getOwner().isRecordingInProgress())
        {
            if (longPressHelper != null)
            {
                longPressHelper.setRunning(false);
                longPressHelper.stop();
            }
            setBottomMenuVisible(getOwner().getSession(), true);
            Logger.debug("ISubFunc", "stop record : onLongPressEnd()");
            getOwner().endRunningSegment();
            recordingLayout.onRecordStop();
        }
    }

    /**
     * Maps each speed button to the owner's speed code: quarter 4, half 3, normal 0, fast 2, very
     * fast 1. An unknown id leaves the speed unchanged, but the indicator still moves and the
     * event is still reported.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.fx_sv_speed_quarter) {
            getOwner().setPlaySpeed(4);
            String.valueOf(4);
        } else if (checkedId == R.id.fx_sv_speed_half) {
            getOwner().setPlaySpeed(3);
            String.valueOf(3);
        } else if (checkedId == R.id.fx_sv_speed_normal) {
            getOwner().setPlaySpeed(0);
            String.valueOf(0);
        }  else if (checkedId == R.id.fx_sv_speed_fast) {
            getOwner().setPlaySpeed(2);
            String.valueOf(2);
        } else if(checkedId == R.id.fx_sv_speed_very_fast){
            getOwner().setPlaySpeed(1);
            String.valueOf(1);
        }
        int lastCheckedId = checkedSpeedId;
        checkedSpeedId = checkedId;
        slideSpeedIndicator(checkedSpeedId);

        StatisticsReporter.onEvent("dk_record_tab_speed");
    }

    /**
     * Slides the highlight behind the speed buttons under the checked one, assuming both share the
     * same parent coordinates. Because getX already includes translation, a highlight at x=100
     * with translation 100 moving under a button at x=250 gets a target translation of 250 - 100 +
     * 100 = 250. A running slide is cancelled and restarted from the current translation, so the
     * highlight never jumps.
     */
    private void slideSpeedIndicator(int targetCheckedId)
    {
        if (rootView == null) {
            return;
        }
        View target = rootView.findViewById(targetCheckedId);
        if (target == null)
            return;
        float targetX = target.getX();
        Log.d("ISubFunc", "(x,pivotX,translationX)=(" + targetX + "," + target.getPivotX() + "," + target.getTranslationX() + ")");
        float currentTrans = speedBtnBg.getTranslationX();
        float targetTrans = targetX - speedBtnBg.getX() + currentTrans;
        if (speedAnimator != null && speedAnimator.isRunning()) {
            speedAnimator.cancel();
        }
        if (speedAnimator == null) {
            speedAnimator = ObjectAnimator.ofFloat(speedBtnBg, "translationX", currentTrans, targetTrans);
            speedAnimator.setDuration(300);
        } else {
            speedAnimator.setFloatValues(currentTrans, targetTrans);
        }
        Log.d("ISubFunc", "(startX,endX)=(" + currentTrans + "," + targetTrans + ")");
        speedAnimator.start();
    }

    /**
     * Applies state pushed by the owner: 18 resyncs the DJ switch from the session, 21 shows the
     * lyric switch and enables lyrics only when isPreviewing() is true, 22 enables focus when arg1
     * is 1, 23 and 24 set the confirm listener, and 25 refreshes the control state. Other codes
     * are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 18) {
            setCheckBoxState(djMusicCheck, getOwner().getSession().isAddDJAudio());
        }else if (msg.what == 21){
            lyricCheck.setVisibility(View.VISIBLE);
            getOwner().setLyricEnabled(getOwner().isPreviewing());
        } else if (msg.what == 22) {
            setCanFocus(msg.arg1 == 1);
        } else if (msg.what == 23) {
            enableStartButton();
        } else if (msg.what == 24) {
            disableStartButton();
        } else if (msg.what == 25) {
            refreshRecordState();
        }
    }

    /**
     * In accompaniment mode the DJ switch is forced off, and a toast explains why when the user
     * tried to turn it on. Otherwise the owner's setDJAudioEnabled result decides: on failure the
     * box is unchecked, so it never shows DJ on without the owner accepting it.
     */
    private void updateDjMusic(boolean djMusic) {
        if (getOwner().getSession().isOpenAccompany()) {
            setCheckBoxState(djMusicCheck, false);
            if (djMusic) {
                ToastUtils.showToast(getOwner().getContext(), "音乐伴奏模式时暂不支持DJ音效", Gravity.CENTER);
            }
            return;
        }
        if (getOwner() != null) {
            boolean isOK = getOwner().setDJAudioEnabled(djMusic);
            if (isOK){
                setCheckBoxState(djMusicCheck, djMusic);
            }else {
                setCheckBoxState(djMusicCheck, false);
            }
        }
    }

    /**
     * Sets both the checked state and the on/off label for the DJ and lyric switches, matched by
     * id; any other box is left untouched.
     */
    private void setCheckBoxState(CheckBox box, boolean isChecked) {
        int id = box.getId();
        if (id == R.id.fx_sv_menu_switch_dj_music) {
            box.setChecked(isChecked);
            box.setText(isChecked ? R.string.sv_publish_dj_on : R.string.sv_publish_dj_off);
        }else if (id == R.id.sv_menu_lyric_switch){
            box.setChecked(isChecked);
            box.setText(isChecked ? R.string.sv_publish_lyric_on : R.string.sv_publish_lyric_off);
        }
    }


}
