/*
 * Shows scanned media entities in a three-column grid backed by a MediaChoiceAdapter. attachView
 * wires the RecyclerView, and each scan result replaces the adapter's data. Permission checks
 * always pass here, and the loading, refresh, failure and presenter callbacks do nothing.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.MediaChoiceAdapter;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.module.ugc.media.MediaScannerContract;

import java.util.List;

/**
 * 媒体列表
 */
public class MediaListDelegate extends BaseDelegate implements MediaScannerContract.MediaScannerView<SvUgcMediaEntity> {
    /**
     * Created with the delegate, so the adapter already exists before attachView sets it on the
     * RecyclerView.
     */
    private MediaChoiceAdapter adapter  = new MediaChoiceAdapter();
    private RecyclerView recyclerView;

    public MediaListDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        recyclerView = view.findViewById(R.id.recyclerview);
        // The layout manager must be set before the adapter. The adapter reads the span count from
        // it when it is attached, and cell sizing divides by that count.
        recyclerView.setLayoutManager(new FixGridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public ContentResolver getResolver() {
        return getActivity().getContentResolver();
    }

    @Override
    public void onDataLoaded(boolean append, List<SvUgcMediaEntity> data) {
        // The whole list is replaced on every load; the append flag is not used.
        adapter.setData(data);
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isAlive() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void setPresenter(MediaScannerContract.Presenter callback) {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onLoadFailed(boolean append, int status, String msg) {

    }

    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public boolean checkStoragePermission() {
        // Reports permission as granted without checking it.
        return true;
    }

}
