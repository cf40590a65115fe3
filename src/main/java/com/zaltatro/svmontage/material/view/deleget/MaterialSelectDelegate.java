/*
 * Shows the model's segments in a horizontal list where a tap makes a segment current, delete
 * empties it, and play opens a preview screen. bindModel stores the SegmentSelectionModel and
 * registers this delegate as its listener, so onChanged reloads the list and onItemSelected
 * scrolls to the current index. The adapter gets both the model and its segment list when the
 * views are set up.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.router.ActivityRouter;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.ScrollSpeedLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.SegmentBindingContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.provider.select.SelectionListener;
import com.zaltatro.svmontage.material.view.adapter.SelectedMaterialAdapter;

import java.util.ArrayList;

/**
 * 已选素材列表代理
 */
public class MaterialSelectDelegate extends BaseDelegate implements SegmentBindingContract.SegmentBindingView,
        SelectionListener {
    private RecyclerView recyclerView;
    private SegmentSelectionModel selectionModel;
    private SelectedMaterialAdapter adapter;
    private View selectLayout;
    private ScrollSpeedLinearLayoutManger layoutManager;

    public MaterialSelectDelegate(Activity activity) {
        super(activity);
    }

    /**
     * setupViews reads selectionModel, so bindModel must run before attachView.
     */
    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        selectLayout = rootView.findViewById(R.id.sv_video_material_select_layout);
        selectLayout.setVisibility(View.VISIBLE);
        setupViews(rootView);
    }

    private void setupViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv);
        layoutManager = new ScrollSpeedLinearLayoutManger(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectedMaterialAdapter(selectionModel);
        adapter.setData(selectionModel.getSegments());
        adapter.setListener(new SelectedMaterialAdapter.SelectedListener() {
            @Override
            public void onItemClicked(AudioSegementEntity data, BaseCallback.ItemHolder holder) {
                // The adapter position becomes the model's current index, and notifyDataSetChanged
                // rebinds every row against that new index.
                selectionModel.setCurrentIndex(holder.getAdapterPosition());
                recyclerView.smoothScrollToPosition(holder.getAdapterPosition());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeleteClicked(AudioSegementEntity data, BaseCallback.ItemHolder holder) {
                // A segment with no material has nothing to clear, so the tap is ignored.
                if (data.mMaterial == null)
                    return;
                // The segment is looked up by the material's video id and cleared in place, and
                // the model is notified, instead of the adapter being changed directly.
                selectionModel.findSegmentByVideoId(data.mMaterial.videoId).mMaterial = null;
                selectionModel.notifyChanged();
            }

            @Override
            public void onPlayClicked(AudioSegementEntity data, int index) {
                Bundle params = new Bundle();
                // putParcelableArrayList needs an ArrayList, so the selected segments are cast to
                // one.
                params.putParcelableArrayList("EXTRA_DATA_SELECT", (ArrayList) selectionModel.getSelectedSegments()); // 已选择
                params.putParcelable("EXTRA_DATA_AUDIO", selectionModel.getAudioEntity()); // 音乐
                // The clicked material's id tells the preview screen which of the selected items
                // to open on.
                params.putString("EXTRA_SELECT_ID", data.mMaterial.getId());
                ActivityRouter.getInstance().startActivity(getContext(), "SelectedMaterialPreviewActivity", params);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setPresenter(FrameStateRestorer presenter) {

    }

    @Override
    public void bindModel(SegmentSelectionModel model) {
        this.selectionModel = model;
        // Registration is what routes model changes to onChanged and selections to onItemSelected
        // below.
        this.selectionModel.addSelectionListener(this);
    }

    @Override
    public void onChanged() {
        // Uses the adapter built in attachView, so a change reported before attachView would find
        // it null.
        adapter.setData(selectionModel.getSegments());
    }

    @Override
    public void onItemSelected(VideoMaterialItem item, boolean selected) {
        if (selected) {
            // Only a selection scrolls; deselecting leaves the list where it is.
            recyclerView.smoothScrollToPosition(selectionModel.getCurrentIndex());
        }
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isAlive() {
        return !isHostInvalid();
    }
}
