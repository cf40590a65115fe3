/*
 * Shows one short-video page inside a pager. onCreate reads the page index from the arguments,
 * looks up that page's OpusInfo in the shared PlayerController, and builds a CompositeDelegate.
 * That delegate passes lifecycle, visibility, opus and activity-result calls on to the player,
 * like, comment, info, same-record, capture-share and follow-guide delegates. onViewCreated
 * attaches the delegates to the PlayerResizeLayout, binds the cached opus, then fetches fresh play
 * info and a mark link for it. Visibility from the pager is narrowed by the home and primary tab
 * selection before it reaches the delegates. VideoStateEvent and comment-dialog dismissal together
 * decide when the follow guide appears.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.share.ShareUrlProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.PlayerResizeLayout;
import com.zaltatro.fanxing.shortvideo.info.VideoStateEvent;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.event.ConfigChangeEvent;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.PrimaryFragment;
import com.zaltatro.shortvideoapp.module.player.delegate.CaptureShareDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.CompositeDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.FollowGuideDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.LikeDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerCommentDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerControlDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.PlayerEventListener;
import com.zaltatro.shortvideoapp.module.player.delegate.SVVideoDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.SameRecordDelegate;
import com.zaltatro.shortvideoapp.module.player.delegate.VideoInfoDelegate;
import com.zaltatro.shortvideoapp.module.player.effect.CommentListManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.protocol.DownloadProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.PlayCdnProtocol;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.player.shareabmode.ShareAbModeGuideDelegate;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.MessageContract;

/**
 * Acts as MessagePresenter for the share-mode guide and the video delegate on play-list pages, so
 * their commands come back through handleCommand.
 */
public class PlayerFragment extends BasePagerFragment implements MessageContract.MessagePresenter {

    private static final String TAG = "PlayerFragment";
    /**
     * Second argument of the last setVisibleToUser call. bindOpus passes it to updateOpus, and
     * when true it suppresses the offline toast.
     */
    private boolean mAutoPlayAllowed;
    private ComponentHost mFacade;
    private PlayerController mPlayerRepository;
    private OpusInfo mOpusInfo;
    /**
     * Holds every delegate created in initDelegates. Lifecycle, visibility, opus and
     * activity-result calls go to it rather than to each delegate.
     */
    private CompositeDelegate mDelegateManager;
    /**
     * Despite its name, this delegate drives playback: releasePlayer, pausePlayer and resumePlayer
     * all go to it, and updateDelegateSize gives it the player dimensions.
     */
    private SVVideoDelegate mSizeDelegate;
    private PlayerControlDelegate mTopBarDelegate;
    private LikeDelegate mTouchDelegate;
    private PlayerCommentDelegate mDialogDelegate;
    private FollowGuideDelegate mAutoPlayDelegate;
    private SameRecordDelegate mDataDelegate;

    private VideoInfoDelegate mGuideDelegate;

    private CaptureShareDelegate mShareDelegate;
    private PlayerResizeLayout mResizeLayout;

    /**
     * True once the follow guide has been shown. setVisibleToUser and onDestroyView reset it so
     * the guide can appear again.
     */
    private boolean mAutoPlayed = false;

    private boolean mRequestingInfo = false;
    /**
     * Set while a share-URL fetch is in flight so another share tap does not start a second one.
     * The callback and onDestroy clear it.
     */
    private boolean mLoadingShareUrl = false;
    /**
     * Pager position, -1 until read from the arguments. It keys this page's opus, comment manager
     * and release in the PlayerController.
     */
    private int mPageIndex = -1;
    /**
     * Set when a VideoStateEvent with state 1 arrives, so the follow guide waits for the comment
     * dialog's dismiss listener instead of showing at once.
     */
    private boolean mPendingAutoPlay;
    /**
     * Share URL returned for this opus. Once set, requestShareUrl only copies it into the
     * controller's URL cache and does not fetch.
     */
    private String mShareUrl;
    /**
     * Pager visibility ANDed with home and primary tab selection. It gates toasts, the exposure
     * statistic, deleted-video handling and the follow guide.
     */
    private boolean visibleToUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement FacadeHolder, otherwise this cast throws
        // ClassCastException.
        mFacade = ((FacadeHolder) getActivity()).getFacade();
        mPlayerRepository = mFacade.getService(PlayerController.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent, so a Bundle without it binds page 0. Only a
            // null Bundle leaves the index at -1 and mOpusInfo null.
            this.mPageIndex = arguments.getInt("video.fragment.index");
            mOpusInfo = mPlayerRepository.getOpusInfo(mPageIndex);
        }

