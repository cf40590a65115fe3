/*
 * Hosts MainSubCategoryContainerFragment, passing the intent extras on as its arguments. The
 * fragment is told once, on the first resume, that it is visible. The screen title is updated from
 * CategoryTitleEvent.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.shortvideo.entity.CategoryTitleEvent;
import com.zaltatro.shortvideoapp.R;

public class SVMainSubCategoryActivity extends BaseUIActivity {
    /**
     * Makes sure the visibility signal in onResume is sent only once for the life of this
     * activity.
     */
    private boolean resumedOnce = false;
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_short_video_category_activity);
        // The extras are null when there is no intent. The fragment then gets null arguments and
        // opens on its first page.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        enableHomeUp();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        contentFragment = Fragment.instantiate(this, MainSubCategoryContainerFragment.class.getName(), extras);
        transaction.add(R.id.fx_short_video_category_root_layout, contentFragment);
        transaction.show(contentFragment);
        transaction.commit();
    }

    private void enableHomeUp() {
        setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes send no new visibility signal to the content fragment.
        if (!resumedOnce) {
            resumedOnce = true;
            if (contentFragment != null && !contentFragment.isDetached()) {
                if (contentFragment instanceof VisibilityListener) {
                    ((VisibilityListener) contentFragment).onVisibilityChanged(true);
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Events without a title, or with an empty title, leave the current title unchanged.
     */
    public void onEventMainThread(CategoryTitleEvent event) {
        if (event != null && !TextUtils.isEmpty(event.title)) {
            setTitle(event.title);
        }
    }

}
