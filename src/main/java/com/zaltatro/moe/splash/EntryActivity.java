/*
 * Launch screen that picks one of four first screens and then forwards the launch intent to the
 * main or the login screen. onCreate checks the task root and permissions, initClass reads stored
 * flags and a cached cover list, and initViews shows the protocol dialog, the welcome pager, a
 * dated cover with a countdown, or an animated logo. Countdown end, cover and skip clicks, welcome
 * submit, logo animation end and onResume all call navigateNext. navigateNext re-posts itself
 * every 500 ms until the delayed runnable from postNavigate sets readyToNavigate, and the
 * navigated flag lets only the first successful call start an activity.
 */
package com.zaltatro.moe.splash;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.veltelin.AppSetupState;
import com.veltelin.NewInstallReporter;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.permissions.PermissionDeniedCallback;
import com.zaltatro.common.permissions.PermissionUtils2;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.util.SkinColorUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.activity.StartupDataHandler;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.GlideImageLoader;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.push.PushHelper;
import com.zaltatro.moe.push.PushNavigator;
import com.zaltatro.moe.push.entity.PushEntity;
import com.zaltatro.moe.splash.dialog.UserProtocolDialog;
import com.zaltatro.moe.splash.entity.CoverEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 启动页 附带显示欢迎页
 */
public class EntryActivity extends SingBaseCompatActivity {

    /**
     * Computed once in initClass; showProtocol is cleared again when the user accepts the protocol
     * dialog.
     */
    private boolean showProtocol = false;
    private boolean showWelcome = false;
    private boolean newVersion = false;
    private boolean hasCover = false;

    /**
     * Set in onCreate only on API 23 and up, where runtime permissions exist.
     */
    private boolean needPermission = false;
    /**
     * Only the runnable posted by postNavigate sets this to true; until then navigateNext keeps
     * re-posting itself.
     */
    private boolean readyToNavigate = false;
    /**
     * Stops a second startActivity when several triggers reach navigateNext.
     */
    private boolean navigated = false;
    /**
     * Set when handleTaskRoot finishes this instance; initViews, onResume, navigateNext and
     * onDestroy then skip their work.
     */
    private boolean finished;

    private ViewStub welcomeStub;
    private ViewStub splashStub;
    private ImageView logoView;
    private ImageView topImageView;
    private CountDownProgress countDownView;
    private View jumpView;
    private CoverEntity cover;

    /**
     * Lets onResume navigate at once after the logo animation has played, instead of replaying it.
     */
    private boolean animationDone = false;

