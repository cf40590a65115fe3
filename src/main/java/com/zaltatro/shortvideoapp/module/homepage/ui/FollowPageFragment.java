/*
 * Shows the feed of videos from followed users as a paged, pull-to-refresh RecyclerView with
 * in-list autoplay, a comment panel, a share dialog and exposure and duration statistics. Pages
 * are requested through PullRefreshHelper, loaded by FollowListProtocol and applied in
 * handleLoaded, handleError or finishEmptyLoad, which fill the adapter through updateList and then
 * resume playback. The ListPlayManager is built when the page becomes visible and released when it
 * is hidden, and it asks this fragment for playable rows through getListItems. An OpusInfoHolder
 * event stores a pending video, refetches it, and the next first page inserts it at the top.
 * refreshHelper and recyclerView exist only after onViewCreated; refreshData does nothing before
 * then.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.fanxing.badge.BadgeManager;
import com.zaltatro.fanxing.common.refresh.TwoThirdsRefreshStrategy;
import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.info.OpusInfoHolder;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.stats.DurationStats;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.homepage.adapter.SvFollowAdapter;
import com.zaltatro.shortvideoapp.module.homepage.task.DeferredAction;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FollowListProtocol;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.homepage.share.VideoShareDialogDelegate;
import com.zaltatro.shortvideoapp.module.homepage.widget.SvFollowItemView;
import com.zaltatro.shortvideoapp.module.listplay.ListItem;
import com.zaltatro.shortvideoapp.module.listplay.ListPlayManager;
import com.zaltatro.shortvideoapp.module.listplay.ListProvider;
import com.zaltatro.shortvideoapp.module.player.download.DownloadPopup;
import com.zaltatro.shortvideoapp.module.player.download.VideoDownloadManager;
import com.zaltatro.shortvideoapp.module.player.comment.CommentPanelDialog;
import com.zaltatro.shortvideoapp.module.player.event.BooleanStringEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerStateEvent;
import com.zaltatro.shortvideoapp.module.player.delegate.CaptureShareDelegate;
import com.zaltatro.shortvideoapp.module.player.effect.CommentListManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.protocol.PlayCdnProtocol;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the play callback and the list provider of its ListPlayManager, so the player reads
 * visible rows from here. Bus events reach it through the onEventMainThread overloads, and the
 * host sends commands through FacadeCallback.
 */
public class FollowPageFragment extends BasePagerFragment implements ListPlayManager.PlayCallback, ListProvider {
    /**
     * Created in initRecyclerView. It drives paging and the empty and error views, and refreshData
     * and the scroll listener both depend on it.
     */
    private PullRefreshHelper refreshHelper;
    private RecyclerView recyclerView;
    private SvFollowAdapter adapter;

    private CaptureShareDelegate playerDelegate;
    private RecyclerView.LayoutManager layoutManager;
    private VideoShareDialogDelegate shareHelper;

    /**
     * Shared comment-list state that playVideo and playCommentVideo pass into every
     * CommentPanelDialog they open. It is reset only when a different video id is opened.
     */
    private CommentListManager playerStatus;
    /**
     * At most one comment panel at a time: each new one dismisses the previous one first, and
     * onDestroy dismisses the last one.
     */
    private CommentPanelDialog playerDialog;
    private FragmentHandler handler;
    private DownloadPopup floatingPlayerView;

    /**
     * Set to null by releasePlayer. Every use checks for null, and onFragmentVisible or
     * handleLoaded rebuilds it with the same callback, scroll listener and list provider.
     */
    private ListPlayManager videoPlayer;
    /**
     * 是否已经显示没有数据 如果没有的话需要显示toast 用户滑动到底部的时候
     */
    private boolean hasShownEmpty = false;
    /**
     * Highest last-visible position reported in this session. It goes back to 0 on refresh and on
     * host commands 7 and 502, so the next scroll reports again from the top.
     */
    private int browseDepth;

