/*
 * Drives one page of a beat or template preview and sits between its views and a PreviewContract
 * presenter. attachView binds the views, sizes the player, surface and cover to the container,
 * then attaches the presenter. setBeat loads a beat's cover, progress markers, user and
 * import-count text, and stops any playback. Readiness and error reports arrive through
 * updateLoadingState, which switches among the loading, retry and play overlays. Taps go to the
 * presenter to choose materials, retry, or pause and resume the demo. The shared flags
 * pausedByUser and loadingEnabled control how the play button and overlays react.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.beat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.BaseDelegate;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mobilelive.follow.FollowHelper;
import com.zaltatro.fanxing.shortvideo.player.widget.ResizeSurfaceView;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.ui.SVResizeImageView;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.contract.PreviewContract;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.ui.widget.BeatProgressView;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Arrays;

public class BeatPreviewDelegate extends BaseDelegate implements View.OnClickListener, PreviewView {
    private SVPlayerView playerView;
    private ResizeSurfaceView surfaceView;
    private BeatProgressView progressView;
    private View smallLoadingView;
    private View retryView;
    private View playButton;

    private View userInfoView;
    private SimpleDraweeView userHeadView;
    private View followButton;
    private TextView userNameView;
    private ImageView identityView;

    private TextView selectedCountView;
    private TextView useTempButton;

    /**
     * Starts as the screen size. Index 0 is the width and index 1 the height, and both feed the
     * resize parameters and the half-size cover decode.
     */
    private int[] containerDimen = DisplayUtils.getScreenSize(getActivity());
    private SVResizeImageView firstFrameView; // 第一帧view

    private BeatEntity beatEntity;
    private int beatPosition;

    private final PreviewContract.Presenter presenter;
    /**
     * While false, updateLoadingState drops every report. setBeat sets it back to true.
     */
    private boolean loadingEnabled = true;
    private BeatEntity.BeatUser beatUser;
    /**
     * True only after a tap paused a playing demo. It keeps onResume from hiding the play button
     * and makes the next resume tap hide the first frame.
     */
    private boolean pausedByUser;


    public BeatPreviewDelegate(Activity act, PreviewContract.Presenter p) {
        super(act);
        this.presenter = p;
        this.presenter.setListener(new TemplatePreviewController.ControllerListener() {

        });
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        this.mView = view;
        bindViews(this.mView);
        updateContainerDimen();
        this.presenter.attachView(this);
    }

    /**
     * The cover and surface both use mode 4 with a 9:16 aspect. The player gets only the container
     * size.
     */
    private void updateContainerDimen() {
        if (playerView != null && containerDimen != null) {
            Logger.debug("VideoTemplateDelegate", " PlayerViewContainerDimen =" + Arrays.toString(containerDimen));
            firstFrameView.setResizeParams(4, containerDimen[0], containerDimen[1], 9, 16);
            playerView.setContainerDimen(4, containerDimen[0], containerDimen[1]);
            surfaceView.setResizeParams(4, containerDimen[0], containerDimen[1], 9, 16);
            playerView.requestLayout();
        }
    }

    public SVPlayerView getPlayerView() {
        return playerView;
    }

    public ResizeSurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void onPause() {
        super.onPause();
        setPlayButtonVisible(true);
    }

    @Override
    public void onResume() {
        if (!isPausedByUser()) {
            setPlayButtonVisible(false);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindViews(View view) {
        useTempButton = view.findViewById(R.id.tv_use_temp);
        playerView = view.findViewById(R.id.sv_player);
        surfaceView = view.findViewById(R.id.sfv);
        firstFrameView = view.findViewById(R.id.iv_first_frame);
        progressView = view.findViewById(R.id.progress);
        smallLoadingView = view.findViewById(R.id.sv_small_loading);
        retryView = view.findViewById(R.id.ll_retry);
        playButton = view.findViewById(R.id.iv_play_button);
        userInfoView = view.findViewById(R.id.ll_user_info);
        userHeadView = view.findViewById(R.id.fiv_user_head);
        followButton = view.findViewById(R.id.fx_svp_follow_btn);
        userNameView = view.findViewById(R.id.tv_user_name);
        identityView = view.findViewById(R.id.iv_identity);
        selectedCountView = view.findViewById(R.id.tv_selected_count);


        followButton.setOnClickListener(this);
        useTempButton.setOnClickListener(this);
        retryView.setOnClickListener(this);
        playerView.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
    }

    /**
     * An array is created only when none exists. Its entries are then set to the arguments and the
     * resize is applied again.
     */
    public void setContainerDimen(int width, int height) {
        if (containerDimen == null) {
            View parent = (View) playerView.getParent();
            containerDimen = new int[]{parent.getWidth(), parent.getHeight()};
        }

        containerDimen[0] = width;
        containerDimen[1] = height;
        updateContainerDimen();
    }

    /**
     * A null beat, audio or conf returns at once and leaves the page showing the previous beat.
     */
    public void setBeat(BeatEntity beat, int index) {
        if (beat == null) {
            return;
        }
        if (beat.audio == null) {
            return;
        }
        if (beat.conf == null) {
            return;
        }

        pausedByUser = false;
        setPlayButtonVisible(false);

        loadingEnabled = true;
        // Only beat markers of type 1 are drawn, spread over the template's video_duration.
        progressView.setBeats(BeatTimings.getBeatsForType(beat.audio, 1), beat.conf.video_duration);
        this.beatPosition = index;
        this.beatEntity = beat;
        loadCoverImage(this.beatEntity.conf.video_cover);

        // Playback of the previous beat stops before the new user is bound. The cover was already
        // requested above.
        this.presenter.stopPlayback();
        this.beatUser = beat.beatUser;
        bindUser(beatUser);
        if (beat.isTemplateType()) {
            useTempButton.setText("使用模板");
            // For example, min 3 and max 3 gives "可导入3段素材", while min 2 and max 5 gives
            // "可导入2-5段素材".
            if (beat.conf.min_media == beat.conf.max_media) {
                selectedCountView.setText(String.format("可导入%d段素材", beat.conf.min_media));
            } else {
                selectedCountView.setText(String.format("可导入%d-%d段素材", beat.conf.min_media, beat.conf.max_media));
            }
            selectedCountView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the row's layout space, so the page does not shift between beat
            // types.
            selectedCountView.setVisibility(View.INVISIBLE);
        }
    }

    public BeatEntity.BeatUser getBeatUser() {
        return beatUser;
    }

    private void bindUser(BeatEntity.BeatUser user) {
        if (user == null) {
            userInfoView.setVisibility(View.INVISIBLE);
            return;
        }
        userInfoView.setVisibility(View.INVISIBLE);
    }

    /**
     * The button is hidden when the beat's user has the logged-in kugouId. Otherwise it is shown,
     * then hidden again if isFollow is true.
     */
    private void updateFollowButton(boolean isFollow, boolean isAnim) {
        if (beatUser != null && (UserInfoManager.getKugouId() == beatUser.kugouId)) {
            followButton.setVisibility(View.GONE);
            return;
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        if (isFollow) {
            if (isAnim) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The URL goes into the view's tag so a late load for an earlier beat can be dropped. The
     * bitmap is decoded at half the container size, so a 1080x1920 container requests 540x960.
     */
    public void loadCoverImage(String firstFrame) {
        if (firstFrameView == null) {
            return;
        }
        if (!TextUtils.isEmpty(firstFrame)) {
            ImageSize imageSize = new ImageSize(containerDimen[0] / 2, containerDimen[1] / 2);
            firstFrameView.setTag(firstFrame);
            AppContext.getImageLoader().displayImageSized(firstFrame, firstFrameView, imageSize.getWidth(), imageSize.getHeight(), R.drawable.fx_pub_empty_background, new EmptyImageLoadingListener() {
                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    firstFrameView.post(new Runnable() {
                        @Override
                        public void run() {
                            // skip if the view has since been bound to another cover
                            if (firstFrameView == null || firstFrameView.getTag() == null || !firstFrameView.getTag().equals(imageUri)) {
                                return;
                            }
                            // The loaded bitmap's own width and height set the aspect, not the
                            // fixed 9:16 used in updateContainerDimen.
                            firstFrameView.setResizeParams(4, containerDimen[0], containerDimen[1], loadedImage.getWidth(), loadedImage.getHeight());
                            firstFrameView.setImageBitmap(loadedImage);
                        }
                    });

                }
            });

        } else {
            // Clearing the tag makes any pending load for an older URL fail the tag check. The
            // placeholder drawable is set directly.
            firstFrameView.setTag(null);
            ImageLoader.setImageUrl(firstFrameView, firstFrame, R.drawable.fx_pub_empty_background, false);
        }
    }

    public void setFirstFrameVisible(final boolean visible) {
        // isShown also depends on ancestor visibility, and no change is posted when it already
        // matches the target. The change is posted so it runs on the view's UI thread.
        if (firstFrameView != null && firstFrameView.isShown() != visible) {
            firstFrameView.post(new Runnable() {
                @Override
                public void run() {
                    if (firstFrameView != null) {
                        firstFrameView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void setSmallLoadingVisible(boolean visible) {
        if (smallLoadingView != null) {
            smallLoadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setRetryVisible(boolean visible) {
        if (retryView != null) {
            retryView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setPlayButtonVisible(boolean visible) {
        // The button never appears over the retry or loading overlay. Callers therefore hide the
        // play button before showing either one, or the hide would be skipped.
        if (playButton == null || retryView == null || smallLoadingView == null) {
            return;
        }
        if (retryView.isShown() || smallLoadingView.isShown()) {
            return;
        }

        playButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    public void updateLoadingState(final boolean isVideoReady, final boolean isAudioReady, final boolean hasError) {
        // Reports may come from any thread, so they are posted to the main thread.
        ThreadExecutor.MAIN.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("updateLoadingState  isVideoReady " + isVideoReady + "  isAudioReady = " + isAudioReady);

                if (!loadingEnabled) {
                    return;
                }
                // Order matters: loading is hidden first, then play, then retry is shown, since
                // the play guard would ignore the call once retry is visible.
                if (hasError) {
                    setSmallLoadingVisible(false);
                    setPlayButtonVisible(false);
                    setRetryVisible(true);
                    return;
                }

                // Only when both tracks are ready are the overlays cleared and the first frame
                // shown. One ready track alone still counts as loading.
                if (isAudioReady && isVideoReady) {
                    setSmallLoadingVisible(false);
                    setRetryVisible(false);
                    setPlayButtonVisible(false);
                    setFirstFrameVisible(true);
                } else {
                    // Retry and play are hidden before the spinner appears, for the same guard
                    // reason.
                    setRetryVisible(false);
                    setPlayButtonVisible(false);
                    setSmallLoadingVisible(true);
                }
            }
        });
    }

    /**
     * Both overlays are hidden whatever the value passed. The play button is left as it is.
     */
    public void setLoadingEnabled(boolean enable) {
        loadingEnabled = enable;
        setSmallLoadingVisible(false);
        setRetryVisible(false);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.tv_use_temp) {
            presenter.chooseMaterials();
        } else if (viewId == R.id.ll_retry) {
            presenter.restartPlayback();
        } else if (viewId == R.id.sv_player || viewId == R.id.sfv) {
            if (beatEntity != null) {
                // The event type is "2" for a template and "1" otherwise. It is sent only when a
                // beat is set.
                StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "6", "", StatisticsParams
                        .create()
                        .put("hash", beatEntity.audio.hash)
                        .put("type", beatEntity.isTemplateType() ? "2" : "1")
                        .build());
            }
            // pausedByUser is set true when a tap pauses the demo and cleared when a tap resumes it.
            // The first frame is hidden only on a resume that follows such a pause.
            if (this.presenter.hasPlaying()) {
                setPlayButtonVisible(true);
                pausedByUser = true;
                this.presenter.pauseDemo();
            } else {
                setPlayButtonVisible(false);
                if (pausedByUser) {
                    setFirstFrameVisible(false);
                }
                pausedByUser = false;
                this.presenter.resumeDemo();
            }

        } else if (viewId == R.id.fx_svp_follow_btn) {
            // The tap does nothing unless the LoginChecker check passes and a user is bound. With
            // no network a toast is shown, and when logged out the login screen opens.
            if (!LoginChecker.check() || beatUser == null) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.fx_network_error_off));
            } else if (!UserInfoManager.isLogin()) {
                ActivityHelper.startLogin(mActivity);
            } else if (!beatUser.isFollow) {
                StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "7", "", StatisticsParams.create().put("hash", beatEntity.audio.hash).build());
                toggleFollow(beatUser.isFollow);
            }
        }
    }

    /**
     * Calls into FollowHelper for beatUser.kugouId, passing true as the third argument. The button
     * is updated later through onEventMainThread.
     */
    private void toggleFollow(boolean isFollow) {
        if (isFollow) {
            FollowHelper.unfollow(getActivity(), beatUser.kugouId, true);
        } else {
            FollowHelper.follow(getActivity(), beatUser.kugouId, true);
        }
    }

    public void onEventMainThread(LiveRoomEvent event) {
        // Action 1 counts as followed and any other action as not followed. The button is updated
        // without animation.
        boolean isFollow = event.action == 1;
        updateFollowButton(isFollow, false);
    }

    /**
     * Read by onResume to decide whether the play button stays visible.
     */
    public boolean isPausedByUser() {
        return pausedByUser;
    }
}
