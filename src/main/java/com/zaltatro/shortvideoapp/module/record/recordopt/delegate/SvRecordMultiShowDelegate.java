/*
 * Shows the co-star video grid during recording and passes record events and lifecycle codes on to
 * its visible item holders. setView must run before attachView, because initView reads the record
 * session for the adapter data and the readiness check. initView fills a RecyclerView from the
 * session's multi-show videos and records the container's laid-out size. If some videos are still
 * unprepared, it polls every 100 ms until they are ready, then enables the scale button. The scale
 * button toggles between full-screen size and the remembered original size with short animations,
 * posting a MultiShowScaleEvent to EventBus at each switch.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.AnimUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.MultiShowLifecycle;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.anim.ViewSizeChangeAnimation;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.event.MultiShowScaleEvent;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.record.MultiShowAdapter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.IDelegate;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.ISvRecordContract;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SvRecordMultiShowDelegate extends BasePresenter<ISvRecordContract.RecordControl> implements
        View.OnClickListener, MultiShowLifecycle {
    private MultiShowAdapter adapter;
    private FixGridLayoutManager layoutManager;
    private GLSurfaceView glSurfaceView;
    private RecordSession recordSession;
    private RecyclerView recyclerView;
    /**
     * 缩放按钮
     */
    private TextView scaleButton;
    /* 流布局宽 */
    private int viewWidth;
    /* 流布局高 */
    private int viewHeight;
    /**
     * True while the full-screen layout is shown; it changes only through setMultiMode at
     * animation start, and onClick reads it to pick the direction of the next switch.
     */
    private boolean multiMode = false;
    private View rootView;
    /**
     * Holds the readiness poll so that onDestroy or the ready callback can stop it; it is created
     * on the first call to waitForMultiShowReady.
     */
    private rx.subscriptions.CompositeSubscription subscription;

    public SvRecordMultiShowDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        // The root is stored first because initView looks up both view stubs under it; the
        // initialized flag keeps a second attach from inflating again.
        this.rootView = view;
        if (!initialized) {
            initView();
            initialized = true;
        }
    }

    @Override
    public void setView(ISvRecordContract.RecordControl control) {
        super.setView(control);
        // Cached here and read by initView, onResume and the poll callbacks, so this call has to
        // happen before attachView.
        recordSession = view.getRecordSession();
    }

    @Override
    public void onResume() {
        //通知恢复生命周期
        dispatchLifeCycle(1);
        // Falls back to an empty id when the session has no multi-show data, so the display event
        // is still reported.
        String pid = "";
        if (recordSession.getSVMultiShowData() != null) {
            pid = recordSession.getSVMultiShowData().parent_video_id;
        }
        StatisticsReporter.onEvent("dk_costar_record_display", pid);
    }

    @Override
    public void onPause() {
        //通知暂停生命周期
        dispatchLifeCycle(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //通知销毁生命周期
        dispatchLifeCycle(5);
        // Stops the readiness poll if it is still running, so its callbacks no longer touch the
        // views after destroy.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void initView() {
        //视频区
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.sv_multi_show_vs);
        // A non-null stub means the layout has not been inflated yet; once inflated, the stub is
        // replaced, so the container is found by its own id instead.
        if (viewStub != null) {
            mView = viewStub.inflate();
        } else {
            mView = rootView.findViewById(R.id.sv_multi_show_rl);
        }
        recyclerView = (RecyclerView) mView.findViewById(R.id.sv_multi_show_recycleview);
        /* 获取已经画出后的RecycyView容器的宽高 */
        mView.post(new Runnable() {
            @Override
            public void run() {
                if (viewWidth == 0 || viewHeight == 0) {
                    viewHeight = mView.getHeight();
                    viewWidth = mView.getWidth();
                }
            }
        });
        mView.findViewById(R.id.sv_mask_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getPageMode() != 3) {
                    view.showPage(0);
                }
            }
        });
        //缩放按钮
        ViewStub scaleViewStub = (ViewStub) rootView.findViewById(R.id.sv_multi_show_scale_vs);
        if (scaleViewStub != null) {
            scaleButton = (TextView) scaleViewStub.inflate();
        } else {
            scaleButton = (TextView) rootView.findViewById(R.id.sv_multi_show_scale_tv);
        }
        if (scaleButton != null) {
            scaleButton.setOnClickListener(this);
            // Starts disabled; the poll's ready callback enables it once every co-star video is
            // prepared.
            scaleButton.setEnabled(false);
            //设置按钮文字以及图标
            setMultiMode(false);
        }
        // Inflated with no parent and handed to the adapter together with its GLSurfaceView.
        View participateView = LayoutInflater.from(getContext()).inflate(R.layout.sv_multi_show_preview_item_layout,
                null);
        glSurfaceView = (GLSurfaceView) participateView.findViewById(R.id.participate_sspv);
        // Places this surface above other surface views in the window while keeping it below the
        // window's own views.
        glSurfaceView.setZOrderMediaOverlay(true);
        adapter = new MultiShowAdapter(getActivity(), participateView);
        List<SVMultiShowVideoEntity> data = recordSession.getMultiShowVideos();
        //赋予数据源
        adapter.setData(data);
        layoutManager = new FixGridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Polling starts only when some video is still unprepared.
        if (!recordSession.isMultiShowAllPrepared()) {
            waitForMultiShowReady();
        }
    }

    public GLSurfaceView getGlSurfaceView() {
        return glSurfaceView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sv_multi_show_scale_tv) {
            //区分缩放状态
            if (!multiMode) {
                switchToFullScreen();
            } else {
                switchToNormalScreen();
            }

        }
    }

    /**
     * 切换到全屏模式
     */
    public void switchToFullScreen() {
        int screenWidth = com.zaltatro.shortvideo.common.utils.DisplayUtils.getScreenWidth(getContext());
        int screenHeight = com.zaltatro.shortvideo.common.utils.DisplayUtils.getScreenHeight(getContext());
        Logger.debug("SvRecordMultiShowDelega", "switchToFullScreen: getDisplayWidth=" + DisplayUtils.getScreenWidth(getContext()) + "," +
                "getScreenHeight=" + screenHeight);
        // Animates the container from its current size to the screen size; the listener resets
        // margins and padding at the start, so the layout shifts before the resize plays.
        ViewSizeChangeAnimation animation = new ViewSizeChangeAnimation(mView, screenHeight, screenWidth);
        animation.setDuration(100);
        animation.setAnimationListener(new AnimUtils.SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mView != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    // In double mode the content is pushed down by 110 dp of top padding;
                    // otherwise it sits flush at the top.
                    int verticalSpace = 0;
                    if (recordSession.isMultiShowDoubleMode()) {
                        verticalSpace = DisplayUtils.dip2px(mView.getContext(), 110);
                    }
                    mView.setPadding(0, verticalSpace, 0, 0);
                }
                if (scaleButton != null) {
                    //改变图标
                    setMultiMode(true);
                }
                // Posted at the start of the switch, whereas the switch back to normal size posts
                // true only at its end.
                EventBus.getDefault().post(new MultiShowScaleEvent(false));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mView == null) {
                    return;
                }
                if (scaleButton != null) {
                    scaleButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mView.startAnimation(animation);
    }

    /**
     * 切换到正常屏高
     */
    public void switchToNormalScreen() {
        // Uses the size recorded by initView's posted runnable; if that has not run yet, both
        // values are still 0.
        int originalWidth = viewWidth;
        int originalHeight = viewHeight;
        ViewSizeChangeAnimation animation = new ViewSizeChangeAnimation(mView, originalHeight, originalWidth);
        animation.setDuration(100);
        animation.setAnimationListener(new AnimUtils.SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (scaleButton != null) {
                    //改变图标
                    setMultiMode(false);
                }
                if (mView != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
                    // Restores the 65 dp top margin and clears the padding set for full screen.
                    layoutParams.setMargins(0, DisplayUtils.dip2px(mView.getContext(), 65), 0, 0);
                    mView.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EventBus.getDefault().post(new MultiShowScaleEvent(true));
            }
        });
        mView.startAnimation(animation);
    }


    /**
     * 改变合唱模式UI
     *
     * @param multiMode true:已切换到全屏
     */
    private void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        // Icon and label are chosen together so the button matches the current mode; the icon goes
        // in the top drawable slot.
        int drawableId = this.multiMode ? R.drawable.sv_scale_btn_multi_mode : R.drawable.sv_scale_btn_stretch_mode;
        int stringId = this.multiMode ? R.string.sv_multi_screen_txt : R.string.sv_stretch_screen_txt;
        scaleButton.setText(stringId);
        scaleButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only these three codes are handled and any other message is ignored; for progress, the
        // duration is read from the session, not from the message.
        if (msg.what == 38) {
            final long modifyProgress = recordSession.getRecordedDuration();
            onRecordingProgress(modifyProgress);
        } else if (msg.what == 26) {
            onStartRecording();
        } else if (msg.what == 37) {
            onStopRecording();
        }
    }

    @Override
    public void onStartRecording() {
        if (layoutManager != null) {
            // Only holders in the visible range are notified; findViewHolderForAdapterPosition
            // returns null for positions without a bound holder, and the instanceof check skips
            // those.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SvRecordMultiShowDelega", "onStartRecording: first = " + first + ",last = " + last);
            for (int i = first; i < last + 1; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof MultiShowLifecycle) {
                    ((MultiShowLifecycle) viewHolder).onStartRecording();
                }
            }
        }
    }

    @Override
    public void onStopRecording() {
        if (layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SvRecordMultiShowDelega", "onStopRecording: first = " + first + ",last = " + last);
            for (int i = first; i < last + 1; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof MultiShowLifecycle) {
                    ((MultiShowLifecycle) viewHolder).onStopRecording();
                }
            }
        }
    }

    @Override
    public void onRecordingProgress(long curRecordTime) {
        if (layoutManager != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            Logger.debug("SvRecordMultiShowDelega", "onStopRecording: first = " + first + ",last = " + last);
            // Same visible-range walk as onStartRecording, passing the current record time to each
            // holder.
            for (int i = first; i < last + 1; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof MultiShowLifecycle) {
                    ((MultiShowLifecycle) viewHolder).onRecordingProgress(curRecordTime);
                }
            }
        }
    }


    /**
     * 派发生命周期到View
     */
    private void dispatchLifeCycle(final int what) {
        // Posted to the container, so mView must already exist from initView, and the dispatch
        // runs on the main thread after pending layout; each visible holder gets the code through
        // IDelegate.LifecycleDispatcher.
        mView.post(new Runnable() {
            @Override
            public void run() {
                if (layoutManager != null) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    Logger.debug("SvRecordMultiShowDelega", "lifeCycler: first = " + first + ",last = " + last + ",lifeCycler=" +
                            what + "," +
                            "belong=" + getContext().getClass().getSimpleName());
                    for (int i = first; i < last + 1; i++) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder instanceof IDelegate) {
                            IDelegate.LifecycleDispatcher.dispatch((IDelegate) viewHolder, what);
                        }
                    }
                }
            }
        });
    }


    /**
     * 轮询等待全部视频准备完成
     */
    private void waitForMultiShowReady() {
        // Ticks immediately, then every 100 ms on the io scheduler; each tick is mapped to the
        // session's readiness and delivered on the main thread, and the buffer keeps ticks that
        // arrive faster than they are consumed.
        Subscription pollSubscription = Observable.interval(0L, 100L, TimeUnit.MILLISECONDS, Schedulers.io()).onBackpressureBuffer().map(new Func1() {
            @Override
            public Object call(final Object o) {
                return checkReady((Long) o);
            }

            public Boolean checkReady(final Long aLong) {
                Logger.debug("SvRecordMultiShowDelega", "call: " + aLong + "thread name = " + Thread.currentThread().getName());
                return view.getRecordSession().isMultiShowAllPrepared();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onReady((Boolean) o);
            }

            public void onReady(final Boolean aBoolean) {
                // The mapped value is ignored and readiness is read again on the main thread, so
                // the decision uses the session state at delivery time.
                final Boolean allReady = view.getRecordSession().isMultiShowAllPrepared();
                Logger.debug("SvRecordMultiShowDelega", "call: " + allReady);
                if (allReady) {
                    scaleButton.setEnabled(allReady);
                    Message msg = Message.obtain();
                    // Sends command 29 with an empty message, then stops polling and pushes the
                    // current recorded duration to the visible holders.
                    view.handleCommand(29, msg);
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                    onRecordingProgress(recordSession.getRecordedDuration());
                }
            }
        }, new SimpleErrorAction());
        // Stored after subscribing; onReady and onDestroy stop the poll through this composite.
        if (subscription == null) {
            subscription = new rx.subscriptions.CompositeSubscription(pollSubscription);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        //do nothing
    }

    @Override
    public int getId() {
        return 6;
    }
}