    /**
     * 曝光统计
     */
    private ExposureReporter<SvFollowEntity> exposureTracker;
    /**
     * Video that must appear at the top of the next first page. handleLoaded clears it after
     * inserting it or finding it already in the list.
     */
    private OpusInfoHolder pendingEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A presenter is registered only when the host context is a FacadeHolder with a non-null
        // facade. Otherwise, host commands handled by FacadeCallback never reach this fragment.
        if (getContext() != null && getContext() instanceof FacadeHolder) {
            ComponentHost facade = ((FacadeHolder) getContext()).getFacade();
            if (facade != null) {
                facade.providePresenter(new FacadeCallback(facade));
            }
        }
        playerStatus = new CommentListManager();
        playerDelegate = new CaptureShareDelegate(getActivity());
        // The player is created here without a list. Its scroll listener and list provider are
        // attached in onViewCreated, once the RecyclerView exists.
        videoPlayer = new ListPlayManager(getActivity(), 1);
        videoPlayer.setPlayCallback(this);
        // SOFT_INPUT_ADJUST_NOTHING keeps the software keyboard from resizing or panning the
        // activity window. The setting is made on the host activity's window, so it applies beyond
        // this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The handler is bound to the main looper. onDestroy clears all of its callbacks and
        // messages.
        handler = new FragmentHandler(this, Looper.getMainLooper());
        // Exposure statistics go out under one event key. The callback supplies the visible range
        // and turns an item and its position into a browse-depth record.
        exposureTracker = new ExposureReporter<>("dk_home_focus_exposure", new ExposureReporter.Callback<SvFollowEntity>() {
            @Override
            public int[] getVisibleRange() {
                // Returns null while there is no layout manager. Otherwise it returns the first
                // and last visible adapter positions, for example {2, 6} when rows 2 to 6 are on
                // screen.
                int[] location = null;
                if (layoutManager != null) {
                    try {
                        location = new int[2];
                        location[0] = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        location[1] = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return location;
            }

            @Override
            public BrowesDepthEntity buildBrowseDepth(SvFollowEntity svFollowEntity, int i) {
                if (svFollowEntity == null) {
                    return null;
                }

                // Each record carries the video id and the position as a string, so position 3
                // becomes "3".
                BrowesDepthEntity browesDepthEntity = new BrowesDepthEntity();

                browesDepthEntity.videoId = svFollowEntity.getVideo().id;
                browesDepthEntity.position = i + "";
                return browesDepthEntity;
            }

            @Override
            public List<BrowesDepthEntity> buildBrowseDepthList(SvFollowEntity data, int position, int page, int current) {
                return null;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_main_follow_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A view can be created more than once for one fragment instance. Removing the old popup
        // first keeps exactly one DownloadPopup registered with the download manager.
        if (floatingPlayerView != null) {
            VideoDownloadManager.getInstance().removeListener(floatingPlayerView);
        }
        floatingPlayerView = new DownloadPopup(view);
        VideoDownloadManager.getInstance().addListener(floatingPlayerView);

        // Must run before attachScrollListener and refreshData, because it creates recyclerView
        // and refreshHelper, which both of those need.
        initRecyclerView(view);

        videoPlayer.attachScrollListener(recyclerView);
        videoPlayer.setListProvider(this);

        // First load, passing true as the loading flag.
        refreshData(true);
    }


    public void onEventMainThread(OpusInfoHolder holder) {
        // Events are handled only while the page is visible. The holder is stored before fetching because the
        // success callback writes into it; holder.opusInfo must not be null.
        if (isVisibleInPager()) {
            pendingEvent = holder;
            fetchOpus(holder.opusInfo.id);
        }
    }

    /**
     * Empty ids are ignored. The lookup goes through PlayCdnProtocol.loadCache, and only a success
     * changes any state; failures and network errors are dropped.
     */
    private void fetchOpus(final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        PlayCdnProtocol request = new PlayCdnProtocol(getActivity());
        // The holder is captured now, so the success callback writes into the holder that was
        // pending when the request started.
        final OpusInfoHolder holder = pendingEvent;

        request.loadCache(id, new FxProtocolClient.TypedObjectHandler<OpusInfo>() {
            @Override
            public void onSuccess(OpusInfo result) {
                if (isHostInvalid()) {
                    return;
                }
                try {
                    if (result != null) {
                        // A result for a different id is ignored. On a match, the fresh OpusInfo
                        // replaces the holder's data and the list scrolls to the top and reloads,
                        // so handleLoaded can put this video first.
                        if (result.getId().equals(id)) {
                            holder.opusInfo = result;
                            pendingEvent = holder;
                            recyclerView.scrollToPosition(0);
                            refreshData(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Integer code, String result) {
                if (isHostInvalid()) {
                    return;
                }

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 下拉刷新
     */
    private void refreshData(boolean silenceRefresh) {
        // Before onViewCreated there is no loader, so the call returns without loading. The flag
        // is passed straight to setShowLoading, then a refresh from the first page is requested.
        if (refreshHelper == null) {
            return;
        }

        refreshHelper.setShowLoading(silenceRefresh);
        refreshHelper.refresh(true);
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView(View contentView) {
        // Applies the stub padding to the root layout and attaches the pull-to-refresh loader to
        // it. The same layout id serves as both the refresh layout and the list layout.
        View rootLayout = contentView.findViewById(R.id.homepage_follow_root_layout);
        StubViewUtils.applyStubPadding(getActivity(), rootLayout);
        refreshHelper = new PullRefreshHelper(getActivity());
        refreshHelper.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        refreshHelper.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        refreshHelper.attachView(contentView.findViewById(R.id.homepage_follow_root_layout));

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        adapter = createAdapter();
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // RecyclerView's pool keeps up to 9 recycled holders of view type 1, instead of the
        // default, so fast scrolling reuses more item views.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 9);
        adapter.setActionListener(new SvFollowAdapter.SvFollowActionListener() {

            @Override
            public void onVideoClick(SvFollowEntity data) {
                // Opens the full-screen player positioned on this video, through openPlayer.
                openPlayer(data.getVideo());
            }

            @Override
            public void onVideoPlay(SvFollowEntity data, int position) {
                // Opens the comment panel for the row's video (see playVideo).
                playVideo(data);
            }

            @Override
            public void onAvatarClick(SvFollowEntity data) {
                // The author's home page opens only after the login check passes.
                if (data != null && data.getVideo() != null && LoginChecker.checkLogin()) {
                    ActivityHelper.openMineHome(getActivity(), data.getVideo().getKugou_id());
                }
            }

            @Override
            public void onLikeClick(SvFollowEntity data) {
                if (data != null && data.getVideo() != null) {
                    FollowPageFragment.this.onShareClick(data.getVideo());
                }

            }

            @Override
            public void onFocusCommentClick(SvFollowEntity.FocusComment data) {
                if (LoginChecker.checkLogin() && data != null) {
                    ActivityHelper.openMineHome(getContext(), data.getUser_id());
                }
            }

            @Override
            public void onCommentClick(SvFollowEntity data) {
                playCommentVideo(data);
            }

            @Override
            public void onShareClick(SvFollowEntity data) {
                reportLikeSuccess(data);
            }

            @Override
            public void onMoreClick(SvFollowEntity data) {

                // If this row's video is the one currently playing in the list, the click toggles
                // pause and play. Any other row opens the full-screen player.
                if (data == null || data.getVideo() == null) {
                    return;
                }
                if (videoPlayer != null) {
                    String currentPlayingId = videoPlayer.getCurrentOpusId();
                    if (!TextUtils.isEmpty(currentPlayingId) && currentPlayingId.equals(data.getVideo().id)) {
                        videoPlayer.togglePlayPause();
                        return;
                    }
                }

                openPlayer(data.getVideo());
            }
        });
        recyclerView.setAdapter(adapter);
        // Reacts only to scroll-state changes, not to each scrolled pixel. The load-more check
        // runs on every state change; the toast, browse depth and exposure work runs only when
        // scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Item count and visible positions come from the LinearLayoutManager made by
                // createLayoutManager. This cast relies on FixLinearLayoutManager being a
                // LinearLayoutManager.
                int totalCount = layoutManager.getItemCount();

                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                //滑到屏幕的2/3的时候，就认为抵达底部
                if (refreshHelper != null && TwoThirdsRefreshStrategy.INSTANCE.canRefreshToNextPage(lastVisibleItemPosition, totalCount, refreshHelper.hasMore())) {
                    refreshHelper.loadMore(true);
                }


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false only when the list is at its very bottom.
                    // The "no more data" toast then shows once per arrival at the bottom, while no
                    // page remains.
                    if (!FollowPageFragment.this.recyclerView.canScrollVertically(1)) {
                        if (refreshHelper != null && !refreshHelper.hasMore() && !hasShownEmpty) {
                            hasShownEmpty = true;
                            ToastUtils.showToast(getContext(), R.string.sv_common_has_no_data, 0);
                        }
                    } else {
                        // Re-arms the toast as soon as the list can scroll down again, so reaching
                        // the bottom a second time shows it again.
                        hasShownEmpty = false;
                    }

                    // Only new maxima are reported. With a depth of 4, stopping at position 9
                    // reports "9", and later stopping at 3 reports nothing.
                    if (lastVisibleItemPosition > browseDepth) {
                        browseDepth = lastVisibleItemPosition;
                        StatisticsReporter.onEvent("dk_focus_browse_depth", browseDepth + "");
                    }
                    // Exposure is re-checked against all adapter items each time scrolling comes
                    // to rest.
                    exposureTracker.track(adapter.getItems());

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    /**
     * Repeated clicks are throttled with ClickUtil.isFastClick(1000). The player gets the whole
     * loaded feed in adapter order, plus the clicked video's index and the loader's current page.
     */
    protected void openPlayer(OpusInfo data) {

        if (ClickUtil.isFastClick(1000)) {
            return;
        }
        if (data == null) {
            return;
        }
        ArrayList<OpusInfo> infoList = new ArrayList<>();
        List<SvFollowEntity> entities = adapter.getItems();
        for (int i = 0; i < entities.size(); i++) {
            infoList.add(entities.get(i).getVideo());
        }

        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 101);
        // The index is found with indexOf on the rebuilt list, so the third row gives 2. A video
        // not found in the list gives -1.
        bundle.putInt("key.position", infoList.indexOf(data));
        bundle.putInt("key.page.index", refreshHelper.getCurrentPage());
        ActivityHelper.openPlayer(hostActivity, bundle, infoList);
    }

    /**
     * 列表适配器
     */
    public SvFollowAdapter createAdapter() {
        return new SvFollowAdapter(getActivity());
    }

    /**
     * 返回recyclerview的layoutManager
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(getContext());
    }

    /**
     * 更新当前关注列表数据
     */
    public void updateList(boolean isRefresh, List<SvFollowEntity> items, boolean hasNextPage) {
        // The footer shows only when no next page exists. A refresh replaces all items, and any
        // other load appends to them.
        adapter.setFooterVisible(!hasNextPage);
        if (isRefresh) {
            adapter.setItems(items);
        } else {
            adapter.appendItems(items);
        }
    }

    /**
     * 播放
     */
    public void resumePlayer() {
        // Playback resumes only while the fragment is resumed, so a load that finishes in the
        // background does not start a video.
        if (videoPlayer != null && isResumed()) {
            videoPlayer.resumePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (playerDelegate != null) {
            playerDelegate.onResume();
        }

        if (videoPlayer != null) {
            videoPlayer.resumePlayback();
        }

        // The display timer follows resume and pause only while the user-visible hint is set.
        // onFragmentVisible and onFragmentInvisible also start and stop it.
        if (getUserVisibleHint()) {
            DurationStats.start("dk_focus_display_duration");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (playerDelegate != null) {
            playerDelegate.onPause();
        }

        if (videoPlayer != null) {
            videoPlayer.pausePlayback();
        }

        if (getUserVisibleHint()) {
            DurationStats.stop("dk_focus_display_duration");
        }
    }

    @Override
    public void onFragmentVisible() {

        BadgeManager.getInstance().hide("sv_focus");
        // Reloads only while the loader is still on page 1, so a user deep into the feed keeps
        // their position. The flag passed on to setShowLoading is true only when no items are
        // shown.
        if (refreshHelper.getCurrentPage() == 1) {
            refreshData(adapter == null || adapter.getItems().isEmpty());
        }
        if (playerDelegate != null) {
            playerDelegate.setShowing(true, false);
        }

        // onFragmentInvisible releases the player and sets the field to null, so it is rebuilt here. It
        // must be wired the same way as in onCreate and onViewCreated: callback, scroll listener
        // and list provider.
        if (videoPlayer == null) {
            videoPlayer = new ListPlayManager(getActivity(), 1);
            videoPlayer.setPlayCallback(this);
            videoPlayer.attachScrollListener(recyclerView);
            videoPlayer.setListProvider(this);
        }
        if (videoPlayer != null) {
            videoPlayer.setEnabled(true);
            videoPlayer.resumePlayback();
        }

        // Both timers start here and stop in onFragmentInvisible. The display timer is also started and
        // stopped in onResume and onPause while the user-visible hint is set.
        DurationStats.start("dk_focus_display_duration");
        DurationStats.start("dk_focus_stop_duration");

        // The screen stays on only while this page is visible; onFragmentInvisible clears the flag.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onFragmentInvisible() {
        if (playerDelegate != null) {
            playerDelegate.setShowing(false, false);
        }

        // Hiding the page fully releases the player, not just pausing it. onFragmentVisible builds
        // a new one.
        releasePlayer();

        DurationStats.stop("dk_focus_display_duration");
        DurationStats.stop("dk_focus_stop_duration");

        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (playerDelegate != null) {
            playerDelegate.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears pending handler work first. It then tears down the share helper, the capture
        // delegate, the comment dialog, the player and the exposure reporter, and unregisters the
        // download popup added in onViewCreated.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (shareHelper != null) {
            shareHelper.onDestroy();
            shareHelper = null;
        }

        if (playerDelegate != null) {
            playerDelegate.onDestroy();
            playerDelegate = null;
        }

        if (playerDialog != null) {
            playerDialog.dismiss();
            playerDialog = null;
        }

        releasePlayer();

        if (exposureTracker != null) {
            exposureTracker.release();
        }

        VideoDownloadManager.getInstance().removeListener(floatingPlayerView);

    }

    /**
     * Disables, pauses, detaches the callback and releases before clearing the field. The null
     * then tells onFragmentVisible and handleLoaded to build a fresh player.
     */
    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.setEnabled(false);
            videoPlayer.pausePlayback();
            videoPlayer.setPlayCallback(null);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * 分享
     */
    public void onShareClick(OpusInfo opusInfo) {

        // Sharing needs a logged-in user. A null video is ignored.
        if (!LoginChecker.checkLogin()) {
            return;
        }

        if (opusInfo != null) {
            showShareDialog(opusInfo);
        }

    }

    public void playVideo(SvFollowEntity data) {
        // Opens the comment panel for the row's video. It needs a login, loaded user info and a
        // video with a non-empty id; otherwise the call does nothing.
        if (!LoginChecker.checkLogin()) {
            return;
        }

        if (!UserInfoManager.hasUserInfo()) {
            return;
        }


        if (data == null || data.getVideo() == null) {
            return;
        }
        if (data.getVideo() != null && !TextUtils.isEmpty(data.getVideo().getId())) {

            //parentid 相同，不用重置playerStatus
            if (!data.getVideo().id.equals(playerStatus.getChildrenId())) {
                playerStatus.reset();
            }
            // Asks for the first comment page of this video. This happens before the dialog is
            // built on the same shared state.
            playerStatus.loadPage(data.getVideo().id, 1);

            if (playerDialog != null) {
                playerDialog.dismiss();
                playerDialog = null;
            }

            // A new dialog is created on every call, after the old one is dismissed, so two panels
            // are never open at once.
            playerDialog = new CommentPanelDialog(getActivity(), null, 2, playerStatus);
            playerDialog.loadComments(data.getVideo().id);
        }


    }

    public void playCommentVideo(SvFollowEntity data) {
        // Same entry checks and panel setup as playVideo. The row must also carry a preview
        // comment, and that comment is copied into an SVComment so the panel opens already
        // replying to it.
        if (!LoginChecker.checkLogin()) {
            return;
        }

        if (!UserInfoManager.hasUserInfo()) {
            return;
        }


        if (data == null || data.getVideo() == null || data.getComment() == null) {
            return;
        }
        SVComment comment = new SVComment();
        comment.user_name = data.getComment().getUser_name();
        // special_child_id is set to the video id, while id, pid and the user fields come from the
        // preview comment.
        comment.special_child_id = data.getVideo().getId();
        comment.content = data.getComment().getContent();
        comment.id = data.getComment().getId();
        comment.user_id = data.getComment().getUser_id();
        comment.pid = data.getComment().getPid();
        comment.user_pic = data.getComment().getUser_pic();

        //parentid 相同，不用重置playerStatus
        if (!data.getVideo().id.equals(playerStatus.getChildrenId())) {
            playerStatus.reset();
        }
        playerStatus.loadPage(data.getVideo().id, 1);

        if (playerDialog != null) {
            playerDialog.dismiss();
            playerDialog = null;
        }

        playerDialog = new CommentPanelDialog(getActivity(), null, 2, playerStatus);
        playerDialog.loadComments(data.getVideo().id);
        playerDialog.replyToComment(comment);


    }


    /**
     * 点赞回调
     *
     * @param message
     */
    public void onEventMainThread(BooleanStringEvent message) {

        // The event's message is compared with video ids, and success is the new like state. Only
        // rows currently on screen are searched, and the first match is updated.
        if (message == null || TextUtils.isEmpty(message.message)) {
            return;
        }
        List<SvFollowEntity> items = adapter.getVisibleItems((LinearLayoutManager) recyclerView.getLayoutManager());
        if (items == null) {
            return;
        }
        boolean refresh = false;
        for (int i = 0; i < items.size(); i++) {
            SvFollowEntity entity = items.get(i);
            if (entity != null && entity.getVideo() != null) {
                if (message.message.equals(entity.getVideo().id)) {
                    entity.getVideo().videoHaslike = message.success;
                    refresh = true;
                    break;
                }
            }
        }
        // The adapter is redrawn only when a visible row actually changed.
        if (refresh) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 评论回调
     *
     * @param message
     */
    public void onEventMainThread(PlayerStateEvent message) {

        // Adjusts the comment count of the matching on-screen row. State 3 lowers it by one, and
        // states 1 and 2 raise it by one; any other state changes nothing.
        if (message == null) {
            return;
        }


        List<SvFollowItemView> items = adapter.getVisibleItemViews((LinearLayoutManager) recyclerView.getLayoutManager());
        if (items == null) {
            return;
        }

        boolean needContinue = false;
        boolean isAdd = false;

        if (message.state == 3) {

            needContinue = true;
        } else if (message.state == 2 || message.state == 1) {
            checkResumed();

            needContinue = true;

            isAdd = true;
        }


        if (needContinue) {
            for (int i = 0; i < items.size(); i++) {
                SvFollowItemView itemView = items.get(i);

                if (itemView == null) {
                    continue;
                }
                // Each item view carries its SvFollowEntity as its tag. Views without one are
                // skipped.
                SvFollowEntity entity = (SvFollowEntity) itemView.getTag();
                if (entity == null) {
                    continue;
                }

                OpusInfo opusInfo = entity.getVideo();
                if (opusInfo == null) {
                    continue;
                }

                if (opusInfo.id.equals(message.opusId)) {
                    //更新评论数量
                    SvFollowEntity.FocusComment comment = entity.getComment();
                    if (comment != null) {
                        // For example, a count of 5 becomes 6 for state 1 or 2, and 4 for state 3.
                        int count = comment.getComments();
                        if (isAdd) {
                            count++;
                        } else {
                            count--;
                        }
                        comment.setComments(count);
                    } else {
                        // Without an existing comment object, an increase creates one with a count
                        // of 1. A decrease leaves it null, and null is passed on to
                        // setCommentCount.
                        if (isAdd) {
                            comment = new SvFollowEntity.FocusComment();
                            comment.setComments(1);
                            entity.setComment(comment);
                        }
                    }
                    itemView.setCommentCount(entity.getComment());


                    break;
                }

            }
        }


    }

    public void onEventMainThread(AtUserEvent message) {
        if (message == null) {
            return;
        }

        // Selected users are forwarded only while this page holds the user-visible hint and its
        // comment panel is showing.
        if (getUserVisibleHint()) {
            List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users = message.users;

            if (playerDialog != null && playerDialog.isShowing()) {
                playerDialog.updateFollowList(users);
            }
        }
    }

    public void onEventMainThread(LiveRoomEvent event) {
        if (event == null) {
            return;
        }
        // Any live-room event reloads from the first page, passing false as the loading flag.
        refreshData(false);
    }

    //显示分享的弹窗
    private void showShareDialog(OpusInfo opusInfo) {
        // The share dialog helper is created once and reused until onDestroy.
        if (shareHelper == null) {
            shareHelper = new VideoShareDialogDelegate(getActivity());

        }


        // The capture delegate is marked as showing and given this video and its cover before the
        // share dialog opens.
        playerDelegate.setShowing(true, false);
        playerDelegate.updateOpus(opusInfo, false, false);
        playerDelegate.refreshCover();

        shareHelper.setOpusInfo(opusInfo);
        shareHelper.show();

        // Each share click records a statistics event with the video id and "1".
        StatisticsReporter.onEvent("dk_video_play_share_click", opusInfo.id, "1");

    }

    private void checkResumed() {
        if (isResumed()) {

        } else {

        }
    }

    private void reportLikeSuccess(SvFollowEntity data) {
        if (data != null && data.getVideo() != null) {
            StatisticsReporter.onEvent("dk_focus_list_video_like_success", data.getVideo().id);
        }
    }

    @Override
    public void onItemReady(OpusInfo info) {
        onPlaybackStopped();
    }

    /**
     * The paging loader for this list, as an inner class that writes straight into the adapter,
     * player and statistics state. For a first page, each outcome is either applied at once or
     * wrapped in pendingTask while listCallback is run.
     */
    private class PullRefreshHelper extends PagedLoader {
        /**
         * When set, first-page results are held in pendingTask instead of being applied at once.
         */
        private DeferredAction listCallback;
        /**
         * Holds the latest deferred first-page outcome. Each defer method replaces it, so only the
         * last result is kept.
         */
        private Runnable pendingTask;

        public PullRefreshHelper(Activity activity) {
            super(activity, 30);
        }

        @Override
        public boolean isDataEmpty() {
            // Emptiness is judged by the adapter's items. A missing adapter also counts as empty.
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showEmpty() {
            // The follow-specific empty text, image and action are set before the base class shows
            // the empty view.
            showEmptyState();
            super.showEmpty();

        }

        @Override
        protected void onRefresh() {
            super.onRefresh();

            // A pull refresh restarts browse-depth reporting from 0.
            browseDepth = 0;
        }

        @Override
        protected void requestPage(final LoadRequest request) {
            // Playback pauses during a first-page reload, so a video does not keep playing while
            // its row may be replaced.
            if (videoPlayer != null && request.isFirstPage()) {
                videoPlayer.pausePlayback();
            }

            BadgeManager.getInstance().hide("sv_focus");
            // Hides the follow badge on every page request. The page is loaded with the loader's
            // cache flag, page number and page size, and the list handler is built with the
            // "hasNext" and "list" keys.
            new FollowListProtocol(getContext()).load(request.isUseCache(), request.getPage(), request.getPageSize(), new FxProtocolClient.HasNextListHandler<SvFollowEntity>("hasNext", "list") {

                @Override
                public void onFail(Integer errorCode, String statusInfo) {
                    // Only a first-page failure with a listCallback is deferred. Later pages, or
                    // loads without a callback, update the views at once.
                    if (request.isFirstPage() && listCallback != null) {
                        deferError(errorCode, statusInfo, isFromCache(), request);
                        listCallback.run();
                    } else {
                        handleError(errorCode, statusInfo, isFromCache(), request);
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network error has no payload to keep, so the deferred task only finishes
                    // the empty load.
                    if (request.isFirstPage() && listCallback != null) {
                        deferEmpty();
                        listCallback.run();
                    } else {
                        finishEmptyLoad();
                    }
                }

                @Override
                public void onSuccess(boolean hasNextPage, List<SvFollowEntity> items) {
                    if (request.isFirstPage() && listCallback != null) {
                        deferLoad(hasNextPage, items, request, isFromCache(), getStartTime());
                        listCallback.run();
                    } else {
                        handleLoaded(hasNextPage, items, request, isFromCache(), getStartTime());
                    }

                }
            });
        }

        private void deferEmpty() {
            pendingTask = new Runnable() {

                @Override
                public void run() {
                    finishEmptyLoad();
                }
            };
        }

        private void deferLoad(final boolean hasNextPage, final List<SvFollowEntity> items, final LoadRequest request, final boolean fromCache, final long loadTime) {
            pendingTask = new Runnable() {

                @Override
                public void run() {
                    handleLoaded(hasNextPage, items, request, fromCache, loadTime);
                }
            };
        }

        /**
         * Ignored after the loader is destroyed. A first page is merged with the pending video and
         * the player is rebuilt if needed. Later pages are de-duplicated before updateList, then
         * load success, playback and first-page exposure follow.
         */
        private void handleLoaded(boolean hasNextPage, List<SvFollowEntity> items, LoadRequest request, boolean fromCache, long loadTime) {

            if (isDestroyed()) {
                return;
            }
            //插入待展示的作品
            if (request.isFirstPage() && !FollowPageFragment.this.isHostInvalid()) {
                boolean pendingAdded = false;
                // If the pending video is already in the page, the page is left unchanged.
                // Otherwise it is wrapped and put at index 0, so page [A, B] with pending C
                // becomes [C, A, B], while pending B leaves [A, B].
                if (pendingEvent != null) {
                    OpusInfo pendingInfo = pendingEvent.opusInfo;
                    for (SvFollowEntity item : items) {
                        if (item.getVideo().id.equals(pendingInfo.id)) {
                            pendingAdded = true;
                            pendingEvent = null;
                            break;
                        }
                    }
                    if (!pendingAdded) {
                        SvFollowEntity svFollowEntity = new SvFollowEntity();
                        svFollowEntity.setVideo(pendingInfo);

                        items.add(0, svFollowEntity);
                    }
                    pendingEvent = null;

                    // The player is dropped and rebuilt, but only while the fragment is showing,
                    // so playback restarts against the new list order. When hidden,
                    // onFragmentVisible builds the player instead.
                    releasePlayer();
                    if (FollowPageFragment.this.isVisibleInPager() && videoPlayer == null) {
                        videoPlayer = new ListPlayManager(getContext(), 1);
                        videoPlayer.setPlayCallback(FollowPageFragment.this);
                        videoPlayer.attachScrollListener(recyclerView);
                        videoPlayer.setListProvider(FollowPageFragment.this);
                    }
                }
            }


            // Only appended pages are checked against the items already shown. A first page
            // replaces the whole list.
            if (!request.isFirstPage()) {
                DisplayUtils.removeDuplicates(adapter.getItems(), items);
            }
            updateList(request.isFirstPage(), items, hasNextPage);
            getEmptyView().setActionText(getContext().getString(R.string.sv_homepage_follow_refresh_text));

            onLoadSuccess(hasNextPage ? getFirstPage() : 0, fromCache, loadTime);

            //处理视频播放
            resumePlayer();


            // A fresh first page restarts exposure tracking over the new items, passing 500L to
            // track.
            if (request.getPage() == 1) {
                exposureTracker.reset();
                exposureTracker.track(items, 500L);
            }
        }

        private void deferError(Integer errorCode, String statusInfo, boolean fromCache, LoadRequest request) {
            pendingTask = new Runnable() {

                @Override
                public void run() {
                    handleError(errorCode, statusInfo, fromCache, request);
                }
            };
        }

        /**
         * Error text falls back to the generic loading-failure string when the code is null or the
         * status text is empty. For example, any code with "" shows that string, while a code with
         * "busy" shows "busy".
         */
        private void handleError(Integer errorCode, String statusInfo, boolean fromCache, LoadRequest request) {
            if (isDestroyed()) {
                return;
            }

            getEmptyView().setActionText("");

            String errorInfo = "";
            if (errorCode == null || TextUtils.isEmpty(statusInfo)) {
                errorInfo = getContext().getString(R.string.fx_common_loading_fail);
            } else {
                errorInfo = statusInfo;
            }

            getEmptyView().setErrorText(errorInfo);
            showErrorState();
            onLoadFail(fromCache, errorCode, statusInfo);

            //处理视频播放
            resumePlayer();
        }

        /**
         * The network-error path clears the action text, sets up the retry view and shows the
         * network error. Playback then resumes as it does after a success or failure.
         */
        private void finishEmptyLoad() {
            if (isDestroyed()) {
                return;
            }

            getEmptyView().setActionText("");

            showErrorState();

            showNetworkError();
            //处理视频播放
            resumePlayer();
        }

    }

    private void onPlaybackStopped() {

    }


    /**
     * 获取当前可见的可播放条目
     */
    @Override
    public List<ListItem> getListItems(boolean force) {
        // Returns the playable rows within the visible range, worked out by the adapter. Returns
        // null before the view exists, and the force flag is not read.
        if (recyclerView != null && adapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            return adapter.findPlayableVideos(layoutManager, firstVisibleItem, lastVisibleItem);
        }
        return null;
    }


    /**
     * 列表数据空布局
     */
    private void showEmptyState() {
        // Shows the empty-feed message, image and action text. The action opens the follow
        // recommendation page, and retry is removed.
        refreshHelper.getEmptyView().setEmptyText(getActivity().getString(R.string.sv_homepage_follow_list_empty));
        refreshHelper.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_follow_240x240);
        refreshHelper.getEmptyView().setActionText(getActivity().getString(R.string.sv_homepage_follow_refresh_text));

        refreshHelper.getEmptyView().setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null) {
                    return;
                }
                ActivityHelper.openFollowRecommend(hostActivity);
            }
        });

        refreshHelper.getEmptyView().setOnRetryClickListener(null);
    }

    /**
     * 网络错误空布局
     */
    private void showErrorState() {
        refreshHelper.getEmptyView().setActionText("");

        // Retry first checks connectivity and only shows a toast when offline. Otherwise it
        // reloads the first page with the loading flag true. The action button is cleared.
        refreshHelper.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity == null) {
                    return;
                }
                if (!DeviceUtil.isNetworkAvailable(hostActivity.getApplicationContext())) {
                    ToastUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.fx_network_error_off));
                    return;
                }
                refreshData(true);
            }
        });
        refreshHelper.getEmptyView().setActionClickListener(null);
    }

    /**
     * Static, and it holds the fragment only through a WeakReference, so queued messages do not
     * keep the fragment reachable.
     */
    static class FragmentHandler extends Handler {
        private WeakReference<FollowPageFragment> fragmentRef;

        public FragmentHandler(FollowPageFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<FollowPageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }


    /**
     * The presenter registered with the host facade in onCreate. It turns host commands into
     * pause, clear, refresh or browse-depth reset actions on this fragment.
     */
    public class FacadeCallback extends BasePresenter implements FollowFragment.FacadeListener {

        public FacadeCallback(ComponentHost facade) {
            super(facade);
        }

        @Override
        public void onEvent(int what, Bundle args) {
            switch (what) {
                case 6:
                    break;
                case 7:
                    // Command 7 pauses playback, empties the adapter, reloads with the loading
                    // flag true and resets browse depth.
                    if (videoPlayer != null) {
                        videoPlayer.pausePlayback();
                    }
                    if (adapter != null) {
                        adapter.clear();
                    }
                    refreshData(true);
                    browseDepth = 0;

                    break;

                case 502:
                    // Command 502 is acted on only when its "extra_key_string" names the
                    // FollowFragment class. Then the list reloads and browse depth resets, without
                    // clearing items or pausing playback.
                    if (args != null && TextUtils.equals(args.getString("extra_key_string"), FollowFragment.class.getName())) {
                        refreshData(true);
                        browseDepth = 0;
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
