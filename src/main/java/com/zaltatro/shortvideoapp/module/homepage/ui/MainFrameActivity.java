/*
 * Hosts the main screen. It builds a lockable swipe pager whose pages come from the home fragment
 * configuration, turns launch and new-intent actions into tab switches, sub-page opens or the
 * login-gated recording flow, and hands every UI event it does not handle to a
 * PlayerRootPresenter, which it also exposes as the facade. onCreate leaves for the splash
 * launcher when basic permissions are missing. Otherwise it starts config and media modules, the
 * material classify loader, and then runs the action, the splash or an update check. Static flags
 * and GlobalState fields are shared with other code and reset in onDestroy, and extraJson and
 * pendingAction carry record and message requests across a login round trip handled in
 * onActivityResult.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.zaltatro.fanxing.common.helper.HevcHelper;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.HasBeatsProtocol;
import com.zaltatro.fanxing.core.common.base.helper.AppConfigHelper;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.base.helper.UmsHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.ActiveSessionHelper;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.fanxing.modul.mainframe.entity.SplashFinishEvent;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceController;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.fanxing.shortvideo.draft.repository.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.protocol.FilterListProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.FilterStyleProtocol;
import com.zaltatro.fanxing.shortvideo.upload.UploadEngine;
import com.zaltatro.fanxing.shortvideo.upload.UploadManager;
import com.zaltatro.fanxing.shortvideo.utils.DecodeModeConfig;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoPermissionHelper;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.ui.SplashShowActivity;
import com.zaltatro.shortvideo.media.api.record.SvRecordManager;
import com.zaltatro.shortvideo.common.event.PermissionDeniedEvent;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.viewstate.SystemViewStateListener;
import com.zaltatro.shortvideo.common.utils.viewstate.SystemViewStateManager;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.zaltatro.shortvideo.widget.LazyFragmentPagerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.event.ConfigChangeEvent;
import com.zaltatro.shortvideoapp.common.stats.DurationStats;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.MineHomeProtocol;
import com.zaltatro.shortvideoapp.module.dynamicres.download.SvDyResManager;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.tabs.HomeFragmentConfigs;
import com.zaltatro.shortvideoapp.module.player.download.VideoDownloadManager;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerRootPresenter;
import com.zaltatro.shortvideoapp.module.publish.UploadShortVideoEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.shortvideoapp.module.videotemplate.select.callback.ClassifyLoadedEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.ClassifyCollection;
import com.zaltatro.svplayer.JniUtils;
import com.zaltatro.upload.UploadDispatcher;
import com.zaltatro.video.helper.EncodeModeHelper;
import com.zaltatro.video.helper.UpdateHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements SwipeChecker so the pager asks canLeftSwipe and canRightSwipe before it swipes, and
 * FacadeHolder so child components reach the presenter through getFacade.
 */
public class MainFrameActivity extends BaseActivity implements SwipeViewPage.SwipeChecker, FacadeHolder {
    /**
     * Intent extra holding a parcelable SvSplashImageEntity. On a fresh start with no action, its
     * presence makes onCreate show the splash screen instead of checking for updates right away.
     */
    public static final String KEY_SPLASH_INFO="KEY_SPLASH_INFO";
    public static final String KEY_H5_SOURCE = "KEY_H5_SOURCE";
    /**
     * IntentExtra的INT值，用于在【已经开启】的情况下，切换Tab
     */
    public static final String EXTRA_KEY_INDEX = "main_tabhost_index";
    public static final String EXTRA_KEY_SHOW_ENTER_ANIMAL = "show_enter_animal";
    /**
     * Boolean extra read in onNewIntent: true posts UploadShortVideoEvent, false opens the draft
     * box or login.
     */
    public static final String EXTRA_KEY_UPLOAD_SHORT_VIDEO = "upload_short_video";

