/*
 * Concrete works or likes list that owns an OpusListPresenter and an ExposureReporter, both built
 * in onCreate from the fragment arguments. onViewCreated connects the presenter to scrolling and
 * tries the first lazy load, which setUserVisibleHint tries again. On refresh, onDataLoaded
 * replaces the list. On paging, it merges duplicates into the existing items and appends the rest,
 * and it feeds the items to the reporter. onItemClick maps a grid position to an item index,
 * skipping header and draft cells, and opens the player.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.info.OpusInfoHolder;
import com.zaltatro.shortvideo.widget.PresenterScrollListener;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.common.event.RefreshEvent;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenters.OpusListPresenter;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.Iterator;
import java.util.List;

public class SVOpusListNestScrollFragment extends SVMineSubNestScrollFragment {

    /**
     * type selects works or likes, and off sets the empty-state height; parent arguments are
     * carried over by createArguments.
     */
    public static SVOpusListNestScrollFragment newInstance(int type, int off, Bundle parentArguments) {
        final Bundle arguments = createArguments(type, off, parentArguments);
        Logger.debug("SVOpusListFragment", "newInstance: offset" + off);
        final SVOpusListNestScrollFragment fragment = new SVOpusListNestScrollFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Separate from the base class's presenter field, which changes only through setPresenter;
     * this one serves event reloads, scrolling and clicks.
     */
    private ListContract.Presenter listPresenter;
    private ExposureReporter exposureTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listPresenter = new OpusListPresenter(this, getArguments());
        this.exposureTracker = new ExposureReporter<OpusInfo>("dk_mine_opus_exposure", new ExposureReporter.Callback<OpusInfo>() {
            @Override
            public int[] getVisibleRange() {
                // Stays null before the layout manager exists, and also when reading positions
                // throws.
                int[] range = null;
                try {
                    if (layoutManager != null) {
                        range = new int[2];
                        range[0] = layoutManager.findFirstVisibleItemPosition();
                        range[1] = layoutManager.findLastVisibleItemPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return range;
            }

            @Override
            public BrowesDepthEntity buildBrowseDepth(OpusInfo opusInfo, int position) {
                if (opusInfo == null) {
                    return null;
                }
                final BrowesDepthEntity entity = new BrowesDepthEntity();
                entity.videoId = opusInfo.id;
                entity.position = "" + position;
                return entity;
            }

            @Override
            public List<BrowesDepthEntity> buildBrowseDepthList(OpusInfo opusInfo, int position, int visibleStart, int visibleEnd) {
                return null;
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added here because recyclerView and listPresenter both exist by this point.
        recyclerView.addOnScrollListener(new PresenterScrollListener<>(getActivity(), this.listPresenter));
        if (adapter != null) {
            adapter.setOnItemClickListener(this);
        }
        // super has just set the view-created flag, so if the tab is already visible the first
        // load starts now.
        onLazyLoad();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug("SVOpusListFragment", "setUserVisibleHint: " + isVisibleToUser);
        // Does nothing before the view exists; onViewCreated tries again.
        onLazyLoad();
    }

    public void onEventMainThread(final OpusInfoHolder event) {
        // Opus-info events reload only the user's own list, and only while it is visible.
        if (listPresenter != null && listPresenter.isSelf() && getUserVisibleHint()) {
            listPresenter.loadData(true);
        }
    }

    public void onEventMainThread(RefreshEvent e) {
        if (listPresenter != null) {
            // Reloads regardless of owner or visibility.
            listPresenter.loadData(true);
        }
    }

    @Override
    public CharSequence lazyInit() {
        final int type = getType();
        // Each known type maps to a fixed label; any other value falls back to the base result.
        switch (type) {
            case SubType.OPUS:
                return "作品";
            case SubType.LIKES:
                return "喜欢";
        }
        return super.lazyInit();
    }

    @Override
    public void loadFromArguments(Bundle arguments, boolean refresh) {
        if (listPresenter != null) {
            listPresenter.readArguments(arguments);
            // A visible tab reloads at once, but only if it has loaded before; a hidden tab, or a
            // call without refresh, has its list cleared by resetView.
            if (getUserVisibleHint() && refresh) {
                if (dataLoaded) {
                    listPresenter.loadData(true);
                }
            } else {
                resetView();
            }
            // The new arguments may change isSelf, so the draft cell is checked again.
            requestDraftCheck();
        } else {
            // Without a presenter, only a new one is built here; nothing is loaded or reset.
            listPresenter = new OpusListPresenter(this, arguments);
        }
    }

    @Override
    public void onDataLoaded(boolean forRefresh, List<TopicEntity> data) {
        super.onDataLoaded(forRefresh, data);
        if (adapter != null) {
            if (forRefresh) {
                if (listPresenter != null) {
                    adapter.setSelf(listPresenter.isSelf());
                }
                adapter.setData(data);
                // A refresh clears the exposure state and tracks the new items; appended pages are
                // tracked once scrolling stops.
                exposureTracker.reset();
                exposureTracker.track(data, 500);
            } else {
                final List<TopicEntity> finalData = mergeTopics(adapter.getItems(), data);
                adapter.addData(finalData);
            }
        }
        // Only a refresh also restarts the base tracker.
        resumeExposure(forRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) {
            exposureTracker.release();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            exposureTracker.track(adapter.getItems());
        }
    }

    /**
     * Moves items of src that equal an item already in dst onto dst's slot and returns the rest to
     * append. Example: dst [A,B] and src [B2,C] with B2 equal to B gives dst [A,B2] and returns
     * [C]. Both lists are changed in place, and a null or empty list returns src as it is.
     */
    private List<TopicEntity> mergeTopics(List<TopicEntity> dst, List<TopicEntity> src) {
        if (src == null || src.isEmpty() || dst == null || dst.isEmpty()) {
            return src;
        }
        final Iterator<TopicEntity> iterator = src.iterator();
        while (iterator.hasNext()) {
            TopicEntity entity = iterator.next();
            // Null entries are skipped, stay in src and are appended.
            if (entity == null) continue;
            int index = dst.indexOf(entity);
            if (index >= 0) {
                dst.set(index, entity);
                iterator.remove();
            }
        }
        return src;
    }

    @Override
    public void onItemClick(View v, int position) {
        if (canPullToRefresh() || !LoginChecker.check()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        // Types 0, 1 and 3 do not open anything; type 100 is the draft cell and opens the draft
        // screen.
        if (type == 0 || type == 3 || type == 1) {
            return;
        }
        if (adapter.getItemViewType(position) == 100) {
            final Intent intent = new Intent(getActivity(), VideoDraftActivity.class);
            getActivity().startActivity(intent);
            return;
        }
        if (adapter.getItems().size() <= 0) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("key.from", listPresenter.isSelf() ? 115 : 116);
        // Header cells, and the draft cell when present, sit before the items. Example: 1 header,
        // 1 draft and position 5 give index 3; the result is then kept within 0 to size-1.
        int clickPosition = position - adapter.getHeaderCount();
        if (adapter.getDraftCount() > 0) {
            clickPosition--;
        }
        if (clickPosition < 0) {
            clickPosition = 0;
        }
        if (clickPosition >= adapter.getItems().size()) {
            clickPosition = adapter.getItems().size() - 1;
        }
        final TopicEntity topic = adapter.getItems().get(clickPosition);
        // The own list uses the signed-in user's id, and other lists use the item's owner id; both
        // are narrowed to int.
        final int playerId = listPresenter.isSelf() ? (int) UserInfoManager.getKugouId() : (int) topic.getKugou_id();
        bundle.putInt("key.position", clickPosition);
        bundle.putInt("key.user.id", playerId);
        ActivityHelper.openPlayer(getActivity(), bundle, adapter.getItems());
        // The cast holds because listPresenter is only ever assigned an OpusListPresenter here.
        StatisticsReporter.onEvent("dk_mine_opus_video_play_enter", ((OpusListPresenter) listPresenter).getUserId() + "");
    }
}
