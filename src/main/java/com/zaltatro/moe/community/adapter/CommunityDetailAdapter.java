/*
 * Feeds a RecyclerView for a community post's detail page by laying out, in order, photo rows, one
 * post body row, an optional recommendation row, a titled block of entries from the replies list,
 * a titled block of entries from the inherited dataList, and an empty-state row. getItemCount,
 * getItemViewType and bindViewHolder each walk these regions by subtracting region sizes in the
 * same order, so a change to one region's size must be made in all three. setPost has to run
 * before rows are counted or bound, because it fixes postViewType, isVideo and imageHorizontal and
 * fills postList. Inner holders send likes, deletions and pin changes back through shared helpers
 * that edit both lists and then call notifyDataSetChanged.
 */
package com.zaltatro.moe.community.adapter;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.zaltatro.moe.community.ManagerCache;
import com.zaltatro.moe.community.dialog.CommentMenuDialog;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.IMoeImage;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.community.entity.RecordEntity;
import com.zaltatro.moe.community.logic.ReplyActionLogic;
import com.zaltatro.moe.community.player.RecordPlayManager2;
import com.zaltatro.moe.community.utils.CmyAuthorUtils;
import com.zaltatro.moe.community.widget.ArticleContentView;
import com.zaltatro.moe.community.widget.RecordPlayStateView2;
import com.zaltatro.moe.community.widget.SpaceItemDecoration;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.analytics.ShareTracker;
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
社区帖子详情页面的adapter
*/
public class CommunityDetailAdapter extends TempletRecyclerViewAdapter<CmyReplyEntity> {

