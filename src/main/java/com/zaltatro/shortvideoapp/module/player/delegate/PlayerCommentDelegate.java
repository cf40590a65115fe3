/*
 * Drives the comment UI of a player item: the comment icon and count, a flipper that previews
 * comments in place of the topic layout, a reusable comment panel dialog and a reply dialog.
 * Comment data lives in a CommentListManager that the player controller supplies for the given
 * type. Page-1 results arrive as CommentListEvent and are applied by refreshComments. A
 * main-looper handler carries two message kinds: 17 refreshes the flipper 3000 ms after being
 * armed, and 18 adds preview comments one at a time every 800 ms. attachView must run before
 * setShowing does anything. Showing loads page 1 and arms the refresh; hiding clears the messages
 * and previews. The count is fetched separately by requestComments.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.player.widget.CommentFlipper;
import com.zaltatro.fanxing.shortvideo.utils.GlobalState;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.coremodule.aboutme.delegate.CommentReplyDialog;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.module.player.comment.CommentPanelDialog;
import com.zaltatro.shortvideoapp.module.player.effect.CommentListManager;
import com.zaltatro.shortvideoapp.module.player.effect.SvRequestManager;
import com.zaltatro.shortvideoapp.module.player.entity.CommentPostedEvent;
import com.zaltatro.shortvideoapp.module.player.entity.NamedCount;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.event.CommentListEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerStateEvent;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.protocol.CommentCountCallback;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlayerCommentDelegate extends BasePlayerDelegate implements View.OnClickListener {
    private View commentIconView;
    private TextView commentCount;
    private View topicLayout;
    private LinearLayout commentContainer;
    /**
     * Backing list of the flipper adapter. The adapter holds this same list, so it is cleared and
     * refilled in place and then notified, never replaced.
     */
    protected List<SVComment> showCommentDialog = new ArrayList<>();
    private CommentFlipper commentFlipper;
    private CommentAdapter commentAdapter;
    /**
     * Cleared by the hide button. While false, scheduleAutoFlip arms nothing until
     * setShowing(false) sets it back to true.
     */
    private boolean autoFlipEnabled = true;
    /**
     * Set only at the end of attachView. setShowing returns early until then, because it needs the
     * views found there.
     */
    private boolean requestComments;
    private ImageView hideButton;
    /**
     * Bound to the main looper, so both message kinds run on the UI thread next to the view
     * updates.
     */
    private CommentHandler handler = new CommentHandler(this, Looper.getMainLooper());
    private TranslateAnimation slideAnimation;
    private CommentPanelDialog commentDialog;
    private CommentReplyDialog replyDialog;
    /**
     * False while the comment panel or the reply dialog is in use, which blocks scheduleAutoFlip.
     * resumeFlip sets it back to true.
     */
    private boolean flipEnabled = true;
    private TextView commentTextView;
    private TextView fullScreenCommentText;
    private PlayerController playerController;
    /**
     * Applied to the panel dialog only when that dialog is first built, so it must be set before
     * the first showCommentDialog call. dismissCommentDialog puts it back after each dismissal.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private ImageView sendButton;

    /**
     * Holds the delegate only weakly, so delayed messages do not keep it alive. Messages that
     * arrive after it is collected do nothing.
     */
    static class CommentHandler extends Handler {

        private WeakReference<PlayerCommentDelegate> owner;

        public CommentHandler(PlayerCommentDelegate delegate, Looper mainLooper) {
            super(mainLooper);
            owner = new WeakReference<PlayerCommentDelegate>(delegate);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerCommentDelegate delegate = owner.get();
            // 17: refresh the flipper comments, 18: show the next comment step
            switch (msg.what) {
                case 17:
                    if (delegate != null)
                        delegate.refreshComments();
                    break;
                case 18:
                    // obj carries the whole list to preview and arg1 the index of the next comment
                    // to add.
                    List<SVComment> comments = (List<SVComment>) msg.obj;
                    int count = msg.arg1;
                    if (delegate != null) {
                        delegate.showCommentsStep(comments, count);
                    }
                    break;
            }
        }
    }

    private boolean hasPendingComment = false;
    private SvRequestManager requestManager;
    /**
     * Paired with loadingOpusId, it blocks a second count request for the same opus. A request for
     * a different opus still goes ahead and takes over the id.
     */
    private boolean loadingComments;
    private String loadingOpusId;
    private CommentListManager commentListManager;

    /**
     * The host must provide a PlayerController. type picks which comment list manager it returns.
     */
    public PlayerCommentDelegate(Activity activity, ComponentHost host, int type) {
        super(activity);
        playerController = host.getService(PlayerController.class);
        requestManager = SvRequestManager.getInstance();
        requestManager = SvRequestManager.getInstance();
        this.commentListManager = playerController.getCommentListManager(type);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        View iconLayout = view.findViewById(R.id.fx_svp_comment_main_layout);
        iconLayout.setOnClickListener(this);
        commentIconView = view.findViewById(R.id.fx_svp_comment_iv);
        commentCount = view.findViewById(R.id.fx_svp_comment_count);
        commentTextView = view.findViewById(R.id.fx_sv_comment_tv);
        commentTextView.setOnClickListener(this);
        fullScreenCommentText = view.findViewById(R.id.fx_sv_full_screen_comment_tv);
        fullScreenCommentText.setOnClickListener(this);
        sendButton = view.findViewById(R.id.iv_send_btn);
        sendButton.setOnClickListener(this);

        hideButton = view.findViewById(R.id.fx_sv_comment_hide_btn);
        hideButton.setOnClickListener(this);

        // The preview container starts hidden, with the topic layout shown. playSlideAnimation
        // swaps them once page-1 comments arrive.
        commentContainer = view.findViewById(R.id.fx_sv_comment_slip_container);
        commentContainer.setVisibility(View.GONE);
        commentFlipper = view.findViewById(R.id.fx_sv_comment_flipper);
        commentFlipper.setIsInfinitMode(true);
        commentAdapter = new CommentAdapter(mActivity, playerController);
        commentAdapter.setData(showCommentDialog);
        // Tapping a preview comment opens the reply dialog aimed at that comment.
        // LoginChecker.check must pass, and an actual login is required.
        commentAdapter.setOnCommentClickListener(new CommentAdapter.OnCommentClickListener() {

            @Override
            public void onCommentClick(SVComment comment, int position) {
                if (!LoginChecker.check()) {
                    return;
                }
                if (!UserInfoManager.isLogin()) {
                    ActivityHelper.startLogin(mActivity);
                    return;
                }
                // Flipping stops while replying. The reply dialog's dismiss listener calls
                // resumeFlip to restart it.
                flipEnabled = false;
                prepareReplyDialog();
                replyDialog.showReplyTo(comment);
                if (PlayerCommentDelegate.this.commentContainer.getVisibility() == View.VISIBLE) {
                    commentFlipper.stopFlip();
                }
                String type = String.valueOf(playerController.getFrom());
                String onlyid = playerController.getStartPosition() + "";
                String opusInfo = BeatPointStatistics.buildVideoInfo(playerController.getCurrentOpus());
                StatisticsReporter.onEvent("dk_video_play_fast_comment_reply_display", type, "", opusInfo);

            }
        });

        commentFlipper.setAdapter(commentAdapter);
        // When the flipper reaches its last item, the next page is requested for the current opus.
        commentFlipper.setFlipStateListener(new CommentFlipper.FlipStateListener() {

            @Override
            public void onFlipToEnd() {
                commentListManager.loadNextPage(opusInfo.id);
            }
        });
        commentFlipper.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        topicLayout = view.findViewById(R.id.fx_sv_topic_layout);
        topicLayout.setVisibility(View.VISIBLE);
        requestComments = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_svp_comment_main_layout) {
            if (LoginChecker.check()) {
                if (opusInfo != null) {
                    showCommentDialog();
                    String type = String.valueOf(playerController.getFrom());
                    String opusInfo = BeatPointStatistics.buildVideoInfo(PlayerCommentDelegate.this.opusInfo);
                    StatisticsReporter.onEvent("dk_video_play_comment_click", type, "", opusInfo);
                }
            }
        } else if (id == R.id.fx_sv_comment_hide_btn) {
            commentContainer.setVisibility(View.GONE);
            topicLayout.setVisibility(View.VISIBLE);
            // The hide button also drops a pending refresh and stops later automatic refreshes
            // from arming, until setShowing(false) resets the flag.
            cancelAutoFlip();
            disableAutoFlip();
        } else if (id == R.id.fx_sv_comment_tv || id == R.id.fx_sv_full_screen_comment_tv) {
            if (LoginChecker.check()) {
                // Returns quietly if the current opus has no id, before any login prompt.
                if (TextUtils.isEmpty(opusInfo.getId())) return;
                if (!UserInfoManager.isLogin()) {
                    ActivityHelper.startLogin(mActivity);
                    return;
                }
                flipEnabled = false;
                prepareReplyDialog();
                replyDialog.showNewComment(opusInfo.getId());
                if (commentContainer.getVisibility() == View.VISIBLE) {
                    commentFlipper.stopFlip();
                }
                String type = String.valueOf(playerController.getFrom());
                String onlyid = playerController.getStartPosition() + "";
                String opusInfo = BeatPointStatistics.buildVideoInfo(playerController.getCurrentOpus());
                StatisticsReporter.onEvent("dk_video_play_fast_comment_input_click", type, "", opusInfo);
            }
        } else if (id == R.id.iv_send_btn) {
            // The send button forwards only to a reply dialog that prepareReplyDialog has already
            // built.
            if (replyDialog != null) {
                replyDialog.checkBlacklistAndSend();
            }
        }
    }

    /**
     * The icon and count are shown only when there is an opus. The count is fetched again only
     * when opusChanged is true.
     */
    @Override
    public void updateOpus(OpusInfo opusInfo, boolean hasOpusChanged, boolean opusChanged) {
        super.updateOpus(opusInfo, hasOpusChanged, opusChanged);
        if (isOpusMissing()) return;

        if (hasOpus()) {
            commentIconView.setVisibility(View.VISIBLE);
            commentCount.setVisibility(View.VISIBLE);
            if (opusChanged) requestComments();
        } else {
            commentIconView.setVisibility(View.GONE);
            commentCount.setVisibility(View.GONE);
        }
    }

    public void showCommentDialog() {
        //当前评论界面如果不可见，则返回
        if (!isShowing) return;
        // Drops a pending refresh and blocks new ones while the panel is in use.
        cancelAutoFlip();
        flipEnabled = false;
        if (commentContainer.getVisibility() == View.VISIBLE) {
            commentFlipper.stopFlip();
        }
        // The panel dialog is built once and reused. Its dismiss listener is set when it is
        // built; its opus info is set on every show.
        if (commentDialog == null) {
            commentDialog = new CommentPanelDialog(getActivity(), playerController,
                    1, commentListManager);
            if (dismissListener != null) {
                commentDialog.setOnDismissListener(dismissListener);
            }
        }
        // For example, a second tap while the panel is already open updates its opus but makes no
        // new load call.
        commentDialog.setOpusInfo(opusInfo);
        if (!commentDialog.isShowing()) {
            commentDialog.loadCommentsWithReply(opusInfo.id, opusInfo.topCommentId);
        }
    }

    public void dismissCommentDialog() {
        if (commentDialog != null) {
            // The listener is removed first, so a dismiss made here does not reach the outside
            // dismiss listener. The listener is restored afterwards for later dismissals.
            // Dismissal in setShowing(false) keeps the listener.
            commentDialog.setOnDismissListener(null);
            commentDialog.dismiss();
            commentDialog.setOnDismissListener(dismissListener);
        }
    }

    /**
     * The listener is removed before cancel. Cancelling a started animation fires onAnimationEnd,
     * which would otherwise reveal the container and start the step messages.
     */
    @Override
    public void onPlayCompleted() {
        super.onPlayCompleted();
        dismissCommentDialog();
        if (slideAnimation != null) {
            slideAnimation.setAnimationListener(null);
            slideAnimation.cancel();
            slideAnimation = null;
        }
    }

    /**
     * Removes every pending 17 and 18 message. Dialog listeners are cleared before dismissing, so
     * no resumeFlip or outside callback runs during teardown.
     */
    @Override
    public void onDestroy() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (commentDialog != null) {
            commentDialog.setOnDismissListener(null);
            commentDialog.dismiss();
        }
        if (replyDialog != null) {
            replyDialog.setOnDismissListener(null);
            replyDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only the flipper stops here. The isPause flag checked in scheduleAutoFlip comes from the
     * base class.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (commentFlipper != null) {
            commentFlipper.stopFlip();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flipping resumes only while this item is showing and the reply dialog is closed.
        if (!isShowing) return;
        if (replyDialog != null && replyDialog.isShowing()) return;
        if (commentFlipper != null) {
            resumeFlip();
        }
    }

    /**
     * Applies a pushed count when its name equals the current opus id. A negative count is clamped
     * to 0 on the event itself before formatting.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(NamedCount event) {
        if (event == null) return;
        if (opusInfo == null) return;
        if (opusInfo.id.equals(event.name) && commentCount != null) {
            if (event.count < 0) event.count = 0;
            commentCount.setText(com.zaltatro.fanxing.shortvideo.utils.NumberUtils.formatCount(event.count));
        }
    }

    public void cancelAutoFlip() {
        handler.removeMessages(17);
    }

    public void cancelUpdateMessages() {
        handler.removeMessages(18);
    }

    /**
     * Arms a single refresh 3000 ms out, replacing any pending one. It needs the flipper,
     * autoFlipEnabled, no pause and flipEnabled. For example, while the reply dialog is open
     * flipEnabled is false, so nothing is armed.
     */
    public void scheduleAutoFlip() {
        if (commentFlipper != null && autoFlipEnabled && !isPause && flipEnabled) {
            cancelAutoFlip();
            handler.sendEmptyMessageDelayed(17, 3000);
        }
    }

    /**
     * Builds the reply dialog once. The opus and source position are refreshed on every call, so a
     * reply always targets the opus currently playing.
     */
    private void prepareReplyDialog() {
        if (replyDialog == null) {
            // Set before the first build, so the activity window is neither resized nor panned
            // when the keyboard opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // The last constructor argument is 1 only when the controller allows at-friend and
            // GlobalState.enabled is set; otherwise it is 0.
            boolean canAtFans = playerController.isAtFriendEnabled() && GlobalState.enabled;
            replyDialog = new CommentReplyDialog(mActivity, 1, canAtFans ? 1 : 0);
            // Dismissing the reply dialog restarts flipping and resets the dialog for its next
            // use.
            replyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resumeFlip();
                    replyDialog.reset();
                }
            });
            replyDialog.setTextListener(new CommentReplyDialog.OnInputChangeListener() {
                @Override
                public void onInputChanged(Editable s) {
                    String content = s.toString();
                    try {
                        // Mirrors typed text into the full-screen field, truncated to 140 bytes in
                        // GBK. If the encoding is unsupported, the text is used untruncated.
                        content = NumberUtils.truncateByBytes(content, "GBK", 140, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Empty input shows the placeholder in translucent white and disables the send
                    // button at 0.4 alpha. Otherwise the text shows in white and the button is
                    // enabled with an orange tint.
                    if (TextUtils.isEmpty(content)) {
                        fullScreenCommentText.setText("说点什么吧");
                        fullScreenCommentText.setTextColor(Color.parseColor("#66FFFFFF"));
                        sendButton.setAlpha(0.4f);
                        sendButton.setEnabled(false);
                        sendButton.setColorFilter(Color.WHITE);
                    } else {
                        fullScreenCommentText.setText(content);
                        fullScreenCommentText.setTextColor(Color.WHITE);
                        sendButton.setAlpha(1.0f);
                        sendButton.setEnabled(true);
                        sendButton.setColorFilter(Color.parseColor("#FFFFAA00"));
                    }
                }
            });
        }
        if (replyDialog != null) {
            replyDialog.setOpusInfo(playerController.getCurrentOpus());
            replyDialog.setSourceInfo(1, playerController.getStartPosition());
        }
    }

    /**
     * Re-enables flipping. If previews are visible the flipper starts at once; if not, a delayed
     * refresh is armed instead.
     */
    public void resumeFlip() {
        flipEnabled = true;
        if (commentContainer.getVisibility() == View.VISIBLE) {
            commentFlipper.startFlip();
        } else {
            scheduleAutoFlip();
        }
    }

    public void disableAutoFlip() {
        autoFlipEnabled = false;
    }

    @Override
    public void setShowing(boolean showing, boolean showingChanged) {
        super.setShowing(showing, showingChanged);
        // Does nothing before attachView has run.
        if (!requestComments) return;
        if (showing) {
            if (commentListManager != null)
                commentListManager.loadPage(opusInfo.id, 1);
            if (topicLayout != null) {
                topicLayout.setVisibility(View.VISIBLE);
            }
            if (commentContainer != null) {
                commentContainer.setVisibility(View.GONE);
            }
            // Drops any step sequence left from an earlier showing so that stale previews are not
            // added to the cleared list.
            cancelUpdateMessages();
            showCommentDialog.clear();
            if (commentAdapter != null) commentAdapter.notifyDataSetChanged();
            scheduleAutoFlip();
            //评论列表显示
            if (opusInfo.isShowComment) {
                opusInfo.isShowComment = false;
                showCommentDialog();
            }
        } else {
            if (slideAnimation != null) {
                slideAnimation.cancel();
                slideAnimation = null;
            }
            cancelAutoFlip();
            cancelUpdateMessages();
            showCommentDialog.clear();
            commentAdapter.notifyDataSetChanged();
            if (topicLayout != null) topicLayout.setVisibility(View.VISIBLE);
            commentContainer.setVisibility(View.GONE);

            if (commentDialog != null) {
                commentDialog.dismiss();
            }

            // Undoes the hide button, so the next showing may arm automatic refreshes again.
            autoFlipEnabled = true;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible && isShowing) {
            if (commentListManager != null) {
                commentListManager.loadPage(opusInfo.id, commentListManager.getPage());
            }
            scheduleAutoFlip();
        }
    }

    /**
     * Starts the step sequence at index 0 with no delay.
     */
    private void sendCommentsMessage(List<SVComment> commentList) {
        Message message = handler.obtainMessage();
        message.what = 18;
        message.obj = commentList;
        message.arg1 = 0;
        handler.sendMessage(message);
    }

    /**
     * Slides the topic layout down by its own height over 130 ms. When the slide ends, the topic
     * layout is hidden, the preview container is shown and the step messages start.
     */
    private void playSlideAnimation(final List<SVComment> commentList) {
        if (topicLayout == null) return;
        topicLayout.setVisibility(View.VISIBLE);
        if (slideAnimation == null) {
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            slideAnimation.setDuration(130);
        }
        // The animation object is reused, but its listener is replaced on each call so that it
        // sends the latest list.
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (topicLayout != null) {
                    topicLayout.clearAnimation();
                    topicLayout.setVisibility(View.GONE);
                    commentContainer.setVisibility(View.VISIBLE);
                    sendCommentsMessage(commentList);
                }
            }
        });
        topicLayout.startAnimation(slideAnimation);
    }

    /**
     * Adds comments one at a time while showing. For example, a list of 5 gives size 3: steps 0, 1
     * and 2 each add one comment 800 ms apart. Step 3 replaces the previews with all 5 and starts
     * flipping, unless the reply dialog is open. Because 5 > 3, auto scroll is restarted.
     */
    private void showCommentsStep(List<SVComment> commentList, int step) {
        if (isShowing) {
            if (commentList != null && commentList.size() > 0) {
                int size = commentList.size() >= 3 ? 3 : commentList.size();
                if (step < size) {
                    showCommentDialog.add(commentList.get(step));
                    commentAdapter.notifyDataSetChanged();
                    commentFlipper.showItem(step);

                    Message message = handler.obtainMessage();
                    message.what = 18;
                    message.obj = commentList;
                    message.arg1 = step + 1;
                    handler.sendMessageDelayed(message, 800);
                } else {
                    showCommentDialog.clear();
                    showCommentDialog.addAll(commentList);
                    commentAdapter.notifyDataSetChanged();
                    if (replyDialog == null || !replyDialog.isShowing()) {
                        commentFlipper.startFlip();
                    }
                    if (commentList.size() > 3) {
                        commentFlipper.stopAutoScroll();
                        commentFlipper.startAutoScroll();
                    }
                }
                // Runs after every step. When the whole list fits in the flipper's visible items,
                // auto scroll stays off.
                if (commentList.size() <= commentFlipper.getShowItemCount()) {
                    commentFlipper.stopAutoScroll();
                }

            }
        } else {
            // A step that arrives after the item stopped showing clears the previews and brings
            // back the topic layout.
            showCommentDialog.clear();
            commentAdapter.notifyDataSetChanged();
            if (commentContainer != null) {
                commentContainer.setVisibility(View.GONE);
                if (topicLayout != null) {
                    topicLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CommentPostedEvent event) {
        if (event == null) return;
        if (isShowing) {
            requestComments();
            commentListManager.setCanLoad(true);
            commentListManager.loadPage(opusInfo.id, 1);
        }
    }

    public void onEventMainThread(PlayerStateEvent event) {
        if (event == null) return;
        // State 3 removes the comment with the event's id. The flipper refreshes only if it is
        // visible.
        if (event.state == 3) {
            if (isShowing) {
                requestComments();
                commentListManager.removeComment(event.data.id);
                if (commentContainer.getVisibility() == View.VISIBLE) {
                    refreshComments();
                }
                if (commentDialog != null) {
                    // For example, a total count of 5 passes 4 and a total of 0 passes 0.
                    int lastPage = Math.max(commentListManager.getTotalCount() - 1, 0);
                    commentDialog.updateComments(commentListManager.getComments(), lastPage);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CommentListEvent event) {
        // Only page-1 results for the current opus are applied. The count is then taken from the
        // manager's total rather than from the count request.
        if (event != null && event.page == 1 && isCurrentOpus(event.opusId)) {
            if (commentContainer.getVisibility() == View.VISIBLE) {
                refreshComments();
            }
            showCommentCount(commentListManager.getTotalCount());
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AtUserEvent event) {
        if (event == null) {
            return;
        }
        if (isShowing) {
            List<SVMineFansFollowListEntity.SVMineFansFollowEntity> entityList = event.users;
            if (replyDialog != null && replyDialog.isShowing()) {
                replyDialog.setAtUsers(entityList);
            }
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.updateFollowList(entityList);
            }
        }
    }

    /**
     * Applies the manager's comments to the flipper. An empty page-1 result stops flipping, clears
     * the previews and shows the topic layout again. An empty result on a later page leaves the
     * display unchanged.
     */
    public void refreshComments() {
        List<SVComment> commentList = commentListManager.getComments();
        int requestPage = commentListManager.getPage();
        if (commentList == null || commentList.isEmpty()) {
            if (requestPage == 1) {
                commentFlipper.stopFlip();
                showCommentDialog.clear();
                commentAdapter.notifyDataSetChanged();
                if (commentContainer.getVisibility() == View.VISIBLE) {
                    topicLayout.setVisibility(View.VISIBLE);
                    commentContainer.setVisibility(View.GONE);
                }
            }
            return;
        }
        if (requestPage == 1) {
            commentFlipper.stopAutoScroll();
            // The first arrival while hidden goes through the slide animation and the step
            // sequence. Once the container is visible, the list is swapped in at once.
            if (commentContainer.getVisibility() == View.GONE) {
                playSlideAnimation(commentList);
            } else {
                showCommentDialog.clear();
                showCommentDialog.addAll(commentList);
                commentAdapter.notifyDataSetChanged();
                commentFlipper.resetItems();
                commentFlipper.layoutItems();
                // For example, with 2 comments and 3 visible items, item 1 is shown and auto
                // scroll stays off.
                if (commentList.size() <= commentFlipper.getShowItemCount()) {
                    commentFlipper.showItem(commentList.size() - 1);
                    commentFlipper.stopAutoScroll();
                } else {
                    commentFlipper.stopAutoScroll();
                    commentFlipper.startAutoScroll();
                }
            }
        } else {
            // Results for later pages only replace the data; the flipper position and scrolling
            // are left alone.
            showCommentDialog.clear();
            showCommentDialog.addAll(commentList);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs an opus. A repeat call for the opus already being fetched returns without a new
     * request.
     */
    public void requestComments() {
        if (isOpusMissing()) return;
        if (!hasOpus()) return;
        if (loadingComments && TextUtils.equals(loadingOpusId, opusInfo.getId())) return;
        // Allows only one count request in flight per opus. Every callback path of the latest
        // request clears the flag, including failure and network error, so a later request can run.
        loadingComments = true;
        final String requestId = opusInfo.getId();
        loadingOpusId = requestId;
        requestManager.requestCommentCount(opusInfo.getId(), new CommentCountCallback(opusInfo.getId()) {

            @Override
            public void onCountReceived(int count) {
                // A reply for an older opus is ignored and leaves the flag to the newer request.
                if (!TextUtils.equals(requestId, loadingOpusId)) return;
                loadingComments = false;
                // The flag is cleared first, so an invalid host still lets the next request run.
                if (isHostInvalid()) return;
                showCommentCount(count);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (TextUtils.equals(requestId, loadingOpusId)) loadingComments = false;
            }

            @Override
            public void onNetworkError() {
                if (TextUtils.equals(requestId, loadingOpusId)) loadingComments = false;
            }
        });
    }

    /**
     * Shows the icon and count even if updateOpus hid them, and formats the count with
     * formatCountWan.
     */
    private void showCommentCount(int count) {
        if (commentCount != null && commentIconView != null) {
            commentIconView.setVisibility(View.VISIBLE);
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(com.zaltatro.fanxing.shortvideo.utils.NumberUtils.formatCountWan(count));
        }
    }

    /**
     * Only stored here. It reaches the panel dialog when that dialog is built, and
     * dismissCommentDialog restores it after its own dismissals.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

}
