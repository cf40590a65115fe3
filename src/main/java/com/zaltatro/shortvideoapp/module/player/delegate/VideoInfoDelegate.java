/*
 * Binds one short-video page's overlay to an OpusInfo and routes taps on it: author avatar and
 * nickname, follow button, song marquee, spinning album disc with musical notes, topic, label
 * badge and activity pendant. attachView must run first to find the views, and updateOpus then
 * fills them. The showing, pause, resume and completion callbacks start and stop the disc
 * rotation, the notes and the marquee together. Follow state is kept in isFollowed, set by a
 * network query, LiveRoomEvent broadcasts and progress callbacks, copied into the opus with
 * setFollowing, and drawn by updateFollowButton. Pendant results are cached per page position in
 * the PlayerController and read back on tap.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.focus.entity.FollowEntity;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.FollowStateProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.ImageViewCompat;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.fanxing.shortvideo.player.widget.AlbumMusicalNoteView;
import com.zaltatro.fanxing.shortvideo.player.widget.SVFollowAnimView;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.core.widget.MarqueeTextView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.event.PlayerEvent;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.module.player.share.LoadingAnimator;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.protocol.PendantEntryProtocol;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 * 视频播放界面ui容器
 */
public class VideoInfoDelegate extends BasePlayerDelegate implements View.OnClickListener {

    private View followLayout;
    private View albumMainLayout;
    private View playCombineLayout;
    private View shareIcon;
    private View commentLayout;
    private View likeLayout;
    private TextView nicknameView;
    private View starMark;
    /**
     * Shown only by the success handler of requestPendant; a tap reads the pendant cached under
     * pagePosition.
     */
    private SVFrescoImageView pendantView;//活动挂件
    /**
     * 话题区域
     */
    private View topicContainer;
    private TextView topicText;
    private TextView topicDesc;

    private View labelTypeContainer;
    private ImageView labelTypeIcon;
    /**
     * 顶部栏头像
     */
    private SVFrescoImageView topbarAvatar;
    /**
     * Two-stage follow animation: when followButton's own animation ends, followBase is shown and
     * plays followAnimSet; when that set ends, followBase is hidden and
     * followButton.finishFollowAnimation() is called.
     */
    private SVFollowAnimView followButton;
    private ImageView followBase;
    private AnimationSet followAnimSet;
    /**
     * Created once in attachView. The lifecycle callbacks null-check it because they may run
     * before any view is attached.
     */
    private LoadingAnimator albumRotateHelper;

    /**
     * 跑马灯歌名区域
     */
    private MarqueeTextView songNameView;
    private View albumMask;
    private SVFrescoImageView albumImage;
    private AlbumMusicalNoteView musicalNoteView;
    /**
     * PlayerController service taken from the ComponentHost. It supplies the from code, start
     * position, current opus and the per-position pendant cache.
     */
    private PlayerController playerDataHolder;
    /**
     * Local follow flag for the opus author. Every writer also calls opusInfo.setFollowing so the
     * opus carries the same value.
     */
    private boolean isFollowed;
    private ComponentHost moduleManager;
    /**
     * Position of this page, used as the key when a pendant tap reads the cached SVPendantResult.
     */
    private int pagePosition;

    /**
     * The PlayerController is looked up once here, so moduleManager must already provide that
     * service when the delegate is built.
     */
    public VideoInfoDelegate(Activity activity, ComponentHost moduleManager, int pagePosition) {
        super(activity);
        this.moduleManager = moduleManager;
        this.playerDataHolder = moduleManager.getService(PlayerController.class);
        this.pagePosition = pagePosition;
    }

