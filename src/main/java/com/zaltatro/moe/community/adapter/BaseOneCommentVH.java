/*
 * Binds one top-level reply (a CmyReplyEntity) into a list row with its author, time, rating,
 * medals, follow button, like state and a nested list of sub-comments drawn by
 * CmyTwoCommentAdapter. findViews caches the widgets, initViews wires the listeners, and bindItem
 * repaints everything from the current data on each bind. Likes are applied to data at once and
 * overwritten in likeCallback if ReplyLikeLogic reports a failure. Subclasses supply
 * onCommentAction, dispatchAction, isFromDetail and onLikeChanged, and may override the boolean
 * switches that hide the rating, comment icon, like and follow widgets or turn off all
 * interaction. Several clicks are also published on EventBus.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.TmpSendCommentEntity;
import com.zaltatro.moe.community.event.FollowEvent;
import com.zaltatro.moe.community.event.ReplyCommentHolder;
import com.zaltatro.moe.community.logic.ReplyLikeLogic;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.UserMedalsView;
import com.zaltatro.moe.widget.dialog.ConfirmDialog;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public abstract class BaseOneCommentVH extends TempletBaseVH<CmyReplyEntity> {

    private AvatarLayout avatarIv;
    private ImageView louzhuIconView;
    private ImageView likeIconView;
    private TextView userNameTv;
    private TextView createTimeTv;
    private TextView parseNumTv;
    private RatingBar ratingBar;
    private UserMedalsView userMedalsView;

    private View lastPositionBottomView;
    private View lastPositionTopView;
    private RecyclerView replyListView;
    private CmyTwoCommentAdapter twoCommentAdapter;
    private CareView careView;
    private CareView.UserCareCallback careCallback;
    /**
     * Held weakly so the row does not keep the hosting screen alive; get() returns null once that
     * context is collected, which the login confirm handler checks before starting an activity.
     */
    private WeakReference<Context> contextRef;
    private View commentIconView;

    /**
     * Read once in the constructor, so a holder created before a login or logout keeps the old id
     * when bindItem picks the name colour.
     */
    private int currentUserId;

    //点赞回调
    private ReplyLikeLogic.LikeCallback likeCallback = new ReplyLikeLogic.LikeCallback() {
        @Override
        public void onSuccess(CmyReplyEntity reply) {

        }

        @Override
        public void onFailure(CmyReplyEntity reply, String errMsg) {
            ToastUtils.show(itemView.getContext(), errMsg);
            //恢复点赞
            data.setIs_like(reply.getIs_like());
            data.setLike_cnt(reply.getLike_cnt());
            refreshLikeState();
            onLikeChanged();
        }
    };

    /**
     * Built lazily on the first showLoginDialog call and reused afterwards.
     */
    private ConfirmDialog loginDialog;

    public BaseOneCommentVH(View itemView,
                            WeakReference<Context> context,
                            SourcePath sourcePath) {
        super(itemView, sourcePath);
        this.contextRef = context;
        currentUserId = MoeUserDao.getUserIntegerID();
    }

    public void setCareCallback(CareView.UserCareCallback careCallback) {
        this.careCallback = careCallback;
    }

    @Override
    protected void findViews(View view) {
        avatarIv = (AvatarLayout) view.findViewById(R.id.avatarLayout);
        ratingBar = (RatingBar) view.findViewById(R.id.comm_ratingbar);
        commentIconView = view.findViewById(R.id.iv_comment);
        louzhuIconView = (ImageView) view.findViewById(R.id.louzhu_iv);
        userMedalsView = (UserMedalsView) view.findViewById(R.id.user_medals_view);

        lastPositionBottomView = view.findViewById(R.id.last_position_bottom_tv);
        lastPositionTopView = view.findViewById(R.id.last_position_top_tv);
        userNameTv = (TextView) view.findViewById(R.id.user_name_tv);
        createTimeTv = (TextView) view.findViewById(R.id.create_time_tv);
        parseNumTv = (TextView) view.findViewById(R.id.parse_num_tv);
        likeIconView = (ImageView) view.findViewById(R.id.is_parse_icon);
        replyListView = (RecyclerView) view.findViewById(R.id.reply_list);
        careView = (CareView) view.findViewById(R.id.tv_follow);
    }

    @Override
    protected void initViews() {
        // A non-interactive row gets no listeners at all, and bindItem likewise leaves the nested
        // adapter without click handlers, so the row is display only.
        if (!isInteractive()) return;

        lastPositionBottomView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                initialize(v);
            }
        });

        lastPositionTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialize(v);
            }
        });
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile();
            }
        });
        userNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile();
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        // Returning true consumes the long press so the plain click handler does not also fire.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick();
                return true;
            }
        });

        likeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check runs before any change to data, so a logged-out tap leaves the
                // count untouched.
                if (!MyApplication.getInstance().isLogin) {
                    showLoginDialog();
                    return;
                }

                // Example: like_cnt 3 with is_like 0 becomes 4 and 1, dispatchAction(1) fires,
                // then doLike is sent; a tap on an already liked reply does the reverse with
                // dispatchAction(0) and doUnlike.
                if (data.getIs_like() == 1) {
                    //点赞 -> 取消点赞
                    data.setLike_cnt(data.getLike_cnt() - 1);
                    data.setIs_like(0);

                    //取消点赞
                    dispatchAction(0);
                    ReplyLikeLogic.getInstance().doUnlike(isFromDetail(), data, sourceName, likeCallback);
                } else {
                    data.setLike_cnt(data.getLike_cnt() + 1);
                    data.setIs_like(1);
                    dispatchAction(1);
                    //点赞
                    ReplyLikeLogic.getInstance().doLike(isFromDetail(), data, sourceName, likeCallback);
                }
                refreshLikeState();
                onLikeChanged();
            }
        });

        // Keeps data's followed flag in step so a later rebind shows the new state, forwards to
        // the optional outer callback from setCareCallback, and posts a FollowEvent carrying 1 for
        // followed or 0 for unfollowed.
        careView.setCareCallback(new CareView.UserCareCallback() {
            @Override
            public void onCareChanged(String userId, boolean isCare) {
                if (data != null) data.setFollowed(isCare);

                if (careCallback != null) {
                    careCallback.onCareChanged(userId, isCare);
                }

                EventBus.getDefault().post(new FollowEvent(userId, isCare ? 1 : 0));
            }
        });
    }

    /**
     * Long press needs a login; action 1 with a null comment means the reply itself, while a long
     * press on a nested comment uses action 2 and passes that comment.
     */
    protected void onItemLongClick() {
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }

        onCommentAction(1, data, null);
    }

    /**
     * Unlike the long press, a plain click needs no login; it posts a ReplyCommentHolder with
     * position 1 and the bound reply for an EventBus subscriber.
     */
    protected void onItemClick() {
        dispatchAction(2);
        ReplyCommentHolder holder = new ReplyCommentHolder();
        holder.setPosition(1);
        holder.setReply(data);
        EventBus.getDefault().post(holder);
    }

    public void showLoginDialog() {
        if (loginDialog == null) {
            // The dialog takes whatever context is alive at first use; cancel closes it and
            // confirm opens MoeLoginActivity only if the context still exists.
            loginDialog = new ConfirmDialog(contextRef.get())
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
                            if (contextRef.get() != null) {
                                Intent ig = new Intent(contextRef.get(), MoeLoginActivity.class);
                                contextRef.get().startActivity(ig);
                            }
                        }
                    });
        }
        loginDialog.show();
    }

    /**
     * Does nothing when the reply has no user attached.
     */
    protected void openUserProfile() {
        if (data.getUser() != null) {
            AppNavigator.openVisitorPageById(contextRef.get(), data.getUser().getUserId());
        }
    }

    /**
     * Shared by both position markers: resetting status to 0 makes the next bindItem hide both
     * markers, the tapped view is hidden at once, and an empty TmpSendCommentEntity is posted on
     * EventBus.
     */
    private void initialize(View v) {
        //当前状态去掉
        data.setStatus(0);
        v.setVisibility(View.GONE);
        TmpSendCommentEntity entity = new TmpSendCommentEntity();
        EventBus.getDefault().post(entity);

    }

    @Override
    protected void bindItem(int position) {
        MoeUserEntity userEntity = data.getUser();
        if (ratingBar != null) {
            // Example: score 0 hides the bar unless isShowRatingAlways is true; score 3 shows
            // three stars.
            int score = data.getScore();
            ratingBar.setVisibility(isShowRatingAlways() || score > 0 ? View.VISIBLE : View.GONE);
            ratingBar.setRating(score);
        }
        if (commentIconView != null) {
            commentIconView.setVisibility(isCommentIconVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        // If bind leaves the follow view GONE it stays GONE; otherwise isCareVisible picks VISIBLE
        // or INVISIBLE, and INVISIBLE keeps its space in the layout.
        careView.bind(userEntity, data.isFollowed());
        if (careView != null && careView.getVisibility() != View.GONE) {
            careView.setVisibility(isCareVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        // create_time is multiplied by 1000 to match the millisecond clock, for example 1500000000
        // becomes 1500000000000 before the distance to now is formatted.
        createTimeTv.setText(DateUtil.twoDateDistance(contextRef.get(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
        avatarIv.setUser(userEntity);

        if (userEntity != null) {
            userNameTv.setText(userEntity.getNickname());
            // The name is highlighted when the reply's author id equals the id captured in the
            // constructor.
            int color = ContextCompat.getColor(getContext(), currentUserId == data.getUser_id() ?
                    R.color.b_color_comment_reply_username : R.color.b_color_t3);
            userNameTv.setTextColor(color);
        }

        //是否为楼主
        if (data.getPost_user_id() == data.getUser_id()) {
            louzhuIconView.setVisibility(View.VISIBLE);
        } else {
            louzhuIconView.setVisibility(View.GONE);
        }

        userMedalsView.showMedalImages(userEntity != null ? userEntity.getIdentity() : null, null, 18.0F, 2.0F);
        refreshLikeState();

        // A new adapter and layout manager are created on every bind with a nested comment list;
        // an empty or null list hides the nested view.
        if (data.getComment() != null && data.getComment().size() > 0) {
            replyListView.setVisibility(View.VISIBLE);
            twoCommentAdapter = new CmyTwoCommentAdapter(this, data.getComment(), data.getComment_cnt());

            if (isInteractive()) {
                twoCommentAdapter.setClickListener(replyClickListener);
                //长按
                twoCommentAdapter.setLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The cast needs each nested row view to carry its CmyCommentEntity as
                        // tag.
                        onCommentAction(2, data, (CmyCommentEntity) (v.getTag()));
                        return true;
                    }
                });
            }

            replyListView.setLayoutManager(new LinearLayoutManager(contextRef.get()));
            replyListView.setAdapter(twoCommentAdapter);
        } else {
            replyListView.setVisibility(View.GONE);
        }

        // Status 4 shows only the top marker, status 5 only the bottom one, and any other value,
        // including the 0 set by initialize, hides both.
        if (data.getStatus() == 4) {
            lastPositionTopView.setVisibility(View.VISIBLE);
            lastPositionBottomView.setVisibility(View.GONE);
        } else if (data.getStatus() == 5) {
            lastPositionBottomView.setVisibility(View.VISIBLE);
            lastPositionTopView.setVisibility(View.GONE);
        } else {
            lastPositionBottomView.setVisibility(View.GONE);
            lastPositionTopView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the comment detail with a floor label built from the level, for example level 12 gives
     * "12楼", after dispatchAction(3).
     */
    View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //楼中楼点击评论回复
            dispatchAction(3);
            AppNavigator.openCommentDetail(isFromDetail(),
                    contextRef.get(),
                    data.getReply_id(),
                    String.format("%s楼", data.getLevel()),
                    data, 0);
        }
    };

    /**
     * When likes are disabled both widgets go INVISIBLE, so the layout keeps its space.
     */
    protected void refreshLikeState() {
        if (!isLikeEnabled()) {
            likeIconView.setVisibility(View.INVISIBLE);
            parseNumTv.setVisibility(View.INVISIBLE);
            return;
        }

        // The count shows only above zero, formatted by NumberUtils; zero or less hides it and
        // resets the text to "0".
        if (data.getLike_cnt() > 0) {
            parseNumTv.setVisibility(View.VISIBLE);
            parseNumTv.setText(String.valueOf(NumberUtils.formatCountDefault(data.getLike_cnt())));
        } else {
            parseNumTv.setVisibility(View.INVISIBLE);
            parseNumTv.setText("0");
        }

        // Icon and count colour follow is_like, and only the value 1 counts as liked.
        if (data.getIs_like() == 1) {
            //已赞
            likeIconView.setImageResource(R.drawable.ic_like_comment);
            parseNumTv.setTextColor(ContextCompat.getColor(getContext(), R.color.b_color_c33));
        } else {
            likeIconView.setImageResource(R.drawable.ic_unlike_comment);
            parseNumTv.setTextColor(ContextCompat.getColor(getContext(), R.color.b_color_t3));
        }
    }

    /**
     * Receives 1 for a long press on the reply and 2 for a long press on a nested comment.
     */
    public abstract void onCommentAction(int action, CmyReplyEntity reply, CmyCommentEntity comment);

    /**
     * Called with 0 on unlike, 1 on like, 2 on a row click and 3 on a nested comment click, each
     * time before the matching work.
     */
    public abstract void dispatchAction(int action);

    /**
     * Passed to ReplyLikeLogic on every like or unlike and to the comment detail navigation.
     */
    public abstract boolean isFromDetail();

    /**
     * 点赞是否可用
     */
    public boolean isLikeEnabled() {
        return true;
    }

    /**
     * 点赞回调
     */
    public abstract void onLikeChanged();

    /**
     * 评分是否一直显示
     */
    public boolean isShowRatingAlways() {
        return false;
    }

    /**
     * 评论icon是否可见
     */
    public boolean isCommentIconVisible() {
        return true;
    }

    /**
     * Checked in initViews and bindItem; returning false leaves the row and its nested comments
     * without listeners.
     */
    public boolean isInteractive() {
        return true;
    }

    public boolean isCareVisible() {
        return true;
    }

}
