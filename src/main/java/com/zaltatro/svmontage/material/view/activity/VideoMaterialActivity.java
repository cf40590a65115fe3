/*
 * Builds the material selection screen. It reads the audio and segments from the intent into one
 * SegmentSelectionManager: a single AudioSegementEntity plus an AudioEntity in mode 2, or a
 * BeatEntity in any other mode. It publishes that manager on the VideoSelectionSpec singleton,
 * then creates view delegates and pairs each with a presenter that shares the same manager and
 * PresenterRegistry. In mode 2 only the tab and title delegates are built; in other modes the clip
 * and audio bar delegates are added too. Back first closes the tab delegate's catalog before
 * leaving the screen.
 */
package com.zaltatro.svmontage.material.view.activity;

import android.os.Bundle;

import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.MaterialSelectContract;
import com.zaltatro.svmontage.material.contract.PlaybackContract;
import com.zaltatro.svmontage.material.contract.SegmentBindingContract;
import com.zaltatro.svmontage.material.contract.SegmentSelectionModel;
import com.zaltatro.svmontage.material.presenter.AudioMaterialPresenter;
import com.zaltatro.svmontage.material.presenter.ClipPresenter;
import com.zaltatro.svmontage.material.presenter.MaterialSelectionPresenter;
import com.zaltatro.svmontage.material.presenter.PresenterRegistry;
import com.zaltatro.svmontage.material.presenter.VideoSelectionPresenter;
import com.zaltatro.svmontage.material.provider.select.SegmentSelectionManager;
import com.zaltatro.svmontage.material.provider.select.VideoSelectionSpec;
import com.zaltatro.svmontage.material.view.deleget.AudioBarDelegate;
import com.zaltatro.svmontage.material.view.deleget.MaterialSelectDelegate;
import com.zaltatro.svmontage.material.view.deleget.MaterialTabDelegate;
import com.zaltatro.svmontage.material.view.deleget.MaterialTitleDelegate;

import java.util.ArrayList;
import java.util.List;

public class VideoMaterialActivity extends BaseUIActivity  {

    private MaterialTabDelegate tabDelegate;
    /**
     * Shared selection state: this one instance goes to every presenter, is stored in
     * VideoSelectionSpec and is exposed by provideSelectedItemCollection.
     */
    private SegmentSelectionManager selectedMaterials;
    private PresenterRegistry presenterRegistry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_material);
        DisplayUtils.fitStatusBar(findView(R.id.material_title_layout), this);
        // The mode comes from the singleton spec, so it must be set before this activity is
        // created; the same check below decides which delegates are built.
        if (VideoSelectionSpec.getInstance().mode == 2) {
            AudioSegementEntity audioSegementEntity = getIntent().getParcelableExtra("EXTRA_AUDIO_SEGEMENT_ENTITY");
            AudioEntity audioEntity = getIntent().getParcelableExtra("EXTRA_AUDIO_ENTITY");
            selectedMaterials = new SegmentSelectionManager(this);
            List<AudioSegementEntity> audioSegementEntities = new ArrayList<>();
            // setSegments takes a list, so the single segment from the intent is wrapped in a
            // one-element list.
            audioSegementEntities.add(audioSegementEntity);
            selectedMaterials.setSegments(audioSegementEntities);
            selectedMaterials.setAudioEntity(audioEntity);
        } else {
            // beatEntity is used without a null check, so callers outside mode 2 must supply
            // EXTRA_DATA.
            BeatEntity beatEntity = getIntent().getParcelableExtra("EXTRA_DATA");
            selectedMaterials = new SegmentSelectionManager(this);
            selectedMaterials.setAudioEntity(beatEntity.audio);
            selectedMaterials.setSegments(beatEntity.mAudioSegements);
        }
        // The manager is stored on the spec before any delegate or presenter is constructed, so it
        // is already in place while they are built.
        VideoSelectionSpec.getInstance().selectionManager = selectedMaterials;
        setSlidingTouchMode(0);
        // Presenters are registered under contract classes after all of them exist, and every
        // presenter receives the same registry at construction.
        presenterRegistry = new PresenterRegistry();
        tabDelegate = new MaterialTabDelegate(this);
        addDelegate(tabDelegate);
        // Both modes need the selection presenter, so it is created before the mode check; it is
        // registered only at the end, with the title presenter.
        VideoSelectionPresenter selectionPresenter = new VideoSelectionPresenter(tabDelegate, selectedMaterials, presenterRegistry);
        if (VideoSelectionSpec.getInstance().mode != 2) {
            MaterialSelectDelegate materialDelegate = new MaterialSelectDelegate(this);
            addDelegate(materialDelegate);
            ClipPresenter clipPresenter = new ClipPresenter(materialDelegate, selectedMaterials, presenterRegistry);
            presenterRegistry.register(SegmentBindingContract.Presenter.class, clipPresenter);

            AudioBarDelegate audioBarDelegate = new AudioBarDelegate(this);
            addDelegate(audioBarDelegate);
            AudioMaterialPresenter musicBarPresenter = new AudioMaterialPresenter(audioBarDelegate, selectedMaterials, presenterRegistry);
            presenterRegistry.register(SegmentBindingContract.Presenter.class, musicBarPresenter);
        }
        MaterialTitleDelegate titleDelegate = new MaterialTitleDelegate(this);
        addDelegate(titleDelegate);
        MaterialSelectionPresenter titlePresenter = new MaterialSelectionPresenter(titleDelegate, selectedMaterials, presenterRegistry);
        presenterRegistry.register(MaterialSelectContract.Presenter.class, selectionPresenter);
        presenterRegistry.register(PlaybackContract.Presenter.class, titlePresenter);
    }


    /**
     * Hands out the shared manager through the SegmentSelectionModel interface, for code that
     * holds a reference to this activity.
     */
    public SegmentSelectionModel provideSelectedItemCollection() {
        return selectedMaterials;
    }

    @Override
    public void onBackPressed() {
        // A back press with the catalog open only closes the catalog and is consumed; the next
        // back press, with the catalog closed, reaches the default handling.
        if (tabDelegate.isCatalogShown()) {
            tabDelegate.hideCatalog();
            return;
        }
        super.onBackPressed();
    }
}
