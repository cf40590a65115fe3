/*
 * Models one community post as Gson fills it from the server and derives display and sharing data
 * from those raw fields. getViewType sorts the post into a view type from the type code, voice
 * records and first video, and article parsing, long-image checks and share text all branch on
 * that result. Some getters write into nested objects as they read: getRecords stamps post_id onto
 * records, and getUser and getIs_follow copy the follow flag into user. Two transient caches,
 * articleContent and mProcessedImages, are built on first use and are dropped by Java
 * serialization. The nested VideoEntity and RecordBean build signed media URLs that need the
 * owning post's id.
 */
package com.zaltatro.moe.community.entity;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalratia.wsing.api.ApiSigner;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.helper.ArticleContentHelper;
import com.zaltatro.moe.plan.entity.WishPhotoReward;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.video.util.VideoUrlUtils;
import com.zaltatro.moe.widget.textview.MentionParser;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serves as share content for share screens and keeps like, collect and follow flags that the UI
 * can change locally. Equality and hashing use post_id alone.
 */
public class Post implements ShareContent, Serializable {

    public static final int ALL_STATUS = 1999;

    /****post中的status字段定义****/
    /*正常状态*/
    public static final int STATUS_OK = 1;
    /*待审核状态*/
    public static final int STATUS_REVIEWING = 0;
    /*管理员拒绝*/
    public static final int STATUS_ADMIN_REJECTED = -2;
    /*运营拒绝*/
    public static final int STATUS_OPERATOR_REJECTED = -3;
    /*拒绝状态*/
    public static final int STATUS_REJECTED = -4;
    /*申诉中的状态*/
    public static final int STATUS_APPEALING = -5;
    /*图片拒绝，无法展示图片*/
    public static final int STATUS_IMAGE_REJECTED = -1000;
    /*回收站列表*/
    public static final int STATUS_RECYCLE_LIST = -7;

    /* ===========================VIEW_TYPE========================*/

    /*定义帖子ViewType*/
    public static final int VIEW_TYPE_TEXT = 1;
    /**
     * Returned by getViewType when records is non-empty and type is not 3, 5 or above 5, even if
     * videos are present.
     */
    public static final int VIEW_TYPE_TAPE = 2;
    public static final int VIEW_TYPE_SONG = 3;
    public static final int VIEW_TYPE_VIDEO = 4;
    public static final int VIEW_TYPE_ARTICLE = 5;


    /*定义帖子ViewType*/
    public static final int VIEW_TYPE_UNKNOW = 404;
    /**
     * getViewType never returns these two values.
     */
    public static final int VIEW_TYPE_BANNER = 101;
    public static final int VIEW_TYPE_PLAN = 102;

    /**
     * SOURCE retention means the marker is discarded at compile time, so it only documents
     * getViewType's return value.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @interface Post_View_Type {
    }

    /**
     * Identity of the post: equals, hashCode, the share page URL, record stamping and the video
     * URL all take this value.
     */
    private int post_id;
    private String title;
    private String content;
    private Plate block;
    private int old_post_id;
    private long create_time;
    private long update_time;
    private long local_look_time;
    private int reply_cnt;
    private int share_cnt;
    private int collect_cnt;
    /**
     * Only 1 counts as collected; any other value reads as not collected.
     */
    private int is_collect;
    /**
     * 1 means followed; getUser and getIs_follow push this value into user each time they run.
     */
    private int is_follow;
    private int like_cnt;
    private int is_like;
    private List<PostImage> images;
    private CoverImage cover;
    private MoeUserEntity user;
    private int manage_type;
    /**
     * Matched against the STATUS_ constants: isRejected covers -2, -3 and -4, and isRejectedImg
     * covers -7 and -1000.
     */
    private int status;
    private String audit_msg;
    //查看的次数
    @SerializedName("click_cnt")
    private int look_num;
    @SerializedName("img_cnt")
    private int imageCount;
    @SerializedName("actor")
    private String actor;
    @SerializedName("reason")
    private String reason;
    @SerializedName("camerist")
    private String camerist;
    //图片类型 1-横向 0－竖向
    private int image_type;
    private String block_name;
    //语音记录
    private List<RecordBean> records;
    private String city;
    private String block_img_url;
    private int block_id;
    /**
     * Fills in the user's id when the nested user carries no positive id.
     */
    private int user_id;
    private int create_type;

    private List<MedalBean> medal;
    private boolean expand;
    //默认0，1图片类型被清理
    @SerializedName("is_img_del")
    private int imageRejected;

