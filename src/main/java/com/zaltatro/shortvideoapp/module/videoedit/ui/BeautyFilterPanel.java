/*
 * Shows a filter panel that is built on first use and applies each filter the user taps straight
 * to the edit session and the preview. attachView must run before showPanel, because the ViewStub
 * that showPanel inflates is looked up there. Each showPanel call records the controller's current
 * index. Confirm re-applies the controller's selected index and cancel re-applies that recorded
 * index; both then notify the effect listener and hide the panel. A radio group switches between
 * the filter and beauty subpanels, and confirm and cancel do anything only while the filter tab is
 * active.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.zaltatro.app.R;
import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FilterListAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.BeautyPanelContract;
import com.zaltatro.shortvideoapp.module.videoedit.model.EditContext;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.video.route.VideoRouter;

public class BeautyFilterPanel extends BaseDelegate implements View.OnClickListener,
        AdapterView.OnItemClickListener, BeautyPanelContract.BeautyPanelCallback {

    private BeautyPanelContract.EffectListener effectListener;
    private EditContext editSession;
    private BaseAdapter filterAdapter;
    private ViewGroup filterPanel;
    private ViewGroup beautyPanel;
    private SvHorizontalListView filterList;
    private View confirmView;
    private View cancelView;
    private FilterController filterController;
    /**
     * Starts true, so confirm or cancel before the first showPanel returns at once; set true again
     * before re-applying so a second tap cannot run the close path twice.
     */
    private boolean isPanelHidden = true;
    /**
     * Index to fall back to on cancel, taken fresh on every showPanel.
     */
    private int savedFilterIndex = 0;
    private RadioGroup typeGroup;
    private View panelView;
    private ViewStub panelStub;
    // 1：滤镜，2：美颜
    private int currentTab = 1;

    private VideoEditPlayParam playParam;

    public BeautyFilterPanel(Activity activity) {
        super(activity);
        filterController = VideoRouter.getInstance().filtersProvider.createFilterController(mActivity);
        // Filtering starts disabled in the controller and nothing in this class turns it back on.
        filterController.setFilterEnabled(false);
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        panelStub = (ViewStub) root.findViewById(R.id.sv_video_edit_fun_beauty);
    }

    @Override
    public void showPanel(VideoEditPlayParam playParam) {
        isPanelHidden = false;
        // The snapshot is taken on every open, so cancel goes back to the index at the start of
        // the current open, not the first one.
        savedFilterIndex = filterController.getSelectedFilterIndex();
        this.playParam = playParam;
        // A ViewStub can inflate only once, so the inflated view is kept and reused on later
        // opens.
        if (panelView == null) {
            initPanel();
        }
        panelView.setVisibility(View.VISIBLE);
    }

    private void initPanel() {
        panelView = panelStub.inflate();
        typeGroup = (RadioGroup) panelView.findViewById(R.id.videoedit_beauty_type);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.videoedit_radio_filter) {
                    currentTab = 1;
                    filterPanel.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the hidden subpanel's layout space, so switching tabs does
                    // not resize the panel.
                    beautyPanel.setVisibility(View.INVISIBLE);
                } else if (checkedId == R.id.videoedit_radio_beauty) {
                    currentTab = 2;
                    filterPanel.setVisibility(View.INVISIBLE);
                    beautyPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        filterPanel = (ViewGroup) panelView.findViewById(R.id.videoedit_filter);
        beautyPanel = (ViewGroup) panelView.findViewById(R.id.videoedit_beauty);
        filterList = (SvHorizontalListView) panelView.findViewById(R.id.sv_video_edit_filter_listview);
        cancelView = panelView.findViewById(R.id.videoedit_beauty_cancel);
        cancelView.setOnClickListener(this);
        confirmView = panelView.findViewById(R.id.videoedit_beauty_confirm);
        confirmView.setOnClickListener(this);
        // The 1dp gap is turned into pixels for the current screen density.
        filterList.setDividerWidth(DisplayUtils.dip2px(AppContext.getContext(), 1f));
        filterAdapter = new FilterListAdapter(mActivity, filterController);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.videoedit_beauty_cancel) {
            cancel();
        } else if (id == R.id.videoedit_beauty_confirm) {
            confirm();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The list position is used directly as the filter index; false marks this as a live
        // preview rather than a close.
        applyFilter(i, false);
    }

    /**
     * Requires setEditContext and attachPresenter to have been called, or this throws on null.
     * Stores the filter in the session, refreshes the list, then notifies the preview.
     */
    private void applyFilter(int i, boolean fromConfirm) {
        // The index must be set first so getCurrentFilter and the adapter refresh see the new
        // choice.
        filterController.setFilterIndex(i);

        // 设置数据
        SVFilterDataEntity filterEntity = filterController.getCurrentFilter();
        editSession.setFilterData(filterEntity);
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }
        String identity = filterController.getModel(i);
        float intensity = filterController.getFilterIntensity(i);
        //设置界面效果
        effectListener.onFilterChanged(identity, intensity, fromConfirm);

        // The event reports the filter's Android identity, or an empty string when the entity or
        // its identity is null.
        StatisticsReporter.onEvent("dk_beat_edit_filter_select", filterEntity != null && filterEntity.getAndroid_identity() != null ? filterEntity.getAndroid_identity() : "");

    }

    public void confirm() {
        if (currentTab == 1) {
            if (isPanelHidden)
                return;
            isPanelHidden = true;
            // isPanelHidden was just set to true, so the listener always receives true on this
            // path.
            applyFilter(filterController.getSelectedFilterIndex(), isPanelHidden);
            // onConfirm follows applyFilter so the listener already has the final filter when it
            // is told the edit is confirmed.
            effectListener.onConfirm();
            hidePanel();
        }

    }

    @Override
    public void cancel() {
        if (currentTab == 1) {
            if (isPanelHidden)
                return;
            isPanelHidden = true;
            // Re-applies the index recorded at open time, so any taps made since then are undone
            // in the session, the list and the preview.
            applyFilter(savedFilterIndex, isPanelHidden);
            effectListener.onCancel();
            hidePanel();
        }
    }

    @Override
    public void hidePanel() {
        // panelView stays null until the first showPanel, so hiding before that does nothing.
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEditContext(EditContext editSession) {
        this.editSession = editSession;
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
    public void attachPresenter(FrameStateRestorer effectListener) {
        // The argument must also implement BeautyPanelContract.EffectListener, or this cast throws
        // ClassCastException.
        this.effectListener = (BeautyPanelContract.EffectListener) effectListener;
    }
}
