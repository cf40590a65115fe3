/*
 * Detail screen of a video post, with VideoFragment above VideoPostContentFragment. It takes a
 * post id, an optional serialized Post and an optional playback position from the intent. If the
 * Post is already known, the video fragment is added in initViews along with the content fragment;
 * otherwise it is added when the content fragment delivers the post through showContent. The error
 * methods hide the content and show retry tips, and retrying calls onReady on both fragments. Back
 * presses, configuration changes and events with values 6 and 7 drive orientation and full-screen
 * handling.
 */
package com.zaltatro.moe.video.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.video.model.ValueHolder;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.richmodule.rule.TopicRule;

/**
 * 视频帖子详情
 */
public class VideoPostDetailActivity extends SingBaseCompatActivity {

    private VideoFragment videoFragment;
    private VideoPostContentFragment contentFragment;
    private FrameLayout fragmentContainer;
    private int postId;
    private Post post;
    private EmptyTipsHelper errorHelper;
    private ViewGroup contentContainer;
    private long position;
    private View backIcon;
    /**
     * Mirrors the current configuration orientation; it is updated in onConfigurationChanged and
     * read by back handling and by the value-6 toggle.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void findViews() {
        backIcon = findViewById(R.id.no_post_back_icon);
        contentContainer = ((ViewGroup) findViewById(R.id.content_container));
        fragmentContainer = (FrameLayout) findViewById(R.id.post_content_fragment);
    }

    @Override
    public void onBackPressed() {

        // Back handling is ordered: landscape goes back to portrait first, then the video leaves
        // full screen, then an editable content fragment swallows the press, and only then does
        // the default back run.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        if (videoFragment != null && videoFragment.exitFullscreen()) {
            return;
        }
        // While isEditable returns true, the press is swallowed here.
        if (contentFragment != null && contentFragment.isEditable()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initViews() {

        errorHelper = new EmptyTipsHelper(getDelegate(), new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                refreshFragments();
            }
        });

        // The top margin equals the height of a 16:9 video as wide as the screen, e.g. a width of
        // 1080 gives 1080 * 9 / 16 = 607 with integer division, so the content sits below the
        // video.
        int px = ScreenUtils.getScreenWidth((Context) this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.setMargins(0, px * 9 / 16, 0, 0);
        fragmentContainer.setLayoutParams(params);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // Post is null when the activity was started with only an id; the video fragment is then
        // added later from showContent.
        if (null != post) {
            addVideoFragment(beginTransaction);
        }
        contentFragment = VideoPostContentFragment.newInstance(postId);
        beginTransaction.add(R.id.post_content_fragment, contentFragment, "videoPostContentFragment");
        // commitAllowingStateLoss does not throw if state was already saved, but the transaction
        // can be lost on restore.
        beginTransaction.commitAllowingStateLoss();
    }

    private void addVideoFragment(FragmentTransaction beginTransaction) {
        String vurl = "";
        String url = "";
        long totalTime = 0;
        String coverSize = "";
        // Only the first video is used; with no videos the fragment gets empty values, and its
        // onReady shows the invalid-address error.
        if (post != null && post.getVideos() != null && post.getVideos().size() > 0) {
            vurl = post.getVideos().get(0).getVideoUrl(postId);
            url = post.getVideos().get(0).getCover_url();
            coverSize = post.getVideos().get(0).getSize();
            totalTime = post.getVideos().get(0).getLen();
        }
        videoFragment = VideoFragment.newInstance(postId, vurl,
                url, coverSize,
                totalTime, position);
        beginTransaction.add(R.id.video_content_fragment, videoFragment, "mVideoPostDetailFragment");
    }

    public void showNoFileError(String error) {
        backIcon.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        errorHelper.showEmptyTips(error);
    }

    public void showNetError() {
        backIcon.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        errorHelper.showNetError();
    }

    public void showContent(Post post) {
        backIcon.setVisibility(View.GONE);
        // Adds the video fragment only the first time a post arrives when none came with the
        // intent, so repeated calls never add a second one.
        if (this.post == null && post != null) {
            this.post = post;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            addVideoFragment(beginTransaction);
            beginTransaction.commitAllowingStateLoss();
        }
        contentContainer.setVisibility(View.VISIBLE);
        errorHelper.hide();
    }

    /**
     * Retry re-runs onReady on both fragments; videoFragment can still be null if no post has
     * arrived yet.
     */
    private void refreshFragments() {

        if (null != contentFragment) {
            contentFragment.onReady();
        }
        if (null != videoFragment) {
            videoFragment.onReady();
        }
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void addListeners() {
        backIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                VideoPostDetailActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_video_post_detial;
    }

    @Override
    protected BaseLogic creatLogic() {
        return createParser();
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestType) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the static TopicRule.source each time this screen stops.
        TopicRule.source = "FROM_DEFAULT";
    }

    public static void StartActivity(Context context, int postId, Post post, long position) {
        Intent intent = new Intent(context, VideoPostDetailActivity.class);
        Bundle bundle = new Bundle();
        if (post != null) {
            bundle.putSerializable("post_entity", post);
        }
        // The position is stored only when positive; getCreateData reads 0 when it is absent.
        if (position > 0) {
            bundle.putLong("POST_VIDEO_POSITION", position);
        }
        bundle.putInt("post_id", postId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (null != intent && null != intent.getExtras()) {
            // A missing id reads as -1, which the check below treats as invalid.
            postId = intent.getExtras().getInt("post_id", -1);
            post = (Post) intent.getExtras().getSerializable("post_entity");
            position = intent.getExtras().getLong("POST_VIDEO_POSITION", 0);
        }
        // Finishes only when there is neither a Post nor a positive id; one of the two is enough
        // to continue.
        if (post == null && postId <= 0) {
            showToast("数据有误");
            finish();
        }
    }

    protected ListJsonParser createParser() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the content fragment by hand, since it was added by this
        // activity.
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including undefined, is recorded as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (videoFragment != null) {
            videoFragment.onConfigurationChanged(newConfig);
        }
    }

    public void onEventMainThread(ValueHolder valueHolder) {
        // Value 6 toggles the requested orientation between portrait and landscape, but only once
        // a video fragment exists; value 7 acts like a back press.
        switch (valueHolder.getValue()) {
            case 6:
                if (null != videoFragment) {
                    setRequestedOrientation(orientation ==
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case 7:
                onBackPressed();
                break;
        }
    }
}