    @Override
    public void attachView(View root) {
        super.attachView(root);
        followLayout = root.findViewById(R.id.fx_svp_follow_layout);
        playCombineLayout = root.findViewById(R.id.fx_play_combine_layout);
        shareIcon = root.findViewById(R.id.fx_svp_share_iv);
        commentLayout = root.findViewById(R.id.fx_svp_comment_main_layout);
        likeLayout = root.findViewById(R.id.fx_svp_like_main_layout);
        nicknameView = (TextView) root.findViewById(R.id.fx_sv_nickname);
        nicknameView.setOnClickListener(this);
        starMark = root.findViewById(R.id.fx_sv_star_mark);
        pendantView = (SVFrescoImageView) root.findViewById(R.id.fx_svp_pendant);
        pendantView.setOnClickListener(this);
        albumMainLayout = root.findViewById(R.id.fx_svp_album_main_layout);
        albumMainLayout.setOnClickListener(this);

        topicContainer = root.findViewById(R.id.fx_sv_topic_container);
        topicContainer.setOnClickListener(this);
        topbarAvatar = (SVFrescoImageView) root.findViewById(R.id.fx_svp_topbar_avatar_iv);
        followBase = (ImageView) root.findViewById(R.id.fx_svp_follow_base);
        topbarAvatar.setOnClickListener(this);
        followButton = (SVFollowAnimView) root.findViewById(R.id.fx_svp_follow_btn);
        followButton.setOnClickListener(this);
        // Runs only after the follow button's animation ends. followAnimSet is assigned a few
        // lines below, which is fine because this callback fires later, never during attachView.
        followButton.setFollowAnimationEndListener(new SVFollowAnimView.FollowAnimationEndListener() {
            @Override
            public void onFollowAnimationEnd() {
                followBase.setVisibility(View.VISIBLE);
                followBase.startAnimation(followAnimSet);
            }
        });
        // The cast requires the root of the anim resource to be a set; a single animation tag
        // there would throw ClassCastException.
        followAnimSet = (AnimationSet) AnimationUtils.loadAnimation(mActivity, R.anim.fx_svp_follow_btn_anim);
        followAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                followBase.setVisibility(View.GONE);
                followButton.finishFollowAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topicText = (TextView) root.findViewById(R.id.fx_sv_topic);
        topicDesc = (TextView) root.findViewById(R.id.fx_sv_topic_desc);
        labelTypeIcon = (ImageView) root.findViewById(R.id.fx_svp_video_label_type);
        labelTypeContainer = root.findViewById(R.id.fx_svp_video_label_type_container);
        View albumImageLayout = root.findViewById(R.id.fx_svp_album_img_layout);
        albumImage = (SVFrescoImageView) root.findViewById(R.id.fx_svp_album);
        albumMask = root.findViewById(R.id.fx_svp_album_mask);
        musicalNoteView = (AlbumMusicalNoteView) root.findViewById(R.id.fx_svp_album_musical_note);
        songNameView = (MarqueeTextView) root.findViewById(R.id.fx_sv_songname);
        // Guarded so a second attachView keeps the first animator, which stays bound to the album
        // layout found on the first call.
        if (albumRotateHelper == null) {
            albumRotateHelper = new LoadingAnimator(albumImageLayout);
        }
    }

    @Override
    public void updateOpus(OpusInfo info, boolean needForceRefreshUi, boolean isShowing) {
        super.updateOpus(info, needForceRefreshUi, isShowing);
        // Every action area is made visible again on each call. Later steps may hide shareIcon or
        // followButton, and without this reset a hidden view would carry over from the previous
        // opus.
        followLayout.setVisibility(View.VISIBLE);
        albumMainLayout.setVisibility(View.VISIBLE);
        playCombineLayout.setVisibility(View.VISIBLE);
        shareIcon.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);
        likeLayout.setVisibility(View.VISIBLE);
        AvatarLoader.setAvatar(topbarAvatar, opusInfo.getImg());
        musicalNoteView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (this.isShowing) {
            musicalNoteView.startNotes();
        }
        // With no song title the marquee is hidden and stopped. With a title it scrolls only while
        // the page is showing; otherwise setShowing or onResume enables it later.
        boolean noSongTitle = TextUtils.isEmpty(info.getSong());
        if (noSongTitle) {
            songNameView.setVisibility(View.GONE);
            songNameView.setEnableMarquee(false);
        } else {
            songNameView.setVisibility(View.VISIBLE);
            songNameView.setText(info.getSong());
            if (this.isShowing) {
                songNameView.setEnableMarquee(true);
            }
        }
        albumImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (albumRotateHelper != null && this.isShowing) {
            albumRotateHelper.startRotation();
        }

