/*
 * Shows one post with a paged list of its replies, plus a list of recommended posts fetched
 * through PostListUseCase. The post is fetched through PostRepliesLogic in onReady and onRefresh,
 * reply pages through requestPageData, and every result comes back through onLogicCallback, keyed
 * by an integer logic ID. Replies sent from dialogs return through replyListener, are inserted
 * locally at once, and are recorded in tmpComment so a later page load or TmpSendCommentEntity
 * event can remove them again. Three scroll listeners share firstVisiblePos, firstVisibleTop and
 * atBottom to remember the reading position, follow a newly added reply and re-enable load-more,
 * while the onEventMainThread methods react to deletion, sort toggles, the author-only filter and
 * reply updates.
 */
package com.zaltatro.moe.community.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.fanxing.core.widget.ResizeLayout;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.ResponseWrapper;
import com.zaltatro.moe.base.usecase.DefaultObserver;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.common.RetrofitApiClient;
import com.zaltatro.moe.common.entity.CommReplyEntity;
import com.zaltatro.moe.community.adapter.CommunityDetailAdapter;
import com.zaltatro.moe.community.adapter.PostActionHandler;
import com.zaltatro.moe.community.api.CommunityApi;
import com.zaltatro.moe.community.entity.ActivityRankEntity;
import com.zaltatro.moe.community.entity.BuyPostPhotoResult;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.DeletePostEvent;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.TmpSendCommentEntity;
import com.zaltatro.moe.community.event.CommunityListEvent;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.event.ReplyCommentHolder;
import com.zaltatro.moe.community.event.ReplyHolder;
import com.zaltatro.moe.community.event.ViewHolder;
import com.zaltatro.moe.community.helper.PostImagePreloader;
import com.zaltatro.moe.community.logic.PostListUseCase;
import com.zaltatro.moe.community.logic.PostRepliesLogic;
import com.zaltatro.moe.community.player.QuickLikeController;
import com.zaltatro.moe.community.player.RecordPlayManager;
import com.zaltatro.moe.community.utils.PostCache;
import com.zaltatro.moe.plan.dialog.PlanCommentDialog;
import com.zaltatro.moe.plan.dialog.ReplyListener;
import com.zaltatro.moe.plan.dialog.TwoCommentDialog;
import com.zaltatro.moe.plan.entity.WishPhotoReward;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.sing.myrecycleview.LoadMoreViewFor5sing;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The adapter field is cast to CommunityDetailAdapter at every use, and the logic is cast to
 * PostRepliesLogic, so a subclass overriding createLogic must still return that type.
 */
public abstract class BasePostContentFragment extends TDataListFragment<JsonListLoader, CmyReplyEntity, CommunityDetailAdapter> {
    /**
     * -1 means no post; initData finishes the host activity if postId is still -1 after reading
     * any saved state.
     */
    protected int postId = -1;
    /**
     * Toggled between 0 and 1 by the ViewHolder event; with 0 addReply appends new replies at the
     * end, otherwise it inserts them at the front.
     */
    protected int replyOrder = 0;
    /**
     * Once true, onLogicCallback skips the superclass handling, showEmptyView hides the
     * send-comment bar and getEmptyMessage returns deleteMessage.
     */
    protected boolean deleted = false;
    protected String deleteMessage = "";
    /**
     * Set before page 0 is fetched again after a sort or filter change; the next result with one
     * of the listed logic IDs clears dataList and resets the flag.
     */
    protected boolean needRefresh = false;
    /**
     * When true, getAuthorId passes the post owner's user id to fetchPostReplies.
     */
    protected boolean onlyAuthor = false;
    protected Post post;
    /**
     * Holds the locally inserted replies (willDelList), the marker flag and a saved scroll
     * position; it is set to null in onDestroy.
     */
    protected TmpSendCommentEntity tmpComment = new TmpSendCommentEntity();
    protected View loadingLayout;
    protected View commentGuideView;
    protected MoeUserEntity user;
    /**
     * The view that triggered a sort toggle; it is re-enabled and dropped when the refreshed
     * result arrives.
     */
    protected View pendingView;
    protected QuickLikeController contentHelper;
    /**
     * Shared by the top-level reply dialog and TwoCommentDialog, so both kinds of success update
     * the same counters and lists.
     */
    ReplyListener replyListener = new ReplyListener() {
        @Override
        public void onReplySuccess(CommReplyEntity data) {
            // Nothing is inserted before the post has loaded, because the reply count lives on
            // post.
            if (post == null) {
                return;
            }
            // 回复成功,帖子评论数+1
            post.setReply_cnt(post.getReply_cnt() + 1);
            data.setCommReply(false);
            addReply(data);
        }

        @Override
        public void onCommentSuccess(int replyId, CmyCommentEntity data) {
            if (post == null) {
                return;
            }
            // The comment goes into both reply lists before the count is raised, and one full
            // notify then redraws everything.
            addCommentToReply(replyId, data);
            post.setReply_cnt(post.getReply_cnt() + 1);
            ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
        }
    };
    private ResizeLayout sendCommentLayout;
    /**
     * Records the first visible item's adapter position and its top and bottom pixels only when
     * scrolling comes to rest; addReply reads these to decide on a marker.
     */
    private RecyclerView.OnScrollListener topScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                View firstView = layoutManager.findViewByPosition(firstVisiblePos);
                if (firstView != null) {
                    firstVisibleTop = firstView.getTop();
                    firstVisibleBottom = firstView.getBottom();
                }
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * Stays 0 until the first idle scroll state is seen.
     */
    private int firstVisiblePos;
    private int firstVisibleTop;
    private int firstVisibleBottom;

