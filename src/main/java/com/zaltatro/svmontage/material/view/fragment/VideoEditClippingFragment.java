/*
 * Opens the clipping screen for one video material. launch passes the material in a Bundle to the
 * router, and onCreate reads it back, builds a clipping preview and a looping detail player on it,
 * and registers both as delegates. Each view is wrapped in a progress presenter that shares one
 * PresenterRegistry, and the two presenters are registered under the PreviewPresenter and
 * DetailPresenter contract types. Sliding is turned off on the host, which must be an
 * AbsSlideFragmentActivity.
 */
package com.zaltatro.svmontage.material.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.router.ActivityRouter;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.ItemPreviewContract;
import com.zaltatro.svmontage.material.presenter.PlaybackProgressBridge;
import com.zaltatro.svmontage.material.presenter.PlayerProgressPresenter;
import com.zaltatro.svmontage.material.presenter.PresenterRegistry;
import com.zaltatro.svmontage.material.view.deleget.LooperPlayerDelegate;
import com.zaltatro.svmontage.material.view.deleget.VideoClippingDelegate;

public class VideoEditClippingFragment extends DelegateFragment {
    /**
     * The bundle key is the one onCreate reads the material back from; the fragment is opened by
     * its router name.
     */
    public static void launch(Context context, VideoMaterialEntity material) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CLIPIING_MATERIAL_ENTITY, material);
        ActivityRouter.getInstance().startFragment(context, "VideoEditClippingFragment", bundle);
    }

    private final static String CLIPIING_MATERIAL_ENTITY = "LocalVideoMaterialEntity";
    private VideoMaterialEntity material;
    private PresenterRegistry clipAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_cut, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        material = (VideoMaterialEntity) getArguments().getParcelable(CLIPIING_MATERIAL_ENTITY);
        // The registry is created first because both presenters take it in their constructors,
        // before anything is registered in it.
        clipAdapter = new PresenterRegistry();
        VideoClippingDelegate clippingPreview = new VideoClippingDelegate(getActivity(), material);
        PlaybackProgressBridge progressBridge = new PlaybackProgressBridge(clippingPreview, clipAdapter);
        LooperPlayerDelegate detailPreview = new LooperPlayerDelegate(getActivity(), material);
        PlayerProgressPresenter progressPresenter = new PlayerProgressPresenter(detailPreview, clipAdapter);
        addDelegate(clippingPreview);
        addDelegate(detailPreview);
        clipAdapter.register(ItemPreviewContract.PreviewPresenter.class, progressBridge);
        clipAdapter.register(ItemPreviewContract.DetailPresenter.class, progressPresenter);

        ((AbsSlideFragmentActivity) getActivity()).setSlidingEnabled(false);
    }
}
