/*
 * Shows a filter picker, inflated from a stub on first use, backed by a FilterController created
 * with filtering disabled. Every selection goes through selectFilter, which sets the controller
 * index, stores the filter data in the EditContext, refreshes the list, asks the presenter to
 * apply the filter and reports a statistics event. show remembers the selected index and clears
 * applied; confirm keeps the current choice and cancel goes back to the remembered one, and the
 * applied flag lets only the first of them act after each show.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.res.R;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FilterListAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoFilterContract.FilterPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.VideoFilterContract.FilterView;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.video.route.VideoRouter;

public class VideoFilterPanel extends BaseDelegate implements View.OnClickListener, AdapterView.OnItemClickListener, FilterView {

    private FilterController filterController;
    private ViewStub viewStub;
    private View panelView;
    private SvHorizontalListView filterListView;
    private BaseAdapter filterAdapter;
    private View cancelButton;
    private View okButton;
    /**
     * Index selected when show was last called; cancel goes back to it.
     */
    private int previousFilterIndex = 0;
    private FilterPresenter presenter;
    private EditContext dataManager;
    private VideoEditPlayParam playParam;
    /**
     * False only between show and the first confirm or cancel; it makes repeated confirm or cancel
     * calls do nothing.
     */
    private boolean applied = true;

    public VideoFilterPanel(Activity activity) {
        super(activity);
        filterController = VideoRouter.getInstance().filtersProvider.createFilterController(mActivity);
        filterController.setFilterEnabled(false);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isViewInvalid() {
        return isHostInvalid();
    }

    @Override
    public void attachPresenter(FrameStateRestorer presenter) {
        // Casts without a check, so the presenter passed in must be a FilterPresenter.
        this.presenter = (FilterPresenter) presenter;
    }

    @Override
    public void attachView(View delegateView) {
        super.attachView(delegateView);
        this.viewStub = (ViewStub) delegateView.findViewById(R.id.sv_video_edit_fun_filter);
        // Restores the saved filter. setEditContext and attachPresenter must have run first, since
        // selectFilter uses both. The adapter is still null here, so no list refresh happens.
        selectFilter(filterController.indexOfFilter(dataManager.getFilterData()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sv_video_edit_filter_cancel) {
            cancel();
        } else if (v.getId() == R.id.sv_filter_ok) {
            confirm();
        }
    }


    /**
     * Does nothing unless show has run since the last confirm or cancel.
     */
    public void confirm() {
        if (applied) {
            return;
        }
        applied = true;
        // Re-selects the value from getSelectedFilterIndex(), pushing it again to the data manager and
        // presenter before confirming.
        selectFilter(filterController.getSelectedFilterIndex());
        presenter.onFilterConfirm();
        hidePanel();
    }

    @Override
    public void cancel() {
        if (applied) {
            return;
        }
        applied = true;
        // Reapplying the remembered index undoes any filters tried since show, in the data manager
        // and the presenter alike.
        selectFilter(previousFilterIndex);
        presenter.onFilterCancel();
        hidePanel();
    }

    /**
     * Inflates the stub once; the panel height depends on whether the edit type is 2, as in the
     * clipping panel.
     */
    private void initPanel() {
        panelView = viewStub.inflate();

        int panelHeight = 0;
        if (dataManager.getEditType() == 2) {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        } else {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        lp.height = panelHeight;

        filterListView = (SvHorizontalListView) panelView.findViewById(R.id.sv_video_edit_filter_listview);
        cancelButton = panelView.findViewById(R.id.sv_video_edit_filter_cancel);
        cancelButton.setOnClickListener(this);
        okButton = panelView.findViewById(R.id.sv_filter_ok);
        okButton.setOnClickListener(this);

        filterListView.setDividerWidth(DisplayUtils.dip2px(AppContext.getContext(), 1f));
        filterAdapter = new FilterListAdapter(mActivity, filterController);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(this);
    }

    @Override
    public void show(VideoEditPlayParam param) {
        applied = false;
        // Taken before any new selection is made while the panel is open.
        previousFilterIndex = filterController.getSelectedFilterIndex();
        this.playParam = param;
        if (panelView == null) {
            initPanel();
        }
        panelView.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }


    @Override
    public void setEditContext(EditContext editContext) {
        this.dataManager = editContext;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectFilter(position);
    }

    /**
     * The controller index is set first so getCurrentFilter returns the new filter; the adapter
     * refresh is skipped until initPanel has created it.
     */
    private void selectFilter(int position) {
        filterController.setFilterIndex(position);
        SVFilterDataEntity filterData = filterController.getCurrentFilter();
        dataManager.setFilterData(filterData);
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
        String filterName = filterController.getModel(position);
        float filterIntensity = filterController.getFilterIntensity(position);
        presenter.applyFilter(filterName, filterIntensity);

        // Reports the filter's Android identity, or an empty string when the filter or its
        // identity is null.
        StatisticsReporter.onEvent("dk_beat_edit_filter_select", (filterData != null && filterData.getAndroid_identity() != null) ? filterData.getAndroid_identity() : "");
    }

}
