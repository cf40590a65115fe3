/*
 * An activity hosts a TopicCollectionPanel and forwards its own lifecycle callbacks, activity
 * results and dispatched events to it. The panel also serves as the ComponentHost facade for child
 * components. Pausing and resuming follow pager scrolling as well as the activity lifecycle.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHolder;
import com.zaltatro.shortvideoapp.module.topiccollection.model.TopicDataModel;

public class TopicCollectionActivity extends BaseUIActivity implements FacadeHolder {

    private TopicCollectionPanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_topic_collection_activity);
        String topicCode = getIntent().getStringExtra("key.topic.collection.id");
        panel = new TopicCollectionPanel(this);
        // The topic code from the intent must be stored on the panel's TopicDataModel before
        // panel.onCreate and attachView run, so that the panel's parts can read it. A missing
        // extra stores null.
        panel.getService(TopicDataModel.class).setTopicCode(topicCode);
        panel.onCreate();
        panel.attachView(findView(R.id.fx_topic_collection_rootview));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        panel.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        panel.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        panel.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        panel.onDestroy();
    }

    @Override
    public ComponentHost getFacade() {
        return panel;
    }

    /**
     * Any non-zero offset, while a page is being dragged or settling, pauses the panel. An offset
     * of exactly 0 resumes it. This fires on every scroll frame, so the panel can get repeated
     * pause or resume calls in a row.
     */
    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if(Math.abs(positionOffset) > 0){
            panel.onPause();
        }else{
            panel.onResume();
        }
    }

    /**
     * Events go straight to the panel's onEvent, with the same code and bundle.
     */
    @Override
    public void dispatchEvent(int what, Bundle bundle) {
        panel.onEvent(what,bundle);
    }
}
