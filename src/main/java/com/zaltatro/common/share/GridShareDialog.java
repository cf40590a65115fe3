/*
 * Shows the share options inherited from ContentShareDialog in a four-column grid, keeping its
 * click handling and share recording, and adds spacing between cells once the base class has
 * filled and attached the adapter.
 */
package com.zaltatro.common.share;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.common.share.dialog.ContentShareDialog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.widget.SpaceItemDecoration;

public class GridShareDialog extends ContentShareDialog {


    public GridShareDialog(Activity context, ShareContent shareContent) {
        super(context, shareContent);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 4);
    }

    @Override
    protected void initShareItems() {
        super.initShareItems();

        // This runs after super, so recyclerView already exists when the decoration is added; both
        // spacing values, 1 dp and 15 dp, are converted to pixels for the current display.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtils.dpToPx(getActivity(), 1.0F), DimenUtils.dpToPx(getActivity(), 15.0F)));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.common_share_dialog;
    }
}
