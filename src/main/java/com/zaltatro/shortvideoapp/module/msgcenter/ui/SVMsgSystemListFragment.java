/*
 * Shows the type 6 message list with a MsgPicTxtAdapter built with 5 and a FixLinearLayoutManager,
 * with pull to refresh turned off. createDataSource returns null, so no presenter is supplied, and
 * the load callbacks are overridden with empty bodies, so neither loaded pages nor errors reach
 * the base class handling.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixLinearLayoutManager;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgPicTxtAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;

import java.util.List;

public class SVMsgSystemListFragment extends SVBaseListFragment<SVMsgPixTxtEntity> {

    private MsgPicTxtAdapter adapter;

    @Override
    protected int getMessageType() {
        return 6;
    }

    @Override
    public void onDataChanged(ListContract.Presenter presenter) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Returning false turns off pull to refresh for this list.
     */
    @Override
    public boolean canPullToRefresh() {
        return false;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new FixLinearLayoutManager(getActivity());
    }

    @Override
    public DelegateViewAdapter<SVMsgPixTxtEntity, BaseCallback.ItemHolder<SVMsgPixTxtEntity>> createAdapter() {
        // The adapter is built once and reused; its click listener only looks up the tapped
        // entity.
        if (adapter == null) {
            adapter = new MsgPicTxtAdapter(5);
            adapter.setOnItemClickListener(new BaseCallback.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    SVMsgPixTxtEntity entity = (SVMsgPixTxtEntity) adapter.getItem(position);
                }
            });
        }
        return adapter;
    }

    @Override
    protected ListContract.Presenter createDataSource() {
        return null;
    }

    /**
     * Neither load callback calls super, so the base class never receives any items or error codes
     * for this fragment.
     */
    @Override
    public void onLoadError(boolean noMore, int code, String message) {
    }

    @Override
    public void onDataLoaded(boolean noMore, List<SVMsgPixTxtEntity> entityList) {
    }

}