    /**
     * Rewritten on every scroll by loadMoreScrollListener and read by scrollToNewest.
     */
    private boolean atBottom = false;
    /**
     * Attached by scrollToNewest; it keeps scrolling down until the last item sits at the bottom,
     * then detaches itself.
     */
    private RecyclerView.OnScrollListener bottomScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = recyclerView.getLayoutManager().getChildCount();
            View childAt = layoutManager.getChildAt(childCount - 1);
            if (childAt == null) return;

            int bottom = childAt.getBottom();
            int measuredHeight = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int position = recyclerView.getLayoutManager().getPosition(childAt);
            int itemCount = recyclerView.getLayoutManager().getItemCount();
            // The last laid-out child must be the final adapter item and either touch the padded
            // bottom edge exactly or belong to a list of fewer than 7 items. Example: itemCount 5
            // with child position 4 counts as bottom whatever its pixels are.
            boolean isAtBottom = (bottom == measuredHeight && position == itemCount - 1) || (position == itemCount - 1 && itemCount < 7);
            if (!isAtBottom) {
                // Each smoothScrollBy produces more onScrolled calls, so this repeats in 500 px
                // steps until the check passes.
                recyclerView.smoothScrollBy(0, 500);
            } else {
                recyclerView.removeOnScrollListener(this);
                // After a 1000 ms delay the position tracker is attached again and a fresh
                // load-more watcher is added.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addTopScrollListener();
                        addLoadMoreListener();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Created lazily in subscribeComments, reused on refresh and cancelled in onDestroy; its
     * results go to setRecommendPosts.
     */
    private PostListUseCase commentLoader;
    /**
     * Uses the same bottom test as bottomScrollListener but with a threshold of 5 items, and only
     * stores the answer in atBottom without scrolling.
     */
    private RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = recyclerView.getLayoutManager().getChildCount();
            View childAt = layoutManager.getChildAt(childCount - 1);
            if (childAt == null) return;

            int bottom = childAt.getBottom();
            int measuredHeight = recyclerView.getBottom() - recyclerView.getPaddingBottom();
            int position = recyclerView.getLayoutManager().getPosition(childAt);
            boolean isAtBottom = (bottom == measuredHeight && position == recyclerView.getLayoutManager().getItemCount() - 1) || (position == recyclerView.getLayoutManager().getItemCount() - 1 && recyclerView.getLayoutManager().getItemCount() < 5);
            atBottom = isAtBottom;
        }
    };
    /**
     * Built once by getPhotoAdapter and used as the adapter's listener; case 512 also hands it the
     * loaded post.
     */
    private PostActionHandler photoAdapter;
    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }
    @Override
    protected JsonListLoader newLogic() {
        return createLogic();
    }
    /**
     * Fetches posts for the current postId. A failed response, a null list or an empty list is
     * ignored, so any recommendations already shown stay in place.
     */
    private void subscribeComments() {
        if (commentLoader == null) {
            commentLoader = new PostListUseCase(RetrofitApiClient.getInstance().createService(CommunityApi.class));
        }
        commentLoader.execute(new DefaultObserver<ResponseWrapper<List<? extends Post>>>() {
            @Override
            public void onNext(ResponseWrapper<List<? extends Post>> postListResponseWrapper) {
                onPostsLoaded(postListResponseWrapper);
            }

            public void onPostsLoaded(ResponseWrapper<List<? extends Post>> response) {
                if (!response.isSuccess()) {
                    return;
                }
                List<? extends Post> posts = response.getData();
                if (posts == null || posts.isEmpty()) {
                    return;
                }
                if (adapter != null)
                    ((CommunityDetailAdapter) adapter).setRecommendPosts(posts);
            }
        }, new PostListUseCase.PostIdParams(postId));
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (savedInstanceState != null) {
            postId = savedInstanceState.getInt("post_id", -1);
        }
        if (postId == -1) {
            ToastUtils.show(getContext(), "参数有误");
            getActivity().finish();
        }
        refreshUser();
    }
    /**
     * Reads the stored user again on each resume and pushes it to the adapter if one exists.
     */
    private void refreshUser() {
        user = MoeUserDao.getMoeUserEntity();
        if (adapter != null)
            ((CommunityDetailAdapter) adapter).setUser(user);
    }
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }
    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
    }
    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_post_detail;
    }
    protected PostRepliesLogic createLogic() {
        return new PostRepliesLogic(tag, this);
    }
    @Override
    protected void bindViews(View it) {
        super.bindViews(it);
        loadingLayout = it.findViewById(R.id.loading_layout);
        commentGuideView = it.findViewById(R.id.tv_post_comment_guide);
        sendCommentLayout = it.findViewById(R.id.send_comment_root_layout);
    }
    public ResizeLayout getSendCommentLayout() {
        return sendCommentLayout;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentLoader != null) {
            commentLoader.cancel();
        }
        tmpComment = null;
    }
    @Override
    public void requestPageData() {
        if (isLoading()) {
            return;
        }
        if (post == null) {
            return;
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
        int level = 0;
        // For later pages the level of the last remaining reply, after removing local inserts, is
        // passed as the paging position. Example: last row level 37 requests replies from level
        // 37. Page 0 or an empty list sends 0.
        if (pageIndex != 0 && dataList.size() > 0) {
            level = removeDeletedAndGetLevel();
        }
        ((PostRepliesLogic) logic).fetchPostReplies(postId, level, pageSize, 0, replyOrder, getAuthorId());
    }
    /**
     * The purchase callback copies the bought images from the result post into the current post
     * and moves the horizontal gallery to the first image index. It does nothing when either post
     * is null. These Java lambdas implement Function1 returning Unit, so they return null.
     */
    protected PostActionHandler getPhotoAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PostActionHandler(getContext(), getLifecycle(), new Function1<BuyPostPhotoResult, Unit>() {
                @Override
                public Unit invoke(BuyPostPhotoResult result) {
                    Post post = result.getPost();
                    if (post == null) return null;
                    if (BasePostContentFragment.this.post == null) return null;
                    BasePostContentFragment.this.post.setImages(post.getImages());
                    int position = result.getFirstImageIndex();
                    if (adapter != null)
                        ((CommunityDetailAdapter) adapter).setHorizontalPhotoPosition(position);
                    return null;
                }
            });
            // After a reward, only the post item at getLastPostIndex is redrawn.
            photoAdapter.setRewardCallback(new Function1<WishPhotoReward, Unit>() {
                @Override
                public Unit invoke(WishPhotoReward data) {
                    ((CommunityDetailAdapter) adapter).notifyItemChanged(((CommunityDetailAdapter) adapter).getLastPostIndex());
                    return null;
                }
            });
        }
        return photoAdapter;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentHelper != null) {
            contentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * After every full data change, the observer tells the load-more footer whether the last item
     * is the post item. This is skipped when there is no footer, no post yet, or the post status
     * is -7.
     */
    protected CommunityDetailAdapter createAdapter() {
        CommunityDetailAdapter adapter = new CommunityDetailAdapter(this, dataList, getLifecycle());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                LoadMoreViewFor5sing lmv = listView.getLoadMoreView();
                if (lmv == null || post == null || post.getStatus() == -7) {
                    return;
                }
                lmv.setLastPostItem(((CommunityDetailAdapter) adapter).isLastPostItem());
            }
        });
        adapter.setListener(getPhotoAdapter());
        return adapter;
    }
    @Override
    public void onReady() {
        ((PostRepliesLogic) logic).setPostId(postId);
        pageSize = 20;
        if (post != null) {
            ((CommunityDetailAdapter) adapter).setPost(post);
            if (user != null) {
                ((CommunityDetailAdapter) adapter).setUser(user);
            }
        } else {
            ((PostRepliesLogic) logic).fetchPost(postId);
        }
        addTopScrollListener();
        addBottomScrollListener();
        subscribeComments();
        super.onReady();
    }
    @Override
    protected void addListeners() {
        super.addListeners();
        // On retry the full onReady sequence runs again; the remove-then-add listener helpers keep
        // this from stacking duplicate scroll listeners.
        emptyTipsHelper.setRetryCallback(new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                onReady();
            }

        });
        commentGuideView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Any popup registered under the "reply" key is dismissed before the dialog is
                // shown.
                PostDetailContentFragment.dismissPopupFor("reply");
                PlanCommentDialog dialog = createReplyDialog();
                dialog.show(getChildFragmentManager(), "BasePostContent");
            }
        });
    }
    /**
     * Builds a top-level reply (setIsReply(false)) aimed at the post id as a string; success
     * arrives in replyListener.onReplySuccess.
     */
    private PlanCommentDialog createReplyDialog() {
        PlanCommentDialog reply = new PlanCommentDialog();
        reply.setReplyListener(replyListener);
        reply.setApiSourceId(String.valueOf(postId));
        reply.setIsReply(false);
        reply.setCommentBeanAndUser(user);
        return reply;
    }
    @Override
    public void onLogicCallback(UIGeter geter, int logicID) {

        if (needRefresh) {
            // The clear runs before super.onLogicCallback sees the same result, so the rows loaded
            // after a sort or filter change do not follow the old rows.
            if (logicID == 32500 ||
                    logicID == 32503 ||
                    logicID == 32502 ||
                    logicID == 32501 ||
                    logicID == 32504) {
                dataList.clear();
                ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
                needRefresh = false;
                if(pendingView!=null){
                    pendingView.setEnabled(true);
                    pendingView=null;
                }
            }
        }

        // After deletion the superclass no longer handles results, but the switch below still
        // runs.
        if (!deleted) {
            super.onLogicCallback(geter, logicID);
        }
        switch (logicID) {
            case 512: {
                // Case 512 carries the Post. It builds the like controller on the send bar,
                // preloads and caches the post, wires the photo handler and adapter, then ends the
                // loading state.
                post = (Post) geter.getReturnObject();
                contentHelper = new QuickLikeController(getActivity(), post, sendCommentLayout);
                PostImagePreloader.INSTANCE.preloadPostImages(post);
                PostCache.INSTANCE.cachePost(post);
                getPhotoAdapter().setPost(post);
                if (user != null) {
                    ((CommunityDetailAdapter) adapter).setUser(user);
                }
                ((CommunityDetailAdapter) adapter).setPost(post);
                finishLoading();
                if (isLoading()) {
                    stopRefresh();
                }
                break;
            }
            // Case 516 sets the adapter's separate replies list directly, outside dataList.
            case 516: {
                ((CommunityDetailAdapter) adapter).setReplies((ArrayList<CmyReplyEntity>) geter.getReturnObject());
                break;
            }
            // When rows and the post are already shown, a failure becomes a toast and a LOAD_FAIL
            // footer so the list stays visible; otherwise the full error view is shown.
            case 32501: {
                if (dataList.size() != 0 && post != null) {
                    showToast(geter.getMessage());
                    if (listView.getLoadMoreView() != null) {
                        listView.getLoadMoreView().setState(LoadMoreView.STATE.LOAD_FAIL);
                    }
                } else {
                    showErrorMessage(geter.getMessage());
                }
                break;
            }
            case 32503: {
                ((CommunityDetailAdapter) adapter).setSortType(2);
                break;
            }
            // Case 1280 marks the post deleted and keeps the server message for getEmptyMessage.
            case 1280:
                deleted = true;
                deleteMessage = geter.getMessage();
                showEmptyView();
                break;
            // Case 1024 is the last case, so falling out of the block needs no break.
            case 1024: {
                ToastUtils.show(getActivity(), geter.getMessage());
            }
        }
        // This runs after every callback; the overlay is hidden 500 ms later if it is still
        // showing.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }, 500);
    }
    @Override
    protected void onNoMoreData() {
        if (pageIndex == 0 && dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (dataList.size() == 0 && post == null) {
            showEmptyView();
        } else if (dataList.size() == 0) {
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
            ((CommunityDetailAdapter) adapter).setSortType(2);

        } else {
            if (listView.getLoadMoreView() != null) {
                listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            }
        }
    }
    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        if (deleted) {
            if (sendCommentLayout != null) {
                sendCommentLayout.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onRefresh() {
        ((PostRepliesLogic) logic).fetchPost(postId);
        subscribeComments();
        super.onRefresh();
    }
    @Override
    protected String getEmptyMessage() {
        if (deleted) {
            return TextUtils.isEmpty(deleteMessage) ? "该贴子已删除" : deleteMessage;
        }
        return "暂无数据";
    }
    /**
     * Reacts only to the deletion of this postId. Playback is stopped only if the post has music
     * and the player is playing, and the activity is finished only while attached.
     */
    public void onEventMainThread(DeletePostEvent event) {
        if (event.getPost() != null && event.getPost().getPost_id() == postId) {
            deleted = true;
            if (post != null && post.getMusics() != null) {
                if (RecordPlayManager.getInstance().isPlaying()) {
                    RecordPlayManager.getInstance().stop();
                }
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
    /**
     * Opens the second-level comment dialog for the tapped comment; its result goes through
     * replyListener.
     */
    public void onEventMainThread(ReplyCommentHolder event) {
        TwoCommentDialog.newInstance(user, replyListener, event, false).show(getChildFragmentManager(), "two_comment_dialog");
    }
    /**
     * Only action indices 0, 1, 2, 3 and 7 redraw the post item; any other index is ignored.
     */
    public void onEventMainThread(PostWithIndex event) {
        int action = event.getIndex();
        if (action == 0 || action == 1 || action == 2 || action == 3 || action == 7) {
            ((CommunityDetailAdapter) adapter).notifyItemChanged(((CommunityDetailAdapter) adapter).getLastPostIndex());
        }
    }
    /**
     * Flips the order between 0 and 1, clears the marker flag, and fetches page 0 with needRefresh
     * set so the result replaces the list. The triggering view is kept until then.
     */
    public void onEventMainThread(ViewHolder event) {
        if (replyOrder == 0) {
            replyOrder = 1;
        } else {
            replyOrder = 0;
        }
        tmpComment.setSendComent(false);
        needRefresh = true;
        pendingView=event.getView();
        ((PostRepliesLogic) logic).fetchPostReplies(postId, 0, pageSize, 0, replyOrder, getAuthorId());
    }
    /**
     * Local inserts are removed before the level is read, so they never become the paging
     * position; willDelList itself is not cleared here.
     */
    private int removeDeletedAndGetLevel() {
        if (tmpComment.getWillDelList().size() > 0) {
            tmpComment.setSendComent(false);
            dataList.removeAll(tmpComment.getWillDelList());
            ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
        }
        if (dataList.isEmpty()) {
            return 0;
        }
        return dataList.get(dataList.size() - 1).getLevel();
    }
    /**
     * Ignored until the adapter exists.
     */
    public void onEventMainThread(ReplyHolder event) {
        if (adapter != null)
            ((CommunityDetailAdapter) adapter).updateReply(event.getReply());
    }
    /**
     * The filter is pushed to the logic and the adapter, and pageIndex is reset with needRefresh
     * set. Turning it on also empties the adapter's replies list; turning it off first fetches
     * page 0 with arguments 1 and order 0. In both cases requestPageData follows, which returns
     * early while loading.
     */
    public void onEventMainThread(CommunityListEvent event) {
        onlyAuthor = event.onlyAuthor;
        ((PostRepliesLogic) logic).setUserOnly(onlyAuthor);
        ((CommunityDetailAdapter) adapter).setOwnerNoReply(onlyAuthor);
        if (onlyAuthor) {
            ((CommunityDetailAdapter) adapter).getReplies().clear();
            pageIndex = 0;
            needRefresh = true;
            requestPageData();
        } else {
            pageIndex = 0;
            needRefresh = true;
            ((PostRepliesLogic) logic).fetchPostReplies(postId, 0, pageSize, 1, 0, getAuthorId());
            requestPageData();
        }
    }
    /**
     * Returns 0 when the filter is off or the post has not loaded yet.
     */
    private int getAuthorId() {
        return onlyAuthor ? (post != null ? post.getUser_id() : 0) : 0;
    }
    /**
     * A reply can sit in the adapter's replies list, in dataList, or in both, so both are updated.
     */
    protected void addCommentToReply(int replyId, CmyCommentEntity data) {
        appendCommentTo(((CommunityDetailAdapter) adapter).getReplies(), replyId, data);
        appendCommentTo(dataList, replyId, data);
        listView.getRecyclerView().smoothScrollBy(0, 1);
    }
    /**
     * Each local reply goes into willDelList so it can be removed once server data covers it.
     */
    protected void addReply(CmyReplyEntity data) {
        tmpComment.getWillDelList().add(data);
        if (replyOrder == 0) {
            dataList.add(data);
            // A marker is set only when more than 10 items follow the first visible one, the list
            // has over 10 items and no marker is pending. Example: itemCount 40 and
            // firstVisiblePos 5 gives 35, so the reply gets status 4 and the current position is
            // saved.
            if (((CommunityDetailAdapter) adapter).getItemCount() - firstVisiblePos > 10 && ((CommunityDetailAdapter) adapter).getListItemCount() > 10 && !tmpComment.isSendComent()) {
                data.setStatus(4);
                tmpComment.setSendComent(true);
                tmpComment.setFirstVisiblePosition(firstVisiblePos);
                tmpComment.setTop(firstVisibleTop);
                tmpComment.setPosition(dataList.size());
            }
            // The footer is forced to NO_MORE while jumping to the newest reply;
            // addLoadMoreListener later sets it back to NORMAL.
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
            ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
            scrollToNewest();
        } else {
            dataList.add(0, data);
            // With newest first, a marker needs the user to be scrolled past the replies block
            // plus 4 rows. Example: with 3 replies, firstVisiblePos must be at least 8.
            if (firstVisiblePos > ((CommunityDetailAdapter) adapter).getReplies().size() + 3 + 1 && ((CommunityDetailAdapter) adapter).getListItemCount() > 10 && !tmpComment.isSendComent()) {
                data.setStatus(5);
                tmpComment.setSendComent(true);
                tmpComment.setPosition(0);
                tmpComment.setFirstVisiblePosition(firstVisiblePos);
            }
            ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
            scrollToFirstReply();
        }
    }
    /**
     * Every item with a matching reply id gets the comment, and a null comment list is created
     * first. A duplicate comment id stops the whole scan without changing the count.
     */
    private void appendCommentTo(ArrayList<CmyReplyEntity> items, int replyId, CmyCommentEntity data) {
        for (int i = 0; i < items.size(); i++) {
            CmyReplyEntity item = items.get(i);
            if (item.getReply_id() == replyId) {
                ArrayList<CmyCommentEntity> comments = item.getComment();
                if (comments == null) {
                    comments = new ArrayList<>();
                    item.setComment(comments);
                }
                boolean hasSameComment = false;
                for (CmyCommentEntity entity : comments) {
                    if (entity.getComment_id() == data.getComment_id()) {
                        hasSameComment = true;
                        break;
                    }
                }
                if (hasSameComment) break;
                // 评论数+1
                // 评论列表添加新增评论
                item.setComment_cnt(item.getComment_cnt() + 1);
                comments.add(data);
            }
        }
    }
    /**
     * The local replies are removed, the footer is reset and the marker flag is cleared before the
     * saved position is restored.
     */
    public void onEventMainThread(TmpSendCommentEntity event) {
        removeWillDelItems();
        listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
        tmpComment.setSendComent(false);
        restoreScrollPosition();
    }
    /**
     * Unlike removeDeletedAndGetLevel, this also empties willDelList.
     */
    private void removeWillDelItems() {
        dataList.removeAll(tmpComment.getWillDelList());
        ((CommunityDetailAdapter) adapter).notifyDataSetChanged();
        tmpComment.getWillDelList().clear();
    }
    /**
     * Uses the position and top offset saved by addReply; the newest-first path saves only the
     * position.
     */
    private void restoreScrollPosition() {
        ((LinearLayoutManager) listView.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(tmpComment.getFirstVisiblePosition(), tmpComment.getTop());
    }
    /**
     * Removing first keeps exactly one registration when onReady runs again.
     */
    private void addTopScrollListener() {
        listView.getRecyclerView().removeOnScrollListener(topScrollListener);
        listView.getRecyclerView().addOnScrollListener(topScrollListener);
    }
    private void addBottomScrollListener() {
        listView.getRecyclerView().removeOnScrollListener(loadMoreScrollListener);
        listView.getRecyclerView().addOnScrollListener(loadMoreScrollListener);
    }
    /**
     * The position tracker is detached for the jump, so firstVisiblePos and the offsets keep their
     * earlier values until it is re-added 1000 ms later.
     */
    private void scrollToFirstReply() {
        listView.getRecyclerView().removeOnScrollListener(topScrollListener);
        ((LinearLayoutManager) listView.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(((CommunityDetailAdapter) adapter).getFirstCommentIndex(), 0);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                addTopScrollListener();
            }
        }, 1000);
    }
    /**
     * If already at the bottom, it smooth-scrolls to the last item. Otherwise bottomScrollListener
     * takes over; with more than 10 items it first jumps near the end. Example: itemCount 25 jumps
     * to position 22, and the listener's steps finish the scroll.
     */
    private void scrollToNewest() {
        if (atBottom) {
            listView.getRecyclerView().smoothScrollToPosition(((CommunityDetailAdapter) adapter).getItemCount() - 1);
            return;
        }
        listView.getRecyclerView().removeOnScrollListener(topScrollListener);
        listView.getRecyclerView().addOnScrollListener(bottomScrollListener);
        if (((CommunityDetailAdapter) adapter).getItemCount() > 10) {
            listView.getRecyclerView().scrollToPosition(((CommunityDetailAdapter) adapter).getItemCount() - 3);
        } else {
            listView.getRecyclerView().smoothScrollToPosition(((CommunityDetailAdapter) adapter).getItemCount() - 1);
        }
    }
    /**
     * Each call adds a new self-removing watcher. It sets the footer back to NORMAL once the last
     * visible item is at least 3 from the end, or, with no children laid out, once the scrolls add
     * up to more than 1000 px upward.
     */
    private void addLoadMoreListener() {
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            int dy$ = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View childAt = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (childAt != null) {
                    int position = recyclerView.getLayoutManager().getPosition(childAt);
                    if (position <= ((CommunityDetailAdapter) adapter).getItemCount() - 3) {
                        listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        listView.getRecyclerView().removeOnScrollListener(this);
                    }
                } else {
                    dy$ += dy;
                    if (dy$ < -1000) {
                        listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        listView.getRecyclerView().removeOnScrollListener(this);
                    }
                }
            }
        });
    }
    /**
     * Always false here.
     */
    public boolean isEditable() {
        return false;
    }
    /**
     * Empty here.
     */
    public void onRankUpdated(ActivityRankEntity data) {

    }
}
