/*
 * Backs a post's comment list in a RecyclerView. It turns view types into header rows, text, photo
 * or audio comment rows, or an empty-state row. It keeps two lists of reply entities in step:
 * replyList, which feeds the highlighted-replies header and pinning, and the inherited dataList.
 * Like, follow and delete changes are written into both lists, and then the whole adapter is
 * refreshed with notifyDataSetChanged. Comment rows open a CommentMenuDialog whose callbacks
 * remove replies or sub-comments, adjust commentCount and report it through CountListener.
 * Subclasses supply row decoration, the dialog's action flags, binding and the onItemBound action
 * handler.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.community.dialog.CommentMenuDialog;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.event.ViewHolder;
import com.zaltatro.moe.community.logic.ReplyActionLogic;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.community.utils.CmyAuthorUtils;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;
import com.zaltatro.moe.community.widget.SpaceItemDecoration;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class CommBaseAdapter extends TempletRecyclerViewAdapter<CmyReplyEntity> {

    /**
     * Computed once, when the class is first loaded, from the application context rather than from
     * any row's context.
     */
    static final private int screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext());

    /**
     * Replies listed under the highlighted header (view type 6): getTotalCount sums over it,
     * hasReply treats membership as pinned, and the pin callback adds to or removes from it. It is
     * kept apart from the inherited dataList, so a change to a reply must be applied to both
     * lists.
     */
    protected ArrayList<CmyReplyEntity> replyList = new ArrayList<>();

    protected MoeUserEntity currentUser;

    private CareView.UserCareCallback followListener;

    /**
     * Number shown in the all-replies header. setCommentCount changes it without notifying
     * CountListener; addCommentCount and removeCommentCount change it with notification.
     */
    private int commentCount;

    /**
     * Chooses which empty-state message NoCommentVH shows; starts false.
     */
    private boolean ownerCommented = false;

    /**
     * Public and starting at 1; setSortType compares against it to skip redundant refreshes.
     */
    public int sortType = 1;

    /**
     * Row switches read by BaseCommentViewHolder's hooks; only delete and play have setters here,
     * and the other three start true.
     */
    private boolean deleteEnabled = false;

    private boolean likeEnabled = true;

    private boolean reportEnabled = true;

    private boolean replyEnabled = true;

    private boolean playEnabled = true;

    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    /**
     * Sets the count without calling CountListener; the header picks it up on its next bind.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Adds with no upper check and reports the new total to the listener, if one is set.
     */
    public void addCommentCount(int count) {
        commentCount += count;

        if (countListener!=null){
            countListener.onCountChanged(commentCount);
        }
    }

    /**
     * Clamps at zero, so removing 5 from a count of 3 leaves 0, and the listener receives 0.
     */
    public void removeCommentCount(int count) {
        commentCount -= count;
        if (commentCount < 0) {
            commentCount = 0;
        }

        if (countListener!=null){
            countListener.onCountChanged(commentCount);
        }
    }

    /**
     * Only a different value triggers a full refresh; setting the current value does nothing.
     */
    public void setSortType(int sortType) {

        if (this.sortType == sortType) {
            return;
        }
        this.sortType = sortType;
        notifyDataSetChanged();
    }

    public void setCurrentUser(MoeUserEntity currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Keeps the caller's list reference itself, so later edits through either side affect the same
     * list, then refreshes every row.
     */
    public void setReplyList(ArrayList<CmyReplyEntity> replyList) {
        this.replyList = replyList;
        notifyDataSetChanged();
    }

    public ArrayList<CmyReplyEntity> getReplyList() {
        return replyList;
    }

    public CommBaseAdapter(SourcePath sourcePath, ArrayList<CmyReplyEntity> dataList) {
        super(sourcePath, dataList);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        // The parent's result is ignored; only the cases below produce the returned holder, and
        // the adapter itself is passed as each holder's SourcePath.
        super.createItemViewHolder(parent, viewType);
        // 5/6: title rows; 100/101/102: text, photo and audio comments
        switch (viewType) {
            case 6:
                View view1 = inflateLayout(parent, R.layout.item_cmy_detail_title, false);
                decorateItemView(view1);
                return new TitleVH(2, view1, this);
            case 5:
                View view = inflateLayout(parent, R.layout.item_cmy_detail_title, false);
                decorateItemView(view);
                return new TitleVH(3, view, this);
            case 100:
                View view2 = inflateLayout(parent, R.layout.item_post_detail_comment_word, false);
                decorateItemView(view2);
                return new OneCommentVH_Word(view2, contextRef, this);
            case 101:
                View view3 = inflateLayout(parent, R.layout.item_post_detail_comment_pics, false);
                decorateItemView(view3);
                return new OneCommentVH_Pics(view3, contextRef, this);
            case 102:
                View view4 = inflateLayout(parent, R.layout.item_post_detail_comment_record, false);
                decorateItemView(view4);
                return new OneCommentVH_Record(view4, contextRef, this);
            default:
                // Any unrecognized view type falls through to the empty-state row, which, unlike
                // the other rows, skips decorateItemView.
                View view5 = inflateLayout(parent, R.layout.item_cmy_post_comment_not, false);
                return new NoCommentVH(view5, this);
        }
    }

    /**
     * Counts each reply in replyList plus its sub-comment count: two replies with 3 and 0 comments
     * give 3 + 0 + 2 = 5.
     */
    private int getTotalCount() {
        int count = 0;
        for (CmyReplyEntity entity : replyList
                ) {
            count += entity.getComment_cnt();
        }

        count += replyList.size();

        return count;
    }

    public void setFollowListener(CareView.UserCareCallback followListener) {
        this.followListener = followListener;
    }

    /**
     * Applies the new follow state to matching authors in both lists, then refreshes all rows
     * whether or not anything changed.
     */
    public void updateFollowState(String id, boolean state) {
        applyFollowState(id, state, replyList);
        applyFollowState(id, state, dataList);
        notifyDataSetChanged();
    }

    /**
     * Compares the user id as a string against id, so a numeric id 42 matches "42". Returns true
     * if at least one entity's state actually changed; a null or empty list leaves it false.
     */
    private static boolean applyFollowState(String id, boolean state, List<CmyReplyEntity> dataList) {
        boolean dirty = false;
        if (dataList != null && !dataList.isEmpty()) {
            for (CmyReplyEntity entity : dataList) {
                if (String.valueOf(entity.getUser_id()).equals(id)
                        && entity.isFollowed() != state) {
                    entity.setFollowed(state);
                    dirty = true;
                }
            }
        }
        return dirty;
    }

    /**
     * Copies the like count and liked flag of reply onto entities with the same reply id in both
     * lists, then refreshes.
     */
    public void updateReply(CmyReplyEntity reply) {
        syncReply(reply, replyList);
        syncReply(reply, dataList);
        notifyDataSetChanged();
    }

    /**
     * Matches by reply id, so a separate copy of a reply still updates the instances the adapter
     * holds; every match is updated, not just the first.
     */
    private void syncReply(CmyReplyEntity reply, List<CmyReplyEntity> dataList) {
        for (CmyReplyEntity entity : dataList) {
            if (entity.getReply_id() == reply.getReply_id()) {
                entity.setLike_cnt(reply.getLike_cnt());
                entity.setIs_like(reply.getIs_like());
            }
        }
    }

    /**
     * Common behaviour for the three comment row kinds: it answers the parent holder's display
     * questions from the adapter's switches and routes profile and action clicks.
     */
    private class BaseCommentViewHolder extends BaseOneCommentVH {
        private Context context;

        /**
         * Each hook returns one adapter switch as written: rating display follows deleteEnabled,
         * interaction likeEnabled, the comment icon replyEnabled, likes reportEnabled and the care
         * view playEnabled.
         */
        @Override
        public boolean isShowRatingAlways() {
            return deleteEnabled;
        }

        @Override
        public boolean isInteractive() {
            return likeEnabled;
        }

        @Override
        public boolean isCommentIconVisible() {
            return replyEnabled;
        }

        @Override
        public boolean isLikeEnabled() {
            return reportEnabled;
        }

        @Override
        public boolean isCareVisible() {
            return playEnabled;
        }

        /**
         * Forwards the action type to the subclass's onItemBound.
         */
        @Override
        public void dispatchAction(int actionType) {
            onItemBound(actionType);
        }

        /**
         * The follow listener is read once here, so setFollowListener must be called before rows
         * are created for those rows to use it.
         */
        public BaseCommentViewHolder(View itemView, WeakReference<Context> contextRef, SourcePath sourcePath) {
            super(itemView, contextRef, sourcePath);
            context = itemView.getContext();
            setCareCallback(followListener);
        }

        /**
         * Does nothing when the reply has no user; otherwise opens the visitor page with a fixed
         * source label.
         */
        @Override
        protected void openUserProfile() {
            if (data.getUser() != null) {
                MoeVisitorActivity.startActivity(context, data.getUser().getUserId(), "帖子详情页（帖子页下方评论区）");
            }
        }

        /**
         * Empty here; each concrete row overrides it to open the reply menu dialog.
         */
        @Override
        public void onCommentAction(int actionType, CmyReplyEntity dataListBean, CmyCommentEntity commentEntity) {

        }

        @Override
        public boolean isFromDetail() {
            return true;
        }

        /**
         * Does nothing by default; concrete rows push the bound reply's like state back into both
         * lists.
         */
        @Override
        public void onLikeChanged() {

        }
    }

    /**
     * Text-only comment row.
     */
    private class OneCommentVH_Word extends BaseCommentViewHolder {
        private ReplysView contentView;

        public OneCommentVH_Word(View itemView, WeakReference<Context> contextRef, SourcePath sourcePath) {
            super(itemView, contextRef, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            super.findViews(itemView);
            contentView = (ReplysView) itemView.findViewById(R.id.content);
        }

        @Override
        public void onCommentAction(int actionType, CmyReplyEntity reply, CmyCommentEntity comment) {
            showReplyDialog(actionType, reply, comment);
        }

        /**
         * Hides the text view for null or empty content and sets it visible again otherwise, since
         * a recycled holder may have been hidden for an earlier reply.
         */
        protected void bindItem(int position) {
            super.bindItem(position);
            if (!TextUtils.isEmpty(data.getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setDynamicText(data.getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }
        }

        /**
         * The bound reply carries the new like state; syncing it into both lists keeps the
         * highlighted and regular copies of the same reply consistent.
         */
        @Override
        public void onLikeChanged() {
            syncReply(data, replyList);
            syncReply(data, dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Comment row with text plus a nested photo grid.
     */
    private class OneCommentVH_Pics extends BaseCommentViewHolder {
        private ReplysView contentView;
        private RecyclerView photoList;
        private PostImageAdapter photoAdapter;
        /**
         * Rebuilt on every bind, and the click listener reads this same list, so a tap opens the
         * paths of the reply currently bound.
         */
        private ArrayList<String> photoPaths = new ArrayList<>();

        public OneCommentVH_Pics(View itemView, WeakReference<Context> contextRef, SourcePath sourcePath) {
            super(itemView, contextRef, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            super.findViews(itemView);
            contentView = (ReplysView) itemView.findViewById(R.id.content);
            photoList = (RecyclerView) itemView.findViewById(R.id.photos);
            // Created once per holder; the clicked image view's tag is cast to Integer and used as
            // the start index in the full-screen viewer.
            photoAdapter = new PostImageAdapter(itemView.getContext(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openBigImageListFlag(v.getContext(), photoPaths, (Integer) v.getTag(), true);
                }
            });
            // Keeps the nested grid from taking focus away from the outer list.
            photoList.setFocusable(false);
            photoList.setFocusableInTouchMode(false);
            // Added here rather than on bind, since decorations accumulate and adding one per
            // rebind would widen the spacing each time.
            photoList.addItemDecoration(new SpaceItemDecoration(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc)));
            photoList.setAdapter(photoAdapter);
        }

        @Override
        public void onCommentAction(int actionType, CmyReplyEntity reply, CmyCommentEntity comment) {
            showReplyDialog(actionType, reply, comment);
        }

        protected void bindItem(int position) {
            super.bindItem(position);
            if (!TextUtils.isEmpty(data.getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setDynamicText(data.getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }

            // Cleared first so paths from the previously bound reply do not remain.
            photoPaths.clear();

            if (data.getImages()!=null&&data.getImages().size() > 0) {
                for (int i =0;i<data.getImages().size();i++){
                    photoPaths.add(data.getImages().get(i).getPath());
                }
            }

            showPhotos();
        }

        @Override
        public void onLikeChanged() {
            syncReply(data, replyList);
            syncReply(data, dataList);

            notifyDataSetChanged();
        }

        /**
         * Picks grid columns from the image count: 1 image gives 1 column, 3 gives 3, 2 or 4 give
         * 2, and 5 or more give 3. A new layout manager is set on each bind; with no images the
         * grid is hidden.
         */
        private void showPhotos() {
            ArrayList<PostImage> images = data.getImages();
            if (images != null && !images.isEmpty()) {
                photoList.setVisibility(View.VISIBLE);
                if (images.size() == 1) {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
                } else if (images.size() == 3) {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                } else if (images.size() <= 4) {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
                } else {
                    photoList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                }
                photoAdapter.setImages(images);
                photoAdapter.notifyDataSetChanged();
            } else {
                photoList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Audio comment row driven by RecordPlayStateView2.
     */
    private class OneCommentVH_Record extends BaseCommentViewHolder {
        private RecordPlayStateView2 playStateView;

        public OneCommentVH_Record(View itemView, WeakReference<Context> contextRef, SourcePath sourcePath) {
            super(itemView, contextRef, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            super.findViews(itemView);
            playStateView = (RecordPlayStateView2) itemView.findViewById(R.id.recordPlayStateView);
            playStateView.setFrom("FromPostDetail");
            // The origin label is fixed for the post detail page, and sourceName is passed as the
            // view's tag.
            playStateView.setTAG(sourceName);
        }

        @Override
        public void onCommentAction(int actionType, CmyReplyEntity reply, CmyCommentEntity comment) {
            showReplyDialog(actionType, reply, comment);
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);
            // The bound reply must be a RecordEntity; any other reply type in a view type 102 row
            // throws ClassCastException.
            playStateView.setEntity((RecordEntity) data);
        }

        @Override
        public void onLikeChanged() {
            syncReply(data, replyList);
            syncReply(data, dataList);

            notifyDataSetChanged();
        }
    }

    /**
     * Header row for the highlighted (type 2) or all-replies (type 3) section; type 3 also offers
     * a sort toggle.
     */
    public class TitleVH extends TempletBaseVH {
        private int sortOrder = 0;//0 时间顺序，1 逆序
        private int titleStyle = 3;
        private TextView titleText;
        private TextView countText;
        private TextView sortText;
        private boolean countVisible = true;

        // titleType 2: 精彩回复, 3: 全部回复（可排序）
        public TitleVH(int titleType, View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
            titleStyle = titleType;
            titleText = (TextView) itemView.findViewById(R.id.cmy_comment_tittle_tv);
            countText = (TextView) itemView.findViewById(R.id.cmy_comment_num_tv);
            sortText = (TextView) itemView.findViewById(R.id.cmy_comment_sort_tv);

            // Type 2 uses INVISIBLE rather than GONE, so the sort label still takes its space and
            // the header keeps the same layout.
            if (titleType == 2) {
                titleText.setText("精彩回复");
                sortText.setVisibility(View.INVISIBLE);
            } else {
                sortText.setVisibility(View.VISIBLE);
                titleText.setText("全部回复");
                updateSortText();
            }

            // Only type 3 gets a click listener, so no other type ever toggles sortOrder.
            if (titleType == 3) {
                //评论排序
                sortText.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // This holder's own sortOrder flips between 0 and 1; it is not linked to
                        // the adapter's sortType.
                        if (sortOrder == 0) {
                            sortOrder = 1;
                        } else {
                            sortOrder = 0;
                        }
                        updateSortText();
                        //禁点
                        v.setEnabled(false);
                        // The clicked view travels inside the posted event, so the receiver can
                        // find it and enable it again; nothing in this class re-enables it.
                        ViewHolder viewHolder = new ViewHolder();
                        viewHolder.setView(v);
                        EventBus.getDefault().post(viewHolder);
                    }
                });
            }
        }

        //显示和隐藏评论总数
        public void setCountVisible(boolean countVisible) {
            // Only stored; the count view changes on the next bindItem.
            this.countVisible=countVisible;
        }

        //显示评论排序
        private void updateSortText() {
            // Does nothing for type 2, whose sort label is invisible.
            if (titleStyle == 3) {
                if (sortOrder == 0) {
                    sortText.setText("正序排序");
                    Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.cmy_detail_comment_sort_up);
                    // setCompoundDrawables draws using the drawable's bounds, so they are set to
                    // its minimum size first; without bounds the icon would not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortText.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sortText.setText("倒序排序");
                    Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.cmy_detail_comment_sort_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortText.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

        /**
         * Type 2 shows the total derived from replyList by getTotalCount; every other type shows
         * commentCount. Visibility is reapplied on each bind, which is where a change from
         * setCountVisible takes effect.
         */
        public void bindItem(int dataPosition) {
            if (titleStyle == 2) {
                countText.setText(String.valueOf(getTotalCount()));
            } else {
                countText.setText(String.valueOf(commentCount));
            }
            countText.setVisibility(countVisible?View.VISIBLE:View.INVISIBLE);

            updateSortText();
        }

        /**
         * Views are looked up in the constructor, so this hook and initViews have nothing to do.
         */
        @Override
        protected void findViews(View itemView) {

        }

        @Override
        protected void initViews() {

        }
    }

    /**
     * Empty-state row: it reuses the type 3 header, with its count and sort toggle, and adds an
     * empty-tips view.
     */
    public class NoCommentVH extends TitleVH {
        private EmptyTipsHelper noDataView;

        public NoCommentVH(View itemView, SourcePath sourcePath) {
            super(3, itemView, sourcePath);
            itemView.setBackgroundColor(contextRef.get().getResources().getColor(R.color.b_color_c4));
        }

        protected void initViews() {
        }

        protected void findViews(View itemView) {
            // The tips helper is built on the row's own view, with its tips aligned to the top.
            noDataView = new EmptyTipsHelper(itemView, null);
            noDataView.alignTipsTop();
            noDataView.setNoDataIconRes(R.drawable.moe_no_data_comment_list_icon);
        }

        public void bindItem(int dataPosition) {
            super.bindItem(dataPosition);
            // The header part is bound first; the message then depends on ownerCommented.
            noDataView.showEmptyTips(ownerCommented ? "楼主什么都没留下哟" : "(≧ω≦)空空如也~快去抢沙发吧");
        }
    }

    /**
     * Called on every inflated row except the empty-state row.
     */
    public abstract void decorateItemView(View itemView);

    /**
     * Routes every holder through bindViewHolder; the cast assumes all holders came from
     * createItemViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TempletBaseVH) holder, position);
    }

    /**
     * reply must be non-null because hasReply reads its id. comment must be non-null whenever
     * style is not 1, because the target user id is then read from it. The dialog always runs in
     * admin mode, and its flags come from the subclass's getActionFlags.
     */
    private void showReplyDialog(final int style, final CmyReplyEntity reply, final CmyCommentEntity comment) {
        CommentMenuDialog dialog = new CommentMenuDialog(contextRef.get(), sourcePath);
        final int flags = getActionFlags(reply, comment);
        // A reply counts as pinned when it is present in replyList.
        boolean pinned = hasReply(reply.getReply_id());
        //是否为楼主
        boolean isLzz= CmyAuthorUtils.isOwnCommentOrReply(currentUser ,reply,comment);
        // Post author id, or 0 when there is no reply.
        int authorId =reply!=null?reply.getPost_user_id():0;
        dialog.setAdmin(true);
        dialog.setupMenu(style, flags,
                (style == 1) ? reply.getUser().getUserId_int() : comment.getFrom_user_id(),
                (reply != null) ? reply.getReply_id() : 0, (comment != null) ? comment.getComment_id() : 0, pinned,
                isLzz,
        authorId
        );
        //删除评论
        dialog.setOperationCallback(new ReplyActionLogic.PostCallback() {
            @Override
            public void onSuccess(int replyId) {
                // Removes the reply from both lists and lowers the count by the reply plus its
                // sub-comments.
                removeReply(replyId);
                ToastUtils.show(contextRef.get(), "删除成功");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        });
        //删除回复
        dialog.setReplyCallback(new ReplyActionLogic.ReplyCallback() {
            @Override
            public void onSuccess(int replyId, int commentId) {
                // The sub-comment is removed under its reply in both lists, and the count drops by
                // exactly one.
                removeCommentFromReply(getReplyList(),replyId,commentId);
                removeCommentFromReply(dataList,replyId,commentId);
                removeCommentCount(1);
                ToastUtils.show(contextRef.get(), "删除成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int replyId, int commentId, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        });
        //设置置顶
        dialog.setPinCallback(new ReplyActionLogic.SubReplyCallback() {
            @Override
            public void onSuccess(int status, int replyId) {
                ToastUtils.show(contextRef.get(), "操作成功");
                // Status 0 means the reply was just pinned: it is appended to replyList and the
                // list is re-sorted. Any other status removes it from replyList only.
                if (status == 0) {
                    getReplyList().add(reply);
                    // Sorted by level, ascending. Collections.sort is stable, so a newly added
                    // reply lands after existing ones of the same level: levels 1, 2, 2 plus a new
                    // 2 end as 1, 2, 2, new 2.
                    Collections.sort(getReplyList(),new Comparator(){
                        @Override
                        public int compare(Object o1,Object o2){
                            return compareLevel((CmyReplyEntity) o1,(CmyReplyEntity)o2);
                        }
                        public int compareLevel(CmyReplyEntity entity1,CmyReplyEntity entity2){
                            if (entity1.getLevel()<entity2.getLevel()){
                                return -1;
                            }
                            if (entity1.getLevel()>entity2.getLevel()){
                                return 1;
                            }
                            return 0;

                        }
                    });
                } else {
                    takeReplyById(getReplyList(), replyId);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int replyId, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        });
        dialog.show();
    }

    /**
     * Removes from replyList too, but only the entity taken from dataList drives the follow-up
     * steps, so a reply present only in replyList changes neither the count nor playback.
     */
    public void removeReply(int replyId) {
        takeReplyById(getReplyList(), replyId);
        CmyReplyEntity removeEntity=takeReplyById(dataList, replyId);

        // Releases the shared player only if it is playing this reply's audio path, so deleting a
        // reply does not stop a different recording.
        if (removeEntity!=null&&RecordPlayManager2.getInstance().getPlayer()!=null
                &&RecordPlayManager2.getInstance().getPlayer().isPlaying()
                &&TextUtils.equals(removeEntity.getPath(),RecordPlayManager2.getInstance().getCurrentPath())){
            RecordPlayManager2.getInstance().getPlayer().release();
        }

        if (removeEntity!=null){
            // The +1 counts the reply itself: removing a reply with 4 sub-comments from a count of
            // 10 leaves 5.
            removeCommentCount(removeEntity.getComment_cnt()+1);
        }

        notifyDataSetChanged();
    }

    /**
     * Hooks reporting one title row and one footer row; subclasses can override them.
     */
    protected int getTitleCount() {
        return 1;
    }

    protected int getFooterCount() {
        return 1;
    }

    /**
     * Linear scan of replyList by reply id.
     */
    private boolean hasReply(int replyId) {
        for (CmyReplyEntity entity : getReplyList()
                ) {
            if (entity.getReply_id() == replyId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first entity with the id, going through the iterator so the list can be
     * changed while it is walked. Returns that entity, or null when none matches.
     */
    private CmyReplyEntity takeReplyById(List<CmyReplyEntity> dataList, int deleteReplyId) {
        Iterator<CmyReplyEntity> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            CmyReplyEntity dataListBean = iterator.next();
            if (dataListBean.getReply_id() == deleteReplyId) {
                iterator.remove();
                return dataListBean;
            }
        }
        return null;
    }

    /**
     * Within every reply that has the id, removes the first sub-comment with commentId. Each
     * matching reply's comment list must be non-null.
     */
    private void removeCommentFromReply(List<CmyReplyEntity> replyList,int replyId,int commentId){
        for (CmyReplyEntity entity:replyList
                ) {
            if (entity.getReply_id()==replyId){
                Iterator<CmyCommentEntity> iterator = entity.getComment().iterator();
                while (iterator.hasNext()) {
                    CmyCommentEntity commentEntity = iterator.next();
                    if (commentEntity.getComment_id() == commentId) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Notified only by addCommentCount and removeCommentCount, with the resulting total.
     */
    CountListener countListener;
    public void setListener(CountListener listener){
        countListener=listener;
    }

    public interface CountListener{
        void onCountChanged(int count);
    }

    /**
     * Decides which actions the comment menu dialog offers for a reply or sub-comment.
     */
    public abstract int getActionFlags(CmyReplyEntity item, CmyCommentEntity comment);

    /**
     * Empty here; subclasses that bind rows override it.
     */
    @Override
    public void bindViewHolder(TempletBaseVH holder, int position) {
    }

    /**
     * Delegates so that every holder, including the default empty-state row, comes from
     * createItemViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Receives the action type forwarded by each comment row's dispatchAction.
     */
    public abstract void onItemBound(int position);
}
