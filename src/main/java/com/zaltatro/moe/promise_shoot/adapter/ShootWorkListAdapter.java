/*
 * Lays out posts as cards whose height follows the proportions of the first image, and lets the
 * user open the author, open the post or toggle a like. Widths come from the measured item or,
 * before layout, from a half-screen estimate, and image heights are capped at 2.18 times that
 * estimate. A video post with no images gets a cover image written into its entity on first bind.
 * Like taps change the entity and the views at once and then send the request. The failure
 * callbacks undo the change on the entity, and redraw only if the holder still shows that post.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.base.utils.image.ImageLoaderManager;
import com.zaltatro.moe.common.request.PostLikeRequest;
import com.zaltatro.moe.community.event.PostWithIndex;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShootWorkListAdapter extends TempletRecyclerViewAdapter {
    /**
     * Estimated item width: the screen width minus 34 dp, halved. At 1080 px and density 3, 34 dp
     * is 102 px, giving (1080 - 102) / 2 = 489 px. Both fields are computed once, when the adapter
     * is created, from the application context.
     */
    private int itemWidth = (ScreenUtils.getScreenWidth(MyApplication.getContext()) - DimenUtils.dpToPx(MyApplication.getContext(), 34.0F)) / 2;

    /**
     * Height cap for an image, 2.18 times the estimated width: 489 px gives 1066.02, which
     * bindItem truncates to 1066 when it applies the cap.
     */
    private double maxImageHeight = itemWidth * 2.18;

    public ShootWorkListAdapter(SourcePath mSource, ArrayList<Post> list) {
        super(mSource, list);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is the SourcePath handed to each holder, and the like requests carry
        // it as sourceName.
        super.onCreateViewHolder(parent, viewType);
        View view = inflateLayout(parent, R.layout.item_shoot_work_list, false);
        return new ItemVH(view, this);
    }


    private class ItemVH extends TempletBaseVH<Post> {

        private ImageView avatarIcon;
        private RelativeLayout avatarLayout;

        private ViewGroup videoPlayLayout;

        private BoldTextView titleTv;


        private FrescoDraweeView photoView;
        private ImageView userVIcon;
        private BoldTextView nicknameTv;
        private BoldTextView likeTv;

        private ViewGroup picsLayout;
        private TextView picNumsTv;

        private TextView locationTv;

        public ItemVH(View itemView, SourcePath sourceName) {
            super(itemView, sourceName);
        }

        @Override
        protected void findViews(View itemView) {
            avatarIcon = (ImageView) itemView.findViewById(R.id.avatar_icon);
            avatarLayout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
            videoPlayLayout = (ViewGroup) itemView.findViewById(R.id.video_post_play_layout);

            titleTv = (BoldTextView) itemView.findViewById(R.id.title_tv);
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);

            userVIcon = (ImageView) itemView.findViewById(R.id.user_v);
            nicknameTv = (BoldTextView) itemView.findViewById(R.id.nickname);
            likeTv = (BoldTextView) itemView.findViewById(R.id.tv_like);


            picsLayout = (ViewGroup) itemView.findViewById(R.id.pics_layout);
            picNumsTv = (TextView) itemView.findViewById(R.id.pic_nums);

            locationTv = (TextView) itemView.findViewById(R.id.location_tv);
        }

        @Override
        protected void initViews() {
            // Both the small avatar and the nickname open the visitor page of the post's author,
            // passing the numeric user id as a string.
            photoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(),
                            String.valueOf(data.getUser_id()), "约拍列表页");
                }
            });
            nicknameTv.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(),
                            String.valueOf(data.getUser_id()), "约拍列表页");
                }
            });
            // Optimistic toggle: is_like is flipped and the count and icon are redrawn before any
            // reply, so the row changes at once. The LikeCallback field named unlikeCallback goes
            // with likePost, and the UnlikeCallback field named likeCallback goes with unlikePost.
            // Example: is_like 0 and like_cnt 5 become 1 and 6 straight away.
            likeTv.setOnClickListener(new DebouncedClickListener(1000) {
                @Override
                public void onDebouncedClick(View view) {
                    if (data != null) {
                        if (data.getIs_like() == 0) {
                            PostLikeRequest.create().likePost(data, sourceName, unlikeCallback);
                            data.setIs_like(1);
                        } else {
                            PostLikeRequest.create().unlikePost(data, sourceName, likeCallback);
                            data.setIs_like(0);
                        }
                        refreshLike();
                    }
                }
            });
            // Opens the post detail, passing the post id, the post, its view type and this holder
            // to the navigator.
            itemView.setOnClickListener(new DebouncedClickListener(1000) {
                @Override
                public void onDebouncedClick(View v) {
                    AppNavigator.openPostDetailTracked(v.getContext(),data.getPost_id(),data,data.getViewType(),ItemVH.this);
                }
            });
        }

        @Override
        protected void bindItem(int position) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The measured width is used once the view has been laid out; before that getWidth
            // returns 0, so the half-screen estimate is used instead.
            int width = itemView.getWidth() > 0 ? itemView.getWidth() : itemWidth;
            int imageHeight = 0 ;
            RelativeLayout.LayoutParams avatarParams = null;
            // ensureImages stores the video cover on the entity, so such a post takes the image
            // branch below from its first bind on.
            ensureImages();
            // The height keeps the first image's proportions using integer math and is then
            // capped. A width of 489 with an 800 by 1200 image gives 489 * 1200 / 800 = 733, while
            // an 800 by 3000 image gives 1833, which is capped to 1066. The first image's width
            // must be non-zero. The card is that height plus 65 dp for the text, or 65 dp alone
            // when there are no images.
            if(data.getImages()!=null&&data.getImages().size()>0){
                avatarParams = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
                imageHeight = width * data.getImages().get(0).getH() / data.getImages().get(0).getW();
                imageHeight = imageHeight > maxImageHeight ? (int) maxImageHeight : imageHeight;
                avatarParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                avatarParams.height = imageHeight;
                params.height = avatarParams.height + DimenUtils.dpToPx(getContext(), 65.0F);
            }else{
                params.height =  DimenUtils.dpToPx(getContext(), 65.0F);
            }
            // The first two positions get 20 dp more height and, below, a 20 dp top margin. Every
            // other position resets to no top margin because holders are recycled, and all
            // positions get a 7 dp bottom margin.
            if (position == 0||position == 1) {
                params.height+= DimenUtils.dpToPx(getContext(), 20.0F);
            }
            itemView.setLayoutParams(params);

            if (position == 0||position == 1) {
                StatusBarUtils.setMargins(itemView, 0, DimenUtils.dpToPx(getContext(), 20.0F), 0, DimenUtils.dpToPx(getContext(), 7.0F));
            } else {
                StatusBarUtils.setMargins(itemView, 0, 0, 0, DimenUtils.dpToPx(getContext(), 7.0F));
            }

            // avatarParams is filled in only in the image branch above, so it is applied only
            // here. The image is requested resized to the same width and capped height computed
            // above.
            if(data.getImages()!=null&&data.getImages().size()>0){
                if (avatarParams != null) {
                    avatarLayout.setLayoutParams(avatarParams);
                }
                String imageUrl = FrescoDraweeView.buildResizedUrl(data.getImages().get(0).getPath()
                        , width, imageHeight);
                ImageLoaderManager.getInstance().displayImage(imageUrl, avatarIcon, 4);

                // The picture-count badge appears only for posts with two or more images.
                if(data.getImages()!=null&&data.getImages().size()>1){
                    picsLayout.setVisibility(View.VISIBLE);
                    picNumsTv.setText(String.valueOf(data.getImages().size()));
                }else{
                    picsLayout.setVisibility(View.GONE);
                }
            }else{
                picsLayout.setVisibility(View.GONE);
            }
            // View type 4 shows the video play overlay and every other type hides it, so a
            // recycled holder does not keep the overlay.
            if(data.getViewType() == 4){
                videoPlayLayout.setVisibility(View.VISIBLE);
            }else{
                videoPlayLayout.setVisibility(View.GONE);
            }


            locationTv.setText(data.getCity());
            titleTv.setText(data.getTitle());
            photoView.setImageUrlWithDpSize(data.getUser().getAvatar(), 17, 17);
            // updateLikeIcon also rewrites the like text, so no separate text update is needed;
            // bind itself never changes like_cnt.
            updateLikeIcon();
            UserViewUtils.showCoserIcon(data.getUser(), userVIcon);
            nicknameTv.setText(data.getUser().getNickname());
        }

        private void ensureImages() {
            // Runs only for view type 4 with no images. It builds one PostImage from the first
            // video's cover URL and size and saves it on the entity, so later binds skip this
            // step. Such posts must carry at least one video.
            if(data.getViewType() == 4&&(data.getImages() == null || data.getImages().size() == 0)){
                List<PostImage> postImages = new ArrayList<>();
                PostImage image = new PostImage();
                image.setPath(data.getVideos().get(0).getCover_url());
                image.setSize(data.getVideos().get(0).getSize());
                postImages.add(image);
                data.setImages(postImages);
            }
        }

        /**
         * Handles unlikePost replies. Success posts a PostWithIndex with 5 on the default
         * EventBus. Failure sets is_like back to 1. If the holder still shows that post,
         * refreshLike adds the like back to the count and redraws; otherwise the count is raised
         * directly on the entity, since no view needs updating.
         */
        private PostLikeRequest.UnlikeCallback likeCallback = new PostLikeRequest.UnlikeCallback() {
            @Override
            public void onSuccess(Post post) {
                EventBus.getDefault().post(new PostWithIndex(5, post));
            }

            @Override
            public void onFailure(Post post, String msg) {
                com.zaltatro.framework.component.utils.ToastUtils.show(itemView.getContext(), msg);
                post.setIs_like(1);
                if (post == data) {
                    refreshLike();
                } else {
                    post.setLike_cnt(post.getLike_cnt() + 1);
                }
            }
        };

        /**
         * Handles likePost replies. Success posts a PostWithIndex with 4. Failure sets is_like
         * back to 0 and removes the optimistic like, never going below 0, so in the example above
         * 1 and 6 return to 0 and 5.
         */
        private PostLikeRequest.LikeCallback unlikeCallback = new PostLikeRequest.LikeCallback() {

            @Override
            public void onSuccess(Post post) {
                EventBus.getDefault().post(new PostWithIndex(4, post));
            }

            @Override
            public void onFailure(Post post, String msg) {
                com.zaltatro.framework.component.utils.ToastUtils.show(itemView.getContext(), msg);
                post.setIs_like(0);
                if (post == data) {
                    refreshLike();
                } else {
                    post.setLike_cnt(post.getLike_cnt() > 0 ? post.getLike_cnt() - 1 : 0);
                }
            }
        };

        /**
         * The count must change before the icon, because updateLikeIcon also rewrites the text
         * from like_cnt.
         */
        private void refreshLike() {
            updateLikeCount();
            updateLikeIcon();
        }

        /**
         * Adjusts like_cnt to match the is_like value that the caller has already set: one more
         * when liked, one fewer when not, never below 0.
         */
        private void updateLikeCount() {
            if (data.getIs_like() == 1) {
                data.setLike_cnt(data.getLike_cnt() + 1);
            } else {
                data.setLike_cnt(data.getLike_cnt() > 0 ? data.getLike_cnt() - 1 : 0);
            }
        }

        /**
         * setCompoundDrawables draws each drawable within its own bounds, so the bounds are first
         * set to the intrinsic size; without them the icon would not appear. Liked posts get
         * shoot_like_icon and others get shoot_unlike_icon.
         */
        private void updateLikeIcon() {
            if (data.getIs_like() == 1) {
                updateLikeText();
                Drawable unlikedDrawable = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.shoot_like_icon, null);
                unlikedDrawable.setBounds(0, 0, unlikedDrawable.getIntrinsicWidth(), unlikedDrawable.getIntrinsicHeight());
                likeTv.setCompoundDrawables(unlikedDrawable, null, null, null);
            } else {
                updateLikeText();
                Drawable unlikedDrawable = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.shoot_unlike_icon, null);
                unlikedDrawable.setBounds(0, 0, unlikedDrawable.getIntrinsicWidth(), unlikedDrawable.getIntrinsicHeight());
                likeTv.setCompoundDrawables(unlikedDrawable, null, null, null);
            }
        }

        /**
         * A count that formats to an empty string or to "0" shows the placeholder label instead of
         * a number.
         */
        private void updateLikeText() {
            String cmtCount = NumberUtils.formatCountDefault(data.getLike_cnt());
            if (!TextUtils.isEmpty(cmtCount) && !"0".equals(cmtCount)) {
                likeTv.setText(" " + NumberUtils.formatCountDefault(data.getLike_cnt()));
            } else {
                likeTv.setText(" 应援");
            }
        }


    }

}