        // The disc image is chosen in three cases. A cover URL shows either the CD label icon or
        // the loaded cover, with the mask visible. No cover but a song shows the label icon with
        // the mask. No cover and no song shows the play icon with the mask hidden.
        if (!TextUtils.isEmpty(info.getSong_cover())) {
            // A cover URL containing either of these two path fragments counts as a default
            // avatar, so the bundled CD icon is shown and nothing is loaded.
            boolean systemDefaultImage = TextUtils.isEmpty(info.getSong_cover()) || info.getSong_cover().contains
                    ("/fxusercmdavata/system.gif")
                    || info.getSong_cover().contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg");

            if (systemDefaultImage) {
                albumImage.setImageResource(R.drawable.dk_pub_label_icon_cd_68x68);
            } else {
                // The 200x200 variant is requested from the server, and loadAlbumImage then
                // decodes it down to a 34dp square.
                String imageUrl = ImageUrlBuilder.build(info.getSong_cover(), "200x200");
                loadAlbumImage(albumImage, imageUrl, R.drawable.dk_pub_label_icon_cd_68x68);
            }
            albumMask.setVisibility(View.VISIBLE);
        } else {
            if (!noSongTitle) {
                albumImage.setImageResource(R.drawable.dk_pub_label_icon_cd_68x68);
                albumMask.setVisibility(View.VISIBLE);
            } else {
                albumImage.setImageResource(R.drawable.dk_pub_play_icon_cd_68x68);
                albumMask.setVisibility(View.GONE);
            }
        }
        releaseAnims();
        int status = info.getStatus();
        // Only status 1 keeps the share icon, which was made visible again above. Any other status
        // hides it for this opus.
        if (status != 1) {
            shareIcon.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(info.getTopic_title())) {
            topicContainer.setVisibility(View.GONE);
        } else {
            topicContainer.setVisibility(View.VISIBLE);
            topicText.setText(info.getTopic_title());
        }

        if (TextUtils.isEmpty(info.getTitle())) {
            topicDesc.setVisibility(View.GONE);
        } else {
            topicDesc.setVisibility(View.VISIBLE);
            topicDesc.setText(info.getTitle());
        }