    public static final String EXTRA_KEY_HOME_PAGE_INDEX = "main_tabhost_homepage_index";
    private SwipeViewPage viewPager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Page definitions from HomeFragmentConfigs. Their count is the adapter size, the offscreen
     * limit and the upper bound that isTabIndexValid checks tabIndex against.
     */
    private List<FragClassifyEntity> fragmentEntities;
    /**
     * Receives every event that handleLocalEvent does not consume and follows the activity
     * lifecycle through onResume, onPause, onStop and onDestroy.
     */
    private PlayerRootPresenter playerFacade;
    private final String logTag = "MainFrameActivity";
    private SvSplashImageEntity splashInfo;
    /**
     * Set when login succeeds while the activity is paused. onResume consumes it and starts the
     * badge manager if the user is still logged in.
     */
    private boolean pendingLoginRefresh;
    private int tabIndex = 0;
    private Toast exitToast;
    /**
     * Becomes true only when onCreate reaches its end. A restored start without an action returns
     * before that point and leaves it false. onDestroy clears it.
     */
    public static boolean mainFrameActivityExist=false;
    /**
     * Time of the last back press that showed the exit toast. A second press within 3000 ms of it
     * exits.
     */
    private long lastBackPressTime = 0;
    /**
     * Guards the update check so it runs once, either straight from onCreate or from the
     * SplashFinishEvent handler after the splash screen.
     */
    private boolean splashShown = false;
    private SystemViewStateManager viewStateManager;
    /**
     * Evaluated once when the class loads. While it is false, tryOpenRecordSession always returns
     * false.
     */
    public static boolean hasLoadLibrary = JniUtils.loadLibrarys();
    /**
     * Set by tryOpenRecordSession once it tries to resume a cached session. onDestroy resets it
     * because it is static and outlives the instance.
     */
    public static boolean hasLoadSession = false;
    /**
     * The last action given to handleAction. onActivityResult reads it for request 100 to choose
     * which message tab to open after login.
     */
    private String pendingAction;
    public static final int REQUEST_CODE_LOGIN_OUTTER_RECORD_BTN = 4321;
    /**
     * Record-entry JSON built by startH5Login or openKadianSelect. It is kept so onActivityResult
     * can reopen recording after login, and set to empty after that reuse.
     */
    private String extraJson = null;
    private SvRecordEntranceHelper loginHelper;
    private Dialog loadingDialog;
    /**
     * True when the requested song turned out not to support beat points. The
     * PermissionDeniedEvent handler shows a toast for it and then clears it.
     */
    private boolean pendingSongCard = false;
    private ClassifyCollection classifyCollection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built first so that onPause, onStop and onDestroy, which dereference it, still work when
        // onCreate returns early after the permission redirect.
        playerFacade = new PlayerRootPresenter(this);
        // Passes null instead of savedInstanceState, so the fragment manager does not restore
        // saved fragments and the pager builds its pages anew.
        super.onCreate(null);
        // After a redirect the activity is already finishing, so nothing below may run.
        if (redirectIfNoPermission()) {
            return;
        }
        ActiveSessionHelper.setFirstActive(false);
        getWindow()
                .setBackgroundDrawableResource(R.color.fx_white);
        // Starts the timer for the "licx" debug timing logs that onCreate and onResume print and
        // reset.
        lastLogTime = System.currentTimeMillis();
        setContentView(R.layout.sv_main_frame_activity);

        StubViewUtils.init(this);
        addSlidingIgnoredView(findViewById(R.id.framework_main_root_layout));
        int curVersionCode = AppContext.getVersionCode();
        // Reports a finished upgrade install once. For example, stored 120 and current 121 reports
        // the event and stores -1. Stored -1 means nothing is pending and nothing is reported.
        int lastVersionCode = (int) SharedPreferencesUtil.get(getActivity(), "dk_version_num", -1);
        if (lastVersionCode != -1 && lastVersionCode < curVersionCode) {
            SharedPreferencesUtil.put(getActivity(), "dk_version_num", -1);
            StatisticsReporter.onEvent("dk_upgrade_install_success");
        }
        Intent intent = getIntent();
        splashInfo = intent.getParcelableExtra(KEY_SPLASH_INFO);
        Bundle bundle = null;
        boolean hasAction = false;
        // The launch action is honoured only for the home-page intent on a fresh start, so a
        // restored activity does not replay it.
        boolean fromHomeAction = "com.zaltatro.fanxing.ACTION_HOME_PAGE".equals(intent.getAction());
        String startAction = "";
        if (fromHomeAction && savedInstanceState == null) {
            bundle = intent.getBundleExtra("extra_datas");
            if (bundle != null) {
                hasAction = true;
                startAction = bundle.getString("extra_action");
            }
        }