    @SerializedName("lolly_num")
    private int lollyNum;
    //是否可以下载原图 + 后端返回可能会返回负数和0，都不可以下载
    private int can_down;
    private int IsNull;
    //封面图索引
    private int cover_index;
    //赏金
    @SerializedName("post_gift_info")
    private WishPhotoReward rewardInfo;
    @SerializedName("musics")
    private List<MusicInfoEntity> musics;
    private List<VideoEntity> videos;
    @SerializedName("reply")
    private List<CmyReplyEntity> replies;
    @SerializedName("good_reply")
    private List<CmyReplyEntity> goodReplies;
    private ActivityRankEntity activity_rank;

    /**
     * Raw post-type code that getViewType maps to a VIEW_TYPE_ constant; 0 is the default when the
     * JSON omits it.
     */
    private int type = 0;
    private int edit_click_type;
    private int is_reward;

    public int getLollyNum() {
        return lollyNum;
    }

    public void setLollyNum(int lollyNum) {
        this.lollyNum = lollyNum;
    }

    /**
     * Any value other than exactly 1, including 2 or -1, is treated as not rejected.
     */
    public boolean isImageRejected() {
        return imageRejected == 1;
    }

    public int getImageCount() {
        return imageCount;
    }

    public WishPhotoReward getRewardInfo() {
        return rewardInfo;
    }

