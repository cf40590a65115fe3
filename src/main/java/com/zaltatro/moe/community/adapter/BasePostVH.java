/*
 * Binds one community post into a list row and wires up all of its interactions. findViews looks
 * up the views, initViews attaches the listeners and bindItem fills the views from the bound data
 * field. Every handler reads data when it fires, so a tap always acts on the post shown at that
 * moment. Likes are optimistic: toggleLike flips is_like and the count at once and posts a
 * PostWithIndex event, and the request callbacks roll the change back on failure. The share,
 * option-menu and login dialogs are built lazily once per holder and reused across rebinds, and
 * option-menu actions reach the holder through a weak reference.
 */
package com.zaltatro.moe.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.common.share.GridShareDialog;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.common.dialog.MenuDialogBuilder;
import com.zaltatro.moe.common.dialog.MoeDialog;
import com.zaltatro.moe.common.kotlin.UiExtKt;
import com.zaltatro.moe.common.request.PostLikeRequest;
import com.zaltatro.moe.common.report.EventCodeResolver;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.community.dialog.OptionMenuDialog;
import com.zaltatro.moe.community.dialog.RejectedReasonDialog;
import com.zaltatro.moe.community.entity.IMoeImage;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.helper.PostActionHelper;
import com.zaltatro.moe.community.utils.PostEventUtils;
import com.zaltatro.moe.community.widget.PostStatusView;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.me.entity.level.LevelImgEntityKt;
import com.zaltatro.moe.self.ui.SelfRecFragment;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.UserMedalsView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.textview.ReplysView;

import de.greenrobot.event.EventBus;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Subclasses reuse the protected views and the overridable steps: initialize,
 * showUnsupportedContent, bindImages, createPhotoAdapter, getContent and the click handlers.
 */
public class BasePostVH extends TempletBaseVH<Post> {

    protected RelativeLayout optLayout;
    protected RelativeLayout moreLayout;
    protected RelativeLayout shareLayout;
    protected RelativeLayout infoLayout;
    protected TextView likeText;
    protected TextView replyText;
    protected TextView shareText;
    protected TextView plateText;
    protected ReplysView contentView;
    protected RecyclerView photosView;
    /**
     * A page tag compared with literal strings such as "form_plate_detail" or
     * "form_self_moe_visitor" in several binding and click steps. TextUtils.equals accepts null,
     * so an unset tag simply matches none of them.
     */
    protected String fromPage;
    private CareView careView;
    private AvatarLayout avatarLayout;
    private TextView nameText;
    private TextView timeText;
    private TextView lookText;
    private UserMedalsView medalsView;
    private BoldTextView titleText;
    /**
     * Created on the first bind that has images, then kept for the holder's lifetime and refilled
     * on each bind.
     */
    private ImageSetAdapter photoAdapter;
    private PostStatusView statusView;
    /**
     * When true, the title goes through StringUtils.toHighlightHtml. The search-subject page
     * highlights whatever this flag says.
     */
    private boolean highlightTitle = false;
    private ConfirmDialog loginDialog;
    private PostActionHelper helper;
    /**
     * Created with the first post shown, then pointed at the current post through setShareContent
     * before each show.
     */
    private OptionMenuDialog optionDialog;
    private PostChangeListener listener;
    private ImageView manageIcon;
    private LinearLayout bottomLayout;
    /**
     * Notified of every debounced tap on the like area, before the login and status checks run, so
     * it also sees taps that are refused.
     */
    private OnClickListener clickListener;
    protected GridShareDialog shareDialog;
    private PostClickCallback openCallback;
    private PostLikeCallback likeListener;

