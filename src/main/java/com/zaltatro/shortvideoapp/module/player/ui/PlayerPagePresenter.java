/*
 * Drives the vertical video pager: it loads the first page of videos and later pages through
 * OpusListLoader, stores them in the shared PlayerController, and tells PlayerPageView to rebuild
 * or notify its pages. The loading flag in the controller stops loads from overlapping. Event 116
 * is raised when a load starts and 117 when it ends, which PlayerLoadPresenter uses for its
 * indicator. Page selection updates the controller index and the preload manager, and reports
 * statistics. Scroll callbacks start paging near the end of the list, pause image loading while
 * the pager moves, and show an end-of-category tip.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.homepage.ui.RecommendFragment;
import com.zaltatro.shortvideoapp.module.player.effect.SvPreloadManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.player.share.OpusListLoader;

import java.util.ArrayList;
import java.util.List;

public class PlayerPagePresenter extends BasePresenter implements PlayerContracts.PlayerPagerView {
    private PlayerContract.PageView view;
    /**
     * Built from the same controller, so loaded videos are stored in the list the view reads.
     */
    private OpusListLoader loader;
    /**
     * Application context, so later loads and toasts do not hold the activity.
     */
    private Context context;
    private PlayerController playerModel;
    /**
     * Counts load-more retries after errors; cleared only by a successful load.
     */
    private int retryCount;

    /**
     * Counts settled scroll callbacks since the last non-drag state change; -1 means the end tip
     * was already shown.
     */
    private int scrollCount = 0;

    /**
     * Result callbacks that OpusListLoader invokes for both first-page and load-more requests.
     */
    public interface OpusLoadCallback {
        public void onLoadError(Integer code, String msg);
        public void onLoadComplete();
        public void onLoadSuccess(List<OpusInfo> opusInfoList);
    }

    public PlayerPagePresenter(ComponentHost host) {
        super(host);
        // Clears preload state left from an earlier pager before this one starts.
        SvPreloadManager.getInstance().reset();
        view = new PlayerPageView(host, this);
        context = host.getActivity().getApplicationContext();
        playerModel = host.getService(PlayerController.class);
        loader = new OpusListLoader(playerModel);
    }

    @Override
    public void attachView(View view) {
        this.view.bindView(view);
        // Event 1 is ignored until this flag is set.
        viewAttached = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        SvPreloadManager.getInstance().reset();
    }

    @Override
    public void onEvent(int event, Bundle data) {
        switch (event) {
            case 1:
                if (!viewAttached) {
                    return;
                }
                boolean active = data.getBoolean("extra_key_boolean");
                // At the end of the play list, or with an empty list, a new page is requested
                // instead of passing the flag to the current fragment.
                if (isAtLastOpus()) {
                    loadNextPage();
                } else {
                    view.setCurrentActive(active);
                }
                break;
            case 7:
                int state = data.getInt("extra_key_int");
                view.applyPlayerState(state);
                break;
            case 106:
                boolean visible = data.getBoolean("extra_key_boolean");
                view.setCurrentVisible(visible);
                break;
            case 107:
                PlayerController model = host.getService(PlayerController.class);
                // Play-list mode already holds its videos, so it only jumps to the stored index
                // and pages further if that is the last item; other modes reload the first page
                // and report the entry.
                if (model.isFromPlayList()) {
                    int curPage = model.getCurrentIndex();
                    view.setCurrentPage(curPage);
                    if (model.getOpusList().size() == curPage + 1) {
                        loadNextPage();
                    }
                    view.setBlackBackground();
                    break;
                }
                loadOpusList(true, false);
                break;
            case 108:
                int position = data.getInt("extra_key_int");
                view.setCurrentPage(position);
                break;
            case 115:
                boolean autoPlayNext = data.getBoolean("extra_key_boolean");
                view.advance(autoPlayNext);
                break;
            case 118:
                int currentPlayerStates = playerModel.getFrom();
                // Loop mode is set only for these source values, only when no more pages exist,
                // and only in play-list mode.
                if ((currentPlayerStates == 101 ||
                        currentPlayerStates == 115 ||
                        currentPlayerStates == 116 ||
                        currentPlayerStates == 103 ||
                        currentPlayerStates == 104 ||
                        currentPlayerStates == 117 ||
                        currentPlayerStates == 118)
                        && !playerModel.hasMore() && playerModel.isFromPlayList()) {
                    boolean loopMode = data.getBoolean("extra_key_boolean");
                    view.setLoopMode(loopMode);
                    return;
                }
                break;
            case 126:
                view.pausePlayer();
                break;
            case 127:
                view.resumePlayer();
                break;
            case 502:
                String name = data.getString("extra_key_string");
                // Only the recommend tab triggers a reload here; other names are ignored.
                if (RecommendFragment.class.getName().equals(name)) {
                    //加载推荐数据
                    loadOpusList(false, true);
                    //推荐播放器上报
                    StatisticsReporter.onEvent("dk_recommend_refresh");
                }
                break;
            case 2000:
                // Reported before the network check, so offline refresh attempts are counted too.
                StatisticsReporter.onEvent("dk_recommend_refresh");
                if (!DeviceUtil.isNetworkAvailable(context)) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.fx_network_error_off));
                    return;
                }
                loadOpusList(false, true);
                break;
            default:
                break;
        }
    }

    //是否已到最后一个作品，或列表为空
    private boolean isAtLastOpus() {
        PlayerController model = host.getService(PlayerController.class);
        int curPage = model.getCurrentIndex();
        if (model.isFromPlayList()) {
            if (model.getOpusList().size() == curPage + 1) {
                return true;
            }
        } else {
            if (model.getOpusList().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void selectOpus(int index) {
        PlayerController model = host.getService(PlayerController.class);
        int last = model.getCurrentIndex();
        // Compares with the stored index before it is overwritten, so re-selecting the same page
        // reports no play entry.
        if (last != index) {
            reportPlayEnter(index);
        }
        reportBrowseDepth(index);
        model.setCurrentIndex(index);
        ArrayList<OpusInfo> opusList = model.getOpusList();
        // The preload manager gets the current list each time, as loads may have grown it since
        // the last selection.
        SvPreloadManager.getInstance().updateOpusList(opusList);
        SvPreloadManager.getInstance().updateIndex(index);
        // PlayerLoadPresenter answers 103 by updating the first-page flag and the end-of-list
        // indicator.
        host.onEvent(103, null);
    }

    /**
     * Reports how far the user has moved from the start position, only when it exceeds the largest
     * depth so far. Worked case: start 3, stored max 5, index 10 gives delta 7, which is reported
     * as "7" and stored as the new max.
     */
    private void reportBrowseDepth(int index) {
        final PlayerController model = host.getService(PlayerController.class);
        int lastIndex = model.getStartPosition();
        int threshHold = model.getMaxBrowseDepth();
        int delta = Math.abs(index-lastIndex);
        if (delta > threshHold) {
            StatisticsReporter.onEvent("dk_recommend_browse_depth", delta + "");
            model.setMaxBrowseDepth(delta);
        }
    }

    private void reportPlayEnter(int index) {
        final PlayerController model = host.getService(PlayerController.class);
        ArrayList<OpusInfo> opusList = model.getOpusList();
        String name = model.getCategoryId() + "";
        // An index beyond the list is skipped without reporting.
        if (index < opusList.size()) {
            OpusInfo info = opusList.get(index);
            String id = info.getId();
            StatisticsReporter.onEvent("dk_video_play_enter", id, name,
                    StatisticsParams.create().put("videoFrom", info.videoFrom)
                            .put("recommendId", info.recommendId)
                            .put("userflag", AppContextHolder.getProcessFlag()).build());
            String infoOnlick = BeatPointStatistics.buildVideoInfo(info);
            StatisticsReporter.onEvent("dk_video_play_switch", id, name, infoOnlick);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // State 1 is dragging; any other state resets the end-tip counter, so the tip can show
        // again after the next scroll.
        if (state == 1) {
            DisplayUtils.onViewDragged(host.getActivity(), view.getViewPager());
        } else {
            scrollCount = 0;
        }
        if (state == 1) {//拖动
            PlayerController controller = host.getService(PlayerController.class);
            if (controller == null) return;
            int currentPage = controller.getCurrentIndex();
            ArrayList<OpusInfo> movieList = controller.getOpusList();
            if (movieList != null) {
                int pagerSize = movieList.size();
                int triggerPage = -1;
                // Long lists load when fewer than 15 items remain after the current one, for
                // example from index 26 in a list of 40. Shorter lists use two-thirds with integer
                // division: a list of 20 gives 13, so loading starts at index 12. An empty list
                // gives 0 and always triggers, leaving the hasMore check in loadNextPage to
                // decide.
                if (pagerSize > 30) {
                    //绝对位置
                    triggerPage = currentPage > (pagerSize - 15) ? 1 : 0;
                } else {
                    //比例位置
                    triggerPage = ((currentPage + 1) >= (pagerSize * 2 / 3)) ? 1 : 0;
                }
                if (triggerPage == 1) {
                    loadNextPage();
                }
            }
        }

        // Image loading stays paused during both dragging and settling, and resumes only when the
        // pager is idle.
        if (state == 0) {
            Fresco.getImagePipeline().resume();
            AppContext.getImageLoader().resume();
        } else {
            Fresco.getImagePipeline().pause();
            AppContext.getImageLoader().pause();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.debug("onPageScrolled", "position ,positionOffset ,positionOffsetPixels, moveCount=" + position + "," +
                positionOffset + "," + positionOffsetPixels + "," + scrollCount);
        // After the tip is shown, further callbacks return at once until onScrollStateChanged
        // resets the counter.
        if (scrollCount == -1) {
            return;
        }else if(scrollCount > 4 && playerModel != null && playerModel.shouldShowEndTip()) {
            scrollCount = -1;//避免重复刷新ui
            String msg = loader.getCategoryEndTip();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(getActivity(), msg);
            }
            return;
        }

        // Only callbacks with the page fully at rest count, which happens when a fling meets the
        // end of the list.
        if (positionOffset == 0.0f && positionOffsetPixels == 0) {
            scrollCount += 1;
        }
    }

    @Override
    public Fragment createFragment(int index) {
        PlayerFragment player = new PlayerFragment();
        Bundle bundle = new Bundle();
        // The fragment reads its index from this argument key.
        bundle.putInt("video.fragment.index", index);
        player.setArguments(bundle);
        return player;
    }

    @Override
    public void loadOpusList(final boolean reportEnter, boolean pagerUp) {
        final PlayerController controller = host.getService(PlayerController.class);
        if (controller == null) return;
        // A load already in progress makes this call a no-op, including a user refresh.
        if (controller.isLoading()) {
            return;
        }
        controller.setLoading(true);
        host.onEvent(116, null);
        // Always requests page 1; pagerUp is passed to the loader unchanged.
        loader.refreshOpusList(context, 1, pagerUp, new OpusLoadCallback() {
            @Override
            public void onLoadError(Integer code, String msg) {
                controller.setLoading(false);
                // With nothing to show, the retry layout stays visible instead of raising 117.
                if (controller.getOpusList() == null || controller.getOpusList().size() == 0) {
                    view.showLoading(true);
                } else {
                    host.onEvent(117, null);
                }
            }

            @Override
            public void onLoadComplete() {
                controller.setLoading(false);
                if (controller.getOpusList() == null || controller.getOpusList().size() == 0) {
                    view.showLoading(true);
                } else {
                    host.onEvent(117, null);
                }
            }

            @Override
            public void onLoadSuccess(List<OpusInfo> opusInfoList) {
                // An empty result keeps the existing list and pages; otherwise the loaded videos
                // are added with the true flag and the pager is rebuilt at position 0.
                if (opusInfoList.size() > 0) {
                    controller.addOpusList(opusInfoList, true);
                    view.refreshPages(0);
                    controller.setCurrentIndex(0);
                }
                controller.setLoading(false);
                host.onEvent(117, null);

                // The play-entry report uses the first loaded video, or empty strings when none
                // came back, and passes the category id as its second value.
                if (reportEnter) {
                    int curPosition = controller.getCategoryId();
                    String id = "";
                    String videoFrom = "";
                    String recommendId = "";
                    String nPosition = curPosition + "";
                    if (opusInfoList.size() > 0) {
                        id = opusInfoList.get(0).id;
                        videoFrom = opusInfoList.get(0).videoFrom;
                        recommendId = opusInfoList.get(0).recommendId;
                    }

                    StatisticsReporter.onEvent("dk_video_play_enter", id, nPosition,
                            StatisticsParams.create().put("videoFrom", videoFrom)
                                    .put("recommendId", recommendId)
                                    .put("userflag", AppContextHolder.getProcessFlag()).build());
                }
            }
        });
    }

    /**
     * Appends the next page. It returns without any event when offline, when no more pages exist,
     * or while a load is running.
     */
    private void loadNextPage() {
        final PlayerController controller = host.getService(PlayerController.class);
        if (!DeviceUtil.isNetworkAvailable(context)) {
            return;
        }
        if (controller == null || !controller.hasMore()) {
            return;
        }
        if (controller.isLoading()) {
            return;
        }
        controller.setLoading(true);
        host.onEvent(116, null);
        loader.loadMore(context, new OpusLoadCallback() {
            @Override
            public void onLoadError(Integer code, String msg) {
                controller.setLoading(false);
                // Up to 3 retries are made, each raising 117 first. The loading flag is cleared
                // before the recursive call, so that call passes the loading check.
                if (!isRetryable() || retryCount >= 3) {
                    host.onEvent(117, null);
                } else {
                    ++retryCount;
                    host.onEvent(117, null);
                    loadNextPage();
                }
            }

            @Override
            public void onLoadComplete() {
                controller.setLoading(false);
                host.onEvent(117, null);
            }

            @Override
            public void onLoadSuccess(List<OpusInfo> opusInfoList) {
                // A null result adds nothing and leaves retryCount unchanged, but the loading flag
                // is still cleared.
                if (opusInfoList != null) {
                    controller.addOpusList(opusInfoList, false);
                    view.notifyDataChanged();
                    retryCount = 0;//重置重试次数
                }
                controller.setLoading(false);
                host.onEvent(117, null);
            }
        });
    }

    /**
     * Returns false when no controller exists or when the source value is 129, so such loads are
     * never retried.
     */
    private boolean isRetryable() {
        PlayerController controller = host.getService(PlayerController.class);
        if (controller == null) return false;
        boolean fromUrlSource = controller.getFrom() == 129;
        return !fromUrlSource;
    }
}
