/*
 * Shows a user's profile page, either the signed-in user's own page or another user's. Data is
 * requested through MoeProfileLogic, and results come back to onLogicCallback keyed by integer
 * method ids; the follow and unfollow callbacks feed the same switch. On a user-info success the
 * pager is set up, then the header is bound either at once or, for certified cosers, after the
 * certificate request answers. Scrolling fades in the title bar and schedules a one-time follow
 * prompt; pulling the header down stretches the background, and releasing past 100dp reloads the
 * user and the current tab. EventBus follow and profile-update events keep the follow button and
 * post list in step with other screens.
 */
package com.zaltatro.moe.me.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.common.share.GridShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.StatsReporter;
import com.zaltatro.moe.analytics.UserTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.base.utils.SpanUtils;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.common.request.FollowRequest;
import com.zaltatro.moe.community.CommunityMyPostFragment;
import com.zaltatro.moe.community.dialog.BottomListDialog;
import com.zaltatro.moe.community.dialog.ReportDialog;
import com.zaltatro.moe.community.event.FollowEvent;
import com.zaltatro.moe.favorite.ui.FavoriteListFragment;
import com.zaltatro.moe.followedcircle.ui.FollowedCircleFragment;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.dialog.ReportBlockDialog;
import com.zaltatro.moe.me.entity.CnCertificateInfoEntity;
import com.zaltatro.moe.me.entity.UpdateUserInfo;
import com.zaltatro.moe.me.entity.level.LevelImgEntityKt;
import com.zaltatro.moe.me.logic.MoeProfileLogic;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.me.util.RecommendCareHelper;
import com.zaltatro.moe.me.widget.LottieContainer;
import com.zaltatro.moe.user.IdentityEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.user.UserLevelInfoEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.UserMedalsView;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;
import com.zaltatro.moe.widget.zoom.ScrollableLayout;
import com.zaltatro.moe.widget.zoom.ZoomImageView;
import com.zaltatro.moe.widget.zoom.ZoomLayout;
import com.zaltatro.moe.widget.zoom.ZoomScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * des:个人主页.
 */
public class MoeVisitorFragment extends SingBaseSupportFragment {
    /**
     * Follow button with a Lottie animation; its click follows or unfollows depending on
     * userEntity.getFocused(), and updateCareState restyles it.
     */
    private LottieContainer careContainer;
    private View chatLayout;
    private TextView careText;
    private AvatarLayout avatarLayout;
    private View avatarShadow;
    private TextView nicknameText;
    private UserMedalsView medalsView;
    private TextView signatureText;
    private TextView cnText;
    private TextView cityText;
    private View threeLine;
    private View backView;
    private FrescoDraweeView levelImage;
    private TextView levelText;
    /**
     * Hint shown over the avatar on the user's own page; bindUserInfo inflates it at most once,
     * and only while the KEY_PENDANT_TIPS preference is still true.
     */
    private ViewStub pendantTipsStub;
    private View pendantTipsView;
    /**
     * Stub for the recommend-follow card, inflated lazily by getRecCareRootView on first use.
     */
    private ViewStub recCareRootStub;
    private View recCareRootView;
    /**
     * Stub for the recommended-users list, inflated lazily by getRecCareListView on first use.
     */
    private ViewStub recCareListStub;
    private View recCareListView;

    /**
     * Created on first use by getCareHelper; the same instance serves the card, the list and the
     * removal of followed users from the recommendations.
     */
    private RecommendCareHelper careHelper;

    /**
     * Set only from saved state in initData; while it is empty, isSelf returns false and the page
     * behaves as another user's page.
     */
    private String userId = "";
    /**
     * Compared with "from_me" in addListeners to hide the back button; defaults to "from_visitor"
     * when restored without a value.
     */
    private String fromPage = "";
    /**
     * Null until the first user-info success (100001) arrives, which is why the click handlers and
     * showShareDialog check it before use.
     */
    private MoeUserEntity userEntity;

    private CommunityMyPostFragment postFragment;
    private FavoriteListFragment favoriteFragment;
    /**
     * Filled once by setupPager in page order (posts, followed circles, favorites); a non-empty
     * list tells later calls that the pager already exists.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Taken from the container in onCreateView and used by getSafeResources.
     */
    private Context context;
    private LoadingDialog2 loadingDialog;

    /**
     * Built on the first share with the userEntity current at that moment, then reused for later
     * shares.
     */
    private GridShareDialog shareDialog;
    protected View loadingLayout;
    private EmptyTipsHelper stateHelper;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ZoomImageView backgroundImage;
    private ZoomScrollableLayout scrollLayout;
    private View seatView;
    private ImageView shareButton;
    private ViewGroup clientRightLayout;
    private View coserRankLayout;
    private TextView coserRankText;
    private View careLayout;
    private TextView followsText;
    private View fansLayout;
    private TextView fansNumText;
    private TextView praiseNumText;
    private View editLayout;
    /**
     * One title per pager page, passed to MagicIndicatorHelper in setupPager.
     */
    private String[] titles = {"", "", ""};
    /**
     * Counts delayed retries in showCertificateInfo; after three retries 500ms apart (counter
     * values 1, 2, 3), the check of retryCount > 2 stops further attempts.
     */
    private int retryCount = 0;