    /**
     * Runs the navigateNext retry loop; it is a different handler from the application's one that
     * postNavigate uses, so removeCallbacks here cannot drop that runnable.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Attached only to the logo scale animation.
     */
    Animator.AnimatorListener animatorEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animationDone = true;
            navigateNext();
        }
    };

    /**
     * One shared instance, so removeCallbacks in navigateNext replaces a pending retry instead of
     * stacking a new one.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            navigateNext();
        }
    };

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    protected ListJsonParser newLogic() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    protected void initClass() {
        reloginOnce();

        MyApplication.startedApp = true;
        showProtocol = MyApplication.isShowProtocol(MyApplication.getContext());
        // Defaults to true when the key was never written, so the welcome pages show unless
        // newVersion clears this or onWelcomeSubmit has stored false.
        showWelcome = SharedPrefsUtil.getSharedBoolean(this, "moe_no_1150", true);
        newVersion = NewInstallReporter.checkNewInstall();

        //注意,newVersion判定放在showWelcome之后,不能颠倒
        if (newVersion) {//新安装或新版本时不显示欢迎页
            showWelcome = false;
            // Persisting false keeps the welcome pages off on later launches too.
            SharedPrefsUtil.putSharedBoolean(this, "moe_no_1150", false);
        }

        // Also stores the matching entry in the cover field, which initViews reads.
        hasCover = hasActiveCover();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.createNotificationChannels(this);

        Intent intent = getIntent();
        // The result tells handleTaskRoot whether this launch carries a push entity.
        boolean pushEntityFound = PushHelper.handleIntent(this, intent);
        handleTaskRoot(intent, pushEntityFound);

        MyApplication.getInstance().PhoneDpi = ScreenUtils.getPhoneDpi(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needPermission = PermissionUtils2.getMissingPermissions(this).length > 0;
        }
        // needPermission and finished are set before super.onCreate, so they are in place for
        // anything the base class runs from it.
        super.onCreate(savedInstanceState);
    }

    private void handleTaskRoot(Intent intent, boolean pushEntityFound) {
        // When another activity already roots the task, a push or launcher intent finishes this
        // copy so the existing task is shown; any other intent carries on through the splash.
        if (!isTaskRoot()) {
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "isTaskRoot false");
            }
            String action = intent.getAction();
            if (!(pushEntityFound || isLauncherIntent(intent, action))) {
                return;
            }

            finish();
            finished = true;
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "finish true");
            }
        }
    }

    private boolean isLauncherIntent(Intent intent, String action) {
        return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(action, Intent.ACTION_MAIN);
    }

    @Override
    protected void getCreateData(Intent intent) {

    }

    @Override
    protected void findViews() {
        welcomeStub = (ViewStub) findViewById(R.id.welcomeViewStub);
        splashStub = (ViewStub) findViewById(R.id.splashNormalViewStub);
        topImageView = (ImageView) findViewById(R.id.splash_iv_top);
        jumpView = findViewById(R.id.jump);
        countDownView = (CountDownProgress) findViewById(R.id.countdownProgress);
    }

    @Override
    protected void initViews() {
        // A finished duplicate builds no views and posts no navigation.
        if (finished) {
            return;
        }
        // Returns before the permission check and postNavigate; the dialog's accept path runs
        // initViews again with showProtocol cleared.
        if (showProtocol) {
            showProtocolDialog();
            return;
        }
        if (showWelcome) {
            if (welcomeStub != null) {
                setupWelcomePager(welcomeStub.inflate());
            }
        } else if (hasCover) {
            // The cover branch leaves navigation to the countdown, the cover image and the skip
            // view; onResume returns early for it.
            countDownView.setVisibility(View.VISIBLE);
            jumpView.setVisibility(View.VISIBLE);
            // Set before startCountdown because the duration is read there.
            countDownView.setCountdownTime(AppConstants.SHORT_DELAY_MS);
            countDownView.startCountdown(new CountDownProgress.CountdownListener() {
                @Override
                public void onCountdownFinished() {
                    navigateNext();
                }
            });
            // cover is non-null here, since hasCover is true only after hasActiveCover assigned
            // it.
            GlideImageLoader.loadImageInActivity(EntryActivity.this, cover.getImg_url(), topImageView);
            topImageView.setVisibility(View.VISIBLE);
            topImageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Cancelling also fires onCountdownFinished, which calls navigateNext again;
                    // that second call either returns on navigated or only replaces the pending
                    // retry.
                    countDownView.cancelAnimation();
                    navigateNext();
                    if (cover != null) {
                        cover.onClick(v.getContext());
                    }
                }
            });
            jumpView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    navigateNext();
                }
            });
        } else {
            if (splashStub != null) {
                bindLogo(splashStub.inflate());
            }
            // Only the logo branch applies the splash background colour from the skin.
            SkinColorUtils.applyColor(this, SkinManager.getInstance().getColor(R.color.b_splash_bg_color));
        }

        // When the permission dialog shows, postNavigate is reached only through its onDenied
        // callback, so navigateNext keeps polling until then.
        if (needPermission && !PermissionUtils2.isWithin48HourWindow()) {
            readyToNavigate = false;
            PermissionUtils2.showPermissionDialog(this, new PermissionDeniedCallback() {
                @Override
                public void onDenied() {
                    postNavigate();
                }
            });
        } else {
            postNavigate();
        }
    }

    private void postNavigate() {
        // Posted with a 500 ms delay; navigation, statistics, the startup report and the config
        // request all wait for it.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set first, so the next navigateNext retry, at most 500 ms later, starts the
                // target activity.
                readyToNavigate = true;

                initStatistics();
                warnIfRooted();
                ShareTracker.reportStartup();

                StartupDataHandler mStartupDataHandler = new StartupDataHandler(TAG, EntryActivity.this);
                mStartupDataHandler.requestAppConfig();
            }
        }, 500);
    }

    private void showProtocolDialog() {
        new UserProtocolDialog(this, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer result) {
                // A positive result means acceptance: the protocol flag is stored as false and the
                // views are built again; any other value finishes and exits the app.
                if (result > 0) {
                    showProtocol = false;
                    SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), "KEY_USER_PROTOCOL", false);
                    initViews();
                } else {// 拒绝
                    finish();
                    MyApplication.getMyApplication().AppExit(true);
                }
                return null;
            }
        }).show();
    }

    @Override
    protected void addListeners() {
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onDestroy() {
        // Skipped for a duplicate finished in handleTaskRoot and while the protocol is still
        // pending.
        if (!finished && !MyApplication.isShowProtocol(MyApplication.getContext())) {
            MyApplication.getMyApplication().yesProtocol();
        }
        super.onDestroy();
    }

    private void warnIfRooted() {
        if (ScreenUtils.isRooted()) {
            showToast("当前处于root环境，请注意帐号安全");
        }
    }

    private void initStatistics() {
        AppSetupState.getInstance().initUserState();
        new NewInstallReporter(MyApplication.getContext()).reportInstall();
    }

    private boolean hasActiveCover() {
        ArrayList<CoverEntity> covers = readCachedCovers();
        // The first cover whose window contains now wins; an empty list gives false.
        for (CoverEntity entity : covers) {
            // Stored times are seconds and are scaled to milliseconds, e.g. 1000 becomes 1000000;
            // both bounds below are exclusive.
            long from = entity.getFrom_time() * 1000L;
            long to = entity.getTo_time() * 1000L;
            long now = System.currentTimeMillis();
            if (now > from && now < to) {
                cover = entity;
                return true;
            }
        }
        return false;
    }

    private ArrayList<CoverEntity> readCachedCovers() {
        String str = SharedPrefsUtil.getSharedString(MyApplication.getContext(), AppConstants.COVER_KEY, "");
        // Blank strings and strings of five characters or fewer are not parsed; these and any
        // parse exception yield an empty list.
        if (!TextUtils.isEmpty(str) && str.length() > 5) {
            try {
                // The TypeToken keeps the element type, so Gson builds CoverEntity objects instead
                // of generic maps.
                ArrayList<CoverEntity> data = GsonUtils.getGson().fromJson(str, new TypeToken<ArrayList<CoverEntity>>() {
                }.getType());
                return data;
            } catch (Exception e) {
            }
        }
        return new ArrayList<>();
    }

    private void playLogoAnimation() {
        AnimatorSet mAnimSet;
        ObjectAnimator mScaleXAnim;
        ObjectAnimator mScaleYAnim;

        mAnimSet = new AnimatorSet();
        // logoView comes from bindLogo, which runs only in the logo branch of initViews; both axes
        // grow from 30% to full size together over 1.5 s.
        mScaleXAnim = ObjectAnimator.ofFloat(logoView, "scaleX", 0.3f, 1.0f);
        mScaleYAnim = ObjectAnimator.ofFloat(logoView, "scaleY", 0.3f, 1.0f);

        mAnimSet.setDuration(1500);
        mAnimSet.playTogether(mScaleXAnim, mScaleYAnim);
        // When the animation ends, the shared listener sets animationDone and calls navigateNext.
        mAnimSet.addListener(animatorEndListener);
        mAnimSet.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//禁止物理返回
        // Returning true consumes every key, not just back.
        return true;
    }

    private void bindLogo(View root) {
        logoView = (ImageView) root.findViewById(R.id.splash_logo_iv);
    }

    @Override
    public void onLogicCallback(final UIGeter data, int logicEventType) {

    }

    private void setupWelcomePager(View root) {
        ViewPager mPager = (ViewPager) root.findViewById(R.id.welcomePager);
        final ArrayList<View> views = new ArrayList<>();
        views.add(View.inflate(this, R.layout.welcome_item_1, null));
        views.add(View.inflate(this, R.layout.welcome_item_2, null));
        views.add(View.inflate(this, R.layout.welcome_item_3, null));
        View item4 = View.inflate(this, R.layout.welcome_item_4, null);
        views.add(item4);
        // Pages are made once and reused: instantiateItem adds the stored view and returns it as
        // its key, so isViewFromObject can compare by identity.
        mPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }
        });
        // With the limit equal to the page count, all four pages stay attached.
        mPager.setOffscreenPageLimit(views.size());
        // Only the fourth page has the submit button that leaves the pager.
        View submitBtn = item4.findViewById(R.id.welcome_submit_btn);
        submitBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onWelcomeSubmit();
            }
        });
    }

    private void onWelcomeSubmit() {
        // Storing false keeps the welcome pages off on later launches.
        SharedPrefsUtil.putSharedBoolean(this, "moe_no_1150", false);
        navigateNext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finished) {
            return;
        }
        // The welcome and cover screens navigate from their own clicks or countdown, so resuming
        // does nothing for them.
        if (showWelcome || hasCover) {
            return;
        }
        // These cases skip the logo animation: a new install, an animation already played, or a
        // protocol dialog still showing; navigateNext then polls until ready.
        if (newVersion || animationDone || showProtocol) {
            navigateNext();
            return;
        }
        playLogoAnimation();
    }

    synchronized private void navigateNext() {
        if (finished) {
            return;
        }
        if (navigated) {
            return;
        }
        // Not ready yet: drop any pending retry and try again in 500 ms, so at most one retry is
        // queued.
        if (readyToNavigate) {
            // The launch intent is reused, so its extras travel to the next screen and only the
            // target class changes.
            Intent intent = getIntent();
            if (MyApplication.getInstance().isLogin()) {
                MoeLoginActivity.LOGING_FROM = 2;
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, MoeLoginActivity.class);
            }
            attachPushEntity(intent);
            startActivity(intent);
            finish();
            navigated = true;
        } else {
            mainHandler.removeCallbacks(navigateRunnable);
            mainHandler.postDelayed(navigateRunnable, 500);
        }
    }

    private void attachPushEntity(Intent intent) {
        // Only a non-null parsed entity is added, under the PUSH_ENTITY extra.
        PushEntity entity = PushNavigator.parseEntity(PushHelper.extractEntity(intent));
        if (entity != null) {
            intent.putExtra("PUSH_ENTITY", entity);
        }
    }

    private void reloginOnce() {
        // The stored flag makes the logout happen once; later launches find it true and skip it.
        boolean relogined = SharedPrefsUtil.getSharedBoolean(MyApplication.getContext(), "KEY_RELOGIN_2", false);
        if(!relogined){
            MoeUserDao.loginOut();
            SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), "KEY_RELOGIN_2", true);
        }
    }

}
