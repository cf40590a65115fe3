/*
 * Shows one community post by id. It reads a positive post id from the launch Intent and otherwise
 * finishes at once, then places a PostDetailContentFragment in the window's content container.
 * Back presses and activity results are routed to that fragment, which is the only state shared
 * across the activity's methods; it is created once and found again by container id when the
 * activity is rebuilt.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.community.fragments.PostDetailContentFragment;

public class CommunityDetailActivity extends SingBaseCompatActivity {
    private PostDetailContentFragment contentFragment;
    public static final String POST_ENTITY = "post_entity";
    public static final String KEY_SHOW_REJECTED_IMAGES = "rejected_image";
    public static final String POST_ID = "post_id";
    public static final String POST_VIDEO_POSITION = "POST_VIDEO_POSITION";
    /**
     * Stays 0 when the Intent has no extras and becomes -1 when the extras lack POST_ID; both fail
     * the positive check in getCreateData.
     */
    private int postId;

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            postId = bundle.getInt(POST_ID, -1);
        }
        if (postId <= 0) {
            showToast("");
            finish();
        }

    }

    @Override
    protected void findViews() {

    }

    @Override
    public void onBackPressed() {
        // While the fragment reports it is editable, the back press is swallowed and the activity
        // stays open.
        if (contentFragment.isEditable())
            return;
        super.onBackPressed();
    }

    @Override
    protected void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager restores the earlier fragment into
        // android.R.id.content, so it is reused here instead of a second one being added over it.
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        if (fragment == null) {
            fragment = contentFragment = PostDetailContentFragment.newInstance(postId);
            fm.beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            contentFragment = (PostDetailContentFragment) fragment;
        }
    }

    @Override
    public void onLogicCallback(UIGeter geter, int actionFlag) {
    }


    @Override
    protected void addListeners() {
    }

    @Override
    protected BaseLogic creatLogic() {
        return createDetailLogic();
    }

    protected ListJsonParser createDetailLogic() {
        return new ListJsonParser(TAG, this);
    }


    @Override
    protected void beginAction() {
    }

    @Override
    protected int createContetntView() {
        return 0;
    }

    @Override
    protected void initClass() {
    }



    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // contentFragment is assigned only in initViews, so results that arrive before then are
        // not forwarded.
        if (contentFragment != null){
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