        // Must be loaded before initViewPager, because the adapter reads its size for the count
        // and the offscreen limit.
        fragmentEntities = HomeFragmentConfigs.getMainFragments();
        Logger.debug("licx", "onCreate:1 " + (System.currentTimeMillis() - lastLogTime));
        lastLogTime = System.currentTimeMillis();
        loginHelper = new SvRecordEntranceHelper(getActivity());
        // The pager must exist before handleAction runs, because the tab actions call
        // setCurrentItem on it.
        initViewPager();
        initSdkModules();
        // Three outcomes: an action is handled and neither splash nor update check runs; a fresh
        // start without an action shows the splash or checks for updates; a restored start returns
        // here, skipping the classify loader and leaving mainFrameActivityExist false.
        if (hasAction) {
            handleAction(startAction, bundle);
        } else if (savedInstanceState == null) {
            if (splashInfo != null) {
                // splashShown stays false here, so the update check waits for the
                // SplashFinishEvent handler.
                SplashShowActivity.showSplash(this, splashInfo);
            } else {
                UpdateHelper.checkUpdate(getActivity(), false, false);
                splashShown = true;
            }
        } else {
            return;
        }
        initClassifyCollection();
        mainFrameActivityExist=true;
        Logger.debug("licx", "onCreate: " + (System.currentTimeMillis() - lastLogTime));
    }

    long lastLogTime;

    /**
     * Only for a logged-in user, it requests page 1 of that user's home data and reports
     * "dk_identify_video" with the user id. super_status 1 puts the id in the second argument; any
     * other value puts it third after an empty string. Network errors and failures are ignored.
     */
    public void statisticsDkSuper() {
        if (UserInfoManager.isLogin()) {
            new MineHomeProtocol(this).requestHome(UserInfoManager.getUserId(), 1, new FxProtocolClient.GenericObjectHandler<SVMineHomeEntity>() {
                @Override
                public void onSuccess(SVMineHomeEntity svMineHomeEntity) {
                    if (svMineHomeEntity != null) {
                        if (svMineHomeEntity.super_status == 1) {
                            StatisticsReporter.onEvent("dk_identify_video", UserInfoManager.getUserId() + "");
                        } else {
                            StatisticsReporter.onEvent("dk_identify_video", "", UserInfoManager.getUserId() + "");
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                }

                @Override
                public void onFail(int i, String s) {

                }
            });
        }
    }
    /**
     * Runs only with basic permissions. It reuses an existing collection, binds a callback that
     * broadcasts ClassifyLoadedEvent on EventBus when materials are classified, then starts
     * loading. Exceptions are printed and swallowed, and onDestroy releases the collection.
     */
    private void initClassifyCollection() {
        if (ShortVideoPermissionHelper.hasBasicPermissions(this)) {
            try {
                if(classifyCollection==null){
                    classifyCollection=new ClassifyCollection();
                }

                classifyCollection.bind(this, new ClassifyCollection.ClassifyCallbacks() {
                    @Override
                    public void onClassified(List<MaterialKind> list) {
                        EventBus.getDefault().post(new ClassifyLoadedEvent());
                    }
                });
                classifyCollection.startLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns true after launching the splash entry and finishing. The caller must return at once.
     */
    private boolean redirectIfNoPermission() {
        boolean hasPermission = ShortVideoPermissionHelper.hasBasicPermissions(this);
        if (!hasPermission) {
            Logger.debug(logTag, "没有必要权限 hasBasicPermission  打开 SplashActivity");
            try {
                getSupportFragmentManager().getFragments().clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The app's launcher entry asks for the permissions.
            SvRecordManager.launchSplashActivity(this);
            // finish() ends this instance, so the launcher entry takes over instead of the main
            // frame.
            finish();
            return true;
        }
        return false;
    }

    /**
     * Creates the view-state manager the first time the window has focus. onResume runs the same
     * check, so whichever comes first creates it exactly once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        if (hasWindowFocus()) {
            if (viewStateManager == null) {
                initSystemViewState();
            }
        }

    }

    /**
     * Registers for system bar changes. At init and on each navigation-bar change it stores the
     * bar height in GlobalState.count, recomputes the full-screen flag and broadcasts
     * ConfigChangeEvent so listeners re-layout. Keyboard changes are only logged.
     */
    private void initSystemViewState() {
        viewStateManager = new SystemViewStateManager();
        viewStateManager.init();
        viewStateManager.register(this, new SystemViewStateListener() {
            @Override
            public void onInitFinished() {
                Logger.debug(logTag, " SystemViewStateManager onInitFinished");
                GlobalState.count = viewStateManager.getNavigationBarHeight();
                Logger.debug(logTag, " SystemViewStateManager  navigationBarHeight=" + GlobalState.count);
                updateFullScreenState();
                EventBus.getDefault().post(new ConfigChangeEvent());
            }

            @Override
            public void onKeyboardStateChanged(int state, int keyboardHeight) {
                Logger.debug(logTag, " SystemViewStateManager state=" + state + "  keyboardHeight=" + keyboardHeight);
            }

            @Override
            public void onNavigationBarStateChanged(int state, int navigationBarHeight) {
                Logger.debug(logTag, " SystemViewStateManager state=" + state + "  navigationBarHeight=" + navigationBarHeight);
                GlobalState.count = navigationBarHeight;
                updateFullScreenState();
                EventBus.getDefault().post(new ConfigChangeEvent());
            }

            private void updateFullScreenState() {
                try {
                    int[] screenParas = DisplayUtils.getScreenSize(AppContext.getContext());//屏幕宽高
                    // Usable height over width. For example, 1080x2340 with a 144 px bar gives
                    // 2196/1080 ≈ 2.03, which is at least 1.9 and so full screen, while 1080x1920
                    // with no bar gives ≈1.78 and is not.
                    float screenScale = (screenParas[1] - GlobalState.count) / ((float) screenParas[0]);
                    GlobalState.enabled = (screenScale >= 1.9);
                    // Persisted so the result is kept under "FULL_SCREEN_DEVICE" as well as in the
                    // GlobalState field.
                    SharedPreferencesUtil.put(AppContext.getContext(), "FULL_SCREEN_DEVICE", GlobalState.enabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null-safe. It acts only when the intent carries an "extra_datas" bundle, passing its
     * "extra_action" on.
     */
    private void handleIntentExtras(Intent intent) {
        if (intent == null) return;
        Bundle bundle = intent.getBundleExtra("extra_datas");
        if (bundle != null) {
            handleAction(bundle.getString("extra_action"), bundle);
        }
    }

    /**
     * Records the action before anything else so onActivityResult can finish it after a login. The
     * first group of actions is delegated to ActivityHelper, apart from the kadian selection. The
     * record action goes through the session or login path. The home actions select page 0 and
     * send event 507 with sub-page indexes. Any other or null action only updates pendingAction.
     */
    private void handleAction(String action, Bundle bundle) {
        pendingAction = action;
        if ("KEY_ACTION_OPEN_USER_INFO".equals(action)
            || "action_open_sv_audio_type".equals(action)
            || "action_open_sv_topic".equals(action)
            || "action_open_sv_player".equals(action)
            || "action_open_music_collection".equals(action)
            || "action_open_h5".equals(action)
            || "action_open_single_costar_list".equals(action)
            || "action_open_login".equals(action)
           || "action_open_message_praise".equals(action)
           || "action_open_message_fans".equals(action)
           || "action_open_message_comment".equals(action)
           || "action_open_message_mine".equals(action)
           || "action_open_message_costar_assistant".equals(action)
           || "action_open_message_dk_assistant".equals(action)
           || "action_open_kadian_select".equals(action)){

            if("action_open_kadian_select".equals(action)){
                openKadianSelect(this, bundle);
            }else{
                ActivityHelper.handleOpenAction(this, action, bundle);
            }
            return;
        }
        if ("action_open_sv_rec".equals(action)) {
            // When no session can be resumed (false) it goes straight to login. When the session
            // dialog is shown, its negative button also leads to login and the positive button
            // does nothing here.
            if (tryOpenRecordSession(new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialogInterface) {

                }

                @Override
                public void onNegative(DialogInterface dialogInterface) {
                    startH5Login(bundle);
                }
            })) {
            } else {
                startH5Login(bundle);
            }
        }
        else if ("KEY_ACTION_OPEN_FOCUS".equals(action)) {// 首页关注
            GlobalState.currentState = 1;
            GlobalState.mode = 0;
            if (viewPager != null) {
                tabIndex = 0;
                viewPager.setCurrentItem(tabIndex);
                if (playerFacade != null) {
                    Bundle params = null;
                    params = new Bundle();
                    params.putInt("extra_key_homepage_index", 1);
                    params.putInt("extra_key_primary_page_index", 0);
                    playerFacade.onEvent(507, params);
                }
                viewPager.setPagingEnabled(false);//禁用滑动
            }

        } else if ("action_open_home_recommend".equals(action)) {
            GlobalState.currentState = 1;
            GlobalState.mode = 1;
            if (viewPager != null) {
                tabIndex = 0;
                viewPager.setCurrentItem(tabIndex);
                if (playerFacade != null) {
                    Bundle params = null;
                    params = new Bundle();
                    params.putInt("extra_key_homepage_index", 1);
                    params.putInt("extra_key_primary_page_index", 1);
                    playerFacade.onEvent(507, params);
                }

            }
        } else if ("action_open_topic_list".equals(action)) {
            GlobalState.currentState = 1;
            GlobalState.mode = 2;
            if (viewPager != null) {
                tabIndex = 0;
                viewPager.setCurrentItem(tabIndex);
                if (playerFacade != null) {
                    Bundle params = null;
                    params = new Bundle();
                    params.putInt("extra_key_homepage_index", 1);
                    params.putInt("extra_key_primary_page_index", 2);
                    playerFacade.onEvent(507, params);
                }
                viewPager.setPagingEnabled(false);//禁用滑动
            }
        } else if ("action_open_category".equals(action)) {


        } else if ("action_open_message".equals(action)) {
            GlobalState.currentState = 3;
            if (viewPager != null) {
                tabIndex = 0;
                viewPager.setCurrentItem(tabIndex);
                if (playerFacade != null) {
                    Bundle params = null;
                    params = new Bundle();
                    params.putInt("extra_key_homepage_index", 3);
                    playerFacade.onEvent(507, params);
                }
                viewPager.setPagingEnabled(false);//禁用滑动
            }
        } else if ("action_open_mine".equals(action)) {
            GlobalState.currentState = 4;
            if (viewPager != null) {
                tabIndex = 0;
                viewPager.setCurrentItem(tabIndex);
                if (playerFacade != null) {
                    Bundle params = null;
                    params = new Bundle();
                    params.putInt("extra_key_homepage_index", 4);
                    playerFacade.onEvent(507, params);
                }
                viewPager.setPagingEnabled(false);//禁用滑动
            }
        }
    }

    /**
     * Enriches the "KEY_JSON" payload before opening recording. For example, {"loginParam":"p"}
     * with no h5Source becomes {"loginParam":"p","isBpt":true,"h5Source":"3"}. If parsing throws,
     * extraJson keeps whatever was read, loginParam stays null, and the open still goes ahead.
     */
    private void startH5Login(Bundle bundle) {
        String loginParam = null;
        try {
            extraJson = bundle.getString("KEY_JSON");
            JSONObject jsonObject = new JSONObject(extraJson);
            loginParam = jsonObject.optString("loginParam");
            String h5Source = bundle.getString("h5Source", "");
            jsonObject.putOpt("isBpt", bundle.getBoolean("isBpt", true));//默认为节拍点
            jsonObject.putOpt("h5Source", TextUtils.isEmpty(h5Source) ? "3" : h5Source);

            extraJson = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginHelper.showWaitingDialog();
        // The request code brings a login result back to onActivityResult, which reopens recording
        // with the stored extraJson.
        loginHelper.openRecordFromExtra(extraJson, loginParam, REQUEST_CODE_LOGIN_OUTTER_RECORD_BTN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("licx", "onResume: " + (System.currentTimeMillis() - lastLogTime));
        lastLogTime = System.currentTimeMillis();
        // Finishes a login that happened while paused: the badge manager starts only now, and only
        // if the user is still logged in.
        if (pendingLoginRefresh) {
            pendingLoginRefresh = false;
            if (UserInfoManager.isLogin()) {
                BadgeManager.getInstance().onStart(this);
            }
        }
        playerFacade.onResume();
        if (UserInfoManager.isLogin()) {
            RecordController.getInstance().syncUserData((Context) getActivity());
        }
        // Tries to resume a cached record session on each resume, but only while no upload task is
        // pending. No dialog listener is passed.
        if(!UploadManager.getInstance().hasPendingTask()){
            tryOpenRecordSession(null);
        }
        Logger.debug("licx", "onResume2: " + (System.currentTimeMillis() - lastLogTime));
        // Repeats the lazy view-state setup in case focus was gained before this point.
        if (hasWindowFocus()) {
            if (viewStateManager == null) {
                initSystemViewState();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerFacade.onPause();
        // Dismisses the loading and waiting dialogs so they do not stay on screen after the
        // activity pauses.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (loginHelper != null) {
            loginHelper.hideWaitingDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerFacade.onStop();
        // Saves the last song hash whenever the activity stops.
        SvRecordEntranceHelper.persistLastSongHash();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The tab switch happens only when the index is within the pages. For example, 5 with two
        // pages is stored in tabIndex but does not move the pager.
        if (intent.hasExtra(EXTRA_KEY_INDEX)) {
            tabIndex = intent.getIntExtra(EXTRA_KEY_INDEX, 0);
            if (viewPager != null && isTabIndexValid()) {
                viewPager.setCurrentItem(tabIndex);
            }
        }
        if (intent.hasExtra(EXTRA_KEY_UPLOAD_SHORT_VIDEO)) {
            boolean uploadShortVideo = intent.getBooleanExtra(EXTRA_KEY_UPLOAD_SHORT_VIDEO, false);
            if (uploadShortVideo) {
                Logger.debug("IUploadView", "onNewIntent. upload new short video");
                EventBus.getDefault().post(new UploadShortVideoEvent());
            } else {//打开草稿箱
                ActivityHelper.openVideoDraftOrLogin(this);
            }
        }
        // setIntent makes getIntent return this newest intent, and then its "extra_datas" action
        // is handled like a launch action.
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntentExtras(intent);
    }

    private boolean isTabIndexValid() {
        // Valid range is 0 to size minus 1.
        return tabIndex > -1 && tabIndex < fragmentEntities.size();
    }

    /**
     * Releases the singletons started by this activity and resets the static flags and
     * GlobalState, so the next instance starts fresh. Image cache clearing is wrapped in a try
     * because failures there are only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoDownloadManager.getInstance().release();
        BadgeManager.getInstance().onPause(this);
        UploadManager.getInstance().release();
        DraftManager.getInstance().reset();
        TopicFlags.enabled = false;
        playerFacade.onDestroy();
        hasLoadSession = false;
        splashShown = false;
        RecordController.getInstance().release();
        SvDyResManager.getInstance().release();
        DurationStats.reset();
        if (viewStateManager != null) {
            viewStateManager.release();
        }
        GlobalState.currentState = 0;
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            AppContext.getImageLoader().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainFrameActivityExist=false;
        if (loginHelper != null) {
            loginHelper.release();
        }
        if (classifyCollection != null) {
            classifyCollection.release();
        }
    }

    /**
     * Paging starts disabled, and only event 501 or the swipe checks change it. The offscreen
     * limit equals the page count, so every page stays alive. Selecting page 0 or 1 reports a
     * scroll event with the current video id, or an empty id when no PlayerController is
     * available.
     */
    private void initViewPager() {
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager = (SwipeViewPage) findView(R.id.mainframe_viewpager);
        viewPager.setSwipeChecker(this);
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(tabIndex, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PlayerController playerController = playerFacade.getService(PlayerController.class);
                String vid = "";
                if (playerController != null) {
                    vid = playerController.getCurrentVideoId();
                }
                if (position == 0) {
                    StatisticsReporter.onEvent("dk_video_play_scroll_right_to_player", vid, "", playerController != null ? BeatPointStatistics.buildVideoInfo(playerController.getCurrentOpus()) : null);
                } else if (position == 1) {
                    StatisticsReporter.onEvent("dk_video_play_scroll_left_to_userinfo", vid, "", playerController != null ? BeatPointStatistics.buildVideoInfo(playerController.getCurrentOpus()) : null);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


    }

    /**
     * Fires config and resource requests without waiting. Results come back as EventBus events
     * handled by the onEventMainThread methods below.
     */
    private void initSdkModules() {
        AppConfigHelper.requestConfig(this, false);
        DKConfigHelper.requestConfig(this, false);
        BadgeManager.getInstance().onResume(this);
        EntranceController.getInstance().init(this);
        RecordController.getInstance().initialize(MainFrameActivity.this, null);
        DecodeModeConfig.fetchDecodeMode();
        HevcHelper.refreshBlacklist();
        EncodeModeHelper.getInstance().fetchConfig(this);
        BeatRecordSupport.getInstance().check();
        SvDyResManager.getInstance().init(AppContext.getContext());
        UploadDispatcher.getInstance().init(AppContext.getContext(), new UploadEngine());
        new FilterListProtocol(getActivity()).fetchFilterList();
        new FilterStyleProtocol(getActivity()).seedDefaultFilters();
    }

    /**
     * Retries a failed config request, this time passing true where the first request in
     * initSdkModules passed false.
     */
    public void onEventMainThread(AppConfigHelper.ConfigFailedEvent event) {
        AppConfigHelper.requestConfig(MainFrameActivity.this, true);
    }

    public void onEventMainThread(DKConfigHelper.ConfigLoadedEvent event) {

    }

    public void onEventMainThread(AppConfigHelper.ConfigUpdatedEvent event) {
        UmsHelper.refreshUserInfo();
    }

    @Override
    public ComponentHost getFacade() {
        return playerFacade;
    }

    /**
     * Local events are tried first, and only events that are not consumed reach the presenter.
     */
    @Override
    public void dispatchEvent(int event, Bundle bundle) {
        if (!handleLocalEvent(event, bundle)) {
            playerFacade.onEvent(event, bundle);
        }
    }

    /**
     * Returns whether the event was handled here. 501 enables or disables paging from
     * "extra_key_boolean", defaulting to true. 504 moves the pager to "extra_key_int", defaulting
     * to 0. 101 behaves like a back key press. Every other event returns false.
     */
    private boolean handleLocalEvent(int event, Bundle bundle) {
        boolean consumed;
        switch (event) {
            case 501:

                boolean enable = bundle.getBoolean("extra_key_boolean", true);
                if (viewPager != null) {
                    viewPager.setPagingEnabled(enable);
                }
                consumed = true;
                break;
            case 504:

                int index = bundle.getInt("extra_key_int", 0);
                viewPager.setCurrentItem(index);
                consumed = true;
                break;
            case 101:

                handleKeyEvent(KeyEvent.KEYCODE_BACK, null);
                consumed = true;
                break;
            default:
                consumed = false;
                break;
        }

        return consumed;
    }

    /**
     * Double back to exit. A first press at t=10000 with last=0 gives a gap over 3000, so it shows
     * the toast and stores 10000. A press at 11500 has a gap of 1500 and calls onBackPressed. A
     * back key always returns true, and other keys return false.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentMillis = System.currentTimeMillis();
            if (currentMillis - lastBackPressTime > 3000) {
                if (exitToast != null) {
                    // Cancels the previous toast so repeated presses do not stack toasts.
                    exitToast.cancel();
                }
                exitToast = ToastUtils.showToastWithDuration(this, R.string.fx_main_liveroom_hall_exit_app_tip, Toast.LENGTH_LONG);
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else {
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void initSliding() {
        // Turns off the base class's slide-back gesture, so only the pager responds to horizontal
        // swipes.
        setSlidingEnabled(false);
    }

    @Override
    public boolean canLeftSwipe() {
        // From any page other than 1 a left swipe is allowed. On page 1 it needs a logged-in user,
        // an accessible AR manager, a recorder that can record, and no upload in progress.
        return viewPager.getCurrentItem() != 1
                || (UserInfoManager.isLogin()
                && SenseArManager.getInstance().isAccessable()
                && RecordController.getInstance().canRecord()
                && !UploadManager.getInstance().isUploading());
    }

    @Override
    public boolean canRightSwipe() {
        return true;
    }

    /**
     * Returns false without touching the session when the native libraries failed to load, the
     * user is not logged in, or an upload is running. Otherwise it marks hasLoadSession and
     * returns whatever resumeSession reports for the cached session.
     */
    private boolean tryOpenRecordSession(DialogUtils.ButtonListener buttonListener) {
        Logger.debug("IUploadView", "initRecordSession ->\n" + "hasLoadSession->" + hasLoadSession + "\n" +
                "hasLoadLibrary->" + hasLoadLibrary + "\n" +
                "UserInfoManager.isLogin()->" + UserInfoManager.isLogin() + "\n" +
                "VideoUploader.getInstance().isUploading()->" + UploadManager.getInstance().isUploading());

        if (!hasLoadLibrary || !UserInfoManager.isLogin() || UploadManager.getInstance().isUploading()) {
            return false;
        }

        RecordSession session = SessionManager.getInstance().getCachedSession();
        hasLoadSession = true;
        return SessionManager.getInstance().resumeSession(this, session, buttonListener);

    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        RecordController.getInstance().syncUserData((Context) getActivity());
        // Starts badges at once when visible, otherwise defers them to onResume through
        // pendingLoginRefresh.
        if (!isPause()) {
            BadgeManager.getInstance().onStart(this);
        } else {
            pendingLoginRefresh = true;
        }
        // Drafts are reset on login and on logout, so no draft state from the previous account
        // carries over.
        DraftManager.getInstance().reset();
        statisticsDkSuper();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        RecordController.getInstance().clearUserData();
        BadgeManager.getInstance().onStop(this);
        DraftManager.getInstance().reset();
    }

    public void onEventMainThread(SplashFinishEvent event) {
        // Runs the update check only if onCreate did not already run it.
        if (!splashShown) {
            UpdateHelper.checkUpdate(getActivity(), false, false);
            splashShown = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the login screen returns, recording is reopened with the saved JSON and a null
        // login parameter, but only if login succeeded. The two handled request codes do not call
        // super.
        if (requestCode == REQUEST_CODE_LOGIN_OUTTER_RECORD_BTN) {
            if (UserInfoManager.isLogin()) {
                if (loginHelper == null) {
                    loginHelper = new SvRecordEntranceHelper(getActivity());
                }
                loginHelper.openRecordFromExtra(extraJson, null, REQUEST_CODE_LOGIN_OUTTER_RECORD_BTN);
                extraJson = "";
            }
        } else if (requestCode == 100) {
            if (UserInfoManager.isLogin()) {
                // 登录后按快捷入口的action打开对应的消息页
                int messageIndex = -1;
                if ("action_open_message_praise".equals(pendingAction)) {
                    messageIndex = 0;
                } else if ("action_open_message_fans".equals(pendingAction)) {
                    messageIndex = 2;
                } else if ("action_open_message_comment".equals(pendingAction)) {
                    messageIndex = 1;
                } else if ("action_open_message_mine".equals(pendingAction)) {
                    messageIndex = 7;
                } else if ("action_open_message_costar_assistant".equals(pendingAction)) {
                    messageIndex = 3;
                } else if ("action_open_message_dk_assistant".equals(pendingAction)) {
                    messageIndex = 4;
                }
                if (messageIndex >= 0) {
                    ActivityHelper.openMsgTag(this, messageIndex);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Supplies the pages lazily from fragmentEntities. getItem writes the position into the
     * entity's bundle as "fragment_index" and instantiates the configured fragment class by name
     * with that bundle.
     */
    private class MainPagerAdapter extends LazyFragmentPagerAdapter {

        public MainPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity entity = fragmentEntities.get(position);
            Bundle bundle = entity.getBundle();
            bundle.putInt("fragment_index", position);
            return Fragment.instantiate(getActivity(), entity.getFragClass().getName(),
                    entity.getBundle());
        }

        @Override
        public int getCount() {
            return fragmentEntities.size();
        }
    }

    /**
     * Null extras are ignored. When h5Source is anything other than "1", the selection page opens
     * directly. For "1", a non-cancelable loading dialog is shown while HasBeatsProtocol looks up
     * the song by songId, and recording then starts from the answer.
     */
    private void openKadianSelect(Context context, final Bundle extras) {
        if (extras == null) return;
        final String songId = extras.getString("songId");
        final String h5Source = extras.getString("h5Source");
        if (!TextUtils.equals(h5Source, "1")) {
            ActivityHelper.openKadianSelect(context, extras);
            return;
        }
        // h5Source为"1"时，先根据songId向后台查询songHash
        if (loadingDialog == null) {
            loadingDialog = SvRecordEntranceHelper.createLoadingDialog(this, "", false, false, true);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        HasBeatsProtocol protocol = new HasBeatsProtocol(context);
        protocol.loadCache(songId, new FxProtocolClient.ResponseHandler() {
            // "isBpt" in the extras wins over the server result, which is only the fallback.
            // pendingSongCard is set when the final value is false, so the PermissionDeniedEvent
            // handler can tell the user.
            public void startRecord(Bundle extras, boolean parseBoolean) {
                boolean isBeat = extras.getBoolean("isBpt", parseBoolean);
                String songHash = extras.getString("songHash");
                String loginParam = extras.getString("loginParam", "");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.putOpt("songName", "");
                    jsonObject.putOpt("songHash", TextUtils.isEmpty(songHash) ? "" : songHash);
                    jsonObject.putOpt("albumAudioId", TextUtils.isEmpty(songId) ? "" : songId);
                    jsonObject.putOpt("userAudioId", "");
                    jsonObject.putOpt("topicName", "");
                    jsonObject.putOpt("topicId", "");
                    jsonObject.putOpt("loginParam", loginParam);
                    jsonObject.putOpt("h5Source", h5Source);
                    jsonObject.putOpt("isBpt", isBeat);//默认为节拍点
                } catch (Exception e) {
                    e.printStackTrace();
                }

                extraJson = jsonObject.toString();
                if (Logger.DEBUG) {
                    Logger.debug(logTag, "mSvExtraData: " + extraJson);
                }
                pendingSongCard = !isBeat;
                loginHelper.openRecordFromExtra(extraJson, loginParam, REQUEST_CODE_LOGIN_OUTTER_RECORD_BTN);
                StatisticsReporter.onEvent("dk_beatpoint_record_from_kg_h5", h5Source);
            }

            @Override
            public void onSuccess(String jsonData) {
                // Boolean.parseBoolean gives true only for "true" in any case. Any other text,
                // including null, gives false.
                boolean parseBoolean = Boolean.parseBoolean(jsonData);
                startRecord(extras, parseBoolean);
                if (loadingDialog != null) {
                    // The dialog becomes cancelable once the lookup has finished.
                    loadingDialog.setCancelable(true);
                }
            }
            @Override
            public void onNetworkError() {
                // A network error is treated as a failure, so recording still starts, with false
                // as the fallback beat flag.
                onFail(600001, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer status, String errorMessage) {
                startRecord(extras, false);
                if (loadingDialog != null) {
                    loadingDialog.setCancelable(true);
                }
            }

        });
    }

    /**
     * On failure it hides the waiting and loading dialogs. On success, for a logged-in user, it
     * shows the not-supported toast when the song was marked as lacking beat points. The flag is
     * cleared in every case, so the toast shows at most once per request.
     */
    public void onEventMainThread(PermissionDeniedEvent permissionDeniedEvent) {
        if (permissionDeniedEvent != null) {
            if (!permissionDeniedEvent.isSuccess()) {
                loginHelper.hideWaitingDialog();
            }

            if (loadingDialog != null && !permissionDeniedEvent.isSuccess()) {
                loadingDialog.dismiss();
            }
            if (UserInfoManager.isLogin() && permissionDeniedEvent.isSuccess() && pendingSongCard) {
                ToastUtils.showToast(getActivity(), "此歌曲暂不支持制作卡点视频");
            }
            pendingSongCard = false;
        }
    }
}