    public void setRewardInfo(WishPhotoReward rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    public boolean isRejected() {
        return status == STATUS_REJECTED || status == STATUS_ADMIN_REJECTED || status == STATUS_OPERATOR_REJECTED;
    }

    /**
     * The recycle-list status also counts as an image rejection here, so isRejectedAll is true for
     * recycled posts.
     */
    public boolean isRejectedImg() {
        return status == STATUS_RECYCLE_LIST || status == STATUS_IMAGE_REJECTED;
    }

    public boolean isRejectedAll() {
        return isRejected() || isRejectedImg();
    }

    public String getReason() {
        return reason;
    }

    public int getEdit_click_type() {
        return edit_click_type;
    }

    /**
     * Filled on the first call made while the post has the article view type, and kept after that.
     * setContent does not reset it.
     */
    private transient List<SendTxtImgEntity> articleContent;

    /**
     * Non-article posts get null without touching the cache. If parsing gives null, the cache
     * stays null and the next call parses again.
     */
    public List<SendTxtImgEntity> getArticleContent() {
        if (getViewType() != VIEW_TYPE_ARTICLE) {
            return null;
        }
        if (articleContent == null) {
            articleContent = GsonUtils.fromJsonList(content, SendTxtImgEntity.class);
        }
        return articleContent;
    }

    public List<CmyReplyEntity> getGoodReplies() {
        return goodReplies;
    }

    public List<CmyReplyEntity> getReplies() {
        return replies;
    }

    /**
     * A cover counts only if its URL is non-empty, so a cover object with an empty URL falls
     * through to the first post image.
     */
    public IMoeImage getCoverOrFirstImage() {
        if (hasCover()) {
            return cover;
        }

        if (images != null && !images.isEmpty()) {
            return images.get(0);
        }

        return null;
    }

    public boolean hasCover() {
        return cover != null && !TextUtils.isEmpty(cover.getUrl());
    }

    /**
     * A null or empty list is returned as is, so callers may get null. Otherwise the result keeps
     * the order of unauthorized images: for [A authorized, B, C] it returns [B, C].
     */
    public List<PostImage> getLockedImages() {
        if (images == null || images.isEmpty()) {
            return images;
        }

        List<PostImage> newImages = new ArrayList(images.size());
        for (PostImage image : images) {
            if (!image.isAuthorized()) {
                newImages.add(image);
            }
        }

        return newImages;
    }

    /**
     * Mirror of getLockedImages: for [A authorized, B, C] it returns [A]. Both methods build a new
     * list and leave images unchanged.
     */
    public List<PostImage> getUnlockedImages() {
        if (images == null || images.isEmpty()) {
            return images;
        }

        List<PostImage> newImages = new ArrayList<>(images.size());

        for (PostImage image : images) {
            if (image.isAuthorized()) {
                newImages.add(image);
            }
        }

        return newImages;
    }

    /**
     * Zero and negative values both mean download is not allowed.
     */
    public boolean isCanDown() {
        return can_down > 0;
    }

    public String getAudit_msg() {
        return audit_msg;
    }

    public void setAudit_msg(String audit_msg) {
        this.audit_msg = audit_msg;
    }

    public Plate getBlock() {
        return block;
    }

    public void setBlock(Plate block) {
        this.block = block;
    }

    public CoverImage getCover() {
        return cover;
    }

    public void setCover(CoverImage cover) {
        this.cover = cover;
    }

    public List<MusicInfoEntity> getMusics() {
        return musics;
    }

    public boolean isRewarded() {
        return is_reward == 1;
    }

    public String getActor() {
        return actor;
    }

    public String getCamerist() {
        return camerist;
    }

    public boolean isImageHorizontal() {
        return image_type == 1;
    }

    /**
     * @return 是否是长图
     */
    public boolean isLongImage() {
        // Only text and voice posts with vertical images count, so a vertical video or article
        // post is never long.
        int viewType = getViewType();
        return (viewType == Post.VIEW_TYPE_TEXT || viewType == Post.VIEW_TYPE_TAPE) && image_type == 0;
    }

    public long getLocal_look_time() {
        return local_look_time;
    }

    public void setLocal_look_time(long local_look_time) {
        this.local_look_time = local_look_time;
    }

    /**
     * Raises zero or negative counts to 1 so the view count is never shown as 0: -3 gives 1, 7
     * gives 7.
     */
    public int getLook_num() {
        return look_num <= 0 ? 1 : look_num;
    }

    public void setLook_num(int look_num) {
        this.look_num = look_num;
    }

    public int getCollect_cnt() {
        return collect_cnt;
    }

    public void setCollect_cnt(int collect_cnt) {
        this.collect_cnt = collect_cnt;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isCollected() {
        return is_collect == 1;
    }

    public void setCollected(boolean collected) {
        is_collect = collected ? 1 : 0;
    }

    /**
     * Each call changes the count whatever the previous flag was, so call it only on a real state
     * change. Uncollecting at 0 keeps 0 instead of going to -1.
     */
    public void setCollectedAndCount(boolean collected) {
        is_collect = collected ? 1 : 0;
        if (collected) {
            collect_cnt++;
        } else {
            collect_cnt = collect_cnt > 0 ? collect_cnt - 1 : 0;
        }
    }

    public ActivityRankEntity getActivity_rank() {
        return activity_rank;
    }

    public void setActivity_rank(ActivityRankEntity activity_rank) {
        this.activity_rank = activity_rank;
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }

    public VideoEntity getFirstVideo() {
        if (videos != null && !videos.isEmpty()) {
            return videos.get(0);
        }
        return null;
    }

    /**
     * Stamps post_id onto each record when the first record has postId 0; only the first record is
     * checked. RecordBean.getPath puts postId in its URL, so reading records through this getter
     * gives them a usable id. Example: post_id 88 with records of postId 0 sets each to 88.
     */
    public List<RecordBean> getRecords() {
        if (records != null && records.size() > 0 && records.get(0).getPostId() == 0) {
            for (int i = 0; i < records.size(); i++) {
                records.get(i).setPostId(post_id);
            }
        }
        return records;
    }

    public String getBlock_img_url() {
        return block_img_url;
    }

    public void setBlock_img_url(String block_img_url) {
        this.block_img_url = block_img_url;
    }

    public boolean isRecyclePost() {
        return getStatus() == STATUS_RECYCLE_LIST;
    }

    //目前只有在拒绝回收的时候，才展示
    public boolean isRecyclePostTips(Context context) {
        if (isRecyclePost()) {
            ToastUtils.show(context, "该贴正在审核中，暂时不提供服务哦~");
            return true;
        }
        return false;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCreate_type() {
        return create_type;
    }

    public void setCreate_type(int create_type) {
        this.create_type = create_type;
    }

    public void setRecords(List<RecordBean> records) {
        this.records = records;
    }

    public List<MedalBean> getMedal() {
        return medal;
    }

    public void setMedal(List<MedalBean> medal) {
        this.medal = medal;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public static class MedalBean extends MoeImage {

    }

    public int getBlock_id() {
        return block_id;
    }

    public void setBlock_id(int block_id) {
        this.block_id = block_id;
    }

    public int getReply_cnt() {
        return reply_cnt;
    }

    public void setReply_cnt(int reply_cnt) {
        this.reply_cnt = reply_cnt;
    }

    /**
     * Reading this also writes is_follow into the nested user, so the user object shows the same
     * follow state as the post.
     */
    public int getIs_follow() {
        if (user != null) {
            user.setFocused(is_follow);
        }
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    /**
     * Changes only the post flag; the nested user picks it up on the next getUser or getIs_follow
     * call.
     */
    public void setFollowed(boolean followed) {
        is_follow = followed ? 1 : 0;
    }

    /**
     * Goes through getIs_follow, so checking the flag also syncs the nested user.
     */
    public boolean isFollowed() {
        return getIs_follow() == 1;
    }

    /**
     * Like setCollectedAndCount, this changes the count on every call. Unliking at 0 keeps 0.
     */
    public void setLikedAndCount(boolean liked) {
        if (liked) {
            is_like = 1;
            like_cnt++;
        } else {
            is_like = 0;
            like_cnt = like_cnt > 0 ? like_cnt - 1 : 0;
        }
    }

    public boolean isLiked() {
        return is_like == 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Article posts store JSON blocks in content, so their share text is built from the whole post
     * by ArticleContentHelper. Other posts share the raw content.
     */
    private String getPostShareContent() {
        String shareContent = null;
        if (getViewType() == VIEW_TYPE_ARTICLE) {
            shareContent = ArticleContentHelper.buildArticleText(this);
        } else {
            shareContent = getContent();
        }

        return shareContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOld_post_id() {
        return old_post_id;
    }

    public void setOld_post_id(int old_post_id) {
        this.old_post_id = old_post_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getShare_cnt() {
        return share_cnt;
    }

    public void setShare_cnt(int share_cnt) {
        this.share_cnt = share_cnt;
    }

    /**
     * When the nested user's id is 0 or below, it is replaced by user_id as a string: user id 0
     * with user_id 42 becomes "42". The follow flag is then copied in, so each read refreshes the
     * user.
     */
    public MoeUserEntity getUser() {
        if (user != null) {
            if (user.getUserId_int() <= 0) {
                user.setUserId(String.valueOf(user_id));
            }

            user.setFocused(is_follow);
        }

        return user;
    }

    public void setUser(MoeUserEntity user) {
        this.user = user;
    }

    public int getIsNull() {
        return IsNull;
    }

    public void setIsNull(int isNull) {
        IsNull = isNull;
    }

    public String getBlock_name() {
        return block_name;
    }

    public void setBlock_name(String block_name) {
        this.block_name = block_name;
    }

    public int getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(int like_cnt) {
        this.like_cnt = like_cnt;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public List<PostImage> getImages() {
        return images;
    }

    /**
     * Cache for getProcessedImages; only setImages clears it.
     */
    private transient List<PostImage> mProcessedImages;

    /**
     * Returns null when there are no post images, even if a cover exists. A cover that has a URL
     * and is not yet audited goes first: an unaudited cover plus 3 images gives 4 entries with the
     * cover at index 0. Otherwise the result is a copy of images.
     */
    public List<PostImage> getProcessedImages() {
        if (mProcessedImages != null) {
            return mProcessedImages;
        }

        if (images == null || images.isEmpty()) {
            return null;
        }

        if (hasCover() && cover != null && !cover.isAudited()) {
            mProcessedImages = new ArrayList<>(images.size() + 1);
            mProcessedImages.add(cover);
            mProcessedImages.addAll(images);

            return mProcessedImages;
        } else {
            mProcessedImages = new ArrayList<>(images);
            return mProcessedImages;
        }
    }

    public void setImages(List<PostImage> images) {
        this.images = images;
        // Clears the processed list so the next getProcessedImages call rebuilds it from the new
        // images.
        mProcessedImages = null;
    }

    /**
     * Returns null instead of throwing for a null list or an index outside 0 to size-1: index 3 on
     * a 3-item list gives null.
     */
    public PostImage getSpecificImage(int index) {
        return images != null && images.size() > index && index >= 0 ? images.get(index) : null;
    }

    public int getManage_type() {
        return manage_type;
    }

    public void setManage_type(int manage_type) {
        this.manage_type = manage_type;
    }

    /**
     * The circle id is a string parsed to int. If parsing fails, block_id keeps its old value
     * while name and image are still replaced, so the three fields can disagree.
     */
    public void updateCircle(Plate circle) {
        if (circle == null) {
            return;
        }
        try {
            this.block_id = Integer.parseInt(circle.id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.block_name = circle.title;
        this.block_img_url = circle.image;
    }

    @Override
    public String getShareWebpageUrl() {
        // Puts post_id into the AppConstants post-page template.
        return String.format(AppConstants.CIRCLE_NOTE_URL, post_id);
    }

    @Override
    public String getShareBitmapUrl() {
        // Picks the image in this order: cover URL, first video's cover, first image path, author
        // avatar, then an empty string when there is no user. A video cover is returned at once
        // and skips the image fallback.
        String path = "";
        if (cover != null && !TextUtils.isEmpty(cover.getUrl())) {
            path = cover.getUrl();
        } else {
            VideoEntity videoEntity = getFirstVideo();
            if (videoEntity != null && !TextUtils.isEmpty(videoEntity.cover_url)) {
                return videoEntity.cover_url;
            }
            if (images == null || images.size() == 0) {
                path = user != null ? user.getAvatar() : "";
            } else {
                path = images.get(0).getPath();
            }
        }
        return path;
    }

    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareContent() {
        // Mentions in the text are rewritten through MentionParser with the application context,
        // since no Context is passed in. Empty text switches to a template built from block_name.
        // Both branches end with the post URL and a fixed download note.
        String content = getPostShareContent();
        String replacedText;
        if (!TextUtils.isEmpty(content)) {
            replacedText = MentionParser.replaceMentions(MyApplication.getContext(), content) + getShareWebpageUrl() + " （更多精彩动态，下载plaza app：https://h5.plaza.example/static/html/download.html）";
        } else {
            replacedText = "我在《" + block_name + "》发现了一个有趣的贴子，快来围观吧~" + getShareWebpageUrl() + " （更多精彩动态，下载plaza app：https://h5.plaza.example/static/html/download.html）";
        }
        return replacedText;
    }

    /**
     * Fixed codes given to the share layer; no field affects either value.
     */
    @Override
    public int getInShareType() {
        return 4;
    }

    @Override
    public int getShareType() {
        return 118;
    }

    @Override
    public String getShareTitle() {
        return getTitle();
    }

    @Override
    public String getShareSubtitleTitle() {
        // Picks text the same way as getShareContent but adds no URL or suffix, and its fallback
        // template names the circle.
        String content = getPostShareContent();
        if (!TextUtils.isEmpty(content)) {
            CharSequence replacedText = MentionParser.replaceMentions(MyApplication.getContext(), content);
            return String.valueOf(replacedText);
        }
        return "我在《" + block_name + "》圈子发现了一个有趣的贴子，快来围观吧~";
    }

    @Override
    public String getShareCopyContent() {
        // Video posts get an extra post_type=4 query appended to the page URL; all other view
        // types share the plain URL.
        if (getViewType() == Post.VIEW_TYPE_VIDEO) {
            return String.format("我在《%s》发现了一个有趣的贴子，快来围观吧~%s", block_name, getShareWebpageUrl() + "&post_type=4");
        }
        return String.format("我在《%s》发现了一个有趣的贴子，快来围观吧~%s", block_name, getShareWebpageUrl());
    }

    @Override
    public boolean equals(Object o) {
        // Two Post objects with the same post_id are equal even if their counts or flags differ,
        // which lets refreshed copies replace old ones in lists and sets. getClass rules out
        // subclasses.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;

        return post_id == post.post_id;

    }

    @Override
    public int hashCode() {
        return post_id;
    }

    @Post_View_Type
    public int getViewType() {
        // The checks run in order and the first match wins. type 7 gives UNKNOW, type 3 gives
        // UNKNOW, and type 5 gives ARTICLE even when records exist. For other types, non-empty
        // records give TAPE. A first video with both cover and hash gives VIDEO, type 4 gives
        // VIDEO even without a usable video, and the rest give TEXT.
        if (type > 5) {
            return VIEW_TYPE_UNKNOW;
        }

        if (type == 3) {
            return VIEW_TYPE_UNKNOW;
        }

        if (type == 5) {
            return VIEW_TYPE_ARTICLE;
        }

        if (records != null && records.size() > 0) {
            return VIEW_TYPE_TAPE;
        }

        if (videos != null && videos.size() > 0 && !TextUtils.isEmpty(videos.get(0).getCover_url()) && !TextUtils.isEmpty(videos.get(0).getHash())) {
            return VIEW_TYPE_VIDEO;
        }

        if (type == 4) {
            return VIEW_TYPE_VIDEO;
        }
        return VIEW_TYPE_TEXT;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * One video attached to a post. It can be sent between components as a Parcelable and also
     * used as an image through its cover URL.
     */
    public static class VideoEntity implements Parcelable, IMoeImage, Serializable {
        private String cover_url;
        private long file_size;
        private String hash;
        private long len;
        private String size;
        /**
         * Parsed width and height, kept out of both the parcel and Java serialization and rebuilt
         * from size when needed.
         */
        private transient int[] videoSize;
        private int video_source;

        /**
         * Parsed once from the size string. If parsing gives null, the next call tries again.
         */
        public int[] getVideoSize() {
            if (videoSize == null) {
                videoSize = VideoUrlUtils.parseSize(size);
            }

            return videoSize;
        }

        /**
         * The video needs the post id as well as its own hash, so the caller passes it. An empty
         * hash gives an empty string. The LinkedHashMap keeps post_id before hash, and the query
         * carries the signer's returned entries in that map's iteration order. If the signer
         * returns null, the URL has no query at all.
         */
        public String getVideoUrl(int postId) {
            if (TextUtils.isEmpty(hash)) {
                return "";
            }

            Uri.Builder builder = Uri.parse(AppConstants.API_BASE_URL + "circle/video_url/").buildUpon();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("post_id", String.valueOf(postId));
            params.put("hash", hash);

            LinkedHashMap<String, String> signedParams = ApiSigner.addSignature(params);
            if (signedParams != null) {
                for (String param : signedParams.keySet()) {
                    builder.appendQueryParameter(param, signedParams.get(param));
                }
            }
            return builder.build().toString();
        }

        public int getVideo_source() {
            return video_source;
        }

        public void setVideo_source(int video_source) {
            this.video_source = video_source;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public long getFile_size() {
            return file_size;
        }

        public void setFile_size(long file_size) {
            this.file_size = file_size;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public long getLen() {
            return len;
        }

        public void setLen(long len) {
            this.len = len;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        @Override
        public String getUrl(int type) {
            return cover_url;
        }

        @Override
        public int[] getDimension(int type) {
            // The type argument is ignored; the dimension always comes from the parsed size
            // string.
            return getVideoSize();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor field for field, or values shift
            // into the wrong fields. videoSize is left out and rebuilt from size.
            dest.writeString(this.cover_url);
            dest.writeLong(this.file_size);
            dest.writeString(this.hash);
            dest.writeLong(this.len);
            dest.writeString(this.size);
            dest.writeInt(this.video_source);
        }

        public VideoEntity() {
        }

        /**
         * Reads in exactly the order writeToParcel writes.
         */
        protected VideoEntity(Parcel in) {
            this.cover_url = in.readString();
            this.file_size = in.readLong();
            this.hash = in.readString();
            this.len = in.readLong();
            this.size = in.readString();
            this.video_source = in.readInt();
        }

        public static final Parcelable.Creator<VideoEntity> CREATOR = new Parcelable.Creator<VideoEntity>() {
            @Override
            public VideoEntity createFromParcel(Parcel source) {
                return new VideoEntity(source);
            }

            @Override
            public VideoEntity[] newArray(int size) {
                return new VideoEntity[size];
            }
        };
    }

    /**
     * One voice recording of a post. Its playback URL needs the owning post's id, which
     * Post.getRecords fills in.
     */
    public static class RecordBean implements IGsonObject, RecordEntity, Serializable {
        //用于录音
        private String hash;
        private int len;
        private int postId;

        /**
         * Returns this so calls can be chained.
         */
        public RecordBean setPostId(int postId) {
            this.postId = postId;
            return this;
        }

        public int getPostId() {
            return postId;
        }

        public int getLen() {
            return len;
        }

        public void setLen(int len) {
            this.len = len;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }


        @Override
        public Class getGsonClass() {
            return RecordBean.class;
        }

        @Override
        public long getRecordLen() {
            return len;
        }

        @Override
        public String getPath() {
            // Adds post_id, hash and a fixed type of 0 in that order, then whatever the signer
            // returns, onto recordPlayUrl. postId stays 0 unless Post.getRecords stamped it first.
            Uri.Builder builder = Uri.parse(recordPlayUrl).buildUpon();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("post_id", String.valueOf(postId));
            params.put("hash", hash);
            params.put("type", String.valueOf(0));
            LinkedHashMap<String, String> signedParams = ApiSigner.addSignature(params);
            if (signedParams != null) {
                for (String param : signedParams.keySet()) {
                    builder.appendQueryParameter(param, signedParams.get(param));
                }
            }
            return builder.build().toString();
        }


        @Override
        public String getRecordHash() {
            return hash;
        }
    }
}
