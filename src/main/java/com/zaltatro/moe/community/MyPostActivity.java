/*
 * Hosts a CommunityMyPostFragment listing the current user's posts, and hands the post the user
 * taps back to its caller as a share URL. getCreateData reads the post type and video flag from
 * the intent, and initViews passes them together with the stored user entity into the fragment's
 * arguments. A PostHolder event arriving in onEventMainThread sets the result and closes the
 * screen.
 */
package com.zaltatro.moe.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.community.event.PostHolder;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.utils.AppConstants;
import com.vivo.push.R;

/**
 * 类描述: 我的帖子
 */

public class MyPostActivity extends SingBaseCompatActivity {

    private int postType = 0;
    private boolean videoOnly;

    @Override
    protected BaseLogic creatLogic() {
        return buildLogic();
    }

    protected ListJsonParser buildLogic() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return com.zaltatro.moe.R.layout.activity_community_my_post;
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null) {
            // The post type defaults to 2 when the intent carries no FROM_KEY extra. The video
            // flag defaults to false.
            postType = intent.getIntExtra(AppConstants.FROM_KEY, 2);
            videoOnly = intent.getBooleanExtra("video", false);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void findViews() {
        initTitleBar();
    }

    @Override
    protected void initViews() {
        titleText.setText("我的贴子");
        CommunityMyPostFragment fragment = new CommunityMyPostFragment();
        fragment.setArguments(CommunityMyPostFragment.buildArguments(postType, MoeUserDao.getMoeUserEntity(), videoOnly, true));
        fragment.setCanOverTop(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initClass() {

    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int action) {

    }

    /**
     * Runs on the main thread for each PostHolder event and always finishes the activity with
     * RESULT_OK.
     */
    public void onEventMainThread(PostHolder postHolder) {
        Intent intent = new Intent();
        // 视频帖子
        if (postHolder.getPost().getViewType() == 4){
            intent.putExtra("post_url", postHolder.getPost().getShareWebpageUrl()+ "&post_type=4");
        }else {
            intent.putExtra("post_url", postHolder.getPost().getShareWebpageUrl());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Starts with a plain startActivity and sets no video flag, so videoOnly stays false and the
     * result set in onEventMainThread has no receiver.
     */
    public static void toStartActivity(Context activity, int postType) {
        Intent intent = new Intent(activity, MyPostActivity.class);
        intent.putExtra(AppConstants.FROM_KEY, postType);
        activity.startActivity(intent);
    }

    /**
     * Returns the intent without starting it, so a caller can launch it for a result and read the
     * "post_url" extra.
     */
    public static Intent intentOf(Context activity, int postType, boolean video) {
        Intent intent = new Intent(activity, MyPostActivity.class);
        intent.putExtra(AppConstants.FROM_KEY, postType);
        intent.putExtra("video", video);
        return intent;
    }

}
