/*
 * Shows the text part of a video post on top of BasePostContentFragment and reports load results
 * to the hosting VideoPostDetailActivity. Request type 512 hands the loaded post and its activity
 * rank to the activity, 1280 shows the empty-content error and 32502 the network error. An
 * activity-rank float view is shown inside a lazily inflated stub, and a placeholder view takes
 * focus on each resume.
 */
package com.zaltatro.moe.video.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.ActivityRankEntity;
import com.zaltatro.moe.community.fragments.BasePostContentFragment;
import com.zaltatro.moe.community.widget.ActivityRankFloatView;

/**
 * 视频帖子文本内容
 */

public class VideoPostContentFragment extends BasePostContentFragment {

    private View focusView;
    private RelativeLayout rankContainer;
    private ViewStub emptyStub;
    private ActivityRankFloatView rankView;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_post_video_detail;
    }

    public static VideoPostContentFragment newInstance(int postId) {
        VideoPostContentFragment fragment = new VideoPostContentFragment();

        Bundle args = new Bundle();
        // The key name matches the extra that VideoPostDetailActivity uses for the post id.
        args.putInt("post_id", postId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestType) {
        super.onLogicCallback(uiGeter, requestType);
        // The casts assume the host is VideoPostDetailActivity; any other host throws
        // ClassCastException here.
        switch (requestType) {
            case 512:
                ((VideoPostDetailActivity) getActivity()).showContent(post);
                onRankUpdated(post.getActivity_rank());
                break;
            case 1280:
                ((VideoPostDetailActivity) getActivity()).showNoFileError(getEmptyMessage());
                break;
            case 32502:
                ((VideoPostDetailActivity) getActivity()).showNetError();
                break;

        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        focusView = view.findViewById(R.id.emptyFocus);
        emptyStub = (ViewStub) view.findViewById(R.id.empty_layout_viewStub);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        listView.setCanOverTop(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so focus goes back to the placeholder view each time the screen
        // returns.
        subscribeComments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != rankView) {
            rankView.removeFloatView();
        }
    }

    @Override
    public void onRankUpdated(ActivityRankEntity activityRank) {
        // Skips a null rank, an empty name, and a name equal to the literal text "null".
        if (null != activityRank && !TextUtils.isEmpty(activityRank.getName()) && !TextUtils.equals("null", activityRank.getName())) {
            // A ViewStub can be inflated only once, so the inflated container is kept and reused
            // on later rank updates.
            if (null == rankContainer) {
                rankContainer = (RelativeLayout) emptyStub.inflate();
            }
            // A new float view is created on every update, and only the latest one is held in
            // rankView for removal in onDestroy.
            rankView = new ActivityRankFloatView();
            rankView.setRankEntity(activityRank);
            rankView.show(getContext(), rankContainer);
        }
    }

    private void subscribeComments() {
        // A view must be focusable in touch mode to take focus while the device is in touch mode,
        // so this is set before requestFocus.
        focusView.setFocusableInTouchMode(true);
        focusView.requestFocus();
    }
}