    /**
     * Success only forwards the confirmed post, because the optimistic update in toggleLike has
     * already changed the local state.
     */
    private PostLikeRequest.LikeCallback likeCallback = new PostLikeRequest.LikeCallback() {
        @Override
        public void onSuccess(Post post) {
            EventBus.getDefault().post(new PostWithIndex(4, post));
            if (likeListener != null)
                likeListener.onPostLiked(post);
        }

        @Override
        public void onFailure(Post post, String error) {
            ToastUtils.show(itemView.getContext(), error);
            // Undoes the optimistic like by setting is_like back to 0.
            post.setIs_like(0);
            // If the holder still shows this post, refreshLikeState decrements the count (is_like
            // is now 0) and redraws. For example, 6 after the optimistic like becomes 5 again. If
            // the holder has been rebound, only the model object is corrected, clamped at zero,
            // and views now showing another post are left alone.
            if (post == data) {
                refreshLikeState();
            } else {
                post.setLike_cnt(post.getLike_cnt() > 0 ? post.getLike_cnt() - 1 : 0);
            }
            // Posts code 5, the same code toggleLike posts after an unlike, so subscribers treat
            // the rollback like an unlike.
            EventBus.getDefault().post(new PostWithIndex(5, post));
        }
    };
    /**
     * Success needs no work, because toggleLike already cleared is_like and lowered the count.
     */
    private PostLikeRequest.UnlikeCallback unlikeCallback = new PostLikeRequest.UnlikeCallback() {
        @Override
        public void onSuccess(Post post) {

        }

        @Override
        public void onFailure(Post post, String error) {
            ToastUtils.show(itemView.getContext(), error);
            // Mirrors the like rollback: is_like goes back to 1. refreshLikeState then adds one to
            // the count, or the count of a post no longer bound is raised directly.
            post.setIs_like(1);
            if (post == data) {
                refreshLikeState();
            } else {
                post.setLike_cnt(post.getLike_cnt() + 1);
            }
            // Code 4 matches what toggleLike posts after a like, so subscribers restore the liked
            // state.
            EventBus.getDefault().post(new PostWithIndex(4, post));
        }
    };

    public BasePostVH(View itemView, SourcePath parentPath) {
        super(itemView, parentPath);
    }

    public void setOpenCallback(PostClickCallback callback) {
        this.openCallback = callback;
    }

    public void setLikeListener(PostLikeCallback listener) {
        this.likeListener = listener;
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setHighlightTitle(boolean highlightTitle) {
        this.highlightTitle = highlightTitle;
    }

    public void setListener(PostChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The count must change before the icon, because updateLikeIcon renders the count through
     * updateLikeText. updateLikeCount moves the count by one on every call, so call this only once
     * per is_like flip.
     */
    private void refreshLikeState() {
        updateLikeCount();
        updateLikeIcon();
    }

    @Override
    public String getSourcePath() {
        // A parent path "Home" gives "Home-BasePostVH". With no parent the result is
        // "-BasePostVH".
        return (parentPath != null ? parentPath.getSourcePath() : "") +
                "-BasePostVH";
    }

    /**
     * Removes the divider from this row for good. A second call finds no view and does nothing.
     */
    public void removeDivider() {
        View dividerView = itemView.findViewById(R.id.v_divider);
        if (dividerView != null && dividerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dividerView.getParent()).removeView(dividerView);
        }
    }

    @Override
    protected void findViews(View itemView) {
        // Header views are looked up first through the overridable initialize, then content, then
        // action views. initViews expects all of them to be set.
        initialize(itemView);
        bindContentViews(itemView);
        bindActionViews(itemView);
    }

    private void bindActionViews(View itemView) {
        optLayout = (RelativeLayout) itemView.findViewById(R.id.layout_opt);
        moreLayout = (RelativeLayout) itemView.findViewById(R.id.layout_more);
        infoLayout = (RelativeLayout) itemView.findViewById(R.id.layout_info);
        likeText = (TextView) itemView.findViewById(R.id.tv_opt);
        replyText = (TextView) itemView.findViewById(R.id.tv_comment);
        shareLayout = (RelativeLayout) itemView.findViewById(R.id.layout_share);
        shareText = (TextView) itemView.findViewById(R.id.tv_share);
        plateText = (TextView) itemView.findViewById(R.id.from_plate);
        manageIcon = (ImageView) itemView.findViewById(R.id.manage_10_big_icon);
        bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottom_comment_share_layout);
    }