    /**
     * Read once when the class loads; getItemViewType compares the second element of an image's
     * getDimension(1) against it to choose the 800 big-photo row over the 999 row.
     */
    private static final int openglRenderLimit = MyApplication.getInstance().getOpenglRenderLimitValue();
    /**
     * Also fixed at class load and handed to both single-photo holder kinds in
     * createItemViewHolder.
     */
    private static final int screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext());

    /**
     * Only its emptiness matters for the layout: a non-empty list adds exactly one recommendation
     * row, and that row binds the whole list.
     */
    private List<? extends Post> recommendPosts;
    /**
     * Read by each comment holder in its constructor, so setCareCallback only reaches holders
     * created after it is called.
     */
    private CareView.UserCareCallback careListener;
    private boolean isVideo;
    /**
     * Chooses which of the two empty-state texts NoCommentVH shows.
     */
    private boolean ownerNoReply = false;
    /**
     * Only the value 2 has an effect in this adapter: it enables the empty-state row when no reply
     * or comment rows follow the recommendation region.
     */
    private int sortType = 1;
    /**
     * Set only through setPost, which also stores the same object as the single element of
     * postList; some paths read this field and others read postList.get(0).
     */
    private Post post;
    private PostDetailListener listener2;
    /**
     * Stays -1 until setPost maps the post's view type; the values 1004 and 900 suppress all photo
     * rows.
     */
    private int postViewType = -1;
    /**
     * Copied from the post in setPost; when true, all images share one 998 row instead of taking
     * one row each.
     */
    private boolean imageHorizontal = true;
    private MoeUserEntity user;

    /**
     * Shared by the post body holders as their circle click; opens the post's block page unless
     * isRecyclePostTips returns true for the clicked view's context.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Post data = post;
            if (data != null) {
                if (post.isRecyclePostTips(v.getContext())) {
                    return;
                }

                AppNavigator.openBlockPage(v.getContext(), data.getBlock_name(), data.getBlock_id(), "", CommunityDetailAdapter.this);

            }

        }
    };

    /**
     * Given to the post body holders as the reward-owner click and forwarded to the listener as
     * onPostClick.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (post == null)
                return;
            if (listener2 != null) {
                listener2.onPostClick(post);
            }
        }
    };

    /**
     * Kotlin callback used as the body holders' item click action; it returns null for Unit and
     * forwards to onPostAction only when both post and listener are set.
     */
    private Function0<Unit> moreClickAction = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            if (post != null) {
                if (listener2 != null) {
                    listener2.onPostAction(post);
                }
            }
            return null;
        }
    };

    /**
     * Returns true in every case, so the long press is consumed even when nothing is forwarded.
     */
    private View.OnLongClickListener photoLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (post == null)
                return true;
            if (listener2 != null) {
                listener2.onPostLongClick(post);
            }
            return true;
        }
    };

    /**
     * Holds at most one element, the current post, refilled by setPost; header counts, user roles
     * and deletion counts read index 0, so those paths need setPost to have run.
     */
    private ArrayList<Post> postList = new ArrayList<Post>();
    /**
     * Entries shown in the first comment block under the type 7 title; kept apart from the
     * constructor's list, which goes to the base adapter. showCommentMenu treats presence in this
     * list as the quick-reply flag.
     */
    private ArrayList<CmyReplyEntity> replies = new ArrayList<CmyReplyEntity>();
    private Lifecycle lifecycle;
    /**
     * Page waiting to be applied to the horizontal photo holder on its next bind; -1 means none is
     * pending.
     */
    private int horizontalPhotoPosition = -1;

    /**
     * The given list goes to the base adapter; the second comment block reads the inherited
     * dataList.
     */
    public CommunityDetailAdapter(SourcePath sourcePath, ArrayList<CmyReplyEntity> replies, Lifecycle lifecycle) {
        super(sourcePath, replies);
        this.lifecycle = lifecycle;
    }

    public void setOwnerNoReply(boolean noReply) {
        this.ownerNoReply = noReply;
    }

    /**
     * Rebinds everything only when the value changes, since the item count and the empty-state row
     * depend on it.
     */
    public void setSortType(int sortType) {
        if (this.sortType == sortType)
            return;

        this.sortType = sortType;
        notifyDataSetChanged();
    }

    public void setListener(PostDetailListener listener2) {
        this.listener2 = listener2;
    }

    public void setUser(MoeUserEntity user) {
        this.user = user;
    }

    /**
     * Maps the post's view type to a body row type: 1 and 4 give 1000, 2 gives 1001, 5 gives 1004,
     * anything else 900. A null post is ignored and leaves the previous state in place. Managers
     * for the post's block are requested here because getUserRole later asks ManagerCache about
     * that block.
     */
    public void setPost(Post post) {
        if (post != null) {
            switch (post.getViewType()) {
                case 1:
                    postViewType = 1000;
                    break;
                case 2:
                    postViewType = 1001;
                    break;
                case 4:
                    postViewType = 1000;
                    break;
                case 5:
                    postViewType = 1004;
                    break;
                default:
                    postViewType = 900;
                    break;
            }
            imageHorizontal = post.isImageHorizontal();
            isVideo = post.getViewType() == Post.VIEW_TYPE_VIDEO;
            this.post = post;
            ManagerCache.getInstance().loadManagers(post.getBlock_id());
            this.postList.clear();
            postList.add(post);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Ignored unless a post with horizontal images is set. Row 0 is refreshed because, when there
     * are images, the single horizontal photo row comes first.
     */
    public void setHorizontalPhotoPosition(int position) {
        if (post == null || !post.isImageHorizontal()) {
            return;
        }
        this.horizontalPhotoPosition = position;
        notifyItemChanged(0);
    }

    public void setRecommendPosts(List<? extends Post> recommendPosts) {
        this.recommendPosts = recommendPosts;
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, so the caller's later edits to it appear here on the next
     * notify.
     */
    public void setReplies(ArrayList<CmyReplyEntity> replies) {
        this.replies = replies;
        notifyDataSetChanged();

    }

    public ArrayList<CmyReplyEntity> getReplies() {
        return replies;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is declared to return TempletBaseVH.
        bindViewHolder((TempletBaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Walks the same regions as getItemViewType, subtracting each region's size from locPos until
     * the position falls inside one; each branch binds only when the holder has the expected
     * class. Example: with 3 photos, a recommendation row, 2 replies and 4 comments, position 7
     * gives locPos 7-3-1-1=2, minus the reply title gives 1, so replies.get(1) is bound.
     */
    @Override
    public void bindViewHolder(TempletBaseVH holder, int position) {
        int locPos = position;
        int photoCount = getPhotoItemCount();
        if (locPos < photoCount) {
            // 图片区域
            if (holder instanceof AutoSizeBigPhotoViewHolder) {
                // Photo rows start at position 0, so the adapter position is also the image index.
                holder.bindData(
                        post.getProcessedImages().get(position),
                        position);
                return;
            }
            if (holder instanceof AutoSizePhotoViewHolder) {
                holder.bindData(
                        post.getProcessedImages().get(position),
                        position);
                return;
            }
            if (holder instanceof PostDetailHorizontalPhotoViewHolder) {
                PostDetailHorizontalPhotoViewHolder photoViewHolder = (PostDetailHorizontalPhotoViewHolder) holder;
                // A pending page is applied once and then cleared, so later rebinds of this row do
                // not jump back to it.
                if (horizontalPhotoPosition >= 0) {
                    photoViewHolder.setPendingPage(horizontalPhotoPosition);
                    horizontalPhotoPosition = -1;

                }

                holder.bindData(post, position);
                return;
            }

            if (holder instanceof VideoStubViewHolder) {
                holder.bindData(post, position);
                return;
            }
            return;
        }

        locPos -= photoCount;

        // 帖子内容区域
        int postCount = getPostItemCount();
        if (locPos < postCount) {
            if (holder instanceof PostDetailViewHolder) {
                holder.bindData(post, position);
            }
            return;
        }
        locPos -= postCount;

        // 推荐帖子区域
        int recommendCount = getRecommendItemCount();
        if (locPos < recommendCount) {
            // The single recommendation row receives the whole recommendPosts list, not one
            // element.
            if (holder instanceof PostDetailRecommendViewHolder) {
                ((PostDetailRecommendViewHolder) holder).bindData(recommendPosts, position);
            }

            return;
        }
        locPos -= recommendCount;

        //回复区域
        int replyCount = replies != null ? replies.size() : 0;
        // The reply block, title plus entries, exists only when replies is non-empty; the comment
        // block below follows the same rule.
        if (replyCount > 0) {
            int replyTitleCount = getReplyTitleCount();
            if (locPos < replyTitleCount) {
                if (holder instanceof TitleVH)
                    ((TitleVH) holder).bindItem(position);
                return;
            }

            locPos -= replyTitleCount;
            if (locPos < replyCount) {
                if (holder instanceof BaseOneCommentVH)
                    holder.bindData(replies.get(locPos), position);
                return;
            }
            locPos -= replyCount;
        }


        // Comments come from the inherited dataList and are indexed after the reply block has been
        // subtracted.
        int commentCount = dataList == null ? 0 : dataList.size();
        if (commentCount > 0) {
            int commentTitleCount = getCommentTitleCount();
            if (locPos < commentTitleCount) {
                if (holder instanceof TitleVH)
                    ((TitleVH) holder).bindItem(position);
                return;
            }

            locPos -= commentTitleCount;
            if (locPos < commentCount) {
                if (holder instanceof BaseOneCommentVH)
                    holder.bindData(dataList.get(locPos), position);
                return;
            }
        }

        // The empty-state row sits right after the recommendation region and appears only when
        // sortType is 2 and neither block added rows, matching the extra row counted in
        // getItemCount.
        if (position == photoCount + postCount + recommendCount  && sortType == 2) {
            if (holder instanceof NoCommentVH)
                ((NoCommentVH) holder).bindItem(position);
            return;
        }

    }

    /**
     * Sum of both entry lists only, without titles, photo, post, recommendation or empty-state
     * rows.
     */
    public int getListItemCount() {

        return (dataList != null ? dataList.size() : 0) + (replies != null ? replies.size() : 0);
    }

    /**
     * Builds holders for the type codes getItemViewType returns. The horizontal photo holder
     * copies listener2 when it is created, so setListener should come before that row first
     * appears; the other shared listeners read listener2 at click time.
     */
    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        // The base result is discarded; each case below builds its own holder.
        super.createItemViewHolder(parent, viewType);
        switch (viewType){
            case 998:
                View view = inflateLayout(parent, R.layout.item_post_detail_horizontal_photo_list, false);
                PostDetailHorizontalPhotoViewHolder horizontalPhotoViewHolder = new PostDetailHorizontalPhotoViewHolder(view, lifecycle);
                horizontalPhotoViewHolder.setPhotoActionListener(listener2);
                return horizontalPhotoViewHolder;

            case 999:
                view = inflateLayout(parent, R.layout.item_post_detail_photo, false);
                PostDetailPhotoViewHolder photoViewHolder = new PostDetailPhotoViewHolder(view, screenWidth, 1, Bitmap.Config.RGB_565);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.isRecyclePostTips(v.getContext())) {
                            return;
                        }
                        List<PostImage> images = post != null ? post.getProcessedImages() : null;
                        if (images != null && !images.isEmpty()) {
                            ArrayList<String> photos = new ArrayList<>(images.size());
                            for (IMoeImage moeImage : images) {
                                photos.add(moeImage.getUrl(2));
                            }
                            // Every processed image is opened through getUrl(2), starting at the
                            // holder's layout position, which equals the image index because photo
                            // rows come first.
                            AppNavigator.openBigImageListFlag(photoViewHolder.getContext(), photos, photoViewHolder.getLayoutPosition(),post.isCanDown());
                        }
                    }
                });
                view.setOnLongClickListener(photoLongClickListener);
                return photoViewHolder;

            case 800:
                view = inflateLayout(parent, R.layout.item_post_detail_big_photo, false);
                PostDetailBigPhotoViewHolder bigPhotoViewHolder = new PostDetailBigPhotoViewHolder(view, screenWidth, 1, Bitmap.Config.RGB_565);

                // Only the image container gets the click and long-press listeners in this row,
                // not the whole item view.
                View photoView = view.findViewById(R.id.image_container);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (post.isRecyclePostTips(v.getContext())) {
                            return;
                        }
                        List<PostImage> images = post != null ? post.getProcessedImages() : null;
                        if (images != null && !images.isEmpty()) {
                            ArrayList<String> photos = new ArrayList<>(images.size());
                            for (IMoeImage moeImage : images) {
                                photos.add(moeImage.getUrl(2));
                            }
                            AppNavigator.openBigImageListFlag(bigPhotoViewHolder.getContext(), photos, bigPhotoViewHolder.getLayoutPosition(),post.isCanDown());
                        }
                    }
                });
                photoView.setOnLongClickListener(photoLongClickListener);
                return bigPhotoViewHolder;
            case 1001:
                view = inflateLayout(parent, R.layout.item_post_detail_record_v2, false);
                RecordPostDetailViewHolder recordPostViewHolder = new RecordPostDetailViewHolder(view, lifecycle);
                recordPostViewHolder.setCircleClickListener(contentClickListener);
                recordPostViewHolder.setRewardOwnerClickListener(replyClickListener);
                recordPostViewHolder.setItemClickAction(moreClickAction);
                return recordPostViewHolder;

            case 1000:
                view = inflateLayout(parent, R.layout.item_post_detail_normal_v2, false);
                PostDetailViewHolder postViewHolder = new PostDetailViewHolder(view, lifecycle);
                postViewHolder.setCircleClickListener(contentClickListener);
                postViewHolder.setRewardOwnerClickListener(replyClickListener);
                postViewHolder.setItemClickAction(moreClickAction);
                return postViewHolder;

            case 1004:
                view = inflateLayout(parent, R.layout.item_post_detail_article, false);
                ArticlePostDetailViewHolder articlePostDetailViewHolder = new ArticlePostDetailViewHolder(view, lifecycle);
                ArticleContentView contentView = (ArticleContentView) view.findViewById(R.id.ll_article_content);
                // Article images open at the tapped image's index in the processed list; indexOf
                // gives -1 when the tapped image is not in that list.
                contentView.setOnImageClickListener(new Function1<PostImage, Unit>() {
                    @Override
                    public Unit invoke(final PostImage param) {
                        if (post.isRecyclePostTips(contextRef.get())) {
                            return null;
                        }
                        List<PostImage> images = post != null ? post.getProcessedImages() : null;
                        if (images != null && !images.isEmpty()) {
                            ArrayList<String> photos = new ArrayList<>(images.size());
                            for (IMoeImage moeImage : images) {
                                photos.add(moeImage.getUrl(2));
                            }
                            AppNavigator.openBigImageListFlag(articlePostDetailViewHolder.getContext(), photos, images.indexOf(param),post.isCanDown());
                        }
                        return null;
                    }
                });
                articlePostDetailViewHolder.setCircleClickListener(contentClickListener);
                articlePostDetailViewHolder.setRewardOwnerClickListener(replyClickListener);
                articlePostDetailViewHolder.setItemClickAction(moreClickAction);
                return articlePostDetailViewHolder;

            case 1002:
                View recommendView = inflateLayout(parent, R.layout.item_post_detail_recommendation_list, false);
                PostDetailRecommendViewHolder recommendViewHolder = new PostDetailRecommendViewHolder(recommendView);
                // Each tapped recommendation is reported with its post id before that post's
                // detail page is opened.
                recommendViewHolder.setOnItemClickCallback(new Function1<Post, Unit>() {
                    @Override
                    public Unit invoke(final Post param) {
                        ShareTracker.reportTzClick("29", String.valueOf(param.getPost_id()));

                        AppNavigator.openPostDetailById(recommendView.getContext(), param.getPost_id());

                        return null;
                    }
                });
                return recommendViewHolder;
            case 1003:
                // The video row is built from the parent's context alone, with no inflated layout.
                return new VideoStubViewHolder(parent.getContext());
            //以下为评论区

            case 100:
                // Codes 100, 101 and 102 come from each entry's getViewType and map to the word,
                // pics and record comment holders; the adapter itself is passed where a SourcePath
                // is expected.
                View v = inflater.inflate(R.layout.item_post_detail_comment_word, parent, false);
                return new OneCommentVH_Word(v, contextRef, this);
            case 101:
                v = inflater.inflate(R.layout.item_post_detail_comment_pics, parent, false);
                return new OneCommentVH_Pics(v, contextRef, this);
            case 102:
                v = inflater.inflate(R.layout.item_post_detail_comment_record, parent, false);
                return new OneCommentVH_Record(v, contextRef, this);

            // 7 is the reply block title and 6 the comment block title; both inflate the same
            // layout and differ only in the TitleVH type.
            case 7:
                v = inflater.inflate(R.layout.item_cmy_detail_title, parent, false);
                return new TitleVH(TitleVH.TYPE_REPLY, v, this);
            case 6:
                v = inflater.inflate(R.layout.item_cmy_detail_title, parent, false);
                return new TitleVH(TitleVH.TYPE_COMMENT, v, this);

            // 4 is the empty-state row added after the recommendation region.
            case 4:
                v = inflater.inflate(R.layout.item_cmy_post_comment_not, parent, false);
                return new NoCommentVH(v, this);
            // Any other code, including postViewType 900 and unexpected entry view types, falls
            // back to the unknown-post holder, which only gets the circle click.
            default:
                View unknownPostView = inflateLayout(parent, R.layout.item_post_detail_unkown_v2, false);
                UnknownPostDetailViewHolder unknownPostViewHolder = new UnknownPostDetailViewHolder(unknownPostView);
                unknownPostViewHolder.setCircleClickListener(contentClickListener);
                return unknownPostViewHolder;
        }
    }

    /**
     * For photo rows, video yields one 1003 row and horizontal images one 998 row; otherwise each
     * image is 800 when the second element of its getDimension(1) exceeds openglRenderLimit and
     * 999 otherwise. Example: were the limit 2000, an image with 2500 there would get 800 and one
     * with 1500 would get 999.
     */
    @Override
    public int getItemViewType(int position) {
        int locPos = position;
        int photoCount = getPhotoItemCount();
        if (locPos < photoCount) {
            if (isVideo) {
                return 1003;
            }
            if (imageHorizontal) {
                return 998;
            }
            IMoeImage image = post.getSpecificImage(position);
            if ((image != null) && image.getDimension(1)[1] > openglRenderLimit) {
                return 800;
            }
            return 999;
        }
        locPos -= photoCount;

        int postCount = getPostItemCount();
        if (locPos < postCount) {
            return postViewType;
        }
        locPos -= postCount;

        int recommendCount = getRecommendItemCount();
        if (locPos < recommendCount) {
            return 1002;
        }
        locPos -= recommendCount;

        int replyCount = replies == null ? 0 : replies.size();
        if (replyCount > 0) {
            int replyTitleCount = getReplyTitleCount();
            if (locPos < replyTitleCount) {
                return 7;
            }

            locPos -= replyTitleCount;
            if (locPos < replyCount) {
                // Reply and comment entries pick their own holder type through getViewType.
                return replies.get(locPos).getViewType();
            }
            locPos -= replyCount;
        }

        int commentCount = dataList == null ? 0 : dataList.size();
        if (commentCount > 0) {
            int commentTitleCount = getCommentTitleCount();
            if (locPos < commentTitleCount) {
                return 6;
            }

            locPos -= commentTitleCount;

            if (locPos < commentCount) {
                return dataList.get(locPos).getViewType();
            }
        }

        if (position == photoCount + postCount + recommendCount && sortType == 2) {
            return 4;
        }

        // Positions past every region fall back to the base adapter's type.
        return super.getItemViewType(position);
    }

    /**
     * The post body takes exactly one row.
     */
    private int getPostItemCount() {
        return 1;
    }




    /**
     * Article (1004) and unknown (900) posts show no photo rows and video shows one; otherwise it
     * is 0 without images, 1 for horizontal images, else one per image. Before setPost,
     * postViewType is -1 and post is null, which gives 0.
     */
    private int getPhotoItemCount() {
        if (postViewType == 1004 || postViewType == 900) {
            return 0;
        }
        if (isVideo) {
            return 1;
        }
        return post == null || post.getProcessedImages() == null || post.getProcessedImages().isEmpty() ? 0 : imageHorizontal ? 1 : post.getProcessedImages().size();
    }

    /**
     * Needs post to be set; a recycle post or an empty or missing recommendation list gives no
     * row.
     */
    private int getRecommendItemCount() {
        return !post.isRecyclePost() && recommendPosts != null && !recommendPosts.isEmpty() ? 1 : 0;
    }

    /**
     * Index of the post body row, e.g. 3 when three photo rows precede it.
     */
    public int getLastPostIndex() {
        return getPhotoItemCount() + getPostItemCount() - 1;
    }

    /**
     * Index of the first row after the recommendation region, whether a title or the empty-state
     * row; 3 photos and a recommendation row give 5.
     */
    public int getFirstCommentIndex() {
        return getPhotoItemCount() + getPostItemCount() + getRecommendItemCount();
    }


    /**
     * Returns 0 while post is null, before any region count that reads post. Recycle posts stop
     * after the recommendation region, so they get no reply, comment or empty-state rows. Example:
     * 3 photos, a recommendation row, 2 replies and 4 comments give 3+1+1+(1+2)+(1+4)=13.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (post == null) {
            return 0;
        }
        int photoCount = getPhotoItemCount();
        int postCount = getPostItemCount();
        int recommendCount = getRecommendItemCount();
        count += photoCount;
        count += postCount;
        count += recommendCount;
        if(post.isRecyclePost()){
            return count;
        }
        int replyCount = this.replies == null ? 0 : this.replies.size();
        if (replyCount > 0)
            count += (getReplyTitleCount() + replyCount);

        int commentCount = dataList == null ? 0 : dataList.size();
        if (commentCount > 0)
            count += (getCommentTitleCount() + commentCount);
        // Adds the empty-state row when nothing was added after the recommendation region and
        // sortType is 2.
        if (count == photoCount + postCount + recommendCount && sortType == 2) {
            count++;
        }
        return count;
    }

    /**
     * True only when the empty-state row is present: the first index after the recommendation
     * region is the last index and sortType is 2. Example: no photos, no recommendation, no
     * replies or comments and sortType 2 give count 2 and index 1, so true.
     */
    public boolean isLastPostItem() {
        int count = this.getItemCount();
        int postCount = getPostItemCount();
        if (count <= postCount) {
            return false;
        }

        int index = this.getPostItemCount() + this.getPhotoItemCount() + this.getRecommendItemCount();
        return index == count - 1 && this.sortType == 2;
    }

    private int getReplyTitleCount() {
        return 1;
    }

    private int getCommentTitleCount() {
        return 1;
    }

    /**
     * Counts each reply once plus its comment_cnt, e.g. replies with counts 3 and 0 give 3+0+2=5;
     * the reply block title shows this value.
     */
    private int getTotalCommentCount() {
        int total = 0;
        for (CmyReplyEntity reply : replies) {
            total += reply.getComment_cnt();
        }

        return total + replies.size();
    }

    public void setCareCallback(CareView.UserCareCallback callback) {
        careListener = callback;
    }

    /**
     * Updates matching entries in both lists and rebinds everything; the change flag from
     * updateFollowed is not used here.
     */
    public void updateFollowState(String userId, boolean isFollowed) {
        updateFollowed(userId, isFollowed, replies);
        updateFollowed(userId, isFollowed, dataList);

        this.notifyDataSetChanged();
    }

    /**
     * Matches the string form of each entity's user id against userId, sets the flag on every
     * matching entity, and reports whether any of them changed.
     */
    static private boolean updateFollowed(String userId, boolean followed, List<CmyReplyEntity> replies) {
        boolean isChanged = false;
        if (replies != null && !replies.isEmpty()) {
            for (CmyReplyEntity entity : replies) {
                if (String.valueOf(entity.getUser_id()).equals(userId)) {
                    if (entity.isFollowed() != followed) {
                        entity.setFollowed(followed);
                        isChanged = true;
                    }
                }
            }
        }

        return isChanged;
    }

    /**
     * Sends one tracking event per action code 0 to 3 with the post id and a fixed label; other
     * codes and a null post send nothing.
     */
    public void reportCommentAction(int action) {
        if (post == null)
            return;
        switch (action) {
            case 2:
                DetailTracker.reportDetailIdTypeClick(String.valueOf(post.getPost_id()), "评论");
                break;
            case 0:
                DetailTracker.reportDetailIdTypeClick(String.valueOf(post.getPost_id()), "取消点赞");
                break;
            case 1:
                DetailTracker.reportDetailIdTypeClick(String.valueOf(post.getPost_id()), "点赞");
                break;
            case 3:
                DetailTracker.reportDetailIdTypeClick(String.valueOf(post.getPost_id()), "回复评论");
                break;
        }
    }


    /**
     * Header row for either block; the type given at construction sets the title text and whether
     * the sort toggle is visible and clickable.
     */
    private class TitleVH extends TempletBaseVH {
        public static final int TYPE_REPLY = 2;
        public static final int TYPE_COMMENT = 3;

        private TextView titleView;
        private TextView countView;
        private TextView sortView;

        /**
         * Kept per header holder: 0 shows the sort_up drawable and any other value the sort_down
         * drawable.
         */
        private int sortOrder = 0;

        private int titleType = TYPE_COMMENT;

        public TitleVH(int titleType, View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);

            this.titleType = titleType;
            titleView = (TextView) itemView.findViewById(R.id.cmy_comment_tittle_tv);
            countView = (TextView) itemView.findViewById(R.id.cmy_comment_num_tv);
            sortView = (TextView) itemView.findViewById(R.id.cmy_comment_sort_tv);

            if (titleType == TYPE_REPLY) {
                titleView.setText("精彩回复");
                sortView.setVisibility(View.INVISIBLE);
            } else {
                sortView.setVisibility(View.VISIBLE);
                titleView.setText("全部回复");
                updateSortText();
            }


            if (titleType == TYPE_COMMENT) {
                // Debounced toggle that flips sortOrder, refreshes the label, disables the clicked
                // view and posts an event carrying that view to EventBus subscribers.
                sortView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (sortOrder == 0) {
                            sortOrder = 1;
                        } else {
                            sortOrder = 0;
                        }
                        updateSortText();
                        v.setEnabled(false);
                        com.zaltatro.moe.community.event.ViewHolder h = new com.zaltatro.moe.community.event.ViewHolder();
                        h.setView(v);
                        EventBus.getDefault().post(h);
                    }
                });
            }
        }

        /**
         * Reads resources through contextRef, so the context it refers to must still be reachable
         * when a comment header is built or bound.
         */
        private void updateSortText() {
            if (titleType == TYPE_COMMENT) {
                if (sortOrder == 0) {
                    sortView.setText("正序排序");
                    Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.cmy_detail_comment_sort_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    sortView.setText("倒序排序");
                    Drawable drawable = contextRef.get().getResources().getDrawable(R.drawable.cmy_detail_comment_sort_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(null, null, drawable, null);
                }
            }
        }

        @Override
        protected void findViews(View v) {

        }

        @Override
        protected void initViews() {

        }

        /**
         * The reply header shows getTotalCommentCount and the comment header the post's reply_cnt
         * from postList, so both reflect edits made by deleteReply and the menu callbacks.
         */
        @Override
        protected void bindItem(int position) {
            if (titleType == TYPE_REPLY) {
                countView.setText(String.valueOf(getTotalCommentCount()));
            } else {
                countView.setText(String.valueOf(postList.get(0).getReply_cnt()));
            }

            updateSortText();
        }
    }

    /**
     * Empty-state row built on the comment header; its findViews override sets up the empty tips
     * helper where the header's version does nothing.
     */
    private class NoCommentVH extends TitleVH {

        private EmptyTipsHelper emptyView;

        public NoCommentVH(View itemView, SourcePath sourcePath) {
            super(TYPE_COMMENT, itemView, sourcePath);
        }

        @Override
        protected void findViews(View v) {
            emptyView = new EmptyTipsHelper(v, null);
            emptyView.alignTipsTop();
            emptyView.setNoDataIconRes(R.drawable.moe_no_data_comment_list_icon);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);

            // ownerNoReply picks between two fixed tip texts.
            final String tips = ownerNoReply ? "楼主什么都没留下哟" : "(≧ω≦)空空如也~快去抢沙发吧";
            emptyView.showEmptyTips(tips);
        }
    }

    /**
     * Linear search of the replies list by reply id.
     */
    private boolean containsReply(int replyId) {
        for (CmyReplyEntity entity : getReplies()) {
            if (entity.getReply_id() == replyId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a role code by precedence: 1 with no user; for a manager of the post's block, 5 if
     * also the post author, else 4; 3 for the post author; 2 when the user wrote the reply (only
     * when no comment is given) or the comment; 1 otherwise. Example: a non-manager who wrote the
     * comment but not the post gets 2.
     */
    private int getUserRole(CmyReplyEntity reply, CmyCommentEntity commentEntity) {
        int role = 1;
        if (user == null) {
            return role;
        }

        // 贴吧管理员
        if (ManagerCache.getInstance().isManager(user, postList.get(0).getBlock_id())) {
            role = 4;

            // 帖主
            final int currentUserId = user.getUserId_int();
            if (currentUserId == postList.get(0).getUser_id()) {
                role = 5;
            }
            return role;
        }

        // 帖主
        final int currentUserId = user.getUserId_int();
        if (currentUserId == postList.get(0).getUser_id()) {
            role = 3;
            return role;
        }

        // 楼主 或者楼层本身
        if (reply != null && commentEntity == null) {
            if (reply.getUser_id() == currentUserId) {
                role = 2;
                return role;
            }
        }

        if (commentEntity != null) {
            if (commentEntity.getFrom_user_id() == currentUserId) {
                role = 2;
                return role;
            }
        }

        return role;
    }


    /**
     * Builds the comment menu with the user's role, whether the reply is in the replies list,
     * ownership and the post author id, then wires three callbacks that edit the lists after an
     * action succeeds. The target user id is the reply author's for action 1 and the comment
     * sender's otherwise.
     */
    private void showCommentMenu(final int action, final CmyReplyEntity reply, final CmyCommentEntity comment) {
        CommentMenuDialog dialog = new CommentMenuDialog(contextRef.get(),sourcePath);

        final int role = getUserRole(reply, comment);
        boolean isQuickReply = containsReply(reply.getReply_id());
        boolean isOwner = CmyAuthorUtils.isOwnCommentOrReply(user, reply, comment);
        int postUid = reply != null ? reply.getPost_user_id() : 0;

        dialog.setupMenu(action, role, action == 1 ? reply.getUser().getUserId_int() : comment.getFrom_user_id(),
                reply != null ? reply.getReply_id() : 0,
                comment != null ? comment.getComment_id() : 0,
                isQuickReply, isOwner, postUid);

        // When a comment is removed, drops the comment whose id equals floor from the matching
        // reply in both lists and lowers the post's reply count by one.
        ReplyActionLogic.ReplyCallback callback = new ReplyActionLogic.ReplyCallback() {

            @Override
            public void onSuccess(int replyId, int floor) {
                removeCommentFromReply(getReplies(), replyId, floor);
                removeCommentFromReply(dataList, replyId, floor);
                final Post post = postList.get(0);
                post.setReply_cnt(post.getReply_cnt() - 1);
                ToastUtils.show(contextRef.get(), "删除成功");
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int replyId, int floor, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        };

        // On success the floor value is passed to deleteReply as a reply id.
        dialog.setOperationCallback(new ReplyActionLogic.PostCallback() {
            @Override
            public void onSuccess(int floor) {
                deleteReply(floor);
                ToastUtils.show(contextRef.get(), "删除成功");
            }

            @Override
            public void onFailure(int errCode, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        });
        dialog.setReplyCallback(callback);

        // Action 0 adds the reply to the replies list and reorders it by ascending level;
        // Collections.sort is stable, so equal levels keep their order. Any other action removes
        // the reply by id from that list only.
        ReplyActionLogic.SubReplyCallback callback2 = new ReplyActionLogic.SubReplyCallback() {
            @Override
            public void onSuccess(int action, int replyId) {
                ToastUtils.show(contextRef.get(), "操作成功");
                if (action == 0) {
                    getReplies().add(reply);
                    Collections.sort(getReplies(), new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            CmyReplyEntity one = (CmyReplyEntity) lhs;
                            CmyReplyEntity two = (CmyReplyEntity) rhs;
                            if (one.getLevel() < two.getLevel()) {
                                return -1;
                            } else if (one.getLevel() > two.getLevel()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    });
                } else {
                    removeReplyById(getReplies(), replyId);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errCode, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        };

        dialog.setPinCallback(callback2);

        dialog.show();
    }

    /**
     * Removes the first match from each list, but only the entity removed from dataList drives the
     * rest: if the shared player is playing its path the player is released, and the post's reply
     * count drops by its comment_cnt plus one, e.g. 20 with a reply of 4 comments becomes 15.
     */
    public void deleteReply(int replyId) {
        removeReplyById(getReplies(), replyId);
        CmyReplyEntity entity = removeReplyById(dataList, replyId);
        if (entity != null && RecordPlayManager2.getInstance().getPlayer() != null &&
                RecordPlayManager2.getInstance().getPlayer().isPlaying() && TextUtils.equals(entity.getPath(),RecordPlayManager2.getInstance().getCurrentPath())) {
            RecordPlayManager2.getInstance().getPlayer().release();
        }
        // 从postList中减去相应的评论数量
        if (entity != null) {
            postList.get(0).setReply_cnt(postList.get(0).getReply_cnt() - entity.getComment_cnt() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes and returns only the first entity with the id, or null when none matches.
     */
    private CmyReplyEntity removeReplyById(List<CmyReplyEntity> data, int replyId) {
        Iterator<CmyReplyEntity> iter = data.iterator();
        while (iter.hasNext()) {
            CmyReplyEntity entity = iter.next();
            if (entity.getReply_id() == replyId) {
                iter.remove();
                return entity;
            }
        }
        return null;
    }

    /**
     * Checks every reply with the id and removes at most one comment from each, the one whose
     * comment_id equals floor.
     */
    private void removeCommentFromReply(List<CmyReplyEntity> data, int replyId, int floor) {
        for (CmyReplyEntity e : data) {
            if (e.getReply_id() == replyId) {
                Iterator<CmyCommentEntity> iter = e.getComment().iterator();
                while (iter.hasNext()) {
                    if (iter.next().getComment_id() == floor) {
                        iter.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * True for 1000 and 1001 only; the article type 1004 and all other codes give false.
     */
    public static boolean isPostDetailType(int viewType) {
        return
                viewType == 1001 ||
                        viewType == 1000;
    }



    /**
     * Common comment holder: action reports go to reportCommentAction, profile taps open the
     * visitor page for the entity's user, and the care callback is taken from careListener at
     * construction. onCommentAction and onLikeChanged do nothing here; the three subclasses
     * override both.
     */
    private class BaseCommentViewHolder extends BaseOneCommentVH {
        private Context context;

        public BaseCommentViewHolder(View itemView, WeakReference<Context> contextWe, SourcePath sourcePath) {
            super(itemView, contextWe, sourcePath);
            this.context = itemView.getContext();
            setCareCallback(careListener);
        }

        @Override
        public void dispatchAction(int action) {
            reportCommentAction(action);
        }

        @Override
        public void onCommentAction(int action, CmyReplyEntity reply, CmyCommentEntity comment) {
        }

        @Override
        protected void openUserProfile() {
            if (data.getUser() != null) {
                MoeVisitorActivity.startActivity(context, data.getUser().getUserId(), "帖子详情页（帖子页下方评论区）");
            }
        }

        @Override
        public void onLikeChanged() {
        }

        @Override
        public boolean isFromDetail() {
            // Returns false for every comment holder in this adapter.
            return false;
        }
    }

    private class OneCommentVH_Word extends BaseCommentViewHolder {
        private ReplysView contentView;

        public OneCommentVH_Word(View itemView, WeakReference<Context> contextWe, SourcePath sourcePath) {
            super(itemView, contextWe, sourcePath);
        }

        @Override
        public void onCommentAction(int action, CmyReplyEntity reply, CmyCommentEntity comment) {
            showCommentMenu(action, reply, comment);
        }

        @Override
        protected void findViews(View v) {
            super.findViews(v);
            contentView = (ReplysView) v.findViewById(R.id.content);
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

        /**
         * Copies the like state of this holder's entity to every entry with the same id in both
         * lists, then rebinds all rows.
         */
        @Override
        public void onLikeChanged() {
            updateReplyInList(data, replies);
            updateReplyInList(data, dataList);
            notifyDataSetChanged();
        }
    }

    private class OneCommentVH_Pics extends BaseCommentViewHolder {
        private ReplysView contentView;
        private RecyclerView photosView;
        private PostImageAdapter photoAdapter;
        /**
         * Paths of the bound entity's images, rebuilt on each bind; the photo click reads the
         * clicked view's tag as an index into it.
         */
        private ArrayList<String> photoPaths = new ArrayList<>();

        public OneCommentVH_Pics(View itemView, WeakReference<Context> contextWe, SourcePath sourcePath) {
            super(itemView, contextWe, sourcePath);
        }

        @Override
        protected void initViews() {
            super.initViews();

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick();
                    return true;
                }
            });

            // ACTION_UP on the grid triggers the row's item click; returning false leaves the
            // event to the grid itself.
            photosView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (v instanceof RecyclerView) {
                            onItemClick();
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        public void onCommentAction(int action, CmyReplyEntity reply, CmyCommentEntity comment) {
            showCommentMenu(action, reply, comment);
        }

        @Override
        protected void findViews(View v) {
            super.findViews(v);

            contentView = (ReplysView) v.findViewById(R.id.content);
            photosView = (RecyclerView) v.findViewById(R.id.photos);
            photoAdapter = new PostImageAdapter(v.getContext(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openBigImageListFlag(v.getContext(), photoPaths, ((Integer) v.getTag()).intValue(),post.isCanDown());
                }
            });

            photosView.setFocusable(false);
            photosView.setFocusableInTouchMode(false);
            photosView.addItemDecoration(new SpaceItemDecoration(v.getContext().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc)));
            photosView.setAdapter(photoAdapter);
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

            photoPaths.clear();
            if (data.getImages() != null && data.getImages().size() > 0) {
                for (int i = 0; i < data.getImages().size(); i++) {
                    photoPaths.add(data.getImages().get(i).getPath());
                }
            }

            updatePhotoGrid();
        }

        @Override
        public void onLikeChanged() {
            updateReplyInList(data, replies);
            updateReplyInList(data, dataList);
            notifyDataSetChanged();
        }

        /**
         * Column count by image count: 1 gives 1, 3 gives 3, 2 or 4 give 2, and 5 or more give 3;
         * an empty or missing list hides the grid. A new layout manager is set on every bind.
         */
        private void updatePhotoGrid() {

            ArrayList<PostImage> photos = data.getImages();
            if (photos != null && !photos.isEmpty()) {
                photosView.setVisibility(View.VISIBLE);

                if (photos.size() == 1) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
                } else if (photos.size() == 3) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                } else if (photos.size() <= 4) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
                } else {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                }
                photoAdapter.setImages(photos);
                photoAdapter.notifyDataSetChanged();

            } else {
                photosView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binding casts the entity to RecordEntity, so entries reporting view type 102 must be
     * RecordEntity instances.
     */
    private class OneCommentVH_Record extends BaseCommentViewHolder {
        private RecordPlayStateView2 recordView;

        public OneCommentVH_Record(View itemView, WeakReference<Context> contextWe, SourcePath sourcePath) {
            super(itemView, contextWe, sourcePath);
        }

        @Override
        protected void findViews(View v) {
            super.findViews(v);

            recordView = (RecordPlayStateView2) v.findViewById(R.id.recordPlayStateView);
            recordView.setFrom("FromPostDetail");
            recordView.setTAG(sourceName);
            recordView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClick();
                    return true;
                }
            });
        }

        @Override
        public void onCommentAction(int action, CmyReplyEntity reply, CmyCommentEntity comment) {
            showCommentMenu(action, reply, comment);
        }

        @Override
        protected void bindItem(int position) {
            super.bindItem(position);

            recordView.setEntity((RecordEntity) data);
        }

        @Override
        public void onLikeChanged() {
            updateReplyInList(data, replies);
            updateReplyInList(data, dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Applies the like count and like flag from an updated entity to both lists, then rebinds
     * everything.
     */
    public void updateReply(CmyReplyEntity replyEntity) {
        updateReplyInList(replyEntity, replies);
        updateReplyInList(replyEntity, dataList);
        notifyDataSetChanged();
    }

    /**
     * Updates every entry with the id, not only the first; the parameter hides the replies field
     * inside this method.
     */
    private void updateReplyInList(CmyReplyEntity replyEntity, List<CmyReplyEntity> replies) {
        for (CmyReplyEntity reply : replies) {
            if (reply.getReply_id() == replyEntity.getReply_id()) {
                reply.setLike_cnt(replyEntity.getLike_cnt());
                reply.setIs_like(replyEntity.getIs_like());
            }
        }
    }

    /**
     * Also serves as the horizontal photo holder's photo action listener, handed to it when that
     * holder is created.
     */
    public interface PostDetailListener extends PostDetailHorizontalPhotoViewHolder.PhotoActionListener{
        void onPostLongClick(Post post);

        void onPostClick(Post post);

        void onPostAction(Post post);

    }
}
