/*
 * Shows the @-mention message list and drives GIF playback for its rows through an
 * ExposureTracker. onCreate builds the tracker with this fragment as listener, onViewCreated
 * attaches it to the list, and onResume and onPause start or stop it according to page visibility.
 * Pages from AtMePresenter arrive in onDataLoaded, which merges load-more pages with the adapter's
 * current items and restarts the tracker after a refresh. When the tracker asks for items,
 * getPlayItems maps the fully visible row range to the adapter's play items. Tapping a row opens a
 * one-video player, and tapping an avatar or mentioned user opens that user's home page.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.modul.listplaygif.ExposureTracker;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgAtmeAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.AtMePresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Message-center list of @-mention entries. It acts as the exposure tracker's listener, so the
 * tracker pulls the currently visible items from getPlayItems().
 */
public class SVMsgAtmeListFragment extends SVBaseListFragment<SVMsgAtmeEntity> implements ExposureTracker.ExposureListener {

    /**
     * Null until createAdapter runs; after that it is read by the click handlers, onDataLoaded and
     * getPlayItems.
     */
    private MsgAtmeAdapter atmeAdapter;
    /**
     * Built in onCreate; every later use null-checks it, so calls made before onCreate do nothing.
     */
    private ExposureTracker mPlayHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayHelper = new ExposureTracker();
        mPlayHelper.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches only after super.onViewCreated; if recyclerView is still null here, the tracker
        // stays unattached for this view.
        if (mPlayHelper != null && recyclerView != null){
            mPlayHelper.attach(recyclerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause share the same check, so the tracker plays only while the fragment
        // is resumed and its user-visible hint is true, and is paused in every other case.
        clearUnreadMessages();

    }

    @Override
    public void onPause() {
        super.onPause();
        clearUnreadMessages();
    }

    // Toggles the exposure tracker with the page's visibility
    private void clearUnreadMessages() {
        if (mPlayHelper != null) {
            if (isResumed() && getUserVisibleHint()) {
                mPlayHelper.resume(true);
            } else {
                mPlayHelper.pause();
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // getPlayItems casts the layout manager to FixLinearLayoutManager, so this must keep
        // returning that type.
        return new FixLinearLayoutManager(getActivity());
    }

    @Override
    public DelegateViewAdapter<SVMsgAtmeEntity, BaseCallback.ItemHolder<SVMsgAtmeEntity>> createAdapter() {
        if (atmeAdapter == null) {
            atmeAdapter = new MsgAtmeAdapter();
            atmeAdapter.setOnItemActionListener(new MsgAtmeAdapter.OnAtmeItemActionListener() {

                @Override
                public void onAvatarClick(int position) {
                    // Requires login, then checks the position against the current item count so
                    // that a stale position is ignored instead of failing.
                    if (!LoginChecker.check()) return;
                    if (position < 0 || position >= atmeAdapter.getItemCount()) return;
                    SVMsgAtmeEntity atmeEntity = atmeAdapter.getItem(position);
                    if (atmeEntity == null) return;
                    ActivityHelper.openMineHome(getActivity(), atmeEntity.kugouId);
                }

                @Override
                public void onAtUserClick(String kugouHash, long kugouId) {
                    ActivityHelper.openMineHome(getActivity(), kugouId);
                }

                @Override
                public void onItemClick(View view, int position) {
                    if (!LoginChecker.check()) return;
                    if (position < 0 || position >= atmeAdapter.getItemCount()) return;
                    SVMsgAtmeEntity atmeEntity = atmeAdapter.getItem(position);
                    if (atmeEntity == null) return;
                    // Builds a one-item playlist holding only the tapped video's id, so the player
                    // opens at index 0 of page 0.
                    OpusInfo opusInfo = new OpusInfo();
                    opusInfo.setId(atmeEntity.video_id);
                    ArrayList<OpusInfo> mOpusList = new ArrayList<>();
                    mOpusList.add(opusInfo);
                    Bundle bundle = new Bundle();
                    // For entries with type 2 and a non-empty comment id, the player is asked to
                    // show comments with that comment on top; other entries open the video alone.
                    if (atmeEntity.type == 2 && !TextUtils.isEmpty(atmeEntity.comment_id)){
                        opusInfo.isShowComment = true;
                        opusInfo.topCommentId = atmeEntity.comment_id;
                    }
                    bundle.putInt("key.from", 127);
                    bundle.putInt("key.position", 0);
                    bundle.putInt("key.page.index", 0);
                    ActivityHelper.openPlayer(getActivity(), bundle, mOpusList);
                }
            });
        }
        return atmeAdapter;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        return new AtMePresenter(this, getArguments());
    }

    @Override
    public void showLoading(boolean loading) {
        super.showLoading(loading);
        if (needsTertiaryPresenter()){
            getTertiaryPresenter().showIcon(R.string.dk_msg_tab_atme_empty_hint);
        }
    }

    @Override
    public void onLoadError(boolean refresh, int statusCode, String errorMessage) {
        super.onLoadError(refresh, statusCode, errorMessage);
    }

    @Override
    public void onDataLoaded(boolean refresh, List<SVMsgAtmeEntity> datas) {
        // On refresh the page is passed to the base class unchanged; on load-more the presenter's
        // merge of the adapter's current items with the new page is passed instead.
        super.onDataLoaded(refresh, !refresh && dataSource != null && dataSource instanceof AtMePresenter ? ((AtMePresenter) dataSource).mergeEntities(atmeAdapter.getItems(), datas) : datas);
        if (dataSource != null && atmeAdapter != null) {
            // After each load, the adapter's no-more-data flag is set to the opposite of the
            // presenter's isHasMore.
            atmeAdapter.setNoMoreData(!dataSource.isHasMore());
        }
        updateLoadingView(refresh);
    }

    @Override
    public void onDataChanged(ListContract.Presenter presenter) {

    }

    public void updateLoadingView(boolean isRefresh) {
        // Only a refresh restarts the tracker; load-more pages leave its state alone.
        if (isRefresh && mPlayHelper != null){
            mPlayHelper.refresh();
        }
    }

    @Override
    public List<PlayGifItem> getPlayItems() {
        if (recyclerView == null) {
            return null;
        }
        FixLinearLayoutManager fixLinearLayoutManager = (FixLinearLayoutManager) recyclerView.getLayoutManager();
        if (fixLinearLayoutManager == null) {
            return null;
        }
        // Only completely visible rows count, so a row cut off at either edge is not played. If
        // first is -1 while last is 3, first is clamped to 0 and rows 0 to 3 are used; a last of
        // -1 returns null.
        int firstVisiblePosition = fixLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = fixLinearLayoutManager.findLastCompletelyVisibleItemPosition();
        if (lastVisiblePosition < 0) {
            return null;
        }
        if (firstVisiblePosition < 0) {
            firstVisiblePosition = 0;
        }
        if (firstVisiblePosition > lastVisiblePosition) {
            return null;
        }
        return atmeAdapter != null ? atmeAdapter.getPlayGifItems(recyclerView,firstVisiblePosition,lastVisiblePosition) : null;
    }

    @Override
    protected int getMessageType() {
        return 8;
    }
}
