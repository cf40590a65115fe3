/*
 * Shows the likes list page. LikeListPresenter, created in createDataSource with this fragment as
 * its view, loads the pages, and the callbacks onDataLoaded, onLoadError and showLoading update
 * the adapter and the empty-state view. The KEY_SHOW_PAGE_IN_TYPE argument selects between two
 * variants, which changes the exposure event name, the player source code and whether the adapter
 * is expanded. Exposure reporting is reset and tracked on each reload and again whenever scrolling
 * goes idle, using the layout manager's visible range. needRefresh, set when the page is shown or
 * hidden, makes the next onResume reload from page 1.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.stats.ExposureReporter;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.HeaderAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.LikeListAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class SVMineLikeListFragment extends SVBaseListFragment<SVMineLikeListEntity.SVMineLikeEntity> {

    @Override
    protected int getMessageType() {
        return 1;
    }

    private LikeListAdapter adapter;
    private ExposureReporter exposureTracker;

    private long kugouId;
    private int showPageType = 0;

    private String title = "";
    private SvRecordEntranceHelper authHelper;
    /**
     * Set by onShow and onHide, and cleared by onResume once it triggers a reload.
     */
    private boolean needRefresh = false;


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a later onResume does not reload again unless
        // the page was shown or hidden in between.
        if (needRefresh && dataSource != null) {
            needRefresh = false;
            dataSource.loadData(true);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        this.needRefresh = true;
        // The fixed title is applied only on the user's own list; onHide restores the title
        // captured in onCreate.
        if (dataSource != null && dataSource.isSelf() && getPrimaryPresenter() != null ) {
            getPrimaryPresenter().setTitle("收到的点赞");
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        this.needRefresh = true;
        if (getPrimaryPresenter() != null) {
            getPrimaryPresenter().setTitle(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authHelper = new SvRecordEntranceHelper(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give -1 for the user id and 0 for the page type; with no arguments at
            // all, both fields keep their initial value of 0.
            kugouId = bundle.getLong("KEY_KG_ID", -1);
            showPageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 0);
        }
        title = getFragTitle();
        // The tracker is always created here, with one of two event names chosen by showPageType,
        // so onDataLoaded and onScrollStateChanged can use it without a null check after onCreate.
        if (showPageType == 0) {
            exposureTracker = new ExposureReporter<SVMineLikeListEntity.SVMineLikeEntity>("dk_message_praise_exposure", exposureCallback);
        } else {
            exposureTracker = new ExposureReporter<SVMineLikeListEntity.SVMineLikeEntity>("dk_mine_praise_exposure", exposureCallback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needsTertiaryPresenter()) {
            getTertiaryPresenter().setDefaultIcon(R.drawable.dk_pub_empty_img_praise_240x240);
            // The empty-state action runs clearUnreadMessages, which opens recording through the
            // helper after a login check, and then reports a click event.
            getTertiaryPresenter().getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearUnreadMessages();
                    StatisticsReporter.onEvent("dk_msg_like_tab_record_click");
                }
            });
        }

    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(getActivity());
    }

    @Override
    public DelegateViewAdapter<SVMineLikeListEntity.SVMineLikeEntity, BaseCallback.ItemHolder<SVMineLikeListEntity.SVMineLikeEntity>> createAdapter() {
        // The adapter and its click listener are built once; later calls return the same instance.
        if (adapter == null) {
            adapter = new LikeListAdapter();
            adapter.setProfileUserId(kugouId);
            adapter.setOnItemClickListener(new HeaderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Clicks are ignored while canPullToRefresh reports true or when login is not
                    // confirmed.
                    if (canPullToRefresh() || !LoginChecker.checkLogin()) {
                        return;
                    }

                    SVMineLikeListEntity.SVMineLikeEntity entity = adapter.getItem(position);
                    if (entity == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The player receives a one-item list that holds only the clicked video's id.
                    List<OpusInfo> lstOpus = new ArrayList<>();
                    OpusInfo info = new OpusInfo();
                    info.id = entity.video_id;
                    lstOpus.add(info);
                    if (showPageType == 0) {
                        bundle.putInt("key.from", 111);
                    } else {
                        bundle.putInt("key.from", 114);
                    }
                    // The position is made relative to the data rows: with one header, adapter
                    // position 3 becomes 2.
                    bundle.putInt("key.position", position - adapter.getHeaderCount());
                    bundle.putInt("key.user.id", entity.kugou_id);
                    ActivityHelper.openPlayer(getActivity(), bundle, lstOpus);
                    StatisticsReporter.onEvent("dk_msg_like_tab_enter_player");
                    StatisticsReporter.onEvent("dk_mine_praise_video_play_enter", dataSource.getHeaderCount() + "");
                }

                @Override
                public void onItemClick(int position) {
                    if (canPullToRefresh() || ClickUtil.isFastClick()) {
                        return;
                    }
                    SVMineLikeListEntity.SVMineLikeEntity entity = adapter.getItem(position);
                    if (entity == null) {
                        return;
                    }
                    // Only positive ids have a profile page, and other ids get a toast instead;
                    // both events are reported in either case.
                    if (entity.kugou_id > 0) {
                        ActivityHelper.openMineHome((Context) getActivity(), (long) entity.kugou_id);
                    } else {
                        ToastUtils.showToast(getActivity(), "该游客无个人主页", Toast.LENGTH_SHORT);
                    }
                    StatisticsReporter.onEvent("dk_msg_like_tab_avatar_click");
                    StatisticsReporter.onEvent("dk_mine_praise_header_click_success", dataSource.getHeaderCount() + "");
                }
            });
        }
        return adapter;
    }


    @Override
    protected ListContract.Presenter createDataSource() {
        // This fragment is passed as the presenter's view, so the presenter's callbacks and
        // forwarded scroll states arrive in the methods below.
        return new LikeListPresenter(this, getArguments());
    }

    @Override
    public void onLoadError(boolean isRefresh, int errorCode, String errorMsg) {
        super.onLoadError(isRefresh, errorCode, errorMsg);
        // A failed refresh hides the empty-state action button.
        if (needsTertiaryPresenter() && isRefresh) {
            getTertiaryPresenter().setActionVisible(false);
        }

    }

    @Override
    public void onDataLoaded(boolean isReload, List<SVMineLikeListEntity.SVMineLikeEntity> list) {
        if (adapter != null)
            adapter.setProfileUserId(kugouId);
        if (isReload) {
            // Only a reload clears earlier exposure records; appended pages are tracked later,
            // when scrolling goes idle.
            exposureTracker.reset();
            exposureTracker.track(list, 500L);
        }

        super.onDataLoaded(isReload, list);

        if (dataSource == null || adapter == null) {
            return;
        }
        // The adapter is expanded only for page type 0 once the last page has loaded; for example,
        // hasMore false with showPageType 0 gives true. This step is skipped when there is no
        // presenter or adapter.
        adapter.setExpanded(showPageType == 0 && !dataSource.isHasMore());
    }

    @Override
    public void showLoading(boolean is) {
        super.showLoading(is);
        if (needsTertiaryPresenter()) {
            // The empty-state text and action are set on every call, whether loading starts or
            // ends. The user's own list gets the host hint with the action shown, and other lists
            // get the generic empty text with the action hidden.
            if (dataSource != null && dataSource.isSelf()) {
                getTertiaryPresenter().showIcon(R.string.dk_host_like_list_empty_hint);
                getTertiaryPresenter().setActionVisible(true);
            } else {
                getTertiaryPresenter().showIcon(R.string.dk_common_list_is_empty);
                getTertiaryPresenter().setActionVisible(false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Reached when the presenter forwards a scroll state; only the idle state reports
        // exposure, over all adapter items.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            exposureTracker.track(adapter.getItems());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) {
            exposureTracker.release();
        }
        if (authHelper != null) {
            authHelper.release();
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate hands it to the reporter.
     */
    private ExposureReporter.Callback exposureCallback = new ExposureReporter.Callback<SVMineLikeListEntity.SVMineLikeEntity>() {
        @Override
        public int[] getVisibleRange() {
            if (layoutManager != null) {
                // The cast relies on createLayoutManager returning a FixLinearLayoutManager; with
                // no layout manager the range is null.
                return new int[]{((FixLinearLayoutManager) layoutManager).findFirstVisibleItemPosition(),
                        ((FixLinearLayoutManager) layoutManager).findLastVisibleItemPosition()};
            }
            return null;
        }

        @Override
        public BrowesDepthEntity buildBrowseDepth(SVMineLikeListEntity.SVMineLikeEntity entity, int position) {
            if (entity == null) {
                return null;
            }
            BrowesDepthEntity browesDepthEntity = new BrowesDepthEntity();
            browesDepthEntity.videoId = entity.video_id;
            // The position is sent as text, so 4 becomes "4".
            browesDepthEntity.position = position + "";
            return browesDepthEntity;
        }

        @Override
        public List<BrowesDepthEntity> buildBrowseDepthList(SVMineLikeListEntity.SVMineLikeEntity o, int type, int start, int end) {
            return null;
        }
    };


    /**
     * Does nothing unless login is confirmed; otherwise it opens recording, provided the helper
     * created in onCreate is present.
     */
    private void clearUnreadMessages() {
        if (!LoginChecker.checkLogin()) {
            return;
        }

        if (authHelper != null) {
            authHelper.openRecordWithDefaults();
        }
    }
}
