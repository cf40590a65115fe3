/*
 * Shows one reply (a floor) with its comments below it, and lets the user add comments to it.
 * getCreateData reads the reply id and flags from the intent, beginAction fetches the reply
 * through CommentListLogic, and onLogicCallback stores it (action 200) or marks the reply or
 * comment deleted (500, 600). requestPageData pages comments 20 at a time, using the last shown
 * comment id as a cursor. A comment posted through TwoCommentDialog returns through
 * onCommentSuccess and is appended locally and tracked in pendingRemoval. Three scroll listeners
 * share position and bottom state so the list can scroll to the new comment and later restore its
 * position.
 */
package com.zaltatro.moe.community.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.common.entity.CommReplyEntity;
import com.zaltatro.moe.community.adapter.CmyCommentDetailAdapter;
import com.zaltatro.moe.community.event.ReplyCommentHolder;
import com.zaltatro.moe.community.event.ReplyCommentState;
import com.zaltatro.moe.community.event.CommentListState;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.logic.CommentListLogic;
import com.zaltatro.moe.plan.dialog.TwoCommentDialog;
import com.zaltatro.moe.plan.dialog.ReplyListener;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;

import de.greenrobot.event.EventBus;

/**
 * 吧内评论详情
 */
public class CmyCommentDetailActivity extends TDataListActivity<CommentListLogic,CmyCommentEntity,CmyCommentDetailAdapter> implements ReplyListener {

    /**
     * Intent extra keys; the origin value is read under the literal key "from" instead.
     */
    public static final String REPLY_ID="reply_id";
    public static final String FLOOR="floor";
    public static final String COMM_REPLY="comm_reply";
    public static final String REPLY_ENTITY="reply_entity";
    /**
     * Compared with the "from" extra; opening from a post's detail makes the view-post button just
     * finish this screen.
     */
    public static final int FROM_POST_DETAIL=0;
    public static final int FROM_OTHER=1;
    /**
     * Used as the title; when empty, the title is built from the reply's level once it loads.
     */
    private String floor="";
    /**
     * 0 marks a missing or invalid id, and getCreateData closes the screen on it.
     */
    private int replyId=0;
    private int from;
    /**
     * Once either flag is set, onLogicCallback stops passing callbacks to the base class, and
     * getEmptyMessage picks its text from them.
     */
    private boolean commentDeleted=false,replyDeleted=false;
    /**
     * Null until the action 200 callback delivers the reply; several handlers check it before use.
     */
    private CmyReplyEntity reply;
    private InputMethodManager inputMethodManager;
    private MoeUserEntity currentUser;
    private View twoCommentLayout;
    private TextView viewPostButton;
    /**
     * Passed to the logic, adapter and dialog; when true, the view-post button stays hidden.
     */
    private boolean isCommReply=false;
    /**
     * Holds comments appended locally after posting, plus the scroll position saved when the first
     * was appended (page is the first visible position, total its top offset). They are removed
     * from dataList before the next page fetch or on a CommentListState event.
     */
    private CommentListState pendingRemoval =new CommentListState();
    /**
     * Set by restoreScrollListener each time scrolling stops, and copied into pendingRemoval by
     * appendComment.
     */
    private int firstVisiblePosition;
    private int firstItemTop;
    private int firstItemBottom;
    @Override
    protected CommentListLogic newLogic(){
        // The logic takes the reply mode read from the intent.
        CommentListLogic commentLogic=new CommentListLogic(TAG,this);
        commentLogic.setReplyMode(isCommReply);
        return commentLogic;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_cmy_comment_detail;
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Missing extras leave the defaults, so replyId stays 0 and the screen closes below.
        if(intent!=null&&intent.getExtras()!=null){
            floor=intent.getExtras().getString(FLOOR,"");
            replyId=intent.getExtras().getInt(REPLY_ID,0);
            from=intent.getExtras().getInt("from",0);
            isCommReply=intent.getExtras().getBoolean(COMM_REPLY,false);
        }
        if(replyId==0){
            ToastUtils.show(this,"数据有误");
            finish();
            // Returning here skips the input manager and user setup for a screen that is already
            // finishing.
            return;
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadCurrentUser();
    }

    private void loadCurrentUser() {
        // The adapter may not exist yet on the first call, so beginAction and the 200 callback
        // also hand the user to it.
        currentUser =MoeUserDao.getMoeUserEntity();
        if(adapter!=null){
            adapter.setCurrentUser(currentUser);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        initTitleBar();
        twoCommentLayout=findViewById(R.id.two_comment_layout);
        viewPostButton= (TextView) findViewById(R.id.client_layer_help_button2);
        // Shown only after the reply loads, and only when not in comm-reply mode.
        viewPostButton.setText("查看贴子");
        viewPostButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        viewPostButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Finishing returns to the post this screen came from rather than opening it
                // again; a click with source "9" and the reply's post id is reported first.
                if(from==FROM_POST_DETAIL){
                    ShareTracker.reportTzClick("9",String.valueOf(reply.getPost_id()));
                    finish();
                }else{
                    if(reply!=null){
                        // Other origins open the post's detail from the loaded reply's post id and
                        // type.
                        AppNavigator.openPostDetailFromFeed(v.getContext(),reply.getPost_id(),null,
                                reply.getPost_type(),9);
                    }else{
                        ToastUtils.show(v.getContext(),"数据有误！");
                    }
                }
            }
        });

        twoCommentLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Tapping the bottom input bar builds a position-2 holder with the current reply
                // and opens the dialog directly. The position-2 event path below first checks
                // login and self-reply.
                ReplyCommentHolder replyCommentHolder=new ReplyCommentHolder();
                replyCommentHolder.setPosition(2);
                replyCommentHolder.setReply(reply);
                showTwoCommentDialog(replyCommentHolder);
            }
        });
    }

    @Override
    public void OnLoginSuccess() {
        super.OnLoginSuccess();
        // Reloads the user so the adapter and later dialogs use the new account.
        loadCurrentUser();
    }

    @Override
    public void OnLogoutSuccess() {
        super.OnLogoutSuccess();
        currentUser =null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        helpButton.setVisibility(View.INVISIBLE);
        // Starts with the floor extra, which may be empty; callback 200 fills it from the reply's
        // level.
        titleText.setText(floor);
        ((SimpleItemAnimator) listView.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // The reply is normally still null here, since only the 200 callback sets it, so it is
        // fetched by id.
        if(reply!=null){
            adapter.setReply(reply);
            if(currentUser!=null){
                adapter.setCurrentUser(currentUser);
            }
        }else{
            ((CommentListLogic) logic).fetchReplies(replyId);
        }
        // These listeners keep isAtBottom and the first visible position current for appendComment
        // and scrollToNewComment.
        addBottomCheckListener();
        addRestoreScrollListener();
    }

    /**
     * Calls the base class version, not the override below, so a deleted reply or comment doesn't
     * set the adapter's comment state to 2.
     */
    protected void onDataChanged() {
        super.onNoMoreData();
    }

    @Override
    protected void onNoMoreData() {
        // Marks the footer as having no more data, sets adapter comment state 2 and redraws every
        // row.
        if(listView.getLoadMoreView()!=null){
            listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
        }
        adapter.setCommentState(2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Count 1 is treated as the comment being deleted; postCommentEvent posts count 3, so this
     * screen's own new-comment events skip it.
     */
    public void onEventMainThread(ReplyCommentState state){
        if(state.getCount()==1){
            commentDeleted=true;
            onDataChanged();
        }
    }

    /**
     * Only position-2 holders are handled. The reply must be loaded and the user logged in, and a
     * comment whose from_user_id equals the current user's id can't be replied to.
     */
    public void onEventMainThread(ReplyCommentHolder replyCommentHolder){
        if(replyCommentHolder.getPosition()==2){
            if(reply==null){
                ToastUtils.show(this,"页面数据有误，请重新进入");
                return;
            }
            if(!MyApplication.getInstance().isLogin){
                toLogin();
                return;
            }
            if(currentUser!=null&&replyCommentHolder.getComment().getFrom_user_id()==currentUser.getUserId_int()){
                ToastUtils.show(this,"自己不能回复自己");
                return;
            }
            replyCommentHolder.setReply(reply);
            showTwoCommentDialog(replyCommentHolder);
        }
    }

    private void showTwoCommentDialog(ReplyCommentHolder replyCommentHolder) {
        // A fresh dialog each time, with this activity as callback so onCommentSuccess receives
        // the posted comment.
        TwoCommentDialog twoCommentDialog=createTwoCommentDialog();
        twoCommentDialog.setCommentData(replyCommentHolder);
        twoCommentDialog.show(getSupportFragmentManager(),"two_comment_dialog");
    }

    private TwoCommentDialog createTwoCommentDialog() {
        TwoCommentDialog twoCommentDialog=new TwoCommentDialog();
        twoCommentDialog.setCallback(this);
        twoCommentDialog.setNewComment(isCommReply);
        twoCommentDialog.setCurrentUser(currentUser);
        return twoCommentDialog;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager getDataLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    public void onRefresh() {
        ((CommentListLogic) logic).fetchReplies(replyId);
        super.onRefresh();
    }

    @Override
    protected void requestPageData() {
        // While the reply isn't loaded yet, the comment fetch runs 500 ms later through the bottom
        // bar's view; otherwise it runs at once.
        if(reply==null){
            twoCommentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((CommentListLogic) logic).fetchComments(replyId, getLastCommentId(), 20);
                }
            },500);
        }else{
            ((CommentListLogic) logic).fetchComments(replyId, getLastCommentId(), 20);
        }
    }

    /**
     * Returns 0 on the first page or with an empty list, so the fetch starts from the beginning.
     * Otherwise locally appended comments are dropped first, so the cursor is the last comment
     * loaded from the server. Example: ids [..., 29, 35] with 35 appended locally returns 29, not
     * 35.
     */
    private int getLastCommentId() {
        if(pageIndex==0||dataList==null||dataList.size()==0){
            return 0;
        }
        if(pendingRemoval.getComments().size()>0){
            // Clearing the flag lets a later appendComment save the scroll position again.
            pendingRemoval.setLoaded(false);
            dataList.removeAll(pendingRemoval.getComments());
            pendingRemoval.getComments().clear();
            adapter.notifyDataSetChanged();
        }
        return dataList.get(dataList.size()-1).getComment_id();
    }


    protected CmyCommentDetailAdapter createAdapter() {
        CmyCommentDetailAdapter commentAdapter=new CmyCommentDetailAdapter(this,dataList);
        // Adapter actions are on only in comm-reply mode.
        commentAdapter.setActionsEnabled(isCommReply);
        return commentAdapter;
    }

    @Override
    protected CmyCommentDetailAdapter getDataAdapter() {
        return createAdapter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int action) {
        // After a deletion the base list handling is skipped, but the switch below still runs.
        if(!commentDeleted&&!replyDeleted){
            super.onLogicCallback(uiGeter,action);
        }
        switch (action){
            // 200 delivers the loaded reply.
            case 200:
                reply= (CmyReplyEntity) uiGeter.getReturnObject();
                if(!isCommReply){
                    viewPostButton.setVisibility(View.VISIBLE);
                }
                if(currentUser!=null){
                    adapter.setCurrentUser(currentUser);
                }
                if(TextUtils.isEmpty(floor)){
                    // A reply at level 5 gives the title "5楼".
                    titleText.setText(reply.getLevel()+"楼");
                }
                adapter.setReply(reply);
                break;
            // 400 shows the server's message.
            case 400:
                ToastUtils.show(this,uiGeter.getMessage());
                break;
            // 500 marks the comment deleted and 600 the reply; both end paging through
            // onDataChanged.
            case 500:
                commentDeleted=true;
                onDataChanged();
                break;
            case 600:
                replyDeleted=true;
                onDataChanged();
                break;
        }
    }

    @Override
    protected String getEmptyMessage() {
        // A deleted reply takes priority over a deleted comment, then the generic empty text.
        return replyDeleted?"啊哦~它已经被删除了":commentDeleted?"该评论已删除":"暂无数据";
    }


    @Override
    public void onReplySuccess(CommReplyEntity comment) {

    }

    private void postCommentEvent(CmyCommentEntity entity) {
        ReplyCommentState state=new ReplyCommentState();
        // Count 3 marks a new comment, distinct from the count 1 deletion handled above.
        state.setCount(3);
        state.setComment(entity);
        state.setReply(reply);
        EventBus.getDefault().post(state);
    }

    /**
     * The entity is already in dataList from onCommentSuccess; it is also tracked here for later
     * removal.
     */
    private void appendComment(CmyCommentEntity entity) {
        pendingRemoval.getComments().add(entity);
        // The position is saved only when more than 10 items lie from the first visible one to the
        // end and none is saved yet. For example, 30 items with position 5 first visible gives 25
        // > 10, so position 5, its top offset and the list size are saved, and the comment gets
        // status 4.
        if(adapter.getItemCount()-firstVisiblePosition>10&&! pendingRemoval.isLoaded()){
            entity.setStatus(4);
            pendingRemoval.setLoaded(true);
            pendingRemoval.setPage(firstVisiblePosition);
            pendingRemoval.setTotal(firstItemTop);
            pendingRemoval.setPending(dataList.size());
        }
        // Paging stops while the appended comment sits at the end of the list.
        listView.getLoadMoreView().setState(LoadMoreView.STATE.NO_MORE);
        adapter.notifyDataSetChanged();
        scrollToNewComment();
    }

    /**
     * Restores paging, drops every locally appended comment from the list, clears the saved flag
     * and scrolls back to the saved position and offset.
     */
    public void onEventMainThread(CommentListState commentState){
        listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
        dataList.removeAll(pendingRemoval.getComments());
        pendingRemoval.setLoaded(false);
        adapter.notifyDataSetChanged();
        scrollToSavedPosition();
    }

    private void scrollToSavedPosition() {
        ((LinearLayoutManager)listView.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(pendingRemoval.getPage(),pendingRemoval.getTotal());
    }

    private void addRestoreScrollListener() {
        listView.getRecyclerView().addOnScrollListener(restoreScrollListener);
    }
    private void addBottomCheckListener() {
        listView.getRecyclerView().addOnScrollListener(bottomCheckListener);
    }

    /**
     * At the bottom, a smooth scroll to the last item is enough, and the load-more listener is
     * armed.
     */
    private void scrollToNewComment() {
        if(isAtBottom){
            listView.getRecyclerView().smoothScrollToPosition(adapter.getItemCount()-1);
            addLoadMoreListener();
        }else {
            // The restore listener is paused so the automatic scroll doesn't overwrite the saved
            // first position; autoScrollListener adds it back when done.
            listView.getRecyclerView().removeOnScrollListener(restoreScrollListener);
            listView.getRecyclerView().addOnScrollListener(autoScrollListener);
            // Long lists jump to the third-from-last item and let autoScrollListener finish the
            // scroll; short lists scroll smoothly to the end.
            if(adapter.getItemCount()>10){
                listView.getRecyclerView().scrollToPosition(adapter.getItemCount()-3);
            }else{
                listView.getRecyclerView().smoothScrollToPosition(adapter.getItemCount()-1);
            }
        }
    }

    /**
     * Re-enables paging once the user scrolls back up, then removes itself. With 30 items, this
     * fires when the last visible position is 27 or lower. With no child views, it fires after
     * more than 1000 px of upward scrolling, since upward dy is negative.
     */
    private void addLoadMoreListener() {
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            int scrolledOffset=0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View lastItem=  recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount()-1);
                if(lastItem!=null){
                    if(recyclerView.getLayoutManager().getPosition(lastItem)<=adapter.getItemCount()-3){
                        listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        listView.getRecyclerView().removeOnScrollListener(this);
                    }
                }else{
                    scrolledOffset+=dy;
                    if(scrolledOffset<-1000){
                        listView.getLoadMoreView().setState(LoadMoreView.STATE.NORMAL);
                        listView.getRecyclerView().removeOnScrollListener(this);
                    }
                }
            }
        });
    }


    @Override
    public void onCommentSuccess(int position, CmyCommentEntity entity) {
        postCommentEvent(entity);
        dataList.add(entity);
        appendComment(entity);
        ToastUtils.show(this, "评论成功");
    }

    /**
     * Written only by bottomCheckListener.
     */
    private boolean isAtBottom=false;
    /**
     * Chains smooth scrolls of 500 px, each firing onScrolled again, until the bottom is reached.
     * Bottom means the last adapter item's bottom equals the list bottom minus padding, or the
     * last item is visible with fewer than 7 items. It then removes itself and re-adds the restore
     * and load-more listeners 1 s later.
     */
    private RecyclerView.OnScrollListener autoScrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            View lastItem = manager.getChildAt(recyclerView.getLayoutManager().getChildCount()-1);
            if(lastItem==null){
                return;
            }
            int lastItemBottom=lastItem.getBottom();
            int rvBottom=recyclerView.getBottom()-recyclerView.getPaddingBottom();
            int lastPos = recyclerView.getLayoutManager().getPosition(lastItem);

            int itemCount=recyclerView.getLayoutManager().getItemCount();
            boolean isA=lastItemBottom==rvBottom&&lastPos==itemCount-1;
            boolean isB=lastPos==itemCount-1&&itemCount<7;
            KGLog.d("isA :"+isA+"  isB:"+isB);
            if(isA||isB){
                recyclerView.removeOnScrollListener(autoScrollListener);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addRestoreScrollListener();
                        addLoadMoreListener();
                    }
                },1000);
            }else{
                recyclerView.smoothScrollBy(0,500);
            }
        }
    };
    /**
     * Same bottom test as autoScrollListener but with a threshold of 5 items; it only updates
     * isAtBottom.
     */
    private RecyclerView.OnScrollListener bottomCheckListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            View lastItem = manager.getChildAt(recyclerView.getLayoutManager().getChildCount()-1);
            if(lastItem==null){
                return;
            }
            int lastItemBottom=lastItem.getBottom();
            int rvBottom=recyclerView.getBottom()-recyclerView.getPaddingBottom();
            int lastPos = recyclerView.getLayoutManager().getPosition(lastItem);

            int itemCount=recyclerView.getLayoutManager().getItemCount();
            boolean isA=lastItemBottom==rvBottom&&lastPos==itemCount-1;
            boolean isB=lastPos==itemCount-1&&itemCount<5;
            CmyCommentDetailActivity.this.isAtBottom =isA||isB;
        }
    };
    /**
     * On every idle state, records the first visible position and its top and bottom edges.
     */
    private RecyclerView.OnScrollListener restoreScrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(newState==RecyclerView.SCROLL_STATE_IDLE){
                LinearLayoutManager manager= (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition=manager.findFirstVisibleItemPosition();
                View view=manager.findViewByPosition(firstVisiblePosition);
                if(view!=null){
                    firstItemTop=view.getTop();
                    firstItemBottom=view.getBottom();
                }
            }
        }
    };
}