    /**
     * Stores the user id and source page in the fragment arguments under the AppConstants keys.
     */
    public static MoeVisitorFragment newInstance(String userId, String fromPage) {
        MoeVisitorFragment moeMyFragment = new MoeVisitorFragment();
        Bundle args = new Bundle();
        args.putString(AppConstants.USER_ID_KEY, userId);
        args.putString(AppConstants.FROM_KEY, fromPage);
        moeMyFragment.setArguments(args);
        return moeMyFragment;
    }

    @Override
    protected BaseLogic createLogic() {
        // Routes through createPresenter, so a subclass that overrides createPresenter also
        // changes the logic object the base class receives.
        return createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Keeps the inflating container's context for resource lookups in getSafeResources.
        context = container.getContext();
        return inflater.inflate(R.layout.fragment_moe_visitor, container, false);
    }

    @Override
    public String getOtherName() {
        // Returns one of two fixed names, chosen by whether the page belongs to the signed-in
        // user.
        return (isSelf(userId) ? "OHTER_NAME_001" : "OHTER_NAME_002");
    }

    protected MoeProfileLogic createPresenter() {
        // The logic is built with this fragment's tag and the fragment itself; the request methods
        // on it are the ones called through the cast field logic below.
        return new MoeProfileLogic(tag, this);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only a non-null saved state restores the id and source page; without one, both keep
        // their field defaults.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString(AppConstants.USER_ID_KEY, "");
            fromPage = savedInstanceState.getString(AppConstants.FROM_KEY, "from_visitor");
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View rootView) {
        findViews(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        shareButton = (ImageView) rootView.findViewById(R.id.titlebar_share_btn);
        clientRightLayout = (ViewGroup) rootView.findViewById(R.id.client_right_layout);
        coserRankLayout = rootView.findViewById(R.id.coser_rank_layout);
        coserRankText = (TextView) rootView.findViewById(R.id.coser_rank_num_tv);
        backView = rootView.findViewById(R.id.backview);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        backgroundImage = (ZoomImageView) rootView.findViewById(R.id.id_stickynavlayout_top_back_img);
        scrollLayout = (ZoomScrollableLayout) rootView.findViewById(R.id.sl_root);
        seatView = rootView.findViewById(R.id.seatView);
        careLayout = rootView.findViewById(R.id.care_layout);
        followsText = (TextView) rootView.findViewById(R.id.app_me_care_number);
        fansLayout = rootView.findViewById(R.id.fans_layout);
        praiseNumText = (TextView) rootView.findViewById(R.id.praise_num_tv);
        fansNumText = (TextView) rootView.findViewById(R.id.fans_num_tv);
        editLayout = rootView.findViewById(R.id.edit_layout);
        careContainer = (LottieContainer) rootView.findViewById(R.id.to_care_layout);
        chatLayout = rootView.findViewById(R.id.to_chat_layout);
        careText = (TextView) rootView.findViewById(R.id.care_text);
        avatarLayout = (AvatarLayout) rootView.findViewById(R.id.photo);
        avatarShadow = rootView.findViewById(R.id.v_avatar_shadow);
        nicknameText = (TextView) rootView.findViewById(R.id.nickname);
        medalsView = (UserMedalsView) rootView.findViewById(R.id.user_medals);
        signatureText = (TextView) rootView.findViewById(R.id.signature_tv);
        cnText = (TextView) rootView.findViewById(R.id.cn_tv);
        cityText = (TextView) rootView.findViewById(R.id.city_tv);
        threeLine = rootView.findViewById(R.id.three_line);
        levelImage = (FrescoDraweeView) rootView.findViewById(R.id.level_text);
        levelText = (TextView) rootView.findViewById(R.id.level_text_view);
        pendantTipsStub = (ViewStub) rootView.findViewById(R.id.pendant_tips_view);
        recCareRootStub = (ViewStub) rootView.findViewById(R.id.rec_care_root_layout_vs);
        recCareListStub = (ViewStub) rootView.findViewById(R.id.rec_care_user_list_layout_vs);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        // The retry action undoes the error state: it shows the loading layout, re-enables sliding
        // that the error branches turned off, makes the header transparent again, and repeats the
        // user request.
        stateHelper = new EmptyTipsHelper(rootView, new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                loadingLayout.setVisibility(View.VISIBLE);
                scrollLayout.setSlide(true);
                setHeaderAlpha(0f);
                requestUserData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the addObserver call in addListeners so the scroll layout stops receiving this
        // fragment's lifecycle events.
        getLifecycle().removeObserver(scrollLayout);
        // With a null token this drops every pending callback and message on the app's main
        // handler, including the 6-second follow prompt posted by scheduleFollowPrompt.
        MyApplication.getInstance().mainHandler.removeCallbacksAndMessages(null);
        // Closes the pull-to-refresh loading dialog so it does not stay open after the fragment is
        // gone.
        dismissLoading();
    }

    /**
     * 安全的获得Resource
     */
    public Resources getSafeResources() {
        // Before onCreateView has stored a context, falls back to the application context's
        // resources.
        if (context == null) {
            return MyApplication.getContext().getResources();
        } else {
            return context.getResources();
        }
    }

    @Override
    protected void addListeners() {
        StatsReporter.INSTANCE.trackExposure20049();
        // Registers the scroll layout as a lifecycle observer; onDestroy removes it again.
        getLifecycle().addObserver(scrollLayout);
        shareButton.setImageResource(R.drawable.moe_my_home_tab_share_icon);

        // The title gets its dark color now, but setHeaderAlpha(0f) below keeps it invisible until
        // the user scrolls.
        titleText.setTextColor(getSafeResources().getColor(R.color.b_color_t1));
        titleText.setText("");
        helpButton.setImageResource(R.drawable.more3dot_icon);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        backView.setBackgroundColor(getSafeResources().getColor(R.color.b_color_c4));
        // The header starts fully transparent, with white icons, so the background image shows
        // through at the top of the page.
        setHeaderAlpha(0f);

        if (TextUtils.equals(fromPage, "from_me")) {//自己的主页不要返回按钮
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        // Scroll and zoom listeners are attached here, and the bottom action buttons are switched
        // according to whether the page is the user's own.
        initScrollListener();
        updateActionButtons();
    }

    /**
     * 设置背景色及文字等透明度
     */
    private void setHeaderAlpha(float alpha) {
        // Alpha goes from 0 at the top of the scroll to 1 at maxY; the title and header background
        // fade together.
        backView.setAlpha(alpha);
        titleText.setAlpha(alpha);
        // Above half opacity the header is light enough that the icons switch to dark tints and
        // the dark share icon; at or below 0.5 they stay white over the image. For example, 0.6
        // gives dark icons and 0.5 gives white.
        if (alpha > 0.5) {
            helpButton.setColorFilter(getSafeResources().getColor(R.color.b_color_t1));
            backButton.setColorFilter(getSafeResources().getColor(R.color.b_color_c2));
            shareButton.setImageResource(R.drawable.moe_my_home_tab_share_black_icon);
        } else {
            helpButton.setColorFilter(Color.WHITE);
            backButton.setColorFilter(Color.WHITE);
            shareButton.setImageResource(R.drawable.moe_my_home_tab_share_icon);
        }
    }

    private void initScrollListener() {
        scrollLayout.setOnScrollListener(new ScrollableLayout.ScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                //调节headBar透明度
                float alpha = currentY / (float) maxY;
                setHeaderAlpha(alpha);
                // Runs on every scroll event, but the followPromptShown flag lets it schedule the
                // prompt at most once per fragment.
                scheduleFollowPrompt();
                if (KGLog.isDebug()) {
                    KGLog.d("setOnScrollListener currentY :" + currentY);
                }
            }
        });
        initZoomListener();
        // Sliding is enabled here; the error branches in onLogicCallback turn it off when no user
        // has loaded, and the retry action turns it back on.
        scrollLayout.setSlide(true);
    }

    @Override
    protected void beginAction() {
        // The rank page URL is the tag that bindUserInfo sets on this layout, so the click opens
        // whatever URL the last bound user carried.
        coserRankLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UserTracker.reportUserSettingClick();
                H5Activity.startActivity(v.getContext(), (String) v.getTag(), "", false);
            }
        });

        chatLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The user data arrives asynchronously, so taps before the first successful load
                // do nothing.
                if (userEntity == null) {
                    return;
                }
                AppNavigator.openChatDetail(getActivity(), userEntity);
            }
        });

        // Uses a 1000ms debounce so repeated taps do not send overlapping follow and unfollow
        // requests.
        careContainer.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                if (userEntity == null) {
                    return;
                }
                // A focused value of 1 means already followed. Unfollow reports 100004 on success
                // and 40004 on failure; follow reports 100003 on success and 40003 on failure.
                // Follow's onCodeError also maps to 100003, so that case updates the button as a
                // successful follow.
                if (userEntity.getFocused() == 1) {
                    FollowRequest.create().unfollow(userId, tag,
                            new FollowRequest.UnfollowCallback() {
                                @Override
                                public void onSuccess(String userId, String errorMessage) {
                                    UIGeter uiGeter = new UIGeter();
                                    uiGeter.setMessage(errorMessage);
                                    onLogicCallback(uiGeter, 100004);
                                }

                                @Override
                                public void onFailure(String userId, String errorMessage) {
                                    UIGeter uiGeter = new UIGeter();
                                    uiGeter.setMessage(errorMessage);
                                    onLogicCallback(uiGeter, 40004);
                                }
                            });
                } else {
                    FollowRequest.create().follow(userId, tag,
                            new FollowRequest.FollowCallback() {
                                @Override
                                public void onSuccess(String userId, String errorMessage) {
                                    UIGeter uiGeter = new UIGeter();
                                    uiGeter.setMessage(errorMessage);
                                    onLogicCallback(uiGeter, 100003);
                                }

                                @Override
                                public void onFailure(String userId, String errorMessage) {
                                    UIGeter uiGeter = new UIGeter();
                                    uiGeter.setMessage(errorMessage);
                                    onLogicCallback(uiGeter, 40003);
                                }

                                @Override
                                public void onCodeError(String userId, String errorMessage) {
                                    UIGeter uiGeter = new UIGeter();
                                    uiGeter.setMessage(errorMessage);
                                    onLogicCallback(uiGeter, 100003);
                                }
                            });
                }
            }
        });

        // Opens the list of users this profile follows; the fans layout below opens the same
        // activity with a different list type string.
        careLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UserTracker.reportUserTypeOne("");
                FansListActivity.startActivity(v.getContext(), userId, "listfriends");
            }
        });
        fansLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UserTracker.reportUserTypeTwo("");
                FansListActivity.startActivity(v.getContext(), userId, "listfanss");
            }
        });
        shareButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Sharing is built from the loaded user entity, so nothing happens until it
                // exists.
                if (userEntity == null) {
                    return;
                }
                showShareDialog();
            }
        });

    }

    /**
     * Without a context the dialog cannot be built, so the menu is skipped.
     */
    private void showMoreMenu() {
        if (getContext() == null) {
            return;
        }
        ReportBlockDialog dialog = new ReportBlockDialog(getContext());
        // The block option reflects the current blacklist flag only for another user's page whose
        // data has loaded.
        if (!isSelf(userId)) {
            if (userEntity != null) {
                dialog.updateBlockOption(userEntity.getIs_blacked());
            }
        }
        dialog.setOnItemClickListener(new BottomListDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, String text) {
                if ((TextUtils.equals(text, ""))) {
                    try {
                        // ReportDialog takes numeric ids, and Integer.parseInt throws on a
                        // non-numeric or empty id; the catch only prints the stack trace, so the
                        // report dialog simply does not appear.
                        ReportDialog reportDialog = new ReportDialog(view.getContext());
                        reportDialog.setTarget(Integer.parseInt(userId), 4, Integer.parseInt(MoeUserDao.getUserID()));
                        reportDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (TextUtils.equals(text, "")) {
                    ((MoeProfileLogic) logic).requestCertificateUpdate(userId);
                } else if (TextUtils.equals(text, "")) {
                    ((MoeProfileLogic) logic).requestCertificateRemoval(userId);
                }
            }
        });
        dialog.show();
    }

    private void showShareDialog() {
        if (userEntity == null) {
            return;
        }
        // The dialog keeps the entity it was created with, but the listener is set again before
        // every show; only onStart reports anything, and it reports the share type.
        if (shareDialog == null) {
            shareDialog = new GridShareDialog(getActivity(), userEntity);
        }
        shareDialog.setShareListener(new ShareListener() {
            @Override
            public void onStart(int type) {
                UserTracker.reportUserShare(type, "");
            }

            @Override
            public void onCancel(int type, CancelMsg cancelMsg) {

            }

            @Override
            public void onComplete(int type, CompleteMsg completeMsg) {

            }

            @Override
            public void onError(int type, ErrorMsg errorMsg) {

            }
        });
        shareDialog.show();
    }

    @Override
    protected void onReady() {
        // Starts the first user request once the base class reports the fragment is ready.
        requestUserData();
    }


    private void requestUserData() {
        // The user's own page and another user's page use different request methods on the logic.
        if (isSelf(userId)) {
            ((MoeProfileLogic) logic).requestUserInfo(userId);
        } else {
            ((MoeProfileLogic) logic).requestOtherUserInfo(userId);
        }
    }

    /**
     * 是否是自己的个人信息
     */
    public static boolean isSelf(String userId) {
        // True only when someone is logged in, the id is non-empty, and it equals the stored user
        // id; when logged out, a matching id still gives false.
        return MyApplication.getInstance().isLogin && !TextUtils.isEmpty(userId) && TextUtils.equals(userId,
                MoeUserDao.getUserID());
    }

    /**
     * 设置底部Layout的可见性
     */
    private void updateActionButtons() {
        // The user's own page shows only the edit button; another user's page shows the more menu,
        // follow and chat instead.
        boolean mine = isSelf(userId);
        if (mine) {
            helpButton.setVisibility(View.GONE);
            careContainer.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            editLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    UserTracker.reportUserRankClick();
                    // Opens profile editing with the entity loaded at the time of the tap.
                    AlterUserInfoActivity.startActivity(v.getContext(), userEntity);
                }
            });
        } else {
            helpButton.setVisibility(View.VISIBLE);
            careContainer.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLogicCallback(UIGeter geter, int methodId) {
        // One dispatcher for results from the logic and from the follow callbacks; the id selects
        // the branch, and geter carries the message and, for success ids, the returned object.
        switch (methodId) {
            case 100001: //获取用户信息成功
                // Ends any pull-to-refresh loading before the data is applied. The pager is set up
                // first, then loadCoserInfo either binds the header or waits for the certificate
                // result (100006 or 40006).
                resetProgress();
                // A result of another type leaves the previous userEntity in place, so a refresh
                // that returns no entity re-runs the setup with the old data.
                if (geter.getReturnObject() instanceof MoeUserEntity) {
                    userEntity = (MoeUserEntity) geter.getReturnObject();
                }
                if (userEntity != null) {
                    setupPager();
                    loadCoserInfo();
                }
                break;
            case 100006:  //资格认证信息请求成功
                showCertificateInfo(geter);
                bindUserInfo();
                break;

            // Once a user is already shown, a failed refresh only shows a toast; with nothing
            // loaded, the full-page error replaces the content and sliding is turned off until
            // retry.
            case 33000:  //接口返回失败的错误
                loadingLayout.setVisibility(View.GONE);
                resetProgress();
                if (userEntity != null) {
                    showToast(geter.getMessage());
                } else {
                    scrollLayout.setSlide(false);
                    stateHelper.showError(geter.getMessage());
                }
                break;
            // Same split as 33000, but the empty state shows the network-error view instead of the
            // server message.
            case 33001:
                resetProgress();
                loadingLayout.setVisibility(View.GONE);
                if (userEntity != null) {
                    showToast(geter.getMessage());
                } else {
                    scrollLayout.setSlide(false);
                    stateHelper.showNetError();
                }
                break;
            // Follow and unfollow failures, along with two other ids, only surface their message.
            case 40003:
            case 40004:
            case 40007:
            case 40008:
                showToast(geter.getMessage());
                break;
            case 40006:  //请求资格认证信息 接口返回失败的错误
                bindUserInfo(); //不影响逻辑
                showToast(geter.getMessage());
                break;

            // Follow succeeded: mark the user followed, restyle the button, load the
            // recommended-users list, hide the recommend card, and broadcast the new state to
            // other screens.
            case 100003:
                showToast(geter.getMessage());
                userEntity.setFocused(1);
                updateCareState();
                setRecCareVisible(true);
                getRecCareRootView().setVisibility(View.GONE);
                EventBus.getDefault().post(new FollowEvent(userId, 1));
                break;

            // Unfollow succeeded: mark unfollowed, restyle the button, hide the recommended list,
            // and broadcast state 0.
            case 100004:
                showToast(geter.getMessage());
                userEntity.setFocused(0);
                updateCareState();
                setRecCareVisible(false);
                EventBus.getDefault().post(new FollowEvent(userId, 0));
                break;
            // 拉黑和拉白成功
            case 100007:
                // Keeps the local blacklist flag in step so the next showMoreMenu offers the
                // opposite option.
                userEntity.setIs_blacked(1);
                showToast(geter.getMessage());
                break;
            case 100008:
                userEntity.setIs_blacked(0);
                showToast(geter.getMessage());
                break;
            // Shows the full-page error whether or not a user is already loaded.
            case 200001:
                loadingLayout.setVisibility(View.GONE);
                resetProgress();
                stateHelper.showError(geter.getMessage());
                break;
            default:
                break;
        }
    }

    private void setCity(String city) {
        // An empty city hides the text; a non-empty one gets the location icon on its left.
        if (TextUtils.isEmpty(city)) {
            cityText.setVisibility(View.GONE);
        } else {
            cityText.setText(city);
            cityText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.myhome_local_icon, 0, 0, 0);
        }
    }

    private void showCertificateInfo(final UIGeter geter) {
        // Views are updated only while the fragment is attached; otherwise the same result is
        // retried after 500ms.
        if (isAdded()) {
            CnCertificateInfoEntity entity = (CnCertificateInfoEntity) geter.getReturnObject();
            if (entity != null) {
                // The separator appears only when there is a city on the same row to separate from
                // the certificate text.
                if (userEntity == null || TextUtils.isEmpty(userEntity.getCity())) {
                    threeLine.setVisibility(View.GONE);
                } else {
                    threeLine.setVisibility(View.VISIBLE);
                }
                cnText.setVisibility(View.VISIBLE);
                cnText.setText(String.format("", entity.getCoser_name()));
            } else {
                threeLine.setVisibility(View.GONE);
                cnText.setVisibility(View.GONE);
            }
        } else {
            if (retryCount > 2) {
                return;
            }
            // The retry is posted on a view, so it runs on the UI thread and picks up the same
            // geter each time.
            threeLine.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryCount++;
                    showCertificateInfo(geter);
                }
            }, 500);
        }
    }

    private void bindUserInfo() {
        // Binding means data is available, so the loading layout and any error view are cleared
        // first.
        loadingLayout.setVisibility(View.GONE);
        stateHelper.hide();

        UserLevelInfoEntity userLevelInfoEntity = userEntity.getmUserLevelInfoEntity();
        if (userLevelInfoEntity != null) {
            // The level image is chosen from the user's big level; the text below is built from
            // level name and title.
            levelImage.setImageURIWithIntrinsicSize(LevelImgEntityKt.getUserLevelImg(userLevelInfoEntity.getBigLevel
                    (), true));
            levelText.setText(String.format("", userLevelInfoEntity.getLevelName(), userLevelInfoEntity
                    .getLevelTitle()));
        }
        // The null check keeps the stub from being inflated twice, since a ViewStub is removed
        // from its parent by its first inflate.
        if (isSelf(userId) && SharedPrefsUtil.getSharedBoolean(getContext(), "KEY_PENDANT_TIPS", true) &&
                pendantTipsView == null) {
            pendantTipsView = pendantTipsStub.inflate();
        }
        setCity(userEntity.getCity());
        titleText.setText(userEntity.getNickname());
        backgroundImage.setCustomImgUrl(userEntity.getBg_img());
        avatarLayout.setUser(userEntity);
        // The shadow is shown only when the avatar's widget is not visible, so the two do not
        // stack.
        avatarShadow.setVisibility(avatarLayout.isWidgetVisible() ? View.GONE : View.VISIBLE);
        nicknameText.setText(userEntity.getNickname());
        nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, UserViewUtils.getGenderIcon(userEntity.getGender
                ()), 0);
        IdentityEntity identityEntity = userEntity.getIdentity();
        medalsView.showIdentity(identityEntity, true, 22, 4);
        if (TextUtils.isEmpty(userEntity.getSignature())) {
            // A missing signature gets a placeholder that differs between the user's own page and
            // someone else's.
            signatureText.setText(isSelf(userId) ? "你还没有个性签名哦" : "TA还没有个性签名哦");
        } else {
            signatureText.setText(userEntity.getSignature());
        }
        // Follow, fan and like counts go through the same formatter so large numbers are shortened
        // consistently.
        followsText.setText(NumberUtils.formatCountDefault(userEntity.getFollows()));
        fansNumText.setText(NumberUtils.formatCountDefault(userEntity.getFans()));
        praiseNumText.setText(NumberUtils.formatCountDefault(userEntity.getLikes()));
        avatarLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // On the user's own page, a tap also dismisses the pendant hint for good by
                // setting the preference to false, then opens the avatar page; for others it opens
                // the avatar image full size.
                if (isSelf(userId)) {
                    if (pendantTipsView != null) {
                        pendantTipsView.setVisibility(View.GONE);
                        SharedPrefsUtil.putSharedBoolean(getContext(), "KEY_PENDANT_TIPS", false);
                    }
                    UserHeadImgShowActivity.toStartActivity(v.getContext(), userEntity);
                } else {
                    AppNavigator.openBigImage(v.getContext(), userEntity.getAvatar());
                }
            }
        });
        // The rank row shows only when the user has a rank object with a non-empty rank string;
        // its URL is stored as the view tag for the click handler in beginAction.
        if (userEntity.getCoser_rank() == null || TextUtils.isEmpty(userEntity.getCoser_rank().getRank_str())) {
            coserRankLayout.setVisibility(View.GONE);
        } else {
            coserRankLayout.setTag(userEntity.getCoser_rank().getUrl());
            coserRankLayout.setVisibility(View.VISIBLE);
            coserRankText.setText(userEntity.getCoser_rank().getRank_str());
        }
        // The follow button is restyled on every bind so it matches the freshly loaded focus
        // state.
        updateCareState();
    }

    /**
     * Set the first time a prompt is scheduled and never cleared, so each fragment instance
     * schedules at most one prompt.
     */
    boolean followPromptShown = false;

    private synchronized void scheduleFollowPrompt() {
        // No prompt for an unloaded user, a user already followed, the user's own page, or when
        // one was already scheduled.
        if (userEntity == null || userEntity.isFollowed() || isSelf(userId) || followPromptShown) {
            return;
        }

        followPromptShown = true;
        // The prompt waits 6 seconds on the app's main handler; onDestroy and a matching
        // FollowEvent remove it before it runs.
        MyApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have followed during the 6-second wait, in which case the card is
                // not shown.
                if (userEntity.isFollowed()) {
                    return;
                }
                // Following from the card updates the same local state as the button: marked
                // followed, restyled, and the recommended list loaded.
                getCareHelper().bindRecommendCard(userEntity, getRecCareRootView(), new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        userEntity.setFocused(1);
                        updateCareState();
                        setRecCareVisible(true);
                        return null;
                    }
                });
            }
        }, 6000);
    }

    private void setRecCareVisible(boolean visible) {
        // Showing loads recommended users into the list view, inflating it on first use; hiding
        // also goes through the getter, which inflates the stub if it has not been inflated yet.
        if (visible) {
            getCareHelper().loadRecommendUsers(getLifecycle(), userId, getRecCareListView(), this);
        } else {
            if (getRecCareListView() != null) {
                getRecCareListView().setVisibility(View.GONE);
            }
        }
    }


    private View getRecCareListView() {
        // Each stub is inflated once and the result cached; the getter returns null only if the
        // stub itself was not found.
        if (recCareListView == null && recCareListStub != null) {
            recCareListView = recCareListStub.inflate();
        }
        return recCareListView;
    }

    private View getRecCareRootView() {
        if (recCareRootView == null && recCareRootStub != null) {
            recCareRootView = recCareRootStub.inflate();
        }
        return recCareRootView;
    }

    private RecommendCareHelper getCareHelper() {
        // Created on first use so the fragment only builds a helper when recommendations are
        // actually needed.
        if (careHelper == null) {
            careHelper = new RecommendCareHelper();
        }
        return careHelper;
    }

    /**
     * 加载coser信息
     */
    private void loadCoserInfo() {
        //非coser直接绑定UI
        if (userEntity.getCoser_cert() != 1) {
            bindUserInfo();
        } else {
            // For a certified coser the avatar is shown right away, while the rest of the header
            // waits for the certificate request, whose success or failure then calls bindUserInfo.
            avatarLayout.setUser(userEntity);
            avatarShadow.setVisibility(avatarLayout.isWidgetVisible() ? View.GONE : View.VISIBLE);
            ((MoeProfileLogic) logic).requestCertificate(userId);
        }
    }


    /**
     * 更新底部按钮关注状态
     */
    private void updateCareState() {
        // A followed state shows the cared icon, text and background with the Lottie hidden;
        // otherwise the Lottie is shown and plays only when FirstTaskGuideManager allows the
        // follow guide.
        if (userEntity.getFocused() == 1) {  //已关注
            careText.setText(new SpannableStringBuilder(SpanUtils.buildDrawableSpanFromRes(MyApplication.getContext(), R.drawable.moe_visitor_care_icon))
                    .append(SpanUtils.buildResourceSpan(UiExtKt.dpToPxInt(4)))
                    .append(SpanUtils.buildColorResText(R.color.color_cared, "")));
            careText.setBackground(SkinManager.getInstance().getDrawable(R.drawable.item_moe_cared_bg));
            careContainer.setLottieVisible(false);
        } else {
            careText.setText(new SpannableStringBuilder(SpanUtils.buildDrawableSpanFromRes(MyApplication.getContext(), R.drawable.moe_visitor_uncare_icon))
                    .append(SpanUtils.buildResourceSpan(UiExtKt.dpToPxInt(4)))
                    .append(SpanUtils.buildColorResText(R.color.b_color_t4, "")));
            careText.setBackground(null);
            careContainer.setLottieVisible(true);
            if (FirstTaskGuideManager.INSTANCE.isFollowGuideAllowed(2)) {
                careContainer.playAnimation();
            }
        }
    }

    private void setupPager() {
        // The pager is built only once; on later user loads the existing post and favorite pages
        // just receive the new user or id.
        if (fragments.size() > 0) {
            if (postFragment != null) {
                postFragment.setUser(userEntity);
            }
            if (favoriteFragment != null) {
                favoriteFragment.setUserId(userId);
            }
            return;
        }
        postFragment = CommunityMyPostFragment.newInstance(2, userEntity);
        // 非自己才需要带入聚场信息
        if (!isSelf(userId) && userEntity.getTrain_new() != null
                && !TextUtils.isEmpty(userEntity.getTrain_new().getTrain_id())
                && !TextUtils.equals(userEntity.getTrain_new().getTrain_id(), "0")) {
            postFragment.setTrain(userEntity.getTrain_new());
        }
        //关注帖子
        Fragment followPageFragment = FollowedCircleFragment.newInstance(userId, 2);
        favoriteFragment = FavoriteListFragment.create(userId, 2);
        fragments.add(postFragment);
        fragments.add(followPageFragment);
        fragments.add(favoriteFragment);
        if (!isAdded()) {
            return;
        }
        //ViewPager
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new SingViewPagerAdapter<>(getChildFragmentManager(), fragments));
        MagicIndicatorHelper.setupIndicator(22, 14, getActivity(), magicIndicator, viewPager, Arrays.asList(titles));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The zoom callback follows the page being scrolled, so each page fragment must
                // implement ZoomLayout.ZoomCallback or this cast throws.
                scrollLayout.getHelper().setZoomCallback((ZoomLayout.ZoomCallback) fragments.get(position));
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    UserTracker.reportUserTypeClick("");
                } else if (position == 1) {
                    UserTracker.reportUserTypeEvent("");
                } else if (position == 2) {
                    UserTracker.reportUserTypeClickTwo("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });
        // Until the first page scroll, zoom events go to the first page.
        scrollLayout.getHelper().setZoomCallback((ZoomLayout.ZoomCallback) fragments.get(0));

    }

    private void initZoomListener() {
        // Stretches the background image and the spacer by the pull offset, caching the image's
        // original size on the first call so offsets always apply to the unstretched size. For
        // example, a 1080x600 image with offset 50 becomes 1130x650 and the spacer 50 high.
        ZoomScrollableLayout.ZoomListener zoomListener = new ZoomScrollableLayout.ZoomListener() {
            private int cachedWidth = -1;
            private int cachedHeight = -1;
            private int currentOffset = 0;

            @Override
            public void open(int offset) {
                //最大放大量
                if (offset > 0 && offset > DimenUtils.dpToPx(MyApplication.getContext(), 160)) {
                    return;
                }
                currentOffset = offset;

                ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
                if (cachedWidth <= 0) {
                    cachedWidth = backgroundImage.getWidth();
                }
                if (cachedHeight <= 0) {
                    cachedHeight = backgroundImage.getHeight();
                }
                params.width = cachedWidth + offset;
                params.height = cachedHeight + offset;
                backgroundImage.setLayoutParams(params);

                ViewGroup.LayoutParams layoutParams = seatView.getLayoutParams();
                layoutParams.height = offset;
                seatView.setLayoutParams(layoutParams);
            }

            @Override
            public void close() {
                // Release animates back by the last offset seen, which open recorded.
                animateZoomClose(currentOffset);
            }
        };
        scrollLayout.setOnZoomScrollListener(zoomListener);
    }

    /**
     * Shrinks the image and spacer by zoomDistance over 200ms. From 1130x650 with distance 50, the
     * halfway frame is 1105x625 with the spacer at 25, ending at 1080x600 and 0.
     */
    public void animateZoomClose(final int zoomDistance) {
        final ViewGroup.LayoutParams params = backgroundImage.getLayoutParams();
        final ViewGroup.LayoutParams seatViewLayoutParams = seatView.getLayoutParams();
        final float startWidth = params.width;
        final float startHeight = params.height;
        final float startSeatHeight = seatViewLayoutParams.height;

        // A pull released beyond 100dp counts as a refresh request and starts the delayed reload.
        if (zoomDistance > 0 && zoomDistance > DimenUtils.dpToPx(MyApplication.getContext(), 100)) {
            showLoadingAfterDelay();
        }

        ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                params.width = (int) (startWidth - zoomDistance * percent);
                params.height = (int) (startHeight - zoomDistance * percent);
                backgroundImage.setLayoutParams(params);
                seatViewLayoutParams.height = (int) (startSeatHeight - zoomDistance * percent);
                seatView.setLayoutParams(seatViewLayoutParams);

            }
        });
        animator.start();
    }

    /**
     * Stops a second pull from scheduling another reload while one is pending; resetProgress
     * clears it when a user-info result arrives.
     */
    boolean progressShowing = false;

    private void resetProgress() {
        progressShowing = false;
        dismissLoading();
    }

    private void showLoadingAfterDelay() {
        if (progressShowing) {
            return;
        }
        // After a 1-second delay the user data is requested again and the current page is
        // reloaded; each page fragment must implement ListContainer for that cast to work.
        magicIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestUserData();
                if (fragments.size() > 0) {
                    ListContainer listContainer = (ListContainer) fragments.get(viewPager.getCurrentItem());
                    listContainer.reloadData();
                }
            }
        }, 1000);
        showLoading();
        progressShowing = true;
    }

    private void showLoading() {
        if (!createLoadingDialog().isShowing()) {
            createLoadingDialog().show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private LoadingDialog2 createLoadingDialog() {
        // Every call dismisses any existing dialog and replaces it with a new one that has a
        // transparent background.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog2(getActivity());
        loadingDialog.setBackgroundColorRes(R.color.transparent);
        return loadingDialog;
    }


    public void onEventMainThread(FollowEvent event) {
        // Only events for this page's user change the button; the pending follow prompt is
        // cancelled and the recommend card hidden.
        if (TextUtils.equals(event.getUserId(), userId)) {
            MyApplication.getInstance().mainHandler.removeCallbacksAndMessages(null);
            userEntity.setFocused(event.getFollowState());
            updateCareState();
            getRecCareRootView().setVisibility(View.GONE);
        }
        //判断是否是当前推荐的用户
        getCareHelper().removeUser(event.getFollowState(), event.getUserId());
    }

    public void onEventMainThread(UpdateUserInfo update) {
        if (update == null) {
            return;
        }
        // Any profile update reloads the user; for actions 0 and 1 the post list also gets the
        // latest stored entity from MoeUserDao.
        requestUserData();
        int action = update.getAction();
        if (action == 0 || action == 1) {
            MoeUserEntity currentUserInfo = MoeUserDao.getMoeUserEntity(); //获取最新的资料
            if (postFragment != null) {
                postFragment.updatePostUsers(currentUserInfo);
            }
        }
    }

}
