/*
 * A feed card for one followed author's video. bind takes an SvFollowEntity and fills in the
 * avatar, the name with an optional badge, the title, cover, music line, time, like and comment
 * counts and an optional hot comment, and it routes taps on each area to the
 * SvFollowActionListener it is given. onFinishInflate must run before bind, because bind and the
 * touch code use the child views it looks up. Taps on the like icon are counted and resolved
 * through delayed Handler messages, so a single tap or a quick double tap ends in one likeVideo
 * call; that call updates the entity, sends the like request, plays an overlay animation and
 * refreshes the like row. As a VideoLayoutSource the card hands out its video layout and reports
 * through isOffscreen whether enough of it is on screen.
 */
package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.fanxing.shortvideo.widget.CornerMaskView;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.adapter.SvFollowAdapter.SvFollowActionListener;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.listplay.VideoLayoutSource;
import com.zaltatro.shortvideoapp.module.listplay.VideoItemView;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.protocol.LikeVideoProtocol;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SvFollowItemView extends LinearLayout implements VideoLayoutSource {
    /**
     * Listener from the latest bind. The like Handler and every tap listener read this field when
     * they fire rather than capturing it, so a rebind sends later taps to the new listener.
     */
    private SvFollowActionListener callback;
    /**
     * Needed only for the like animation, which is added to this activity's decor view; while it
     * is null a like still updates state but plays no animation.
     */
    private Activity hostActivity;
    private SVFrescoImageView avatarIv;
    private TextView authorNameTv;
    private TextView titleTv;
    private ImageView coverIv;
    private TextView timeTv;
    private TextView hotCommentTv;
    private ImageView shareIv;
    private TextView commentNumTv;
    private ImageView commentIconIv;
    private TextView likeNumTv;
    private MarqueeTextView2 musicNameView;


    private SvFollowVideoLayout videoLayout;
    /**
     * Reused by isOffscreen so each visibility check does not allocate; it is created on first use
     * and emptied on detach.
     */
    private Rect videoRect;

    private View bottomBar;

    private ImageView playBtn;

    /**
     * Number of ACTION_DOWN events on the like icon since the last like was carried out; only the
     * Handler resets it to 0, and only when it calls likeVideo.
     */
    private int clickCount = 0;
    /**
     * Resolves like-icon taps on the Looper of the thread that built the view. Messages carry the
     * tapped entity in obj and the tap count at send time in arg1. The handler then compares arg1
     * with the current clickCount to see whether a newer tap has superseded the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = clickCount;
            int arg = msg.arg1;
            SvFollowEntity item = (SvFollowEntity) msg.obj;
            switch (msg.what) {
                case 0:
                    // A newer tap raised clickCount after this message was sent, so this one is
                    // stale and the newest message decides.
                    if (arg != count)
                        return;
                    // The burst had at least two taps; liking here and resetting to 0 also makes
                    // the pending first-tap message find a count of 0 and do nothing.
                    if (count >= 2) {
                        likeVideo(item, callback);
                        clickCount = 0;
                    }
                    break;
                // The first-tap message does nothing itself and falls through to the single-tap
                // check below.
                case 2:
                    break;
                default:
                    return;
            }
            // Reached with count 1 only by the first-tap message, 300 ms after a lone tap.
            // Example: taps at 0 and 150 ms set clickCount to 2, the 100 ms message fires at 250
            // ms with arg1 2 equal to count and likes, and the 300 ms message then sees 0 and
            // skips.
            if (count == 1) {
                likeVideo(item, callback);
                clickCount = 0;
            }
        }
    };

    /**
     * Read in field initializers, which run after the LinearLayout constructor, so getResources
     * already works here.
     */
    private int unlikeColor = getResources().getColor(R.color.dk_c_FF220000);
    private int likedColor = getResources().getColor(R.color.dk_c_FFFFAA00);
    private Drawable likeDrawable, likePressedDrawable, hotIconDrawable, commentIconDrawable, signalDrawable;

    /**
     * Cover size in pixels, derived only from the screen width in the constructor.
     */
    private int coverWidth, coverHeight;


    public SvFollowItemView(Context context) {
        this(context, null);
    }

    public SvFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvFollowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            // mutate gives this view its own drawable state, so later changes do not reach other
            // users of the same resource. If loading fails, the field stays null and setLikeStatus
            // then shows no icon.
            likeDrawable = getResources().getDrawable(R.drawable.dk_follow_icon_like_44x44);
            likeDrawable.mutate();
            likeDrawable.setBounds(0, 0, likeDrawable.getIntrinsicWidth(), likeDrawable.getIntrinsicHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            likePressedDrawable = getResources().getDrawable(R.drawable.dk_follow_icon_like_pressed_44x44);
            likePressedDrawable.mutate();
            likePressedDrawable.setBounds(0, 0, likePressedDrawable.getIntrinsicWidth(), likePressedDrawable.getIntrinsicHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bounds are set because the ImageSpans that draw these icons in the hot comment use the
        // drawable's bounds as its size.
        hotIconDrawable = getResources().getDrawable(R.drawable.dk_follow_icon_hot_30x30);
        hotIconDrawable.setBounds(0, 0, hotIconDrawable.getMinimumWidth(), hotIconDrawable.getMinimumHeight());
        commentIconDrawable = getResources().getDrawable(R.drawable.dk_follow_comment_icon_new_30x30);
        commentIconDrawable.setBounds(0, 0, commentIconDrawable.getMinimumWidth(), commentIconDrawable.getMinimumHeight());
        // Width is 280/375 of the screen, rounded, and height follows at 16:9 portrait. Example: a
        // 1080 px screen gives 1080*280/375 = 806.4 → 806, then 806*16/9 = 1432.9 → 1433.
        coverWidth = (int) (DisplayUtils.getScreenWidth(context) * 280 / 375f + 0.5f);
        coverHeight = (int) (coverWidth * 16f / 9 + 0.5f);
        LogUtil.debug("SvFollowItemView", "mCoverWidth : " + coverWidth);
        LogUtil.debug("SvFollowItemView", "mCoverHeight : " + coverHeight);

    }

    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    @Override
    protected void onFinishInflate() {
        // The casts below require the inflated layout to hold views of these types under these
        // ids; an id that is absent leaves the field null, and later calls on it fail.
        super.onFinishInflate();

        avatarIv = (SVFrescoImageView) findViewById(R.id.fx_sv_focus_author_avatar_iv);
        authorNameTv = (TextView) findViewById(R.id.fx_sv_author_name_tv);
        titleTv = (TextView) findViewById(R.id.fx_sv_focus_title_tv);
        coverIv = (ImageView) findViewById(R.id.fx_sv_focus_cover_iv);
        timeTv = (TextView) findViewById(R.id.fx_sv_focus_time_tv);
        hotCommentTv = (TextView) findViewById(R.id.fx_sv_focus_hot_comment_content_tv);
        shareIv = (ImageView) findViewById(R.id.fx_sv_focus_share_iv);
        likeNumTv = (TextView) findViewById(R.id.fx_sv_focus_like_num_tv);
        likeIv = (ImageView) findViewById(R.id.fx_sv_focus_like_iv);
        commentNumTv = (TextView) findViewById(R.id.fx_sv_focus_comment_num_tv);
        commentIconIv = (ImageView) findViewById(R.id.fx_sv_focus_comment_num_iv);
        musicNameView = (MarqueeTextView2) findViewById(R.id.fx_sv_focus_music_name);
        musicNameView.setAlwaysMarquee(false);
        playBtn = (ImageView) findViewById(R.id.fx_sv_focus_play_btn);

        videoLayout = (SvFollowVideoLayout) findViewById(R.id.fx_sv_circle_video_ll);

        bottomBar = findViewById(R.id.fx_sv_focus_btm_bar);
        cornerMaskView = (CornerMaskView) findViewById(R.id.fx_sv_focus_cornermask_view);
    }

    @Override
    public boolean isOffscreen() {
        // Starts as offscreen, so a card that is not VISIBLE always reports true.
        boolean isOut = true;
        if (getVisibility() == VISIBLE) {
            int videoLayoutHeight = videoLayout.getHeight();
            // A height of 0 means the video layout has not been laid out yet, so it is treated as
            // offscreen.
            if (videoLayoutHeight == 0) {
                return true;
            }
            if (videoRect == null) {
                videoRect = new Rect();
            }
            //两个可视范围，一个是视频上滑滚出视图，一个是视频下滑滚出视图。
            int criticalValue = (int) (videoLayoutHeight * 1f * 3f / 4);
            int criticalBtmValue = (int) (videoLayoutHeight * 1f * 1f / 4);
            videoLayout.getLocalVisibleRect(videoRect);
            LogUtil.debug("SvFollowItemView", "criticalValue: " + criticalValue + " criticalBtmValue: " + criticalBtmValue + " videorect: " + "top: " + videoRect.top + " btm: " + videoRect.bottom);

            //视频顶部在3/4之内，且底部在1/4之外、未超出视频高度时，才认为在视图内
            if (videoRect.top >= 0 && videoRect.top <= criticalValue
                    && videoRect.bottom > criticalBtmValue && videoRect.bottom <= videoLayoutHeight) {
                isOut = false;
            }
        }
        return isOut;
    }

    @Override
    public VideoItemView getVideoLayout() {
        return videoLayout;
    }


    @Override
    protected void onDetachedFromWindow() {
        // Clears the cached rectangle so stale bounds from the last check are not kept while
        // detached.
        super.onDetachedFromWindow();
        if (videoRect != null) {
            videoRect.setEmpty();
        }
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getTimeTv() {
        return timeTv;
    }

    public CornerMaskView getCornerMaskView() {
        return cornerMaskView;
    }

    private CornerMaskView cornerMaskView;
    private ImageView likeIv;

    /**
     * Cards are reused, so every field shown here is set or reset on each call, and every tap
     * listener is installed again to capture this entity and position. The video-dependent parts,
     * like touch handling included, are set only when the entity has a video.
     */
    public void bind(final SvFollowEntity entity, final int position, SvFollowActionListener listener) {
        this.callback = listener;
        final OpusInfo info = entity.getVideo();
        if (info != null) {

            // INVISIBLE rather than GONE keeps the bar's space, so cards with and without the bar
            // keep the same height.
            if(info.getStatus()==1){
                bottomBar.setVisibility(VISIBLE);
            } else {
                bottomBar.setVisibility(INVISIBLE);
            }

            // 摘要信息
            AvatarLoader.setAvatarWithSize(avatarIv, info.img, R.drawable.dk_pub_label_icon_head3_100x100,
                    R.drawable.dk_pub_label_icon_head4_100x100, "85x85");
            authorNameTv.setText(info.nick_name);
            // Reset first so a badge from a previous binding does not carry over. The first of the
            // three status flags equal to 1 picks the badge.
            signalDrawable = null;
            if (info.getTme_status() == 1) {
                signalDrawable = getResources().getDrawable(R.drawable.dk_tme_signal);
            } else if (info.getKugou_status() == 1) {
                signalDrawable = getResources().getDrawable(R.drawable.dk_kugou_signal);
            } else if (info.getSuper_status() == 1) {
                signalDrawable = getResources().getDrawable(R.drawable.dk_super_signal);
            }
            if (signalDrawable != null) {
                signalDrawable.setBounds(0, 0, signalDrawable.getMinimumWidth(), signalDrawable.getMinimumHeight());
            }
            // Passing null as the right drawable removes any badge when no flag matched.
            authorNameTv.setCompoundDrawables(null, null, signalDrawable, null);
            if (TextUtils.isEmpty(info.title)) {
                getTitleTv().setVisibility(GONE);
            } else {
                getTitleTv().setVisibility(VISIBLE);
                getTitleTv().setText(info.title);
            }

            String url = info.getPlayCover();
            // The tag records which URL this card currently wants, so the load listener can drop a
            // bitmap that arrives after the card was rebound to another cover.
            coverIv.setTag(url);
            // Clears the previous card's bitmap before the new image loads.
            coverIv.setImageDrawable(null);
            AppContext.getImageLoader().displayImageWithListener(url, coverIv,
                    R.drawable.fx_sv_img_emtry, new EmptyImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Applies the bitmap only if the view is still waiting for this same
                            // URL.
                            if (coverIv != null && coverIv.getTag() != null
                                    && coverIv.getTag().equals(imageUri)) {
                                Matrix matrix = new Matrix();
                                // Scales the bitmap to the view's width and centers it vertically.
                                // Example: a 400x700 bitmap in an 800x1422 view gives scale 2, a
                                // 1400 px tall image and a vertical offset of 0.5*(1422-1400) =
                                // 11.
                                float scale = 1f * coverIv.getWidth() / loadedImage.getWidth();
                                matrix.postScale(scale, scale);
                                matrix.postTranslate(0.5f * (coverIv.getWidth() - scale * loadedImage.getWidth()), 0.5f * (coverIv.getHeight() - scale * loadedImage.getHeight()));
                                coverIv.setScaleType(ImageView.ScaleType.MATRIX);
                                coverIv.setImageMatrix(matrix);
                                coverIv.setImageBitmap(loadedImage);
                            }
                        }
                    });
            musicNameView.setVisibility(VISIBLE);

            //能获取到歌曲名就设置歌曲名，否则显示作者的原声
            if (TextUtils.isEmpty(info.getSong())) {
                musicNameView.setData("@" + info.nick_name+"的原声");
            } else {
                musicNameView.setData(info.getSong());
            }

            // The time field is in seconds; multiplying by a long gives milliseconds without int
            // overflow.
            timeTv.setText(DateTimeUtil.formatFeedTime(info.getTime() * 1000L));
            setLikeStatus(entity);

            // Returns false so the touch is not consumed; it only counts presses and schedules the
            // Handler messages.
            likeIv.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        clickCount++;
                        // First press: schedule the single-tap decision 300 ms later.
                        if (clickCount == 1) {
                            Message message = handler.obtainMessage(2);
                            message.what = 2;
                            message.arg1 = clickCount;
                            message.obj = entity;
                            handler.sendMessageDelayed(message, 300);
                        } else if (clickCount > 1) {
                            Message msg = handler.obtainMessage(0);
                            msg.what = 0;
                            msg.obj = entity;
                            msg.arg1 = clickCount;
                            handler.sendMessageDelayed(msg, 100);
                        }
                    }
                    return false;
                }
            });
        }

        // 评论区域，点击即触发
        commentNumTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onVideoPlay(entity, position);
                }
            }
        });
        commentIconIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onVideoPlay(entity, position);
                }
            }
        });

        // 用户信息区域，点击即触发
        avatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAvatarClick(entity);
                }
            }
        });
        authorNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAvatarClick(entity);
                }
            }
        });

        // 分享区域，点击即触发
        shareIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLikeClick(entity);
                }
            }
        });

        // 视频区域，点击即触发
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onVideoClick(entity);
                }
            }
        });
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onMoreClick(entity);
                }
            }
        });

        //热门评论信息都显示
        final SvFollowEntity.FocusComment comment = entity.getComment();
        // Reset the hot comment and count first, so a recycled card shows nothing from its
        // previous entity when this one has no comment.
        hotCommentTv.setVisibility(GONE);
        hotCommentTv.setText("");
        commentNumTv.setText("0");
        if (comment != null) {
            setCommentCount(comment);
            if (!TextUtils.isEmpty(comment.getId())) {
                // The hot comment shows only for a video whose status is 1, the same condition
                // that shows the bottom bar.
                if (info != null && info.getStatus() == 1) {
                    hotCommentTv.setVisibility(VISIBLE);
                    hotCommentTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onCommentClick(entity);
                            }
                        }
                    });
                    if (!TextUtils.isEmpty(comment.getUser_name())) {
                        // The name is prefixed with two spaces so the first one can be swapped for
                        // a label icon. Example: name "Li" and content "hi" give "  Li: hi", with
                        // the clickable span covering "  Li".
                        String start = "  " + comment.getUser_name();

                        SpannableString spannableString = new SpannableString(start + ": " + comment.getContent());
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    callback.onFocusCommentClick(comment);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.dk_c_FFFFAA00));
                                ds.setUnderlineText(false);
                            }
                        };
                        // Only the leading spaces and the name are tappable and drawn in the
                        // highlight color without underline; the ": content" part is left to the
                        // TextView's own click listener.
                        spannableString.setSpan(clickableSpan, 0, start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Label 1 and label 2 each draw an icon over the first space; any other
                        // value leaves the plain space.
                        if (comment.getLable() == 1) {
                            spannableString.setSpan(new CenteredImageSpan(hotIconDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (comment.getLable() == 2) {
                            spannableString.setSpan(new CenteredImageSpan(commentIconDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        hotCommentTv.setText(spannableString);
                        // The custom movement method sends taps on the name span to its
                        // ClickableSpan and lets taps elsewhere reach the TextView's click
                        // listener. Long clicks are turned off.
                        hotCommentTv.setMovementMethod(ClickableSpanMovementMethod.getInstance());
                        hotCommentTv.setClickable(true);
                        hotCommentTv.setLongClickable(false);
                    }

                }
            }
        }

        // The bound entity is stored as the view tag for code that holds only the view.
        setTag(entity);

    }

    /**
     * Negative counts are clamped to 0 before formatting.
     */
    public void setCommentCount(SvFollowEntity.FocusComment comment) {
        int count = comment.getComments();
        if (count < 0) {
            count = 0;
        }
        commentNumTv.setText(NumberUtils.formatCountWan(count));
    }

    /**
     * Carries out a like from the tap Handler. It leaves early when the entity is null, the user
     * is not logged in (opening login instead), the network is down (with a toast), an animation
     * is still running, or the entity has no video.
     */
    private void likeVideo(SvFollowEntity data, SvFollowActionListener callback) {
        final SvFollowEntity entity = data;
        final SvFollowActionListener listener = callback;
        if (entity == null) return;
        // 未登陆，跳出登陆
        if (!UserInfoManager.isLogin()) {
            ActivityHelper.startLogin(getContext());
            return;
        }
        // 网络出错，提示
        if (!DeviceUtil.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.fx_network_error_off));
            return;
        }

        // 如果正在显示动画，不处理
        if (likeAnimView != null) return;

        OpusInfo info = entity.getVideo();
        if (info == null) return;
        int likeNum = info.likes;
        // The flag and count change locally before the request is sent, and nothing here reverts
        // them. A video that is already liked skips this block, but the animation and the status
        // refresh still run.
        if (!info.videoHaslike) {
            info.videoHaslike = true;
            info.likes = likeNum + 1;
            // 回调出去，上层处理
            if (listener != null) {
                listener.onShareClick(entity);
            }
            new LikeVideoProtocol(getContext().getApplicationContext()).requestLike(info.getId(), true, null);
        }
        // The animation plays on every accepted like, whether or not the video was already liked.
        showLikeAnimation();
        setLikeStatus(entity);
    }

    /**
     * Non-null while a like animation is on screen; likeVideo returns early in that state, so only
     * one overlay exists at a time.
     */
    private SVFrescoImageView likeAnimView;

    /**
     * Overlays a 40 dp animated view on the host activity's decor view at the like icon's screen
     * position and hides the icon until the animation ends. Without a host activity it does
     * nothing and likeAnimView stays null.
     */
    private void showLikeAnimation() {
        if (hostActivity != null) {
            final ViewGroup decorView = (ViewGroup) hostActivity.getWindow().getDecorView();
            likeAnimView = new SVFrescoImageView(getContext());
            likeAnimView.setScaleType(ImageView.ScaleType.CENTER);

            likeIv.setVisibility(INVISIBLE);
            int likeViewSiz = DisplayUtils.dip2px(getContext(), 40f);
            decorView.addView(likeAnimView, new ViewGroup.LayoutParams(likeViewSiz, likeViewSiz));
            int[] pos = new int[2];
            likeIv.getLocationOnScreen(pos);
            // The subtraction and halving use ints before widening to float. Example: a 120 px
            // overlay over a 66 px icon gives an offset of 27, which centers the overlay on the
            // icon.
            float diff = (likeViewSiz - likeIv.getWidth()) / 2;
            float diffH = (likeViewSiz - likeIv.getHeight()) / 2;
            float left = pos[0] - diff;
            float top = pos[1] - diffH;
            likeAnimView.setX(left);
            likeAnimView.setY(top);
            // The animated resource is loaded at the overlay's size; the listener runs once the
            // final image is set.
            ImageLoader.setResourceImageWithController(likeAnimView, R.drawable.dk_like_anim, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Only an AnimatedDrawable2 is started and watched; any other result leaves
                    // the overlay in place and likeAnimView set.
                    if (animatable != null && animatable instanceof AnimatedDrawable2) {
                        ((AnimatedDrawable2) animatable).setAnimationListener(new AnimationListener() {
                            // Frame number seen on the previous callback, used to notice when the
                            // animation wraps back to the start.
                            private int lastFrame = 0;

                            @Override
                            public void onAnimationStart(AnimatedDrawable2 drawable) {

                            }

                            @Override
                            public void onAnimationStop(AnimatedDrawable2 drawable) {

                            }

                            // 播放到最后一帧或重新开始时结束动画并移除动画视图
                            @Override
                            public void onAnimationFrame(AnimatedDrawable2 drawable, int frameNumber) {
                                // Ends on the last frame, or when the frame number drops below the
                                // previous one because playback looped past the end. It stops the
                                // drawable, removes the overlay, clears the guard and shows the
                                // icon again.
                                if (frameNumber >= drawable.getFrameCount() - 1 || frameNumber < lastFrame) {
                                    drawable.stop();
                                    decorView.removeView(likeAnimView);
                                    likeAnimView = null;
                                    likeIv.setVisibility(VISIBLE);
                                }
                                lastFrame = frameNumber;
                            }

                            @Override
                            public void onAnimationRepeat(AnimatedDrawable2 drawable) {
                            }

                            @Override
                            public void onAnimationReset(AnimatedDrawable2 drawable) {
                            }
                        });
                        animatable.start();
                    }
                }
            }, likeViewSiz, likeViewSiz);

        }

    }


    /**
     * Movement method for the hot comment that handles only taps on ClickableSpans: press selects
     * the span and release fires it. It returns false elsewhere so the TextView's normal click
     * handling runs.
     */
    public static class ClickableSpanMovementMethod extends BaseMovementMethod {
        private static ClickableSpanMovementMethod instance;

        /**
         * Returns the shared instance of {@code ClickableSpanMovementMethod}.
         */
        public static ClickableSpanMovementMethod getInstance() {
            // Created lazily on first use and then shared by every TextView that uses it.
            if (instance == null)
                instance = new ClickableSpanMovementMethod();
            return instance;
        }

        @Override
        public boolean canSelectArbitrarily() {
            return false;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();

            ClickableSpan[] links;
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates to layout coordinates by removing
                // padding and adding scroll, then maps it to a line and a character offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Spans covering the touched offset; with overlapping spans only the first
                // returned is used.
                links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length > 0) {
                    // Release fires the span's click; press only highlights its range. Both return
                    // true so the TextView does not also treat the touch as a plain click.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }
                    return true;
                } else {
                    // A touch outside any span clears the highlight and falls through to return
                    // false.
                    Selection.removeSelection(buffer);
                }
            }

            return false;
        }

        /**
         * Clears any selection left from earlier text when this method is attached.
         */
        @Override
        public void initialize(TextView widget, Spannable text) {
            Selection.removeSelection(text);
        }
    }

    /**
     * Shows the liked or unliked icon, count and color from the entity's video. It is a no-op when
     * the entity, its video or the like views are missing.
     */
    private void setLikeStatus(SvFollowEntity entity) {
        if (entity == null || entity.getVideo() == null || likeNumTv == null || likeIv == null) {
            return;
        }
        OpusInfo info = entity.getVideo();

        likeIv.setImageDrawable(info.videoHaslike ? likePressedDrawable : likeDrawable);
        likeNumTv.setText(NumberUtils.formatCountWan(info.likes));
        likeNumTv.setTextColor(info.videoHaslike ? likedColor : unlikeColor);
    }

    /**
     * ImageSpan that centers its drawable on the midpoint of the text's ascent and descent instead
     * of sitting it on the baseline.
     */
    class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Drawable b) {
            super(b);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                         int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Text middle is (y+ascent + y+descent)/2, minus half the icon height. Example:
            // baseline 50, ascent -40, descent 10 give a middle of 35, so a 30 px icon is drawn
            // from 20 to 50.
            int transY = ((fm.descent + y + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
            canvas.save();
            canvas.translate(x, transY); //使icon居中
            b.draw(canvas);
            canvas.restore();
        }
    }
}
