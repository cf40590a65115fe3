/*
 * Builds a comment-detail list. Row 0 is a reply, drawn as a text, picture or recording row
 * according to its own view type. When comments exist, a title row follows at position 1 and one
 * row per comment from position 2 on; otherwise an optional empty-state row follows.
 * getItemViewType, getItemCount and bindViewHolder all rely on these same offsets, so they must
 * change together. The inner holders read the adapter's reply, currentUser, commentState and
 * actionsEnabled fields directly. Likes, taps and deletions are reported outward as EventBus
 * events, and long presses open a CommentMenuDialog whose options depend on a permission flag
 * worked out from the current user's role.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.community.ManagerCache;
import com.zaltatro.moe.community.dialog.CommentMenuDialog;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.event.CommentListState;
import com.zaltatro.moe.community.event.ReplyCommentHolder;
import com.zaltatro.moe.community.event.ReplyCommentState;
import com.zaltatro.moe.community.event.ReplyHolder;
import com.zaltatro.moe.community.logic.ReplyActionLogic;
import com.zaltatro.moe.community.utils.CmyAuthorUtils;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;
import com.zaltatro.moe.community.widget.SpaceItemDecoration;
import com.zaltatro.moe.me.entity.level.LevelImgEntityKt;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.user.IdentityEntity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.AvatarLayout;
import com.zaltatro.moe.widget.UserMedalsView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CmyCommentDetailAdapter extends TempletRecyclerViewAdapter<CmyCommentEntity> {

    /**
     * Bound at position 0; while it is null, getItemCount returns 0 and no rows show at all. Both
     * permission checks also take the block id and post author id from this field.
     */
    private CmyReplyEntity reply;                   // 回复（位于第0条）
    private MoeUserEntity currentUser;
    /**
     * Read only when the comment list is empty: 1 gives one row (the reply alone), and any other
     * value gives two (the reply plus the empty-state row). The delete callback sets it to 3 once
     * the last comment is removed.
     */
    private int commentState = 1;                   // 无评论时：1 不显示"暂无评论"条目，其他值显示
    /**
     * Passed to the menu dialog as its admin switch, and returned by the reply holders'
     * isFromDetail.
     */
    private boolean actionsEnabled = false;

    public CmyCommentDetailAdapter(SourcePath source, ArrayList pairs) {
        super(source, pairs);
    }

    public void setActionsEnabled(boolean actionsEnabled) {
        this.actionsEnabled = actionsEnabled;
    }

    public void setCurrentUser(MoeUserEntity currentUser) {
        this.currentUser = currentUser;
    }

    public void setCommentState(int commentState) {
        this.commentState = commentState;
    }

    /**
     * Requires a non-null reply. Its own comment list is replaced with a fresh empty list, so the
     * comments shown below come only from dataList.
     */
    public void setReply(CmyReplyEntity reply) {
        this.reply = reply;
        this.reply.setComment(new ArrayList<CmyCommentEntity>());
    }

    /**
     * Dispatches by holder class rather than by position. Reply holders get the reply field.
     * Comment rows get dataList shifted by two to skip the reply and title rows, so position 2
     * binds dataList[0]. The empty-state row only needs its position. The title holder matches
     * none of these branches and is never bound.
     */
    @Override
    public void bindViewHolder(TempletBaseVH holder, int position) {
        //回复
        if (holder instanceof BaseOneCommentVH) {
            holder.bindData(reply, position);
        }
        //评论项
        if (holder instanceof CommentListVH) {
            holder.bindData(dataList.get(position - 2), position);
        }
        //暂无评论
        if (holder instanceof NoCommentVH) {
            ((NoCommentVH) holder).bindItem(position);
        }
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int itemViewType) {
        // The base call's return value is discarded; the holder comes from the switch below.
        super.createItemViewHolder(parent, itemViewType);
        // 100–102 are matched against reply.getViewType() for row 0; 2, 3 and 4 are the values
        // getItemViewType returns for later rows.
        switch (itemViewType) {
            //文字评论
            case 100:
                return new OneCommentVH_Word(inflater.inflate(R.layout.item_post_detail_comment_word, parent, false), this);
            // 图片评论
            case 101:
                return new OneCommentVH_Pics(inflater.inflate(R.layout.item_post_detail_comment_pics, parent, false), this);
            //录音评论
            case 102:
                return new OneCommentVH_Record(inflater.inflate(R.layout.item_post_detail_comment_record, parent, false), this);
            //评论项
            case 2:
                return new CommentListVH(inflater.inflate(R.layout.item_cmy_post_comment_item, parent, false), this);
            //暂无评论
            case 3:
                return new NoCommentVH(inflater.inflate(R.layout.item_cmy_post_two_comment_not, parent, false), this);
            //总评论条目
            case 4:
                return new CommentTitleVH(inflater.inflate(R.layout.item_cmy_comment_title, parent, false), this);
        }
        // Any other type yields null, so this switch and getItemViewType have to agree.
        return null;
    }

    /**
     * Wraps the shared reply in a ReplyHolder and posts it on the default EventBus. The reply
     * holders call this whenever their like state changes.
     */
    private void postReplyEvent() {
        ReplyHolder holder = new ReplyHolder(reply);
        EventBus.getDefault().post(holder);
    }

    /**
     * Row 0 takes its type from the reply itself. With comments, row 1 is the title (4) and the
     * rest are comment rows (2). With no comments, any other position is the empty-state row (3),
     * and getItemCount allows at most one such row.
     */
    @Override
    public int getItemViewType(int position) {
        //回复部分不同类型
        if (position == 0) {
            return reply.getViewType();
        }
        //评论列表
        if (dataList != null && dataList.size() > 0) {
            if (position == 1) {
                return 4;
            } else {
                return 2;
            }
        }
        //暂无评论
        return 3;
    }

    /**
     * Example: a reply with 5 comments gives 7 rows. A reply with no comments gives 1 row when
     * commentState is 1, and 2 rows when it is 3. No reply gives 0 rows whatever the list holds.
     */
    @Override
    public int getItemCount() {
        //条目数（一条回复 + 标题 + 多条评论 / 一条回复 + 一条"暂无评论"）
        return reply == null ? 0 : dataList != null && dataList.size() > 0 ? dataList.size() + 2 : commentState == 1 ? 1 : 2;
    }

    /**
     * Empty-state row. It reuses the comment header's count and sort labels but hides them, and
     * fills the rest with an EmptyTipsHelper prompt.
     */
    private class NoCommentVH extends TempletBaseVH<CmyCommentEntity> {

        private TextView commentNumView;        // 评论数目
        private TextView sortView;              // 评论排序（隐藏）
        private EmptyTipsHelper noDataView;     // 暂无数据界面

        public NoCommentVH(View inflate, SourcePath sourcePath) {
            super(inflate, sourcePath);
        }

        @Override
        protected void findViews(View inflate) {
            commentNumView = (TextView) inflate.findViewById(R.id.cmy_comment_num_tv);
            sortView = (TextView) inflate.findViewById(R.id.cmy_comment_sort_tv);
            // INVISIBLE rather than GONE keeps the labels' space in the layout.
            commentNumView.setVisibility(View.INVISIBLE);
            sortView.setVisibility(View.INVISIBLE);
            // 暂无数据界面
            this.noDataView = new EmptyTipsHelper(inflate, new EmptyTipsHelper.OnRetryListener() {
                @Override
                public void requestData() {
                }
            });
            this.noDataView.setNoDataIconRes(R.drawable.moe_no_data_comment_list_icon);
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void bindItem(int position) {
            noDataView.showEmptyTips("说点什么吧");
        }
    }

    /**
     * Both RecyclerView entry points delegate to the template methods above.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TempletBaseVH) holder, position);
    }

    /**
     * One row per comment in dataList. A tap on the avatar or name opens the commenter's visitor
     * page, a tap on the row starts a reply to that comment, and a long press opens the comment
     * menu.
     */
    private class CommentListVH extends TempletBaseVH<CmyCommentEntity> {

        private AvatarLayout avatarLayout;
        private ImageView ownerBadge;
        private UserMedalsView medalsView;
        private TextView nameView;
        private TextView timeView;
        private ReplysView contentView;
        /**
         * Shown only for comments whose status is 4; tapping it clears that status.
         */
        private View topTipView;

        public CommentListVH(View inflate, SourcePath sourcePath) {
            super(inflate, sourcePath);
        }

        @Override
        protected void findViews(View inflate) {
            avatarLayout = (AvatarLayout) inflate.findViewById(R.id.avatar);
            ownerBadge = (ImageView) inflate.findViewById(R.id.louzhu_iv);
            nameView = (TextView) inflate.findViewById(R.id.user_name_tv);
            timeView = (TextView) inflate.findViewById(R.id.time_tv);
            contentView = (ReplysView) inflate.findViewById(R.id.comment_content_tv);
            topTipView = inflate.findViewById(R.id.last_position_top_tv);
            medalsView = (UserMedalsView) inflate.findViewById(R.id.user_item_medals_view);
            contentView.setPath(this);
        }

        /**
         * Setting the status to 0 means the next bindItem keeps the tip hidden, matching the GONE
         * set here on the clicked view. The CommentListState event lets other listeners react to
         * the dismissal.
         */
        private void initialize(View itemView) {
            // 清除状态并隐藏提示
            data.setStatus(0);
            itemView.setVisibility(View.GONE);

            CommentListState state = new CommentListState();
            EventBus.getDefault().post(state);
        }

        @Override
        protected void initViews() {
            topTipView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    initialize(view);
                }
            });
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitorPage();
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitorPage();
                }
            });
            // 评论点击回复
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ReplyCommentHolder holder = new ReplyCommentHolder();
                    holder.setComment(data);
                    // The event carries the comment and the constant 2, not the row's own adapter
                    // position.
                    holder.setPosition(2);
                    EventBus.getDefault().post(holder);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Type 2 marks a comment menu. Passing a non-null comment makes
                    // showCommentMenu use resolveCommentPermission.
                    showCommentMenu(2, reply, data);
                    return true;
                }
            });
        }

        private void openVisitorPage() {
            // The numeric from_user_id is converted to the string id the visitor page takes.
            MoeVisitorActivity.startActivity(CmyCommentDetailAdapter.this.contextRef.get(), String.valueOf(data.getFrom_user_id()), "评论详情页（包含评论和回复）");
        }

        @Override
        protected void bindItem(int position) {
            IdentityEntity identity = data.getIdentity();
            avatarLayout.setAvatarURI(data.getFrom_avatar());
            avatarLayout.setCoserVisible(identity != null && identity.isCoser());
            String pendantUri = LevelImgEntityKt.getUserHangingImgUrl(data.getUsedPendant());
            avatarLayout.setWidgetURI(pendantUri);
            nameView.setText(data.getFrom_nickname());
            // The name uses the reply-username color only when the signed-in user wrote this
            // comment. Otherwise, including when no user is set, it uses the t3 color.
            int color = ContextCompat.getColor(getContext(),
                    currentUser != null && currentUser.getUserId_int() == data.getFrom_user_id()
                            ? R.color.b_color_comment_reply_username :  R.color.b_color_t3);
            nameView.setTextColor(color);
            // The timestamp is in seconds and is scaled to milliseconds before being compared with
            // the current time; for example, 1,000 s becomes 1,000,000 ms.
            timeView.setText(DateUtil.twoDateDistance(CmyCommentDetailAdapter.this.contextRef.get(), data.getTimestamp() * 1000L, System.currentTimeMillis()));
            contentView.setCmyCommentDetailText(data);
            //楼主标识
            if (data.getIs_post_user() == 1) {
                ownerBadge.setVisibility(View.VISIBLE);
            } else {
                ownerBadge.setVisibility(View.GONE);
            }
            medalsView.showMedalImages(identity, null, 18.0F, 2.0F);
            // 状态为 4 时显示提示
            if (data.getStatus() == 4) {
                topTipView.setVisibility(View.VISIBLE);
            } else {
                topTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Title row at position 1: its content comes entirely from its layout, with no views looked up
     * and nothing bound.
     */
    private class CommentTitleVH extends TempletBaseVH<String> {

        public CommentTitleVH(View inflate, SourcePath sourcePath) {
            super(inflate, sourcePath);
        }

        @Override
        protected void findViews(View inflate) {
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void bindItem(int position) {
        }
    }

    /**
     * Text reply row. The base holder binds the shared parts, and this holder adds the text body,
     * hiding it when the content is empty. It routes like changes and comment actions back to the
     * adapter.
     */
    private class OneCommentVH_Word extends BaseCommentViewHolder {

        private ReplysView contentView;

        public OneCommentVH_Word(View inflate, SourcePath sourcePath) {
            super(inflate, CmyCommentDetailAdapter.this.contextRef, sourcePath);
        }

        @Override
        protected void findViews(View inflate) {
            super.findViews(inflate);
            contentView = (ReplysView) inflate.findViewById(R.id.content);
            // Returning true marks the long press on the body as handled, with no menu shown.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);
            if (!TextUtils.isEmpty(data.getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setDynamicText(data.getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLikeChanged() {
            postReplyEvent();
        }

        @Override
        public void onCommentAction(int position, CmyReplyEntity replyEntity, CmyCommentEntity commentEntity) {
            showCommentMenu(position, replyEntity, commentEntity);
        }
    }

    /**
     * Recording reply row. It hands the bound data to the play-state view, so any reply bound here
     * must also be a RecordEntity or the cast in bindItem throws.
     */
    private class OneCommentVH_Record extends BaseCommentViewHolder {

        private RecordPlayStateView2 playStateView;

        public OneCommentVH_Record(View inflate, SourcePath sourcePath) {
            super(inflate, CmyCommentDetailAdapter.this.contextRef, sourcePath);
        }

        @Override
        protected void findViews(View inflate) {
            super.findViews(inflate);
            playStateView = (RecordPlayStateView2) inflate.findViewById(R.id.recordPlayStateView);
            playStateView.setTAG(this.sourceName);
            playStateView.setFrom("FromPostDetail");
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);
            playStateView.setEntity((RecordEntity) data);
        }

        @Override
        public void onLikeChanged() {
            postReplyEvent();
        }

        @Override
        public void onCommentAction(int position, CmyReplyEntity replyEntity, CmyCommentEntity commentEntity) {

        }
    }

    /**
     * Picture reply row: a text body plus an image grid whose column count depends on how many
     * images there are.
     */
    private class OneCommentVH_Pics extends BaseCommentViewHolder {
        private ReplysView contentView;
        private RecyclerView photosView;

        private PostImageAdapter photoAdapter;
        /**
         * Rebuilt on every bind from the image paths. The grid's click listener opens the
         * big-image viewer on this list, at the index stored in the clicked view's tag.
         */
        private ArrayList<String> photoUrls = new ArrayList<String>();

        /**
         * Relies on findViews having assigned contentView before initViews runs.
         */
        @Override
        protected void initViews() {
            super.initViews();
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        public OneCommentVH_Pics(View inflate, SourcePath sourcePath) {
            super(inflate, CmyCommentDetailAdapter.this.contextRef, sourcePath);
        }

        @Override
        protected void findViews(View inflate) {
            super.findViews(inflate);
            contentView = (ReplysView) inflate.findViewById(R.id.content);
            photoAdapter = new PostImageAdapter(inflate.getContext(), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppNavigator.openBigImageList(view.getContext(), photoUrls, ((Integer) view.getTag()).intValue());
                }
            });
            photosView = (RecyclerView) inflate.findViewById(R.id.photos);
            // The spacing decoration is added once, when the holder is created, so rebinding does
            // not stack decorations.
            photosView.addItemDecoration(new SpaceItemDecoration(inflate.getContext().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc)));
            photosView.setAdapter(photoAdapter);
        }

        @Override
        public void bindItem(int position) {
            super.bindItem(position);
            if (!TextUtils.isEmpty(data.getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setDynamicText(data.getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }
            // Cleared first because the holder is recycled; without this, paths from an earlier
            // reply would remain in the list.
            photoUrls.clear();
            if (data.getImages() != null && data.getImages().size() > 0) {
                for (int i = 0; i < data.getImages().size(); i++) {
                    photoUrls.add(data.getImages().get(i).getPath());
                }
            }
            bindPhotos();
        }

        /**
         * Column count by image count: 1 gives 1 column, 3 gives 3, 2 or 4 give 2 (so four images
         * form a 2×2 grid), and 5 or more give 3. A new GridLayoutManager is set on every bind
         * that has images.
         */
        private void bindPhotos() {
            ArrayList<PostImage> imgs = data.getImages();
            if (imgs == null || imgs.isEmpty()) {
                photosView.setVisibility(View.GONE);
            } else {
                photosView.setVisibility(View.VISIBLE);
                if (imgs.size() == 1) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
                } else if (imgs.size() == 3) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                } else if (imgs.size() <= 4) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
                } else {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                }
                photoAdapter.setImages(imgs);
                photoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLikeChanged() {
            postReplyEvent();
        }

        @Override
        public void onCommentAction(int position, CmyReplyEntity replyEntity, CmyCommentEntity commentEntity) {

        }
    }

    /**
     * A flag of -1 means no menu opens. For the target user id, type 1 takes the reply author's id
     * and other types take the commenter's. A successful operation posts a ReplyCommentState with
     * count 1. A successful delete removes the comment locally, refreshes the list and posts a
     * state with count 2.
     */
    private void showCommentMenu(final int type, final CmyReplyEntity replyEntity, final CmyCommentEntity commentEntity) {
        int permissionFlag = commentEntity == null ? resolveReplyPermission(replyEntity)
                : resolveCommentPermission(replyEntity, commentEntity);
        if (permissionFlag == -1) {
            return;
        }
        final CommentMenuDialog dialog = new CommentMenuDialog(contextRef.get(), this.sourcePath);
        boolean isOwner = CmyAuthorUtils.isOwnCommentOrReply(currentUser, replyEntity, commentEntity);
        // Falls back to 0 when there is no reply.
        int postAuthorId = replyEntity != null ? replyEntity.getPost_user_id() : 0;
        dialog.setAdmin(actionsEnabled);
        dialog.setupMenu(type, permissionFlag, type == 1 ? replyEntity.getUser().getUserId_int() : commentEntity.getFrom_user_id(), replyEntity != null ? replyEntity.getReply_id() : 0, commentEntity != null ? commentEntity.getComment_id() : 0, false, isOwner, postAuthorId);
        dialog.setOperationCallback(new ReplyActionLogic.PostCallback() {
            @Override
            public void onSuccess(int statusCode) {
                final ReplyCommentState state = new ReplyCommentState();
                state.setReply(replyEntity);
                state.setCount(1);
                EventBus.getDefault().post(state);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ToastUtils.show(contextRef.get(), errorMessage);
            }
        });
        dialog.setReplyCallback(new ReplyActionLogic.ReplyCallback() {
            @Override
            public void onSuccess(int statusCode, int commentId) {
                removeComment(dataList, commentId);
                ToastUtils.show(contextRef.get(), "删除成功");
                // With commentState 3, getItemCount yields 2 for an empty list, so after
                // notifyDataSetChanged the empty-state row replaces the title and comments.
                if (dataList.size() == 0) {
                    commentState = 3;
                }
                notifyDataSetChanged();
                ReplyCommentState state = new ReplyCommentState();
                state.setReply(replyEntity);
                state.setComment(commentEntity);
                state.setCount(2);
                EventBus.getDefault().post(state);
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMessage) {
                ToastUtils.show(contextRef.get(), errorMessage);
            }
        });
        dialog.show();
    }

    /**
     * Removes only the first comment with the given id, going through the iterator so the list can
     * be changed during the loop. An unknown id leaves the list unchanged.
     */
    private void removeComment(List<CmyCommentEntity> comments, int commentId) {
        Iterator<CmyCommentEntity> iterator = comments.iterator();
        while (iterator.hasNext()) {
            CmyCommentEntity item = iterator.next();
            if (item.getComment_id() == commentId) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Order matters: a reply with a positive score gets flag 1 even for its author or a manager.
     * Otherwise, a signed-in block manager, the post author or the reply author gets 6. Everyone
     * else, including a signed-out user, gets -1, which suppresses the menu. The block and post
     * author come from the reply field, not from the parameter.
     */
    private int resolveReplyPermission(CmyReplyEntity replyEntity) {
        if (replyEntity != null && replyEntity.getScore() > 0) {
            return 1;
        }
        if (currentUser == null) {
            return -1;
        }
        if (ManagerCache.getInstance().isManager(currentUser, reply.getBlock_id())) {
            return 6;
        }
        if (currentUser.getUserId_int() == reply.getPost_user_id()) {
            return 6;
        }
        if (replyEntity != null && replyEntity.getUser_id() == currentUser.getUserId_int()) {
            return 6;
        }
        return -1;
    }

    /**
     * Returns the flag for the first matching role, strongest first: 4 for a block manager, 3 for
     * the post author, 2 for the comment's author, and 1 otherwise, including when signed out. A
     * manager who also wrote the post gets 4. This check never returns -1, so a comment menu
     * always opens.
     */
    private int resolveCommentPermission(CmyReplyEntity replyEntity, CmyCommentEntity commentEntity) {
        if (currentUser == null) {
            return 1;
        }
        if (ManagerCache.getInstance().isManager(currentUser, reply.getBlock_id())) {
            return 4;
        }
        if (currentUser.getUserId_int() == reply.getPost_user_id()) {
            return 3;
        }
        if (commentEntity != null && commentEntity.getFrom_user_id() == currentUser.getUserId_int()) {
            return 2;
        }
        return 1;
    }

    /**
     * Common base for the three reply holders. It strips the comment icon and follow button from
     * the layout when they are present, and supplies empty defaults for the action callbacks,
     * which subclasses override as needed.
     */
    private class BaseCommentViewHolder extends BaseOneCommentVH {

        private Context mContext;

        @Override
        public boolean isFromDetail() {
            return actionsEnabled;
        }

        public BaseCommentViewHolder(View itemView, WeakReference<Context> context, SourcePath sourcePath) {
            super(itemView, context, sourcePath);
            // Kept from the item view for openUserProfile.
            mContext = itemView.getContext();
            View commentIcon = itemView.findViewById(R.id.iv_comment);
            // Removing the views from their parent takes them out of the layout entirely; views
            // without a ViewGroup parent are left alone.
            if (commentIcon != null && commentIcon.getParent() instanceof ViewGroup) {
                ((ViewGroup) commentIcon.getParent()).removeView(commentIcon);
            }
            View followButton = itemView.findViewById(R.id.tv_follow);
            if (followButton != null && followButton.getParent() instanceof ViewGroup) {
                ((ViewGroup) followButton.getParent()).removeView(followButton);
            }
        }

        @Override
        protected void openUserProfile() {
            // No page opens when the reply has no user.
            if (data.getUser() != null) {
                MoeVisitorActivity.startActivity(mContext, data.getUser().getUserId(), "评论详情页（包含评论和回复）");
            }
        }

        @Override
        public void onCommentAction(int position, CmyReplyEntity replyEntity, CmyCommentEntity commentEntity) {
        }

        @Override
        public void dispatchAction(int action) {
        }

        @Override
        public void onLikeChanged() {
        }
    }

}
