/*
 * Shows a post's detail screen on top of BasePostContentFragment and adds the toolbar, follow
 * button, activity rank badge, long-image and video layers, and first-task guide popups. When
 * onLogicCallback receives request 512, it binds the author to the toolbar, shows the rank badge
 * and inflates whichever layer the post type needs, then decides whether to show follow, like and
 * reply guides. subscribeComments sets two one-shot flags that the follow callback and the reply
 * hooks later consume to show an award tip once. The static popup fields are shared by every
 * instance: dismissPopupFor closes the popup only for a matching tag, and onDestroy resets all
 * three fields.
 */
package com.zaltatro.moe.community.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.common.layer.LayerManager;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.community.adapter.CommunityDetailAdapter;
import com.zaltatro.moe.community.dialog.OptionMenuClickHandler;
import com.zaltatro.moe.community.dialog.OptionMenuDialog;
import com.zaltatro.moe.community.entity.ActivityRankEntity;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.event.FollowEvent;
import com.zaltatro.moe.community.helper.VideoScrollController;
import com.zaltatro.moe.community.widget.FloatingView;
import com.zaltatro.moe.community.widget.PostDetailFloatLayout;
import com.zaltatro.moe.community.widget.PostDetailToolbar;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.video.widget.ListVideoPlayerLayout;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PostDetailContentFragment extends BasePostContentFragment {

    private CareView followView;

    private View followButton;

    private Guideline topGuideline;

    private Guideline bottomGuideline;

    private RelativeLayout activityRankLayout;

    private View quickLikeLayout;

    private FloatingView activityRankView;

    private PostDetailToolbar toolbar;

    private PostDetailFloatLayout floatLayout;

    private VideoScrollController videoHelper;

    private OptionMenuDialog optionMenuDialog;

    /**
     * One guide popup shared across all instances; subscribeComments will not start new guides
     * while it is showing, and onDestroy clears it together with sActiveFlag and sActiveTag.
     */
    public static PopupWindow sActivePopup;

    public static int sActiveFlag;

    public static String sActiveTag;

    private ViewStub activityRankStub;

    /**
     * Set by subscribeComments and cleared once the follow award tip is shown, or once
     * createReplyDialog runs, so at most one award tip follows each eligibility check.
     */
    private boolean shouldTrackFollow;

    private boolean shouldTrackReply;



    /**
     * The only argument stored is the post id, under the key "post_id".
     */
    public static PostDetailContentFragment newInstance(int postId) {
        PostDetailContentFragment fragment = new PostDetailContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("post_id", postId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        followButton = view.findViewById(R.id.tv_post_detail_follow);
        topGuideline = (Guideline) view.findViewById(R.id.gl_top);
        quickLikeLayout = view.findViewById(R.id.quick_like_layout);
        bottomGuideline = (Guideline) view.findViewById(R.id.gl_bottom);
        activityRankStub = (ViewStub) view.findViewById(R.id.empty_layout_viewStub);
        toolbar = (PostDetailToolbar) view.findViewById(R.id.cl_post_detail_actionbar);
        // The toolbar owns the follow widget, so bindPostUser and updateFollowState update the
        // toolbar's own view through this reference.
        followView = toolbar.getFollowView();
        // The same callback is also given to the adapter in createAdapter, so follow changes from
        // the toolbar or the list go through one handler.
        toolbar.setCareCallback(followCallback);

        // A single debounced listener serves both toolbar buttons and picks the action by view id;
        // any other id does nothing.
        DebouncedClickListener onClick = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_post_detail_more:
                        showOptionMenu();
                        break;
                    case R.id.ib_post_detail_go_back:
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        view.findViewById(R.id.ib_post_detail_more).setOnClickListener(onClick);
        view.findViewById(R.id.ib_post_detail_go_back).setOnClickListener(onClick);

        toolbar.setOnUserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's profile does not open when there is no post yet or when
                // isRecyclePostTips returns true.
                if (post != null && !post.isRecyclePostTips(v.getContext())) {
                    MoeVisitorActivity.startActivity(v.getContext(), String.valueOf(post.getUser_id()), "贴子详情页");
                }
            }
        });
    }

    @Override
    protected CommunityDetailAdapter createAdapter() {
        CommunityDetailAdapter adapter = super.createAdapter();
        adapter.setCareCallback(followCallback);
        return adapter;
    }

    /**
     * A change to "cared" shows the follow award tip only while shouldTrackFollow is set, and
     * clears the flag first so it fires once. The popup tagged follow_user is dismissed on every
     * change, including an unfollow.
     */
    private CareView.UserCareCallback followCallback = new CareView.UserCareCallback() {
        @Override
        public void onCareChanged(String other, boolean isUserCare) {
            if (shouldTrackFollow && isUserCare) {
                shouldTrackFollow = false;
                FirstTaskGuideManager.INSTANCE.showAwardTip("follow_user", followButton, 1);
            }
            dismissPopupFor("follow_user");
        }
    };

    @Override
    public void onLogicCallback(UIGeter geterInstance, int request) {
        super.onLogicCallback(geterInstance, request);
        // Order matters here: initVideoLayer must run before subscribeComments, because
        // refreshUser accepts a video post only after videoHelper has been created.
        if (request == 512) {
            bindPostUser(post);
            onRankUpdated(post.getActivity_rank());

            initLongImageLayout(post);
            initVideoLayer(post);
            subscribeComments();
        }
    }

    private void subscribeComments() {
        // Returns before touching either flag when the post is not eligible or another guide popup
        // is already visible, so an open guide is never stacked.
        if (!refreshUser() || (sActivePopup != null && sActivePopup.isShowing()))
            return;
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        // 是否需要检测关注
        shouldTrackFollow = FirstTaskGuideManager.isFollowGuideEligible(post);

        // 是否需要检测回复
        shouldTrackReply = FirstTaskGuideManager.isReplyEligible(post);

        // Each guide is anchored to its own view: the follow button, the quick-like layout and the
        // comment guide view.
        FirstTaskGuideManager.showFollowGuide(followButton, post, activity);
        FirstTaskGuideManager.showLikeGuide(quickLikeLayout, post, activity);
        FirstTaskGuideManager.showReplyGuide(commentGuideView, post, activity);

        // Both paths call showNext, so the layer queue moves on whether the runnable is posted to
        // listView or the fallback runs.
        UiExtKt.postOrRunDefault(listView, new Runnable() {
            @Override
            public void run() {
                LayerManager.get(activity).showNext();
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                LayerManager.get(activity).showNext();
                return null;
            }
        });
    }

    // Guides are only shown for visible posts of the supported view types
    private boolean refreshUser() {
        // With no post loaded, no guide is shown.
        if (null == post) {
            return false;
        }

        if (post.isRecyclePost()
                || post.isRejectedAll()
                || post.getViewType() == Post.VIEW_TYPE_UNKNOW) {
            return false;
        }
        // Text, tape and article posts qualify at once; only video posts need the extra check
        // below.
        if (post.getViewType() == Post.VIEW_TYPE_TEXT || post.getViewType() == Post.VIEW_TYPE_TAPE || post.getViewType() == Post.VIEW_TYPE_ARTICLE) {
            return true;
        }
        // Type 4 qualifies only once initVideoLayer has built the video controller and the video fits.
        return post.getViewType() == Post.VIEW_TYPE_VIDEO && videoHelper != null && videoHelper.isVideoFitting();
    }

    /**
     * Consumes the reply flag and also clears the follow flag, so a later follow after a reply
     * shows no second award tip. The tip is posted 300 ms later on commentGuideView instead of
     * being shown straight away.
     */
    private void createReplyDialog() {
        if (!shouldTrackReply)
            return;
        shouldTrackReply = false;
        shouldTrackFollow = false;
        commentGuideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                FirstTaskGuideManager.INSTANCE.showAwardTip("reply", commentGuideView, 1);
            }
        }, 300);
    }

    @Override
    protected void addReply(CmyReplyEntity reply) {
        super.addReply(reply);
        // Runs after super so the reply has already been added when the award tip is scheduled.
        createReplyDialog();
    }

    @Override
    protected void addCommentToReply(int replyIndex, CmyCommentEntity comment) {
        super.addCommentToReply(replyIndex, comment);
        createReplyDialog();
    }

    /**
     * Does nothing unless sActiveTag matches tag according to TextUtils.equals, which also counts
     * two nulls as equal. A matching popup is dismissed but stays referenced in sActivePopup.
     */
    public static void dismissPopupFor(String tag) {
        if (!TextUtils.equals(sActiveTag, tag))
            return;

        if (sActivePopup != null && sActivePopup.isShowing())
            sActivePopup.dismiss();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_post_detail;
    }

    private void bindPostUser(Post post) {
        if (post == null) return;
        toolbar.bindUser(post.getUser(), post.isFollowed(), post.getMedal());
        // For a post under review, follow clicks are replaced with a toast instead of a follow
        // request.
        if (post.isRecyclePost()) {
            followView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    showToast("该贴正在审核中，暂时不提供服务哦~");
                }
            });
        }
    }

    private void initLongImageLayout(final Post post) {
        if (post == null || !post.isLongImage()) return;
        // The ViewStub is inflated only once and the result is cached, because a stub cannot be
        // inflated a second time. Later calls only re-bind the listener, post, lifecycle and
        // recycler view.
        if (floatLayout == null && getView() != null) {
            floatLayout = (PostDetailFloatLayout) ((ViewStub) getView().findViewById(R.id.vs_post_detail_float)).inflate();
        }
        if (floatLayout != null) {
            floatLayout.setOnRewardClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPhotoAdapter().onPostClick(post);
                }
            });
            floatLayout.setPost(post);
            floatLayout.setLifecycle(getLifecycle());
            floatLayout.setRecyclerView(listView.getRecyclerView());
        }
    }

    private void initVideoLayer(Post post) {
        // The non-null videoHelper guard makes this a one-time setup and keeps the video stub from
        // being inflated twice.
        if (post == null || post.getViewType() != Post.VIEW_TYPE_VIDEO || videoHelper != null)
            return;
        View view = getView();
        if (view == null) return;
        // Both guidelines are set to 0 so the list fills the whole height under the video player.
        // Overscroll at the top is turned off and the list's refresh view is cleared, and the list
        // itself is then handed to videoHelper as its refresh view.
        topGuideline.setGuidelineBegin(0);
        bottomGuideline.setGuidelineEnd(0);
        listView.setCanOverTop(false);
        listView.setRefreshView(null);

        View actionBarView = view.findViewById(R.id.cl_post_detail_actionbar);
        ListVideoPlayerLayout videoPlayerLayout = (ListVideoPlayerLayout) ((ViewStub) view.findViewById(R.id.vs_post_detail_video)).inflate();
        videoHelper = new VideoScrollController(actionBarView, getSendCommentLayout(), videoPlayerLayout, getLifecycle());
        videoHelper.setRefreshView(listView);
        videoHelper.bindPost(post);
    }

    @Override
    public void onRankUpdated(ActivityRankEntity bean) {
        // Skips a null bean, an empty name, or a name that is the literal text "null".
        if (bean == null || TextUtils.isEmpty(bean.getName()) || TextUtils.equals("null", bean.getName())) {
            return;
        }

        // The stub is inflated on the first call only, but each call builds a new FloatingView
        // into that same layout.
        if (activityRankLayout == null) {
            activityRankLayout = (RelativeLayout) activityRankStub.inflate();
        }
        activityRankView = new FloatingView();
        activityRankView.setData(bean, post);
        activityRankView.show(getContext(), activityRankLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three static popup fields are reset together so the next subscribeComments call does
        // not see a stale popup.
        if (sActivePopup != null) {
            if (sActivePopup.isShowing()) {
                sActivePopup.dismiss();
            }
            sActivePopup = null;
            sActiveFlag = 0;
            sActiveTag = null;
        }
        if (activityRankView != null)
            activityRankView.removeFromParent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view so it does not outlive the fragment's layout.
        if (optionMenuDialog != null) {
            optionMenuDialog.dismiss();
        }
    }

    private void showOptionMenu() {
        if (post == null || getActivity() == null) return;
        if (post.isRecyclePostTips(getContext()))
            return;

        // The dialog and its listeners are built once and reused. The share listener reads the
        // fragment's post field when a share starts, not a copy taken here.
        if (optionMenuDialog == null) {
            optionMenuDialog = new OptionMenuDialog(getActivity(), post);
            optionMenuDialog.setPostMenuListener(new OptionMenuClickHandler(optionMenuDialog));
            optionMenuDialog.setShareListener(new ShareListener() {
                @Override
                public void onStart(int sharePlatform) {
                    ShareTracker.reportTzShare("6", String.valueOf(post.getPost_id()), sharePlatform);
                }

                @Override
                public void onComplete(int shareType, CompleteMsg completeMsg) {

                }

                @Override
                public void onError(int shareType, ErrorMsg errorMsg) {

                }

                @Override
                public void onCancel(int shareType, CancelMsg cancelMsg) {

                }
            });
        }
        // The post is passed again on every show so the menu reflects the current post state.
        optionMenuDialog.showForPostWithModerator(post);
        optionMenuDialog.show();
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        // The rank badge is hidden only when the base class has marked the post as deleted, not
        // for other empty states.
        if (deleted) {
            if (activityRankView != null) {
                activityRankView.setFloatingVisibility(View.GONE);
            }
        }
    }

    private void updateFollowState(String otherStrId, boolean isFollow) {
        // The toolbar follow state changes only when the event concerns this post's author, but
        // the adapter is always told so it can update other users in the list.
        if (post != null && String.valueOf(post.getUser_id()).equals(otherStrId)) {
            post.setFollowed(isFollow);
            followView.bind(post.getUser(), isFollow);
        }
        ((CommunityDetailAdapter) adapter).updateFollowState(otherStrId, isFollow);
    }

    public void onEvent(FollowEvent event) {
        // A follow state of 1 counts as followed; any other value counts as not followed.
        updateFollowState(event.getUserId(), event.getFollowState() == 1);
    }


}
