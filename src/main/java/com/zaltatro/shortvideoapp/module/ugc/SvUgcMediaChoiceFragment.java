/*
 * Shows a media picker. A MediaListDelegate displays the items, and a BasicMediaScannerPresenter,
 * given that delegate and the fragment arguments, loads them. The presenter is created in
 * onCreate, and loading starts only from onLazyLoad.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.ugc.delegate.MediaListDelegate;
import com.zaltatro.shortvideoapp.module.ugc.media.BasicMediaScannerPresenter;
import com.zaltatro.shortvideoapp.module.ugc.media.MediaScannerContract;

/**
 * 选择媒体文件
 */
public class SvUgcMediaChoiceFragment extends DelegateFragment {
    private MediaListDelegate mediaListDelegate;
    private MediaScannerContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaListDelegate = new MediaListDelegate(getActivity());
        addDelegate(mediaListDelegate);

        presenter = new BasicMediaScannerPresenter(mediaListDelegate, getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_ugc_media_choice_fragment, container, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loading waits for the lazy-load hook rather than onCreate, and by then the presenter
        // exists.
        presenter.loadMedia(false);
    }
}