        // An empty nick_name leaves the previous text unchanged. A nick_name of "abc" is shown as
        // "@abc".
        if (!TextUtils.isEmpty(info.nick_name)) {
            nicknameView.setText("@" + info.nick_name);
        }
        // Priority is TME, then Kugou, then super, and with none of them starMark is hidden. The
        // cast requires the view to be an ImageViewCompat.
        if (info.getTme_status() == 1) {
            starMark.setVisibility(View.VISIBLE);
            ((ImageViewCompat) starMark).setImageResource(R.drawable.dk_tme_signal);
        } else if (info.getKugou_status() == 1) {
            starMark.setVisibility(View.VISIBLE);
            ((ImageViewCompat) starMark).setImageResource(R.drawable.dk_kugou_signal);
        } else if (info.getSuper_status() == 1) {
            starMark.setVisibility(View.VISIBLE);
            ((ImageViewCompat) starMark).setImageResource(R.drawable.dk_super_signal);
        } else {
            starMark.setVisibility(View.GONE);
        }
        // From code 101 hides the follow button. A later refreshFollowState or updateFollowButton
        // call can make it visible again.
        boolean isFromCooperate = playerDataHolder.getFrom() == 101;
        if (isFromCooperate) {
            followButton.setVisibility(View.GONE);
        }
        int labelType = info.getLable_type();
        updateLabelType(labelType);
    }

    /**
     * Label types 4 and 5 each map to a badge icon, and every other value hides the badge. The
     * badge is also hidden when the logged-in user id equals opusInfo.user_id, so labelType 5 on
     * the viewer's own video shows nothing. The container's top margin is 38dp for play-list
     * playback and 70dp otherwise, written into its existing LayoutParams.
     */
    private void updateLabelType(int labelType) {
        boolean show = false;
        int iconRes = 0;
        if (labelType == 4) {
            //原创
            iconRes = R.drawable.dk_pub_label_img_yc_42x96;
            show = true;
        } else if (labelType == 5) {
            iconRes = R.drawable.dk_pub_label_img_cgc_42x120;
            show = true;
        }

        if (opusInfo != null && UserInfoManager.getUserId() == opusInfo.user_id) {
            show = false;
        }

        if (show) {
            labelTypeIcon.setImageResource(iconRes);
        }
        labelTypeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelTypeContainer.getLayoutParams();
        if (playerDataHolder.isFromPlayList()) {
            params.topMargin = DisplayUtils.dip2px(mActivity, 38.0F);
        } else {
            params.topMargin = DisplayUtils.dip2px(mActivity, 70.0F);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fx_svp_follow_btn) {
            // Guards run in order: login check, missing opus, offline toast, then a login screen
            // with request code 1003. onActivityResult matches that code to continue the follow
            // once the user has logged in.
            if (!LoginChecker.check()) {
                return;
            }
            if (opusInfo == null) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.fx_network_error_off));
                return;
            }

            if (!UserInfoManager.isLogin()) {
                ActivityHelper.startLoginFromActivity(mActivity, 1003);
                return;
            }

            // Because of this early return isFollowed is false below, so toggleFollow follows and
            // the click event is reported. isFollowed itself is changed later by the LiveRoomEvent
            // that the follow produces.
            if (isFollowed) {
                return;
            }

            toggleFollow(isFollowed);
            if (!isFollowed) {
                StatisticsReporter.onEvent("dk_video_play_focus_click",
                        String.valueOf(playerDataHolder.getStartPosition()), "", BeatPointStatistics.buildVideoInfo(playerDataHolder.getCurrentOpus()));
            }
            return;
        }
        else if (viewId == R.id.fx_svp_topbar_avatar_iv) {
            // From codes 115 and 116 disable the avatar tap. The gate checks getUser_id, but the
            // profile is opened with getKugou_id.
            int code = playerDataHolder.getFrom();
            if (code == 116 || code == 115) {
                return;
            }
            if (LoginChecker.check() && opusInfo != null && opusInfo.getUser_id() != 0) {
                ActivityHelper.openMineHome(getActivity(), (long) opusInfo.getKugou_id());
                StatisticsReporter.onEvent("dk_video_play_avator_click",
                        String.valueOf(playerDataHolder.getStartPosition()), "", BeatPointStatistics.buildVideoInfo(playerDataHolder.getCurrentOpus()));
            }
        }
        else if (viewId == R.id.fx_sv_topic_container) {
            if (!LoginChecker.check()) {
                return;
            }
            if (opusInfo == null) {
                return;
            }
            StatisticsReporter.onEvent("dk_video_play_topic_click",
                    String.valueOf(playerDataHolder.getStartPosition()), "", BeatPointStatistics.buildVideoInfo(opusInfo));
            // Reports the topic click with the opus info, then opens the topic page for
            // getTopic_id.
            ActivityHelper.openTopicDetail(getActivity(), opusInfo.getTopic_id());
        }
        else if (viewId == R.id.fx_svp_album_main_layout) {
            if (!LoginChecker.check()) {
                return;
            }
            if (opusInfo == null) {
                return;
            }
            // With an audio id the song-CD event is reported and the collection opens with from 2;
            // without one the no-song event is reported with from 3.
            String fo = String.valueOf(playerDataHolder.getStartPosition());
            int from;
            if (!TextUtils.isEmpty(opusInfo.getAudio_id())) {
                StatisticsReporter.onEvent("dk_video_play_song_cd_click", fo, "",
                        BeatPointStatistics.buildVideoInfo(opusInfo));
                from = 2;
            } else {
                StatisticsReporter.onEvent("dk_video_play_nosong_cd_click", fo, "",
                        BeatPointStatistics.buildVideoInfo(opusInfo));
                from = 3;
            }
            AudioEntity audioEntity = new AudioEntity();
            if (!TextUtils.isEmpty(opusInfo.getAudio_id())) {
                // For an audio_id of "123", audio_entity.audio_id becomes 123. A non-numeric id
                // makes Integer.parseInt throw NumberFormatException.
                audioEntity.audio_id = Integer.parseInt(opusInfo.getAudio_id());
            }
            audioEntity.user_audio_id = opusInfo.user_audio_id;
            ActivityHelper.openAudioCollection(getActivity(), audioEntity, from);
            return;
        }
        else if (viewId == R.id.fx_sv_nickname) {
            if (!LoginChecker.check()) {
                return;
            }
            if (opusInfo == null || opusInfo.getUser_id() == 0) {
                return;
            }
            // Same target as the avatar tap, but without the from-code exclusions.
            ActivityHelper.openMineHome(getActivity(), (long) opusInfo.getKugou_id());
            StatisticsReporter.onEvent("dk_video_play_click_ nickname_to_userinfo",
                    String.valueOf(playerDataHolder.getStartPosition()), "", BeatPointStatistics.buildVideoInfo(opusInfo));
        }
        else if (viewId == R.id.fx_svp_pendant) {
            // Reads the result cached by requestPendant for this page; without one the tap does
            // nothing. Type 1 posts event 121 to the host with the result under
            // "extra_key_object", type 2 opens its non-empty link, and other types are only
            // reported. The report key joins pendantId and the user id, so 7 and 42 give "7-42".
            SVPendantResult result = playerDataHolder.getPendant(pagePosition);
            if (result != null) {
                if (result.type == 1) {
                    Bundle extra = new Bundle();
                    extra.putParcelable("extra_key_object", result);
                    moduleManager.onEvent(121, extra);
                } else if (result.type == 2 && !TextUtils.isEmpty(result.link)) {
                    ActivityHelper.openH5Page(mActivity, result.link);
                }
                String pandentIdInfo = result.pendantId + "-" + UserInfoManager.getUserId();
                StatisticsReporter.onEvent("dk_player_pandent_click", String.valueOf(playerDataHolder.getStartPosition()), pandentIdInfo);
            }

        }
        else if (viewId == R.id.fx_svp_video_label_type) {
            // This branch only runs the login and opus checks and takes no further action.
            if (!LoginChecker.check()) {
                return;
            }
            if (opusInfo == null) {
                return;
            }
        }

    }

    /**
     * Picks FollowHelper.unfollow or FollowHelper.follow for the opus author's user id. Its
     * callers pass false, so the follow path runs.
     */
    private void toggleFollow(boolean isFollow) {
        if (isFollow) {
            FollowHelper.unfollow(getActivity(), opusInfo.getUser_id(), true);
        } else {
            FollowHelper.follow(getActivity(), opusInfo.getUser_id(), true);
        }
    }

    /**
     * For a logged-in viewer who is not the author the follow state is fetched from the network.
     * The author's own video hides the button. A logged-out viewer sees the button, and tapping it
     * leads to login. info is used only for the null and user-id checks; the request uses
     * opusInfo.
     */
    public void refreshFollowState(OpusInfo info, boolean toMine) {
        if (info == null) {
            return;
        }
        if (UserInfoManager.isLogin()) {
            if (UserInfoManager.getUserId() != info.getUser_id()) {
                requestFollowStatus(toMine);
            } else {
                followButton.setVisibility(View.GONE);
            }
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The answer arrives asynchronously. Network errors and failures are ignored, so isFollowed
     * and the button keep their previous state.
     */
    private void requestFollowStatus(final boolean toMine) {
        FollowStateProtocol followStateProtocol = new FollowStateProtocol(getActivity());
        followStateProtocol
                .requestFollowInfo(opusInfo.user_id, new FxProtocolClient.TypedObjectHandler<FollowEntity>() {

                    @Override
                    public void onNetworkError() {
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {

                    }

                    @Override
                    public void onSuccess(FollowEntity result) {
                        //1表示已经关注
                        isFollowed = result.isFollow == 1;
                        // The fetched state is copied into the opus and then drawn, with toMine
                        // deciding whether an already-followed author gets the animation or a
                        // hidden button.
                        opusInfo.setFollowing(isFollowed);
                        updateFollowButton(toMine);
                    }
                });
    }

    /**
     * The author's own video, matched by kugou id here, hides the button. Otherwise the button is
     * reset and shown. If the author is followed, toMine plays the follow animation, which
     * finishes through the two-stage chain set up in attachView; without toMine the button is
     * simply hidden.
     */
    private void updateFollowButton(boolean toMine) {
        if (opusInfo != null && UserInfoManager.getKugouId() == opusInfo.getKugou_id()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.resetState();
            followButton.setVisibility(View.VISIBLE);
            if (isFollowed) {
                if (toMine) {
                    followButton.startFollowAnimation();
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }
        }

    }


    /**
     * Acts only when the page is showing, an opus is loaded, the event concerns this opus's author
     * and the opus status is 1. Action 1 marks the author followed and, while not paused, reports
     * the follow success. Action 0 marks not followed. Any other action leaves the flag but still
     * re-syncs the opus and redraws with the animation path.
     */
    public void onEventMainThread(LiveRoomEvent event) {
        if (event == null
                || !isShowing
                || opusInfo == null
                || event.userId != opusInfo.getUser_id()
                || opusInfo.status != 1) {
            return;
        }
        if (event.action == 1) {
            isFollowed = true;
            final String fo = String.valueOf(playerDataHolder.getStartPosition());
            playerDataHolder.getCurrentOpus();
            if (!isPause) {
                //当前正在播放的
                StatisticsReporter.onEvent("dk_video_play_focus_click_success", fo, "",
                        StatisticsParams.create()
                                .put("videoFrom", opusInfo.videoFrom)
                                .put("recommendId", opusInfo.recommendId)
                                .put("userflag", AppContextHolder.getProcessFlag())
                                .build());
            }
        } else if (event.action == 0) {
            isFollowed = false;
        }
        opusInfo.setFollowing(isFollowed);
        updateFollowButton(true);
    }

    /**
     * Re-queries the follow state for the current opus without the follow animation.
     */
    public void refreshFollow() {
        if (opusInfo != null) {
            refreshFollowState(opusInfo, false);
        }
    }

    /**
     * Runs only when the "enablePendantEntry" config value is 1 and an opus is loaded. The result
     * is cached under the position argument, while a tap reads it under pagePosition, so the two
     * must match for the tap to find it.
     */
    public void requestPendant(final int position) {
        boolean pendantConfig = DKConfigHelper.getInt("enablePendantEntry", 0) == 1;
        if (opusInfo == null || !pendantConfig) {
            return;
        }
        PendantEntryProtocol pendantEntryProtocol = new PendantEntryProtocol(getActivity());
        pendantEntryProtocol.request(opusInfo.id,
                new FxProtocolClient.TypedObjectHandler<SVPendantResult>() {
                    @Override
                    public void onSuccess(SVPendantResult result) {
                        if (result == null) {
                            return;
                        }
                        playerDataHolder.putPendant(position, result);
                        pendantView.setVisibility(View.VISIBLE);
                        // An empty icon URL falls back to the bundled default pendant image.
                        if (TextUtils.isEmpty(result.icon)) {
                            pendantView.setImageResource(R.drawable.dk_home_pendant_img_default_120x120);
                        } else {
                            ImageLoader.setImageUrl(pendantView, result.icon,
                                    -1, false);
                        }
                        // When both type and showQuestion are 1, the same event 121 as a type-1
                        // tap is sent right away, without waiting for a tap.
                        if (result.type == 1 && result.showQuestion == 1) {//问卷方式
                            Bundle extra = new Bundle();
                            extra.putParcelable("extra_key_object", result);
                            moduleManager.onEvent(121, extra);
                        }
                        String pandentIdInfo = result.pendantId + "-" + UserInfoManager.getUserId();
                        // The entry event uses the opus id at that position, or an empty string
                        // when no opus is stored there.
                        OpusInfo tempInfo = playerDataHolder.getOpusInfo(position);
                        StatisticsReporter.onEvent(" dk_player_pandent_enter", tempInfo != null ? tempInfo.getId()
                                : "", pandentIdInfo);
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {

                    }
                }
        );

    }


    public boolean isFollowed() {
        return isFollowed;
    }

    @Override
    public void onPlayCompleted() {
        if (albumRotateHelper != null) {
            albumRotateHelper.cancelRotation();
        }
        if (songNameView != null) {
            songNameView.setEnableMarquee(false);
        }
        if (musicalNoteView != null) {
            musicalNoteView.stopNotes();
            musicalNoteView.clearNotes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (albumRotateHelper != null) {
            albumRotateHelper.stopRotation();
        }
        if (musicalNoteView != null) {
            musicalNoteView.stopNotes();
        }
        if (songNameView != null) {
            songNameView.setEnableMarquee(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShowing) {
            if (albumRotateHelper != null) {
                albumRotateHelper.startRotation();
            }
            if (musicalNoteView != null) {
                musicalNoteView.startNotes();
            }
            if (isShowing && songNameView != null) {
                songNameView.setEnableMarquee(true);
            }
        }

    }

    @Override
    public void setShowing(boolean isShowing, boolean isNeed) {
        super.setShowing(isShowing, isNeed);
        if (isShowing) {
            if (albumRotateHelper != null) {
                albumRotateHelper.startRotation();
            }
            if (songNameView != null) {
                songNameView.setEnableMarquee(true);
            }
            if (musicalNoteView != null) {
                musicalNoteView.startNotes();
            }
        } else {
            if (albumRotateHelper != null) {
                albumRotateHelper.stopRotation();
            }
            if (songNameView != null) {
                songNameView.setEnableMarquee(false);
            }
            if (musicalNoteView != null) {
                musicalNoteView.stopNotes();
            }
        }
    }

    @Override
    public void onProgressChanged(int progressState) {
        super.onProgressChanged(progressState);
        if (progressState == 257) {
            if (opusInfo != null) {
                refreshFollowState(opusInfo, false);
            }
        } else if (progressState == 260) {
            isFollowed = false;
            if (opusInfo != null) {
                opusInfo.setFollowing(isFollowed);
            }
            updateFollowButton(false);
        }
    }

    /**
     * Any non-null PlayerEvent triggers releaseAnims.
     */
    public void onEventMainThread(PlayerEvent event) {
        if (event == null) {
            return;
        }
        releaseAnims();
    }

    private void releaseAnims() {
    }

    /**
     * Decodes the image resized to a square of 34dp per side, so on a density-3.0 screen dip2px
     * gives about 102px. The old controller is handed over for reuse, and errorResId is installed
     * as the placeholder shown until the image arrives.
     */
    private void loadAlbumImage(SimpleDraweeView v, String imageUrl, int errorResId) {
        int width = DisplayUtils.dip2px(v.getContext(), 34.0F);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setResizeOptions(new ResizeOptions(width, width))
                .build();
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(v.getController()).build();
        v.getHierarchy().setPlaceholderImage(errorResId);
        v.setController(draweeController);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isShowing) {
            return;
        }
        if (requestCode == 1003) {
            //登录后继续关注
            if (!UserInfoManager.isLogin()) {
                return;
            }
            // The same trace as the tap path: past this return isFollowed is false, so the author
            // is followed and the click is reported.
            if (isFollowed) {
                return;
            }
            toggleFollow(isFollowed);

            if (!isFollowed) {
                StatisticsReporter.onEvent("dk_video_play_focus_click",
                        String.valueOf(playerDataHolder.getStartPosition()), "", BeatPointStatistics.buildVideoInfo(playerDataHolder.getCurrentOpus()));
            }
        }
    }

}
