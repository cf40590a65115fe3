/*
 * Hosts the co-performance list screen. It reads the video id from the launching intent, stores it
 * in the facade's AudioIdHolder service, then forwards each lifecycle callback and dispatched
 * event to the facade. A display statistic tagged with the id is reported on every resume.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.ui;

import android.os.Bundle;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.utils.StubViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.costarcollection.store.AudioIdHolder;

/**
 * 短视频的作品列表
 */


public class CostarCollectionActivity extends BaseUIActivity implements
        FacadeHolder {

    private CostarCollectionFacade facade;
    private String audioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_costar_collection_activity);
        StubViewUtils.init(this);
        setTitle("合演作品");
        setDisplayHomeAsUpEnabled(true);
        // This is null when the extra is absent, and the list then sends no page request.
        audioId = getIntent().getStringExtra("key.audio.id");
        facade = new CostarCollectionFacade(this);
        // The id goes into the shared holder before onCreate and attachView, because page requests
        // read it from there and send nothing when it is empty.
        facade.getService(AudioIdHolder.class).setAudioId(audioId);
        facade.onCreate();
        facade.attachView(findView(R.id.fx_costar_collection_rootview));
    }

    @Override
    protected void onResume() {
        super.onResume();
        facade.onResume();

        StatisticsReporter.onEvent("dk_costar_list_display", audioId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        facade.onPause();
    }

  @Override
    protected void onDestroy() {
        super.onDestroy();
        facade.onDestroy();
    }

    @Override
    public ComponentHost getFacade() {
        return facade;
    }
    @Override
    public void dispatchEvent(int eventId, Bundle args) {
        facade.onEvent(eventId, args);
    }

}
