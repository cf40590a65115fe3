/*
 * Shows a full-screen, cancelable dialog that lists the comments of one opus, backed by a shared
 * CommentListManager that makes the actual page requests. Callers choose the opus through
 * loadComments or loadCommentsWithReply. The panel copies the manager's current list into its own
 * comments list and adapter, then shows itself. Further pages and refreshes go from the inner
 * CommentListLoader to the manager. Results come back as CommentListEvent posts, handled on the
 * main thread while the dialog is attached. Writing goes through a lazily created
 * CommentReplyDialog, and a posted comment reloads page 1.
 */
package com.zaltatro.shortvideoapp.module.player.comment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.paging.PagedLoaderListeners;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.delegate.CommentReplyDialog;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.module.player.event.CommentListEvent;
import com.zaltatro.shortvideoapp.module.player.effect.CommentListManager;
import com.zaltatro.shortvideoapp.module.player.effect.SvRequestManager;
import com.zaltatro.shortvideoapp.module.player.entity.CommentPostedEvent;
import com.zaltatro.shortvideoapp.module.player.entity.NamedCount;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.entity.SVCommentDetailResult;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.protocol.CommentListProtocol;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CommentPanelDialog extends ThemedDialog implements View.OnClickListener{
    private View rootView;
    private TextView commentCountView;
    private TextView commentInputView;
    private ListView listView;
    private Activity activity;
    private CommentListLoader listLoader;
    /**
     * Panel-owned list, cleared and refilled from the manager on every update; the adapter is
     * always handed this same list instance.
     */
    protected List<SVComment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private PlayerController playerInfo;
    private OpusInfo opusInfo;
    /**
     * Stays empty until loadComments receives a non-empty id; onClick ignores the input field
     * while it is empty, and event handlers compare against it to drop events for other opuses.
     */
    private String opusId = "";
    private CommentListManager commentDataManager;
    private CommentReplyDialog replyDialog;
    /**
     * One-shot flag read by scrollToTop: a false value swallows exactly one scroll request and
     * then resets to true.
     */
    private boolean shouldScrollToTop = true;
    /**
     * Comment id to fetch and pin after the next first-page render; loadOneComment clears it so
     * the pin happens once, and the literal string "null" counts as no id.
     */
    private String replyCommentId="";
    /**
     * Handed to the reply dialog; the value 1 also makes showReplyDialog pass playback source
     * info.
     */
    private int panelType;

    public CommentPanelDialog(Activity context, PlayerController playerInfo, int type, CommentListManager commentDataManager) {
        super(context, R.style.Fanxing_Dialog);
        this.activity = context;
        this.playerInfo = playerInfo;
        this.panelType = type;
        this.commentDataManager = commentDataManager;
        rootView = LayoutInflater.from(context).inflate(R.layout.fx_svp_comment_panel_dialog, null);
        setContentView(rootView);

        Window window = getWindow();
        window.setWindowAnimations(R.style.MenuWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The panel does not resize when the keyboard opens; text is typed in the separate reply
        // dialog, not here.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Must run after setContentView, because initViews looks views up with the dialog's
        // findViewById.
        initViews(context);
    }

    private void initViews(Activity activity) {
        commentCountView = (TextView) rootView.findViewById(R.id.fx_sv_cpd_comment_count);
        commentInputView = (TextView)findViewById(R.id.fx_sv_cpd_comment_input_tv);
        commentInputView.setOnClickListener(this);
        findViewById(R.id.fx_mask_view).setOnClickListener(this);

        listLoader = new CommentListLoader(activity);
        listLoader.attachView(findViewById(R.id.fx_common_layout));
        listLoader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        listLoader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        listLoader.getEmptyView().setEmptyImage(R.drawable.dk_pub_empty_img_comment_240x240);

        listLoader.getEmptyView().setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so a retry tap while offline only shows a toast
                // instead of starting a refresh.
                if(!DeviceUtil.isNetworkAvailable(getContext())){
                    ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
                    return;
                }
                listLoader.refresh(true);
            }
        });

        listView = (ListView) listLoader.getListView();
        // Pull-to-refresh here asks the manager for the next page only when it reports more data,
        // and clears shouldScrollToTop so that page does not jump the list back to the top.
        listLoader.setOnRefreshListener(new PagedLoaderListeners.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listLoader.hasMore()) {
                    shouldScrollToTop = false;
                    commentDataManager.setCanLoad(true);
                    commentDataManager.loadNextPage(opusId);
                }
            }
        });

        adapter = new CommentAdapter(activity, playerInfo);
        listView.setAdapter(adapter);

        // Opens the shared reply dialog aimed at the tapped comment, then reports the reply tap
        // for the current opus id.
        adapter.setOnReplyClickListener(new CommentAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(SVComment comment) {
                showReplyDialog();
                replyDialog.showReplyTo(comment);

                StatisticsReporter.onEvent("dk_video_play_comment_reply", opusId, "",
                        BeatPointStatistics.buildVideoInfo(opusInfo));
            }
        });
    }

    /**
     * Creates the reply dialog once and reuses it, but refreshes its opus info, and for panel type
     * 1 its source info, on every call; showReplyTo or showNewComment must come after this call.
     * The text listener mirrors typed input into the panel's input label as a preview.
     */
    public void showReplyDialog(){
        if (replyDialog == null){
            replyDialog = new CommentReplyDialog(activity, 1);
            replyDialog.setFromType(panelType);
            replyDialog.setTextListener(new CommentReplyDialog.OnInputChangeListener() {
                @Override
                public void onInputChanged(Editable editable) {
                    String text = editable.toString();
                    try {
                        // Limit the preview text to 140 GBK bytes
                        text = StringUtils.truncate(text, "GBK", 140, true);
                    } catch (UnsupportedEncodingException e) {
                        // On an encoding failure the untruncated text is shown instead.
                        e.printStackTrace();
                    }

                    if(commentInputView == null){
                        return;
                    }
                    // Cleared input restores the default prompt label.
                    if (TextUtils.isEmpty(text)){
                        commentInputView.setText("评论");
                    }else{
                        commentInputView.setText(text);
                    }
                }
            });
        }
        replyDialog.setOpusInfo(opusInfo);
        if (panelType == 1) {
            // The start position falls back to 0 when no player controller was given.
            replyDialog.setSourceInfo(2, playerInfo==null?0:playerInfo.getStartPosition());
        }
    }

    /**
     * Also counts as finishing when no activity is held; the async callbacks check this before
     * touching views.
     */
    public final boolean isActivityFinishing(){
        return activity == null || activity.isFinishing();
    }

    /**
     * Requests nothing itself; it renders whatever the manager holds now and shows the dialog. An
     * empty id or a finishing activity returns without showing. If the manager is still loading,
     * the dialog shows with its list untouched and the coming CommentListEvent fills it.
     */
    public void loadComments(String opusId){
        if (TextUtils.isEmpty(opusId))
            return;
        this.opusId = opusId;

        if (isActivityFinishing()){
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext())){
            listLoader.getEmptyView().setErrorText("网络连接出错，点击屏幕重新加载");
            listLoader.showNetworkError();

            super.show();
            return;
        }
        if (!commentDataManager.isLoading()){
            List<SVComment> currentComments = commentDataManager.getComments();

            if (currentComments.isEmpty()){
                // An empty list announces a zero count for this opus over EventBus so other
                // listeners can update.
                EventBus.getDefault().post(new NamedCount(this.opusId, 0));
                comments.clear();
                adapter.setData(comments);
                listLoader.showEmpty();
            }else{
                commentCountView.setVisibility(View.VISIBLE);
                commentCountView.setText(NumberUtils.formatCountWan(commentDataManager.getTotalCount()));
                comments.clear();
                comments.addAll(currentComments);
                adapter.setData(comments);
                adapter.notifyDataSetChanged();
                scrollToTop();
                // Reports the finished load to the paged loader with 0, the same value the event
                // handler passes when no more pages exist.
                listLoader.onLoadSuccess(0, false, System.currentTimeMillis());
                // The pinned comment is fetched only after the list is filled, so its insertion at
                // index 0 lands on top of the existing comments.
                if(!TextUtils.isEmpty(replyCommentId) && !replyCommentId.equals("null")){
                    loadOneComment();
                }
            }
        }
        super.show();
    }

    /**
     * Logged-out users get nothing here, whereas a tap on the input field sends them to login.
     */
    public void replyToComment(SVComment comment){
        if (!UserInfoManager.isLogin())
            return;
        showReplyDialog();
        replyDialog.showReplyTo(comment);

    }

    /**
     * Handles manager results for the shown opus only. Type 1 replaces the panel list with the
     * manager's list, and on the first page scrolls up and may pin the reply target. Types 3 and 4
     * only fall back to the empty view when the panel list is already empty. Each matching event
     * ends with an onLoadSuccess call: with hasMore true it passes the loader's page size
     * (constructed with 20), otherwise 0.
     */
    public void onEventMainThread(CommentListEvent event){
        // This branch shows the empty state only when the event belongs to the current opus.
        if (event.type == 2 && event.firstPage == 1 && TextUtils.equals(opusId, event.opusId)){
            listLoader.showEmpty();
        }else{
            if (event != null && TextUtils.equals(opusId, event.opusId)){
                List<SVComment> currentComments = commentDataManager.getComments();
                if (event.type == 1){
                    if (currentComments.isEmpty()){
                        EventBus.getDefault().post(new NamedCount(opusId, 0));
                        comments.clear();
                        adapter.setData(comments);
                        listLoader.showEmpty();
                    }else{
                        commentCountView.setVisibility(View.VISIBLE);
                        commentCountView.setText(NumberUtils.formatCountWan(commentDataManager.getTotalCount()));
                        comments.clear();
                        comments.addAll(currentComments);
                        adapter.setData(comments);
                        adapter.notifyDataSetChanged();
                        if (event.firstPage == 1){
                            scrollToTop();
                            if(!TextUtils.isEmpty(replyCommentId) && !replyCommentId.equals("null")){
                                loadOneComment();
                            }
                        }
                        // Later pages never call scrollToTop, so the false flag set by
                        // pull-to-refresh is reset here; otherwise the next first-page load would
                        // skip its scroll.
                        shouldScrollToTop = true;
                        listLoader.onLoadSuccess(0, false, System.currentTimeMillis());
                    }
                }else if (event.type == 3){
                    if (comments.isEmpty()){
                        listLoader.showEmpty();
                    }
                }else if (event.type == 4){
                    if (comments.isEmpty())
                        listLoader.showEmpty();
                }
                if (!listLoader.hasMore()){
                    ToastUtils.showToast(getContext(), "没有更多数据了");
                }
                listLoader.onLoadSuccess(event.hasMore ? listLoader.getPageSize() : 0, false, System.currentTimeMillis());
            }
        }
    }

    /**
     * The id is cleared before the request, so repeated first-page events do not fetch it again.
     * Network errors and failures leave the list as it is.
     */
    private void loadOneComment() {
        String commentId = replyCommentId;
        replyCommentId = "";
        SvRequestManager.getInstance().requestFollow(opusId, commentId, new CommentListProtocol.CommentListCallback<SVCommentDetailResult>() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                if (isActivityFinishing()){
                    return;
                }
            }

            @Override
            public void onDataReceived(SVCommentDetailResult result) {
                if (isActivityFinishing()){
                    return;
                }
                if(result != null && result.oneComment != null){
                    SVComment oneComment = result.oneComment;
                    // The comment is inserted into the manager, not just the panel list, so later
                    // copies from the manager keep it at the top.
                    commentDataManager.insertComment(0, oneComment);
                    List<SVComment> currentComments = commentDataManager.getComments();
                    comments.clear();
                    comments.addAll(currentComments);
                    adapter.setData(comments);
                    adapter.notifyDataSetChanged();
                    scrollToTop();
                }
            }
        });
    }

    /**
     * The id has to be set before loadComments, which may call loadOneComment synchronously when
     * the manager already holds comments.
     */
    public void loadCommentsWithReply(String opusId, String commentId) {
        replyCommentId=commentId;
        loadComments(opusId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus then delivers CommentListEvent and CommentPostedEvent to the matching
        // onEventMainThread overloads on the main thread, only while the dialog is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted comment reloads page 1 of the current opus; the fresh list arrives later as a
     * CommentListEvent.
     */
    public void onEventMainThread(CommentPostedEvent event){
        if (event == null)
            return;

        commentDataManager.setCanLoad(true);
        commentDataManager.loadPage(opusId, 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on the input needs a loaded opus and a login; logged-out users are sent to the
        // login screen instead of the reply dialog.
        if (id == R.id.fx_sv_cpd_comment_input_tv) {
            if (!TextUtils.isEmpty(opusId)) {
                if (!UserInfoManager.isLogin()) {
                    ActivityHelper.startLogin(getContext());
                    return;
                }
                showReplyDialog();
                replyDialog.showNewComment(opusId);

                // Statistics get an empty position without a player, otherwise the start position
                // as text, e.g. 3500 becomes "3500".
                String fo = "";
                if (playerInfo == null) {
                    fo = "";
                } else {
                    fo = playerInfo.getStartPosition() + "";
                }
                StatisticsReporter.onEvent("dk_video_play_comment_send",
                        opusInfo != null ? opusInfo.id : "",
                        fo,
                        BeatPointStatistics.buildVideoInfo(opusInfo));
            }
        }else if(id == R.id.fx_mask_view){
            this.dismiss();
        }
    }

    /**
     * The stored info is read again at each showReplyDialog call and at each statistics event, so
     * a later call still reaches an existing reply dialog.
     */
    public void setOpusInfo(OpusInfo opusInfo){
        this.opusInfo = opusInfo;

        if (adapter != null){
            adapter.setOpusInfo(this.opusInfo);
        }
    }

    /**
     * When the flag is false, this call only resets it and leaves the list where it is; the next
     * call scrolls to row 0.
     */
    public void scrollToTop(){
        if (!shouldScrollToTop){
            shouldScrollToTop = true;
            return;
        }

        if (listView != null){
            listView.setSelection(0);
        }
    }

    public void updateFollowList (List<SVMineFansFollowListEntity.SVMineFansFollowEntity> userList) {
        // The follow list is dropped unless the reply dialog exists and is showing.
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.setAtUsers(userList);
        }
    }

    /**
     * Replaces the panel list directly without changing the manager, so the next type 1 event
     * overwrites it with the manager's list. A totalCount of 0 or less hides the count label.
     */
    public void updateComments(List<SVComment> paramList, int totalCount) {
        comments.clear();
        comments.addAll(paramList);
        adapter.setData(comments);
        adapter.notifyDataSetChanged();
        if (comments.isEmpty()) {
            listLoader.showEmpty();
        }
        if (totalCount > 0){
            commentCountView.setVisibility(View.VISIBLE);
            commentCountView.setText(NumberUtils.formatCountWan(totalCount));
        }else{
            commentCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Connects PagedLoader to the manager: page requests go to the manager, emptiness is read from
     * the adapter and more-data state from the manager.
     */
    private class CommentListLoader extends PagedLoader {
        public CommentListLoader(Activity activity) {
            super(activity, 20);
        }

        @Override
        protected boolean isDataEmpty() {
            // A missing adapter also counts as empty.
            return (CommentPanelDialog.this.adapter == null) || (CommentPanelDialog.this.adapter.isEmpty());
        }

        @Override
        public boolean hasMore() {
            return commentDataManager.isHasMore();
        }

        @Override
        public boolean isActive() {
            // Active exactly while isDestroyed reports false.
            return !isDestroyed();
        }

        /**
         * A later page that ends the list shows a toast; failed loads do not reach here.
         */
        @Override
        protected void onLoadComplete(boolean hasMore) {
            if (isDestroyed()) {
                return;
            }
            if (!hasMore)
                ToastUtils.showToast(this.activity, "没有更多数据了");
        }

        @Override
        protected void requestPage(PagedLoader.LoadRequest request) {
            commentDataManager.setCanLoad(true);
            // Page 1 restarts the list; any other number only asks for the manager's next page, so
            // the number itself is not forwarded.
            if (request.getPage() == 1){
                commentDataManager.loadPage(opusId, 1);
            }else{
                commentDataManager.loadNextPage(opusId);
            }
        }

        @Override
        protected void showEmpty() {
            if (isDestroyed()) {
                return;
            }
            if (commentCountView != null) {
                commentCountView.setVisibility(View.GONE);
            }
            // Every path that reaches the empty view hides the count, announces a zero count for
            // the opus and clears the panel list before the base view is shown.
            EventBus.getDefault().post(new NamedCount(opusId, 0));
            comments.clear();
            if (adapter != null) {
                adapter.setData(comments);
            }

            // The loading indicator is hidden before the empty tip is set.
            getEmptyView().hideLoading();
            getEmptyView().setEmptyText(this.activity.getString(R.string.fx_sv_comment_empty_tip));
            super.showEmpty();
        }
    }
}