    private void bindContentViews(View itemView) {
        contentView = (ReplysView) itemView.findViewById(R.id.content);
        photosView = (RecyclerView) itemView.findViewById(R.id.photos);
        titleText = (BoldTextView) itemView.findViewById(R.id.title);
    }

    /**
     * Used when the post content can't be rendered: it shows a fixed upgrade message in place of
     * title and photos. The cast means contentView must sit inside a LinearLayout. Width -1 is
     * MATCH_PARENT, so the text spans the row and the horizontal centering takes effect.
     */
    protected void showUnsupportedContent() {
        contentView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.width = -1;
        contentView.setLayoutParams(layoutParams);
        contentView.setText("当前版本不支持显示贴子内容\n赶紧去升级客户端吧");
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        photosView.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    protected void initialize(View itemView) {
        medalsView = (UserMedalsView) itemView.findViewById(R.id.user_medal);
        nameText = (TextView) itemView.findViewById(R.id.name);
        avatarLayout = (AvatarLayout) itemView.findViewById(R.id.headLayout);
        timeText = (TextView) itemView.findViewById(R.id.time);
        lookText = (TextView) itemView.findViewById(R.id.tv_look);
        careView = (CareView) itemView.findViewById(R.id.care_tv);
        statusView = (PostStatusView) itemView.findViewById(R.id.ll_post_status);
    }

    /**
     * 审核中（0、-5）或被驳回的贴子提示不能操作，只有状态为 1 的贴子可以操作
     */
    protected boolean canOperate() {
        // A status that is not reviewing (0, -5), not rejected and not 1 returns false with no
        // toast.
        int status = data.getStatus();

        if (status == 0 || status == -5) {
            ToastUtils.show(getContext(), "贴子正在审核中，不能操作哦");
            return false;
        }

        if (data.isRejected()) {
            ToastUtils.show(getContext(), "贴子审核不通过，不能操作哦");
            return false;
        }

        return status == 1;
    }

    /**
     * 可操作的贴子，以及状态为 -7、-1000 的贴子可以打开详情
     */
    protected boolean canOpenPost() {
        // Posts with status -7 or -1000 can't be acted on but can still open their detail page.
        return canOperate() || data.getStatus() == -7 || data.getStatus() == -1000;
    }

    @Override
    protected void initViews() {

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostDetail();
            }
        });

        careView.setCareCallback(new CareView.UserCareCallback() {
            @Override
            public void onCareChanged(String userID, boolean care) {
                if (listener != null)
                    listener.onCareChanged(userID, care);
            }
        });

        avatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRecyclePostTips and postIfFromCn return true when they take over the tap,
                // which stops navigation to the author's page.
                if (data.isRecyclePostTips(v.getContext())) {
                    return;
                }
                if (PostEventUtils.postIfFromCn(fromPage, data)) {
                    return;
                }
                AppNavigator.openVisitorPage(itemView.getContext(),
                        data.getUser().getUserId(), fromPage, parentPath);
            }
        });
        // The debounce drops rapid repeat taps. toggleLike adds a 1000 ms disable on top of it.
        optLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if(clickListener != null) clickListener.onClick(view);

                if (!canOperate() || PostEventUtils.postIfFromCn(fromPage, data)) {
                    return;
                }
                toggleLike();
            }
        });
        shareLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!canOperate() || PostEventUtils.postIfFromCn(fromPage, data)) {
                    return;
                }
                showShareDialog();
            }
        });
        plateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.isRecyclePostTips(v.getContext())) {
                    return;
                }
                if (PostEventUtils.postIfFromCn(fromPage, data)) {
                    return;
                }
                openBlock();
            }
        });
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canOperate() || PostEventUtils.postIfFromCn(fromPage, data)) {
                    return;
                }
                onMoreClick();
            }
        });
        statusView.setOnHelpClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }

                // Status -2 gets the moderator-rejected title. Any other status uses the
                // failed-review title.
                boolean rejected = data.getStatus() == -2;
                String title = rejected ? "版主已驳回!" : "审核不通过!";

                RejectedReasonDialog dialog = new RejectedReasonDialog(getContext());
                dialog.setTitle(title, R.drawable.ic_post_rejected_reason);
                dialog.setMessage(String.format("原因:%s", data.getReason()));
                dialog.show();
            }
        });
        statusView.setOnStatusClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showRejectOptions();
            }
        });
    }

    /**
     * 贴子被回收或驳回时的处理
     */
    protected void showRejectOptions() {
        // Recycled posts (-7) only show the reason. Rejected posts get a menu whose list order
        // matches the switch cases: 0 edit, 1 delete and, only for status -2, 2 appeal.
        if (data == null) {
            return;
        }
        if (data.getStatus() == -7) {
            RejectedReasonDialog dialog = new RejectedReasonDialog(getContext());
            String title = "回收原因";
            dialog.setTitle(title, R.drawable.ic_post_recycled_reason);
            dialog.setMessage(String.format("原因:%s", data.getReason()));
            dialog.show();

        } else if (data.isRejected()) {
            List<String> ops = new ArrayList<>(2);
            ops.add("修改帖子");
            ops.add("删除帖子");

            if (data.getStatus() == -2) {
                ops.add("申诉");
            }

            new MenuDialogBuilder(getContext()).setItems(ops, new Function2<MoeDialog, Integer, Unit>() {
                @Override
                public Unit invoke(MoeDialog dialog, Integer which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            // 修改
                            getPostHelper().editPost(data);
                            break;
                        case 1:
                            // 删除
                            getPostHelper().deletePost(data, new Function1<Post, Unit>() {
                                @Override
                                public Unit invoke(Post post) {
                                    if (listener != null) {
                                        listener.onPostChanged(post);
                                    }
                                    return null;
                                }
                            });
                            break;
                        case 2:
                            // 申诉
                            getPostHelper().showRejectDialog(data);
                            break;
                    }

                    return null;
                }
            }).addNegativeAction("取消", new Function2<MoeDialog, Integer, Unit>() {
                @Override
                public Unit invoke(MoeDialog dialog, Integer which) {
                    dialog.cancel();
                    return null;
                }
            }, ContextCompat.getColor(getContext(), R.color.b_color_t1), 16).show();
        }
    }

    protected void toggleLike() {
        // Not logged in: show the login prompt and stop before the like area is disabled.
        if (!MyApplication.getMyApplication().isLogin) {
            showLoginDialog();
            return;
        }

        if (data != null) {
            // Optimistic flow: send the request, flip is_like, then refreshLikeState moves the
            // count by one and redraws. For example, like_cnt 9 with is_like 0 becomes is_like 1
            // and like_cnt 10 before the server answers. The callbacks undo this on failure.
            if (data.getIs_like() == 0) {
                PostLikeRequest.create().likePost(data, sourceName, likeCallback);
                data.setIs_like(1);
                refreshLikeState();
                EventBus.getDefault().post(new PostWithIndex(4, data));
            } else {
                PostLikeRequest.create().unlikePost(data, sourceName, unlikeCallback);
                data.setIs_like(0);
                refreshLikeState();
                EventBus.getDefault().post(new PostWithIndex(5, data));
            }
        }
        // Disables the like area for 1000 ms even when data is null. The posted Runnable runs on
        // the view's handler.
        optLayout.setEnabled(false);
        optLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                optLayout.setEnabled(true);
            }
        }, 1000);
    }

    protected void openBlock() {
        if (data == null) {
            return;
        }
        AppNavigator.openCircleInfoList(itemView.getContext(), data.getBlock_name(), data.getBlock_id(), "", this);
    }

    protected void onMoreClick() {
        // The visitor page never shows the post menu.
        if (TextUtils.equals(fromPage, "form_self_moe_visitor")) {
            return;
        }
        showPostMenu(data, getAdapterPosition());
    }

    protected void showShareDialog() {
        // The dialog is built once per holder and later reused through setShareContent. Its listener
        // reads the data field at the time of the callback, so it always counts against the post
        // currently bound.
        if (shareDialog == null) {
            // The cast requires the row's context to be an Activity. The first post is passed
            // here, and later shows swap in the current one through setShareContent.
            shareDialog = new GridShareDialog((Activity) itemView.getContext(), data);
            shareDialog.setShareListener(new ShareListener() {
                @Override
                public void onStart(int type) {
                    // The share count is raised and the event reported when sharing starts, not
                    // when it completes. Error, cancel and complete do nothing.
                    data.setShare_cnt(data.getShare_cnt() + 1);
                    updateShareCount();

                    ShareTracker.reportTzShare(
                            EventCodeResolver.resolveEventCode(BasePostVH.this, "EventPostShare"),
                            String.valueOf(data.getPost_id()),
                            type);
                }

                @Override
                public void onError(int type, ErrorMsg errorMessage) {

                }

                @Override
                public void onCancel(int type, CancelMsg cancelMsg) {

                }

                @Override
                public void onComplete(int type, CompleteMsg completeMsg) {

                }
            });
        } else {
            shareDialog.setShareContent(data);
        }
        shareDialog.show();
    }

    protected void openPostDetail() {
        // The open callback runs before navigation and only when the post may be opened.
        if (canOpenPost() && !PostEventUtils.postIfFromCn(fromPage, data)) {
            if (openCallback != null)
                openCallback.onPostClicked(data);
            AppNavigator.openPostDetail(getContext(), data.getPost_id(), this);
        }
    }

    protected void updateShareCount() {
        // A zero or negative count shows the label text instead of a number.
        if (data.getShare_cnt() > 0) {
            shareText.setText(String.valueOf(data.getShare_cnt()));
        } else {
            shareText.setText("分享");
        }
    }

    /**
     * Moves like_cnt one step toward the new is_like: plus one when liked, minus one when not,
     * never below zero.
     */
    private void updateLikeCount() {
        if (data.getIs_like() == 1) {
            data.setLike_cnt(data.getLike_cnt() + 1);
        } else {
            data.setLike_cnt(data.getLike_cnt() > 0 ? data.getLike_cnt() - 1 : 0);
        }
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * 获取贴子动作辅助类
     */
    private PostActionHelper getPostHelper() {
        if (helper == null) {
            helper = new PostActionHelper(getContext());
        }
        return helper;
    }

    /**
     * 显示贴子的更多菜单弹窗
     *
     * @param post     当前操作贴子实例
     * @param position 当前贴子的位置
     */
    public void showPostMenu(final Post post, final int position) {
        // Requires login. A context that yields no Activity shows nothing.
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }
        Activity activity = UiExtKt.getActivity(getContext());
        if (activity == null) {
            return;
        }
        if (optionDialog == null) {
            // The menu listener holds only a weak reference, so the dialog alone does not keep
            // this holder reachable.
            optionDialog = new OptionMenuDialog(activity, post);
            optionDialog.setTitle(null);
            optionDialog.setPostMenuListener(new DialogActionHandler(this));
        }
        optionDialog.setShareContent(post);
        // The second argument is true only on the plate-detail page.
        optionDialog.showForPostOptional(post, TextUtils.equals(fromPage, "form_plate_detail"));
        optionDialog.show();
    }

    private void updateLikeIcon() {
        if (data.getIs_like() == 1) {
            updateLikeText();
            // setCompoundDrawables uses the drawable's own bounds, unlike the IntrinsicBounds
            // variant, so without setBounds the icon would not draw.
            Drawable drawable = ResourcesCompat.getDrawable(
                    itemView.getContext().getResources(), R.drawable.selector_like_pressed, null);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            likeText.setCompoundDrawables(drawable, null, null, null);

        } else {
            updateLikeText();
            Drawable drawable = ResourcesCompat.getDrawable(
                    itemView.getContext().getResources(), R.drawable.selector_unlike_pressed, null);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            likeText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void updateLikeText() {
        String likeCount = NumberUtils.formatCountDefault(data.getLike_cnt());
        // A formatted count that is empty or "0" shows the label text.
        if (!TextUtils.isEmpty(likeCount) && !"0".equals(likeCount)) {
            likeText.setText(NumberUtils.formatCountDefault(data.getLike_cnt()));
        } else {
            likeText.setText("应援");
        }
    }

    private void showLoginDialog() {
        // Built once per holder. Both buttons cancel the dialog, and confirm first opens the login
        // activity.
        if (loginDialog == null) {
            loginDialog =
                    new ConfirmDialog(itemView.getContext())
                            .setCancelText("取消")
                            .setConfirmText("登录")
                            .setMessage("该操作要登录才能使用哦!")
                            .setCancelListener(new ConfirmDialog.CancelListener() {
                                @Override
                                public void onCancel() {
                                    loginDialog.cancel();
                                }
                            })
                            .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(itemView.getContext(), MoeLoginActivity.class);
                                    itemView.getContext().startActivity(intent);
                                    loginDialog.cancel();
                                }
                            });
        }
        loginDialog.show();
    }

    @Override
    protected void bindItem(int position) {
        // Title and content, then images, then author header, then plate and action bar.
        bindTitle();
        bindImages();
        bindUserInfo();
        bindPostInfo();
    }

    private void bindPostInfo() {
        infoLayout.setVisibility(View.VISIBLE);
        plateText.setText(data.getBlock_name());

        // 来源为 FROM_RECORD_LOOK_POST 或已回收的贴子不显示底部互动栏
        if (TextUtils.equals(fromPage, "FROM_RECORD_LOOK_POST") || data.getStatus() == -7) {
            bottomLayout.setVisibility(View.GONE);
            careView.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            // Uses updateLikeIcon, not refreshLikeState, so binding never changes like_cnt.
            updateLikeIcon();
            updateReplyCount();
            updateShareCount();
        }
    }

    private void updateReplyCount() {
        if (data.getReply_cnt() > 0) {
            replyText.setText(String.valueOf(data.getReply_cnt()));
        } else {
            replyText.setText("回复");
        }
    }

    private void bindUserInfo() {
        MoeUserEntity user = data.getUser();

        // statusView receives every post. Medals include the post's own medal only on the
        // plate-detail page.
        statusView.setPost(data);

        if (TextUtils.equals(fromPage, "form_plate_detail")) {
            medalsView.showMedalImages(user.getIdentity(), ((Post) data).getMedal());
        } else {
            medalsView.showMedalImages(user.getIdentity(), null);
        }
        if (data != null && data.getUser() != null) {
            careView.bind(data.getUser(), data.getIs_follow() == 1);
            // On the user's own post the follow button is hidden with INVISIBLE, which keeps its
            // space in the layout.
            if (TextUtils.equals(data.getUser().getUserId(), MoeUserDao.getUserID())) {
                careView.setVisibility(View.INVISIBLE);
            }
        }
        if (TextUtils.equals(fromPage, "form_self_moe_visitor")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStateListAnimator exists only from API 21, hence the version check.
                itemView.setStateListAnimator(null);
            }
            careView.setVisibility(View.INVISIBLE);
        }
        nameText.setText(user.getNickname());
        avatarLayout.setAvatarURI(user.getAvatar());
        avatarLayout.setWidgetURI(LevelImgEntityKt.getUserHangingImgUrl(user.getUsedPendant()));
        avatarLayout.setCoserVisible(user.isCoser());
        lookText.setText(String.format("阅读数%s", NumberUtils.formatCount(data.getLook_num(), 1)));
        // create_time is in seconds. The 1000L keeps the multiplication in long: for example,
        // 1,700,000,000 × 1000 would overflow an int.
        timeText.setText(DateUtil.twoDateDistance(itemView.getContext(),
                data.getCreate_time() * 1000L, System.currentTimeMillis()));
    }

    protected void bindImages() {
        // A long image shows only its cover or first image, with the image count forced to 1. With
        // no such image the grid is hidden.
        if (data.isLongImage()) {
            IMoeImage cover = data.getCoverOrFirstImage();
            if (cover != null) {
                photosView.setVisibility(View.VISIBLE);
                initPhotoAdapter();

                if (photoAdapter != null) {
                    photoAdapter.setImageCount(1);
                    photoAdapter.setItems(Arrays.<IMoeImage>asList(cover));
                }
            } else {
                photosView.setVisibility(View.GONE);
            }
            return;
        }

        List<PostImage> images = ((Post) data).getImages();
        if (images != null && !images.isEmpty()) {
            photosView.setVisibility(View.VISIBLE);
            initPhotoAdapter();

            if (photoAdapter != null) {
                // The adapter gets the post's own image count, which may differ from the size of
                // the list it receives.
                photoAdapter.setImageCount(data.getImageCount());
                // Copies the list so its element type matches what the adapter accepts.
                photoAdapter.setItems(new ArrayList<IMoeImage>(images));
            }
        } else {
            photosView.setVisibility(View.GONE);
        }
    }

    private void bindTitle() {
        updateTitleSpans();

        // Content is hidden when it is empty or when sourceName equals SelfRecFragment's simple
        // name.
        if (TextUtils.isEmpty(data.getContent()) || sourceName.equals(SelfRecFragment.class.getSimpleName())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setSupportSubject(true);
            contentView.setSubjectFrom(fromPage);
            if (TextUtils.equals(fromPage, "form_post_detail") || TextUtils.equals(fromPage, "form_pot_video_detail")) {
                // 贴子详情页的内容要显示完整
                contentView.setDynamicText(getContent());
            } else {
                // Outside the detail pages, content is limited to two lines.
                contentView.setMaxLines(2);
                contentView.setDynamicText(getContent());
            }
        }
    }

    /**
     * 获取贴子内容
     */
    protected String getContent() {
        // Only called once bindTitle has checked that the content is not empty.
        return data.getContent().trim();
    }

    /**
     * 更新标题的Spans
     */
    protected void updateTitleSpans() {
        // The title is built as: optional create-type label, then optional manage badge, then the
        // title text.
        if (titleText == null || data == null) {
            return;
        }

        ImageSpan manageSpan = null;
        manageIcon.setVisibility(View.GONE);
        // Only manage types 10 and 20 get a badge. Any other value leaves manageSpan null.
        switch (data.getManage_type()) {
            case 10:
                int status = data.getStatus();
                // Type 10 also shows the large icon unless the post or its images are rejected, or
                // the status is 0, -5 or -7.
                if (!data.isRejected() && !data.isImageRejected() && status != 0 && status != -5 && status != -7) {
                    // 贴子未被驳回，且不在审核、编辑或回收状态时显示大图标
                    manageIcon.setVisibility(View.VISIBLE);
                }
                manageSpan = new ImageSpan(getContext(), R.drawable.manage_10, ImageSpan.ALIGN_BOTTOM);
                break;
            case 20:
                manageSpan = new ImageSpan(getContext(), R.drawable.manage_20, ImageSpan.ALIGN_BOTTOM);
                break;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (data.getCreate_type() == 1) {
            ImageSpan span = new ImageSpan(getContext(), R.drawable.home_classification_ancient_icon, ImageSpan.ALIGN_BOTTOM);
            SpannableString spannableString = new SpannableString("原创 ");
            // The image covers the two label characters. The trailing space stays as text and
            // separates the label from what follows.
            spannableString.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spannableString);
        } else if (data.getCreate_type() == 2) {
            ImageSpan span = new ImageSpan(getContext(), R.drawable.moe_banyun_icon, ImageSpan.ALIGN_BOTTOM);
            SpannableString spannableString = new SpannableString("搬运 ");
            spannableString.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spannableString);
        }

        if (manageSpan != null) {
            // One placeholder character carries the badge image, followed by a separating space.
            SpannableString spannableString = new SpannableString("二 ");
            spannableString.setSpan(manageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spannableString);
        }
        if (TextUtils.equals(fromPage, "form_search_subject")) {
            ssb.append(StringUtils.toHighlightHtml(data.getTitle()));
        } else {
            if (highlightTitle) {
                ssb.append(StringUtils.toHighlightHtml(data.getTitle()));
            } else {
                ssb.append(data.getTitle());
            }
        }
        titleText.setText(ssb);
    }

    private void initPhotoAdapter() {
        if (photoAdapter == null) {
            photoAdapter = createPhotoAdapter();
            // The adapter supplies its own layout manager, which is read once here.
            photosView.setAdapter(photoAdapter);
            photosView.setLayoutManager(photoAdapter.getOrCreateLayoutManager());
            photosView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the image grid are handed to the row, and the row's result is
                    // returned, so taps on photos reach the row's own click handling.
                    return itemView.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * 创建贴子图片适配器，子类可重写此方法
     */
    protected ImageSetAdapter createPhotoAdapter() {
        return new ImageSetAdapter();
    }

    /**
     * Static, with a weak reference, so an open dialog does not hold the holder. Kotlin's Unit
     * return is satisfied by returning null.
     */
    private static class DialogActionHandler implements Function1<OptionMenuDialog.PostMenuItem, Unit> {

        private Reference<BasePostVH> holderRef;

        public DialogActionHandler(BasePostVH target) {
            this.holderRef = new WeakReference<>(target);
        }

        @Override
        public Unit invoke(OptionMenuDialog.PostMenuItem entry) {
            BasePostVH holder = holderRef.get();
            if (holder == null) {
                return null;
            }

            if (holder.optionDialog != null) {
                // The menu closes before any action runs.
                holder.optionDialog.dismiss();
            }
            final Post post = entry.getPost();
            switch (entry.getType()) {
                // Each menu type maps to one helper call. A type not listed only closes the menu.
                case 504:
                    holder.getPostHelper().showReportDialog(post);
                    break;
                case 505:
                    holder.getPostHelper().editPost(post);
                    break;
                case 506:
                    holder.getPostHelper().deletePost(post, new Function1<Post, Unit>() {
                        @Override
                        public Unit invoke(Post post) {
                            BasePostVH holder = holderRef.get();
                            if (holder != null) {
                                if (holder.listener != null) {
                                    holder.listener.onPostChanged(post);
                                }
                            }
                            return null;
                        }
                    });
                    break;
                case 507:
                    // Pin, unpin and the essence actions take refreshAction, so the title badges
                    // are rebuilt once the helper reports back.
                    holder.getPostHelper().pinPost(post, refreshAction);
                    break;
                case 508:
                    holder.getPostHelper().unpinPost(post, refreshAction);
                    break;
                case 509:
                    holder.getPostHelper().markEssence(post, refreshAction);
                    break;
                case 510:
                    holder.getPostHelper().unmarkEssence(post, refreshAction);
                    break;
                case 511:
                    holder.getPostHelper().banUser(post);
                    break;
                case 512:
                    holder.getPostHelper().rejectPost(post);
                    break;
                case 513:
                    holder.getPostHelper().movePostWithReason(post);
                    break;
                case 514:
                    holder.getPostHelper().chooseMoveTarget(post);
                    break;
                case 515:
                    holder.getPostHelper().removePostWithReason(post);
                    break;
            }
            return null;
        }

        /**
         * Re-reads the weak reference on each call, allows the menu to refresh and rebuilds the
         * title spans of the post currently bound.
         */
        private Function1<Post, Unit> refreshAction = new Function1<Post, Unit>() {
            @Override
            public Unit invoke(Post post) {
                BasePostVH holder = holderRef.get();
                if (holder != null) {
                    if (holder.optionDialog != null) {
                        holder.optionDialog.allowRefresh();
                    }
                    holder.updateTitleSpans();
                }
                return null;
            }
        };
    }

    /**
     * Implemented by the owning list to learn of deletions and follow changes made in this row.
     */
    public interface PostChangeListener {

        void onPostChanged(Post post);

        void onCareChanged(String userID, boolean care);

    }

    /**
     * A class with an empty body, so callers override only the method they need.
     */
    public static class PostClickCallback {

        public void onPostClicked(Post post) {
        }

    }

    /**
     * Called only after the server confirms a like, not for the optimistic local update.
     */
    public static class PostLikeCallback {

        public void onPostLiked(Post post) {
        }

    }
}
