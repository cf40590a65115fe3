/*
 * Shows the costar message list and lets the user start recording from its empty state. onCreate
 * creates a SvRecordEntranceHelper that onDestroy releases. onViewCreated styles the
 * pull-to-refresh layout and wires the empty-state action button to open recording.
 * CostarPresenter feeds onDataLoaded, which merges load-more pages with the adapter's items, and
 * tapping a row opens the player for that row's video.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.auth.dialog.SvRecordEntranceHelper;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.HeyanAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgCostarEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.CostarPresenter;

import java.util.List;

public class SVMsgHeyanListFragment extends SVBaseListFragment<SVMsgCostarEntity> {

    private HeyanAdapter heyanAdapter;
    /**
     * Lives from onCreate to onDestroy; the empty-state action uses it to open recording.
     */
    private SvRecordEntranceHelper recordEntranceHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordEntranceHelper = new SvRecordEntranceHelper(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (ptrLayout != null){
            ptrLayout.setBackgroundResource(R.color.dk_c_f8f8f8);
        }
        if (needsTertiaryPresenter()){
            getTertiaryPresenter().setDefaultIcon(R.drawable.dk_pub_empty_img_works_240x240);
            // The click opens recording only when logged in, but the record-click event is
            // reported in either case.
            getTertiaryPresenter().getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearUnreadMessages();
                    StatisticsReporter.onEvent("dk_msg_costar_tab_record_click");
                }
            });
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(getActivity());
    }

    @Override
    public DelegateViewAdapter<SVMsgCostarEntity, BaseCallback.ItemHolder<SVMsgCostarEntity>> createAdapter() {
        // Created once; later calls reuse the adapter and the listener already set on it.
        if (heyanAdapter == null) {
            heyanAdapter = new HeyanAdapter();
            heyanAdapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {
                    // A null item ends the click with no navigation and no event.
                    SVMsgCostarEntity costarEntity = heyanAdapter.getItem(i);
                    if (costarEntity == null){
                        return;
                    }
                    ActivityHelper.openPlayerForOpus(getActivity(),costarEntity.video_id,costarEntity.video_cover,"",125);
                    StatisticsReporter.onEvent("dk_msg_costar_tab_enter_player");
                }
            });
        }
        return heyanAdapter;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        return new CostarPresenter(this, getArguments());
    }

    @Override
    public void showLoading(boolean loading) {
        super.showLoading(loading);
        if (needsTertiaryPresenter()){
            // Loading resets the empty state to the costar hint with the record action visible,
            // which undoes what a failed refresh hides.
            getTertiaryPresenter().showIcon(R.string.dk_host_costar_list_empty_hint);
            getTertiaryPresenter().setActionVisible(true);
        }
    }

    @Override
    public void onLoadError(boolean refresh, int statusCode, String errorMessage) {
        super.onLoadError(refresh, statusCode, errorMessage);
        // Only a failed refresh switches the empty state to the generic empty text and hides the
        // record action; a failed load-more leaves it as it is.
        if (needsTertiaryPresenter() && refresh){
            getTertiaryPresenter().showIcon(R.string.dk_common_list_is_empty);
            getTertiaryPresenter().setActionVisible(false);
        }
    }

    @Override
    public void onDataLoaded(boolean refresh, List<SVMsgCostarEntity> datas) {
        // Refresh pages pass through as given, while load-more pages are first merged with the
        // adapter's items by CostarPresenter.
        super.onDataLoaded(refresh, !refresh && dataSource != null && dataSource instanceof CostarPresenter ? ((CostarPresenter) dataSource).mergeEntities(heyanAdapter.getItems(), datas) : datas);
        if (dataSource != null && heyanAdapter != null) {
            // After each load, the no-more-data flag is set to the opposite of isHasMore.
            heyanAdapter.setNoMoreData(!dataSource.isHasMore());
        }
    }

    @Override
    public void onDataChanged(ListContract.Presenter presenter) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recordEntranceHelper != null){
            recordEntranceHelper.release();
        }
    }

    private void clearUnreadMessages() {
        // Without login nothing happens; otherwise the helper opens recording with its defaults.
        if (!LoginChecker.check()) return;
        if (recordEntranceHelper != null){
            recordEntranceHelper.openRecordWithDefaults();
        }
    }

    @Override
    protected int getMessageType() {
        return 4;
    }
}