        if (mPlayerRepository != null) {
            // Each page gets its own CommentListManager, keyed by its index.
            mPlayerRepository.setCommentManager(mPageIndex, new CommentListManager());
        }

        // Delegates are created before any view exists. onViewCreated attaches them to the layout
        // later.
        initDelegates();
    }

    private void initDelegates() {
        mSizeDelegate = new SVVideoDelegate(getActivity(), mFacade);
        mSizeDelegate.setPageIndex(mPageIndex);
        mTopBarDelegate = new PlayerControlDelegate(getActivity(), mFacade);
        mTouchDelegate = new LikeDelegate(getActivity(), mFacade);
        mDialogDelegate = new PlayerCommentDelegate(getActivity(), mFacade, mPageIndex);
        mGuideDelegate = new VideoInfoDelegate(getActivity(), mFacade, mPageIndex);
        mAutoPlayDelegate = new FollowGuideDelegate(getActivity());
        mDataDelegate = new SameRecordDelegate(getActivity(),mPlayerRepository);
        mShareDelegate = new CaptureShareDelegate(getActivity());

        mDelegateManager = new CompositeDelegate();

        // Only play-list pages add the share-mode guide and make this fragment the presenter for
        // it and the video delegate.
        if (mPlayerRepository.isFromPlayList()) {
            ShareAbModeGuideDelegate mShareAbDelegate = new ShareAbModeGuideDelegate(getActivity(), mPlayerRepository);
            mShareAbDelegate.setPresenter(this);
            mDelegateManager.addDelegate(mShareAbDelegate);

            mSizeDelegate.setPresenter(this);
        }

        mDelegateManager.addDelegate(mTopBarDelegate);
        mDelegateManager.addDelegate(mTouchDelegate);
        mDelegateManager.addDelegate(mDialogDelegate);
        mDelegateManager.addDelegate(mSizeDelegate);
        mDelegateManager.addDelegate(mGuideDelegate);
        mDelegateManager.addDelegate(mDataDelegate);
        mDelegateManager.addDelegate(mShareDelegate);

        mDelegateManager.addDelegate(mAutoPlayDelegate);

        // When the comment dialog closes, flipping resumes and a follow guide deferred by
        // mPendingAutoPlay is shown now. It is skipped if the author is already followed or the
        // guide was already shown, and those two early returns also skip event 120 to the facade.
        mDialogDelegate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialogDelegate != null) {
                    mDialogDelegate.resumeFlip();
                }
                if (mPendingAutoPlay) {
                    mPendingAutoPlay = false;
                    if (mGuideDelegate != null) {
                        if (mGuideDelegate.isFollowed()) {
                            return;
                        }
                    }
                    if (mAutoPlayed)
                        return;
                    if (mAutoPlayDelegate != null) {
                        mAutoPlayDelegate.show(mOpusInfo);
                        mAutoPlayed = true;
                    }
                }
                mFacade.onEvent(120, null);
            }
        });
        // The player size is set here once and again on every ConfigChangeEvent.
        updateDelegateSize();
    }

    private void updateDelegateSize() {
        // Height is the screen height minus GlobalState.count as the top bar and, when
        // GlobalState.enabled, a 50dp tab bar. For example, a 1080x2340 screen with count 100 at
        // density 3 gives 2340 - 100 - 150 = 2090.
        int[] screenSize = DisplayUtils.getScreenSize(getActivity());
        int topbarHeight = GlobalState.count;
        int tabbarHeight = GlobalState.enabled ? DisplayUtils.dip2px(
            AppContext.getContext(), 50) : 0;
        screenSize[1] = screenSize[1] - topbarHeight - tabbarHeight;
        // A non-positive width or height leaves the delegate's previous size unchanged.
        int[] playerSize = screenSize[0] > 0 && screenSize[1] > 0 ? screenSize : null;
        if (playerSize != null && mSizeDelegate != null) {
            mSizeDelegate.setPlayerDimen(playerSize[0], playerSize[1]);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume mPageIndex -> " + mPageIndex);
        if (mDelegateManager != null) {
            mDelegateManager.onResume();
        }
    }

    /**
     * Recomputes the player size from the current screen size when a ConfigChangeEvent arrives.
     */
    public void onEventMainThread(ConfigChangeEvent evt) {
        updateDelegateSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause mPageIndex -> " + mPageIndex);
        if (mDelegateManager != null) {
            mDelegateManager.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop mPageIndex -> " + mPageIndex);
        if (mDelegateManager != null) {
            mDelegateManager.onStop();
        }
    }

    /**
     * Stops playback only; the other delegates and the fragment's state are left alone.
     */
    public void releasePlayer() {
        if (mSizeDelegate != null) {
            mSizeDelegate.stopPlayer();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, "onDestroyView mPageIndex -> " + mPageIndex);
        if (mResizeLayout != null) {
            // Drops the resize listener so the layout no longer calls into this fragment once the
            // view is gone.
            mResizeLayout.setOnResizeListener(null);
        }
        if (mDelegateManager != null) {
            // Delegates are told the play ended when the view goes; their onDestroy comes later,
            // from onDestroy.
            mDelegateManager.onPlayCompleted();
        }
        // Lets the follow guide show again if the view is recreated.
        mAutoPlayed = false;
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentVisible() {
        // Pager callbacks pass change false, so a visible page with no network shows the offline
        // toast.
        setVisibleToUser(true, false);
    }

    @Override
    public void onFragmentInvisible() {
        setVisibleToUser(false, false);
    }

    public void onIndexChanged(int index) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy mPageIndex -> " + mPageIndex);
        mLoadingShareUrl = false;
        // Clears the share state so nothing from this opus carries into a later instance.
        mShareUrl = null;
        if (mDelegateManager != null) {
            mDelegateManager.onDestroy();
        }

        if (mPlayerRepository != null) {
            // Frees this index's entries in the controller, the counterpart of setCommentManager
            // in onCreate.
            mPlayerRepository.releaseIndex(mPageIndex);
        }
    }


    /**
     * Stores the requested visibility, then narrows it with the tab listeners. For example,
     * userVisible true while the home tab is not selected leaves visibleToUser false. The result
     * and change go to the delegates, and mAutoPlayed is reset.
     */
    public void setVisibleToUser(boolean userVisible, boolean change) {
        this.visibleToUser = userVisible;
        this.mAutoPlayAllowed = change;
        // Until onCreate sets the facade, only the two fields are stored; the delegates and
        // statistics are not touched.
        if (mFacade == null) return;

        if (mFacade != null) {
            HomePageFragment.HomeTabListener homeTabListener =
                mFacade.getPresenter(HomePageFragment.HomeTabListener.class);
            PrimaryFragment.PrimaryTabListener primaryTabListener = mFacade.getPresenter(PrimaryFragment.PrimaryTabListener.class);
            // A tab listener that is not registered does not restrict visibility.
            if (homeTabListener != null) {
                visibleToUser &= homeTabListener.isHomeTabSelected();
            }

            if (primaryTabListener != null) {
                visibleToUser &= primaryTabListener.isPrimaryTabSelected();
            }

        }
        // isResumed keeps the toast and the exposure statistic from firing while the fragment is
        // not resumed.
        if (visibleToUser && isResumed()) {
            if (!change) {
                if (!DeviceUtil.isNetworkAvailable(AppContext.getContext())) {
                    ToastUtils.showToast(AppContext.getContext(), AppContext.getContext().getResources().getString(
                        R.string.fx_network_error_off));
                }
            }

            if (mOpusInfo != null) {
                // Exposure is reported with the opus id and the page index as a string.
                StatisticsReporter.onEvent("dk_home_recommend_exposure", mOpusInfo.id, "" + mPageIndex);
            }
        }

        if (mDelegateManager != null) {
            mDelegateManager.setShowing(visibleToUser, change);
        }

        mAutoPlayed = false;
    }


    /**
     * The page counts as active while it is visible in the pager.
     */
    @Override
    public boolean isActive() {
        return isVisibleInPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_sv_player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.debug(TAG, "onViewCreated mPageIndex -> " + mPageIndex);
        // The layout root must be a PlayerResizeLayout; its tap gestures drive the like delegate.
        mResizeLayout = (PlayerResizeLayout) view.findViewById(R.id.fx_sv_player_root);
        mResizeLayout.setPlayerTouchListener(new PlayerResizeLayout.PlayerTouchListener() {
            @Override
            public void onTouchStart() {

            }

            @Override
            public void onScroll(float disX, float disY) {

            }

            @Override
            public void onSizeChanged(int w, int h) {

            }

            @Override
            public void onFling(float velocityX, float velocityY) {

            }

            @Override
            public void onSingleTap(float x, float y) {
                if (mTouchDelegate != null) {
                    mTouchDelegate.handleLikeLayoutClick(x, y);
                }
            }

            @Override
            public void onDoubleTap(float x, float y) {
                // A double tap likes at the touch point; a single tap is handled separately by
                // handleLikeLayoutClick.
                if (mTouchDelegate != null) {
                    mTouchDelegate.likeAt(x, y, false);
                }
            }

            @Override
            public void onTouchEnd(float x, float y) {

            }
        });
        // Play-list pages put the layout in single-player mode.
        mResizeLayout.setSinglePlayer(mPlayerRepository.isFromPlayList());
        View topbar = mResizeLayout.findViewById(R.id.fx_svp_topbar_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topbar.getLayoutParams();
        // Pushes the top bar below the status bar.
        layoutParams.topMargin = DisplayUtils.getStatusBarHeight(getActivity());
        topbar.setLayoutParams(layoutParams);
        View barrageRl = view.findViewById(R.id.sv_barrage_rootview);
        View rlFullScreenComment = view.findViewById(R.id.fx_sv_full_screen_comment_ll);
        View svCommentTv = view.findViewById(R.id.fx_sv_comment_tv);
        View layout = view.findViewById(R.id.player_layout);
        View root = view.findViewById(R.id.fx_sv_player_side_menu);
        // Outside a play list with GlobalState.enabled false, the barrage area and side menu get
        // tab-bar-height bottom padding. Otherwise both start at zero. A play-list page with
        // GlobalState.enabled true then shows the full-screen comment row, hides the comment text,
        // and raises the player layout and side menu by the tab bar height.
        if (!mPlayerRepository.isFromPlayList() && !GlobalState.enabled) {
            int bottomPadding = (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height);
            barrageRl.setPadding(barrageRl.getPaddingLeft(), barrageRl.getPaddingTop(),
                                 barrageRl.getPaddingRight(), bottomPadding);
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), bottomPadding);
        } else {
            barrageRl.setPadding(barrageRl.getPaddingLeft(), barrageRl.getPaddingTop(), barrageRl.getPaddingRight(), 0);
            root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), 0);
            if (mPlayerRepository.isFromPlayList() && GlobalState.enabled) {
                rlFullScreenComment.setVisibility(View.VISIBLE);
                svCommentTv.setVisibility(View.GONE);
                ViewUtils.setMargins(layout, 0, 0, 0, (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height));
                root.setPadding(root.getPaddingLeft(), root.getPaddingTop(),
                                root.getPaddingRight(),
                                (int) getResources().getDimension(R.dimen.fx_homepage_tabbar_height));
            }
        }

        mResizeLayout.findViewById(R.id.fx_svp_share_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOpus();
            }
        });

        // Delegates are attached before the opus check below, so even a page without an opus has
        // its delegates bound to the view.
        mDelegateManager.attachView(mResizeLayout);
        // With no opus, binding, both requests and the super call are all skipped.
        if (mOpusInfo == null) {
            return;
        }
        // fromCache true marks this as the controller's copy, shown before requestPlayInfo returns
        // fresh data.
        bindOpus(mOpusInfo, true);
        String opusId = mOpusInfo.id;
        requestPlayInfo(opusId);
        requestMarkLink(opusId);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Requires a logged-in user. Starts the cover load and the share-URL fetch, sends event 119 to
     * the facade, and reports the click with the source and video info.
     */
    private void shareOpus() {
        if (!LoginChecker.checkLogin())
            return;

        mShareDelegate.loadCover();
        requestShareUrl();
        mFacade.onEvent(119, null);
        StatisticsReporter.onEvent("dk_video_play_share_click", mOpusInfo.getId(), mPlayerRepository.getFrom() + "", BeatPointStatistics.buildVideoInfo(mOpusInfo));
    }

    /**
     * Returns without fetching when there is no opus id, a fetch is running, this fragment already
     * holds a URL (copied into the cache first), or the controller's cache has one for this id.
     * Otherwise it fetches a URL built from pageType 0, the video id, and the user ids when logged
     * in.
     */
    private void requestShareUrl() {
        if (mOpusInfo == null || TextUtils.isEmpty(mOpusInfo.id))
            return;
        if (mLoadingShareUrl)
            return;

        if (!TextUtils.isEmpty(mShareUrl)) {
            if (mPlayerRepository != null && mPlayerRepository.getUrlCache() != null) {
                mPlayerRepository.getUrlCache().put(mOpusInfo.id, mShareUrl);
            }
            return;
        } else if (mPlayerRepository != null && mPlayerRepository.getUrlCache() != null
            && !TextUtils.isEmpty(mPlayerRepository.getUrlCache().get(mOpusInfo.id))) {
            return;
        }

        StringBuilder shareUrl = new StringBuilder();
        shareUrl.append("http://share.example/staticPub/rmobile/shortVideo/views/index.html");
        shareUrl.append("?");
        shareUrl.append("pageType=");
        shareUrl.append(0);
        shareUrl.append("&videoId=");
        shareUrl.append(mOpusInfo.id);
        shareUrl.append("&fromType=duanku");

        if (shareUrl.length() > 0) {
            if (UserInfoManager.isLogin()) {
                shareUrl.append("&fxid=");
                shareUrl.append((UserInfoManager.getUserId()));
                shareUrl.append("&kugouId=");
                shareUrl.append((UserInfoManager.getKugouId()));
            }
        }

        final String shareUrlS = shareUrl.toString();
        if (!TextUtils.isEmpty(shareUrlS)) {
            // Set before the fetch so further calls return early until the callback clears it.
            mLoadingShareUrl = true;
            ShareUrlProtocol.fetchShareUrl(shareUrlS, new ShareUrlProtocol.ShareUrlCallback() {
                @Override
                public void onShareUrl(String url) {
                    // Both the controller's cache and this fragment keep the result, so later
                    // calls return without fetching.
                    mLoadingShareUrl = false;
                    if (mPlayerRepository != null && mPlayerRepository.getUrlCache() != null) {
                        mPlayerRepository.getUrlCache().put(mOpusInfo.id, url);
                    }
                    mShareUrl = url;
                }
            });
        }
    }

    /**
     * For the visible page with the feature enabled, shows the follow guide once per visibility
     * for this opus, but not on the user's own video or an author already followed. State 1 defers
     * it to the comment dialog's dismiss listener; any other state shows it now.
     */
    public void onEventMainThread(VideoStateEvent event) {
        if (event != null && !TextUtils.isEmpty(event.opusId)) {
            if (visibleToUser && AppConfig.isFeatureEnabled()) {
                if (mOpusInfo != null) {
                    // Compares the opus owner's id with the logged-in user's id.
                    if (mOpusInfo.getKugou_id() == UserInfoManager.getKugouId()) {
                        return;
                    }

                    if (mGuideDelegate != null && mGuideDelegate.isFollowed()) {
                        return;
                    }

                    if (!mAutoPlayed && event.opusId.equals(mOpusInfo.getId())) {
                        if (event.state == 1) {
                            mPendingAutoPlay = true;
                        } else {
                            if (mAutoPlayDelegate != null) {
                                mPendingAutoPlay = false;
                                mAutoPlayed = true;
                                mAutoPlayDelegate.show(mOpusInfo);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches only when the controller's opus has no mark link. A non-empty result other than the
     * text "null" is stored on the OpusInfo captured here; failures are ignored.
     */
    private void requestMarkLink(final String opusId) {
        final OpusInfo opusInfo = mPlayerRepository.getOpusInfo(mPageIndex);
        if (TextUtils.isEmpty(opusInfo.getMarkLink())) {
            DownloadProtocol protocol = new DownloadProtocol(getActivity());
            protocol.loadCache(opusId, new FxProtocolClient.ResponseHandler() {
                @Override
                public void onNetworkError() {

                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {

                }

                @Override
                public void onSuccess(String url) {
                    if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
                        opusInfo.setMarkLink(url);
                    }
                }
            });
        }
    }

    /**
     * Returns false for any activity that is not a BaseActivity.
     */
    protected boolean isActivityPaused() {
        return getActivity() instanceof BaseActivity
            && ((BaseActivity) getActivity()).isPause();
    }

    /**
     * mRequestingInfo allows only one play-info request at a time. onFail and onSuccess return
     * early when the fragment is detached or the activity is paused, leaving the reset to
     * onComplete.
     */
    private void requestPlayInfo(final String videoId) {
        if (TextUtils.isEmpty(videoId) || mRequestingInfo) {
            return;
        }

        mRequestingInfo = true;
        PlayCdnProtocol protocol = new PlayCdnProtocol(getActivity());
        protocol.loadCache(videoId, new FxProtocolClient.TypedObjectHandler<OpusInfo>() {

            @Override
            public void onComplete() {
                mRequestingInfo = false;
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isFragmentDetached() || isActivityPaused()) {
                    return;
                }
                mRequestingInfo = false;
                // the video has been deleted
                if (errorCode == 1170002) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        Resources resources = getActivity().getResources();
                        errorMessage = resources.getString(R.string.sv_video_has_del);
                    }
                    // Only the visible page shows the toast and sends event 115 with the boolean
                    // extra set.
                    if (visibleToUser) {
                        ToastUtils.showToastWithDuration(getContext(), errorMessage, Toast.LENGTH_SHORT);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra_key_boolean", true);
                        mFacade.onEvent(115, bundle);
                    }
                } else {
                    Logger.debug(TAG, "requestPlayInfo onFail errorCode -> " + errorCode + " errorMessage -> " + errorMessage);
                    // Any other failure only refreshes the follow state.
                    if (mGuideDelegate != null) {
                        mGuideDelegate.refreshFollow();
                    }
                }
            }

            @Override
            public void onSuccess(OpusInfo opusInfo) {
                if (isFragmentDetached() || isActivityPaused()) {
                    return;
                }
                mRequestingInfo = false;
                if (opusInfo != null) {
                    try {
                        // A response whose id differs from the requested one is ignored.
                        if (opusInfo.getId().equals(videoId)) {

                            // Stored in the controller, then read back, so mOpusInfo is whatever
                            // the controller now holds for this index.
                            mPlayerRepository.setOpusInfo(mPageIndex, opusInfo);
                            mOpusInfo = mPlayerRepository.getOpusInfo(mPageIndex);

                            // fromCache false marks this as fresh server data.
                            bindOpus(mOpusInfo, false);
                            if (mGuideDelegate != null) {
                                mGuideDelegate.refreshFollow();
                                mGuideDelegate.requestPendant(mPageIndex);
                            }
                            if (visibleToUser) {
                                Bundle b = new Bundle();
                                b.putParcelable("extra_key_object", opusInfo);
                                // Only the visible page sends event 112 with the new opus.
                                mFacade.onEvent(112, b);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while binding, including a null id on the response, is
                        // printed and swallowed.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Passes the opus to every delegate along with the last change flag from setVisibleToUser;
     * null is ignored.
     */
    public void bindOpus(OpusInfo opus, boolean fromCache) {
        if (opus == null) {
            return;
        }
        if (mDelegateManager != null) {
            mDelegateManager.updateOpus(opus, this.mAutoPlayAllowed, fromCache);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDelegateManager != null) {
            mDelegateManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On reconnect, the visible page refetches play info; requestPlayInfo skips this if a request
     * is already running. All delegates learn the new state. On loss, the visible page toasts only
     * if the device still reports no network.
     */
    public void handleNetworkChange(boolean avaliable) {
        if (avaliable) {
            if (visibleToUser) {
                if (mOpusInfo != null) {
                    requestPlayInfo(mOpusInfo.id);
                }
            }
        }
        if (mDelegateManager != null) {
            mDelegateManager.onVisibilityChanged(avaliable);
        }
        if (!avaliable && visibleToUser) {
            if (!DeviceUtil.isNetworkAvailable(getContext())) {
                ToastUtils.showToastWithDuration(getContext(), "无法连接网络", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Passes the player index to every delegate as onProgressChanged.
     */
    public void dispatchPlayerIndex(int index) {
        if (mDelegateManager != null) {
            mDelegateManager.onProgressChanged(index);
        }
    }

    public void pausePlayer() {
        if (mSizeDelegate != null) {
            mSizeDelegate.pausePlayer();
        }
    }

    public void resumePlayer() {
        if (mSizeDelegate != null) {
            mSizeDelegate.startPlayer();
        }
    }

    /**
     * Command 2 starts a share and reports the share-guide click with the opus's share type. Any
     * other command is written into msg.what, with a new Message when msg is null, and offered to
     * each delegate that implements MessageView.
     */
    @Override
    public void handleCommand(int cmd, Message msg) {
        if (cmd == 2) {
            shareOpus();
            if (mOpusInfo != null) {
                StatisticsReporter.onEvent("dk_share_guid_anim_show_click", mOpusInfo.id, String.valueOf(OpusInfo.SvBizExtend.getShareType(mOpusInfo)));
            }
        } else {
            if (msg == null) {
                msg = Message.obtain();
            }
            msg.what = cmd;
            for (PlayerEventListener delegate : mDelegateManager.getDelegates()) {
                if (delegate instanceof MessageContract.MessageView) {
                    ((MessageContract.MessageView) delegate).handleMessage(msg);
                }
            }
        }
    }
}
