/*
 * Connects the title bar's back and merge buttons to the playback presenter and keeps the merge
 * label in step with the selection model. The label is set once in attachView and again on each
 * onChanged callback, which arrives because bindModel registers this delegate as a listener. Back
 * defers to the presenter's catalog state before closing the activity.
 */
package com.zaltatro.svmontage.material.view.deleget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.PlaybackContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;
import com.zaltatro.svmontage.material.provider.select.SelectionListener;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionSpec;

/**
 * Title bar delegate. Its back button hides the catalog or closes the screen, and its merge button
 * shows progress toward the required selection count.
 */
public class MaterialTitleDelegate extends BaseDelegate implements View.OnClickListener,
        PlaybackContract.PlaybackView, SelectionListener {
    private View titleLayout;
    private ImageView backButton;
    private View titleView;
    private View searchButton;
    private TextView mergeButton;
    private SegmentSelectionModel selectionModel;
    /**
     * Holds the presenter cast from setPresenter; onClick uses it, so setPresenter must run before
     * the buttons are tapped.
     */
    private PlaybackContract.Presenter actionListener;

    public MaterialTitleDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        titleLayout = rootView.findViewById(R.id.material_title_layout);
        backButton = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        searchButton = rootView.findViewById(R.id.iv_search);
        mergeButton = rootView.findViewById(R.id.tv_merge);
        mergeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // When the spec's minSelectable equals 2, the merge button is taken out of the layout,
        // though its text and enabled state are still updated.
        if (VideoSelectionSpec.getInstance().minSelectable == 2) {
            mergeButton.setVisibility(View.GONE);
        }
        // Reads selectionModel, so bindModel must run before attachView.
        updateMergeButton();
    }

    @Override
    public void bindModel(SegmentSelectionModel model) {
        this.selectionModel = model;
        // Registration makes onChanged refresh the merge label whenever the model changes.
        this.selectionModel.addSelectionListener(this);
    }

    @Override
    public void updateBackIcon(boolean catalogShown) {
        // The parameter decides the icon: white return while the catalog is shown, close otherwise.
        backButton.setImageResource(catalogShown ? R.drawable.dk_pub_topbat_icon_return_white_40x40 : R.drawable.dk_edit_icon_close);
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean isAlive() {
        return !isHostInvalid();
    }


    @Override
    public void setPresenter(FrameStateRestorer presenter) {
        this.actionListener = (PlaybackContract.Presenter) presenter;
    }

    @Override
    public void onItemSelected(VideoMaterialItem item, boolean selected) {
    }

    @Override
    public void onChanged() {
        updateMergeButton();
    }

    private void updateMergeButton() {
        // Example: 2 selected out of 3 segments shows 2/3 and leaves the button disabled at 0.3
        // alpha, and 3 of 3 enables it at full alpha.
        int selectedSize = selectionModel.getSelectedCount();
        // The total segment count serves as the required count, so every segment must be filled
        // before merging.
        int minReq = selectionModel.getSegmentCount();
        mergeButton.setText(String.format("拼接 %d/%d", selectedSize, minReq));
        if (selectedSize < minReq) {
            mergeButton.setEnabled(false);
            mergeButton.setAlpha(0.3f);
        } else {
            mergeButton.setEnabled(true);
            mergeButton.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            // While the catalog is shown, back hides it instead of closing the activity.
            if (actionListener.isCatalogShown()) {
                actionListener.hideCatalog();
            } else {
                getActivity().finish();
            }
        } else if (view == mergeButton) {
            // Submission goes through the presenter; the delegate does not check the count again,
            // because the button is disabled below the required count.
            actionListener.submitSelection();
        }
    }
}
