/*
 * Drives the like button of a video player page: it shows whether the current video is liked,
 * sends like, unlike and anonymous-like requests, and plays the icon and floating-heart
 * animations. Playback and visibility callbacks (updateOpus, onProgressChanged,
 * onVisibilityChanged) call queryLikeState to load the server state, while taps reach doLike
 * through clickLike, likeAt or handleLikeLayoutClick. doLike checks the network and login, flips
 * the shared liked flag, and updates the icon and count before the request answers. A failing
 * request calls revertLike to undo that change. queryLikeState does nothing until attachView has
 * run, and the view updates use the views attachView looks up.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.base.helper.DKConfigHelper;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.BooleanStringEvent;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.player.protocol.AnonLikeProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.IsLikeProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.LikeVideoProtocol;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * 点赞功能代理
 */
public class LikeDelegate extends BasePlayerDelegate {
    private PlayerController playerController;
    private View likeMainLayout;
    private ImageView supportIcon;
    private TextView likeCountView;
    private FrameLayout likeAnimLayout;
    private boolean viewAttached;
    /**
     * True while an is-liked query is in flight for the video whose id is in likeQueryId; the pair
     * lets only the newest query's callbacks act.
     */
    private boolean likeRequesting;
    private String likeQueryId;
    /**
     * Local like state of the current video, changed at once on a tap and restored by revertLike
     * when the request fails; the icon is kept in step with it.
     */
    private boolean liked = false;

    /**
     * Heart ImageViews whose fly-up animation has ended; they stay in likeAnimLayout and are
     * reused by showHeartEffect instead of adding new views.
     */
    private LinkedList<ImageView> recycledHearts = new LinkedList<>();
    private boolean doubleClickTipShown = false;
    /**
     * Decided once in the constructor; when true, showHeartEffect hands the heart to the host as
     * an event instead of drawing it here.
     */
    private boolean useLocalEffect = true;
    private ComponentHost messageSender;

    /**
     * Looks up the PlayerController service from the host, which doLike and onLikeLayoutClick
     * need. useLocalEffect is false only on API level O or higher when Build.BRAND equals the
     * given brand string; every other device gets true.
     */
    public LikeDelegate(Activity activity, ComponentHost messageSender) {
        super(activity);
        this.messageSender = messageSender;
        playerController = messageSender.getService(PlayerController.class);
        useLocalEffect = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || !TextUtils.equals("Xiaomi", Build.BRAND);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        likeMainLayout = view.findViewById(R.id.fx_svp_like_main_layout);
        supportIcon = (ImageView) view.findViewById(R.id.fx_svp_support_iv);
        likeCountView = (TextView) view.findViewById(R.id.fx_svp_like_count);
        likeAnimLayout = (FrameLayout) view.findViewById(R.id.fx_svp_like_anim_layout);
        // queryLikeState checks this flag, so no query is sent before the views exist.
        viewAttached = true;
    }

    public void queryLikeState() {
        // The likeRequesting flag allows one query per video at a time; only the latest query's
        // success, network error or failure clears it, and older answers are ignored.
        if (!viewAttached || opusInfo == null || TextUtils.isEmpty(opusInfo.id)
                || (likeRequesting && TextUtils.equals(opusInfo.id, likeQueryId))) {
            return;
        }
        final String queryId = opusInfo.id;
        likeQueryId = queryId;
        likeRequesting = true;
        new IsLikeProtocol(getActivity().getApplicationContext())
                .requestIsLiked(opusInfo.id, new FxProtocolClient.ResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.equals(queryId, likeQueryId)) {
                            return;
                        }
                        likeRequesting = false;
                        if (TextUtils.isEmpty(result) || isHostInvalid()) {
                            return;
                        }
                        // A like the user made locally while the query was pending wins; the
                        // server answer cannot turn the icon back to unliked.
                        if (liked) {
                            return;
                        }
                        try {
                            // Boolean.valueOf yields true only for the text "true", ignoring case;
                            // any other non-empty answer is treated as not liked.
                            if (Boolean.valueOf(result)) {
                                liked = true;
                                supportIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);

                            } else {
                                liked = false;
                                supportIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onNetworkError() {
                        if (TextUtils.equals(queryId, likeQueryId)) {
                            likeRequesting = false;
                        }
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        if (TextUtils.equals(queryId, likeQueryId)) {
                            likeRequesting = false;
                        }
                    }
                });
    }

    @Override
    public void updateOpus(OpusInfo opusInfo, boolean isV, boolean isShowing) {
        super.updateOpus(opusInfo, isV, isShowing);
        // Negative server counts are shown as 0, and later like and unlike steps start from that
        // value.
        if (this.opusInfo.likes < 0) {
            this.opusInfo.likes = 0;
        }
        likeCountView.setText(NumberUtils.formatCount(this.opusInfo.likes));
        queryLikeState();
    }

    public void clickLike() {
        // The tip is shown only when this tap is going to like the video, not when it unlikes it.
        if (!liked) {
            showDoubleClickTip();
        }
        // A button click ignores where the touch was; the heart appears at the screen centre, and
        // isClickBtn is true so an already liked video may be unliked.
        doLike(DisplayUtils.getScreenWidth(getActivity()) / 2, DisplayUtils.getScreenHeight(getActivity()) / 2, true);
    }

    public void likeAt(float x, float y, boolean isClickBtn) {
        // A double tap that lands on the like button area draws its heart at the screen centre
        // instead of under the finger.
        if (isInLikeLayout(x, y)) {
            x = (float) (DisplayUtils.getScreenWidth(getActivity()) / 2);
            y = (float) (DisplayUtils.getScreenHeight(getActivity()) / 2);
        }
        doLike(x, y, isClickBtn);
    }

    private void doLike(float x, float y, boolean isClickBtn) {
        if (opusInfo == null) {
            return;
        }

        // Nothing changes locally when offline, so no revert is ever needed for this case.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.fx_network_error_off));
            return;
        }

        if (needLogin()) {
            // Request code 1000 is matched in onActivityResult, which repeats the like after a
            // login.
            ActivityHelper.startLoginFromActivity(mActivity, 1000);
            return;
        }

        // 已经点过赞、点击的是按钮且允许取消时，取消点赞
        if (liked && playerController.isUnlikeEnabled() && isClickBtn) {
            liked = false;
            sendLike(liked, x, y, isClickBtn);
        } else if (!liked) {
            liked = true;
            if (UserInfoManager.isLogin()) {
                sendLike(liked, x, y, isClickBtn);
            } else {
                // With no login, needLogin has already let this through, so the like goes through
                // the anonymous request.
                anonymousLike(isClickBtn);
            }
            showHeartEffect(x, y);
        } else {
            playLikeAnimation();
            showHeartEffect(x, y);
        }
    }

    /**
     * 未登录时，匿名点赞关闭或距上次切换展示状态不足配置间隔则需要登录
     */
    private boolean needLogin() {
        // Despite its name, this flag is true when the switcher config is 0. In that case every
        // logged-out user must log in.
        boolean enableAnonymousLike = DKConfigHelper.getInt("dk_video_like_customer_switcher", 0) == 0;
        long interval = DKConfigHelper.getLong("dk_video_like_customer_duration", 5L);
        // Otherwise a logged-out user must log in only if less than interval has passed since
        // lastVisibleTime. For example, with interval 5, lastVisibleTime 100 and current time 103,
        // 3 < 5, so login is required.
        return !UserInfoManager.isLogin() && (enableAnonymousLike || (DisplayUtils.getCurrentTime() - lastVisibleTime) < interval);
    }

    /**
     * 发送点赞
     */
    private void sendLike(final boolean like, float x, float y, final boolean isClickBtn) {
        // The icon and count change before the request is sent; the failure callbacks restore liked,
        // the icon and the count.
        if (!like) {
            playUnlikeAnimation();
            updateLikeView(false);
        } else {
            playLikeAnimation();
            updateLikeView(true);
        }

        // Captured so revertLike can tell whether the failing answer still belongs to the video on
        // screen.
        final String likeId = opusInfo.getId();
        new LikeVideoProtocol(getActivity())
                .requestLike(opusInfo.getId(), like, new FxProtocolClient.ResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        if (like) {
                            // Posts the new state with the video id on the global EventBus whether
                            // the change was a like or an unlike.
                            EventBus.getDefault().post(new BooleanStringEvent(true, opusInfo.getId()));
                            // Only one statistics event is reported: the anonymous-success event
                            // when logged out and the switcher is 1, else the button or
                            // double-click event.
                            if (!UserInfoManager.isLogin() && DKConfigHelper.getInt("dk_video_like_customer_switcher", 0) == 1) {
                                StatisticsReporter.onEvent("dk_video_play_anon_like_success", opusInfo.getId(), "", BeatPointStatistics.buildVideoInfo(opusInfo));
                            } else if (isClickBtn) {
                                StatisticsReporter.onEvent("dk_video_play_praise_click_success", opusInfo.getId(), "", StatisticsParams.create()
                                        .put("videoFrom", opusInfo.videoFrom)
                                        .put("recommendId", opusInfo.recommendId)
                                        .put("userflag", AppContextHolder.getProcessFlag())
                                        .build());
                            } else {
                                StatisticsReporter.onEvent("dk_video_play_double_click_success", opusInfo.getId(), "", BeatPointStatistics.buildVideoInfo(opusInfo));
                            }

                        } else {
                            EventBus.getDefault().post(new BooleanStringEvent(false, opusInfo.getId()));
                        }

                    }

                    @Override
                    public void onNetworkError() {
                        revertLike(likeId, like);
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        revertLike(likeId, like);
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the icon bounce; each animator's cancel listener puts the icon's scale back to 1.
        cancelAnimations();
    }

    private AnimatorSet likeAnimator = null;
    private AnimatorSet unlikeAnimator = null;

    private void playLikeAnimation() {
        // The set is built on first use and reused; because it holds supportIcon, attachView must
        // have run before the first call.
        if (likeAnimator == null) {
            likeAnimator = new AnimatorSet();
            likeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled ObjectAnimator leaves the view at its current scale, so the icon
                    // is reset to full size here.
                    if (supportIcon != null) {
                        supportIcon.setScaleX(1f);
                        supportIcon.setScaleY(1f);
                    }
                }
            });

            // Keyframes 1.0, 0.8, 1.2, 1.0 over 400 ms give a shrink-then-overshoot bounce on both
            // axes together.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(supportIcon, "scaleX", new float[]{1.0F, 0.8F,
                    1.2F, 1.0F}).setDuration(400L);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(supportIcon, "scaleY", new float[]{1.0F, 0.8F,
                    1.2F, 1.0F}).setDuration(400L);

            likeAnimator.play(scaleX).with(scaleY);
        }
        // A tap during a running bounce does not restart it; the bounce just finishes.
        if (!likeAnimator.isStarted()) {
            likeAnimator.start();
        }
    }

    private void cancelAnimations() {
        if (likeAnimator != null) {
            likeAnimator.cancel();
        }
        if (unlikeAnimator != null) {
            unlikeAnimator.cancel();
        }
    }

    /**
     * Changes the icon and count by one and clamps the result. For example, a like from 0 gives 1,
     * and an unlike from 0 gives -1, which is clamped back to 0.
     */
    private void updateLikeView(boolean like) {
        if (like) {
            supportIcon.setImageResource(R.drawable.dk_pub_play_icon_zan02_68x68);
            opusInfo.likes++;
            if (opusInfo.likes < 1) {
                opusInfo.likes = 1;
            }
        } else {
            supportIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
            opusInfo.likes--;
            if (opusInfo.likes < 0) {
                opusInfo.likes = 0;
            }
        }
        likeCountView.setText(NumberUtils.formatCount(opusInfo.likes));
    }

    private void playUnlikeAnimation() {
        if (unlikeAnimator == null) {
            unlikeAnimator = new AnimatorSet();
            unlikeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (supportIcon != null) {
                        supportIcon.setScaleX(1f);
                        supportIcon.setScaleY(1f);
                    }
                }
            });

            // The unlike bounce only shrinks to 0.4 and returns to 1.0 within 400 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(supportIcon, "scaleX", new float[]{1.0F, 0.4F,
                    1.0F}).setDuration(400L);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(supportIcon, "scaleY", new float[]{1.0F, 0.4F,
                    1.0F}).setDuration(400L);

            unlikeAnimator.play(scaleX).with(scaleY);
        }
        if (!unlikeAnimator.isStarted()) {
            unlikeAnimator.start();
        }
    }

    private void showDoubleClickTip() {
        // The persisted preference, not the field, decides; so the tip appears once for the whole
        // app install rather than once per delegate.
        doubleClickTipShown = (boolean) SharedPreferencesUtil.get(mActivity, "is_show_double_click_like", false);
        if (!doubleClickTipShown) {
            doubleClickTipShown = true;
            SharedPreferencesUtil.put(mActivity, "is_show_double_click_like", true);
            ToastUtils.showToast(getActivity(), "双击屏幕也能点赞哦", Gravity.CENTER);
        }
    }

    public synchronized void showHeartEffect(float x, float y) {
        if (isHostInvalid()) {
            return;
        }
        // In this mode the tap point is sent to the host as event 102 in a Bundle, and no local
        // view is created.
        if (useLocalEffect && messageSender != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_key_object", new PointF(x, y));
            messageSender.onEvent(102, bundle);
            return;
        }
        final ImageView target;
        // A new heart is added to likeAnimLayout only when none can be reused; a reused view is
        // already a child and only gets moved.
        if (recycledHearts.isEmpty()) {
            target = new ImageView(getActivity());
            target.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            target.setImageResource(R.drawable.dk_pub_play_icon_zan02_136x136);
            // The point is shifted left and up by half of the converted 67 and 65 dp sizes.
            target.setX(x - DisplayUtils.dip2px(getActivity(), 67.0F) / 2);
            target.setY(y - DisplayUtils.dip2px(getActivity(), 65.0F) / 2);
            likeAnimLayout.addView(target);
        } else {
            target = recycledHearts.poll();
            target.setX(x - DisplayUtils.dip2px(getActivity(), 67.0F) / 2);
            target.setY(y - DisplayUtils.dip2px(getActivity(), 65.0F) / 2);
        }

        ObjectAnimator translateXStep1 = ObjectAnimator.ofFloat(target, "translationX",
                new float[]{target.getX(), target.getX() - 9}).setDuration(200);
        ObjectAnimator translateYStep1 = ObjectAnimator.ofFloat(target, "translationY",
                new float[]{target.getY(), target.getY() - 12}).setDuration(200);

        ObjectAnimator scaleXStep1 = ObjectAnimator.ofFloat(target, "scaleX",
                new float[]{1.2f, 0.8f}).setDuration(200);
        ObjectAnimator scaleYStep1 = ObjectAnimator.ofFloat(target, "scaleY",
                new float[]{1.2f, 0.8f}).setDuration(200);
        ObjectAnimator rotationXStep1 = ObjectAnimator.ofFloat(target, "rotationX",
                new float[]{-11, 0}).setDuration(200);
        ObjectAnimator rotationYStep1 = ObjectAnimator.ofFloat(target, "rotationY",
                new float[]{-11, 0}).setDuration(200);

        ObjectAnimator scaleXStep2 = ObjectAnimator.ofFloat(target, "scaleX",
                new float[]{0.8f, 1}).setDuration(300);
        ObjectAnimator scaleYStep2 = ObjectAnimator.ofFloat(target, "scaleY",
                new float[]{0.8f, 1}).setDuration(300);

        ObjectAnimator translateXEnd = ObjectAnimator.ofFloat(target, "translationX",
                new float[]{target.getX(), target.getX()}).setDuration(500);
        ObjectAnimator translateYEnd = ObjectAnimator.ofFloat(target, "translationY",
                new float[]{target.getY(), target.getY() - 433}).setDuration(500);
        ObjectAnimator alphaEnd = ObjectAnimator.ofFloat(target, "alpha",
                new float[]{1f, 0f}).setDuration(500);

        // Three groups play with their parts together: step 1 (200 ms), step 2 (300 ms) and the
        // end group (500 ms).
        AnimatorSet set = new AnimatorSet();
        set.play(translateXStep1).with(translateYStep1).with(scaleXStep1).with(scaleYStep1).with(rotationXStep1).with(rotationYStep1);
        set.play(scaleXStep2).with(scaleYStep2);
        set.play(translateXEnd).with(translateYEnd).with(alphaEnd);
        // Both before calls are anchored on translateXStep1, so step 2 and the end group start
        // together once step 1 ends. That gives step 1 at 0–200 ms, step 2 at 200–500 ms and the
        // rise and fade at 200–700 ms.
        set.play(translateXStep1).before(scaleXStep2).before(translateXEnd);
        set.start();

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isHostInvalid()) {
                    return;
                }
                // Only a finished animation returns the view to the pool; it stays in the layout
                // for the next showHeartEffect.
                recycledHearts.add(target);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Set on every call to setShowing; needLogin compares the current time against it.
     */
    private long lastVisibleTime = 0L;

    @Override
    public void setShowing(boolean isShowing, boolean userInteract) {
        super.setShowing(isShowing, userInteract);
        // Animations are cancelled only when hiding, but the time is recorded on every show and
        // hide.
        if (!this.isShowing) {
            cancelAnimations();
        }
        lastVisibleTime = DisplayUtils.getCurrentTime();
    }

    @Override
    public void onVisibilityChanged(boolean isContinue) {
        // The like state is queried again only while this page is showing.
        if (isContinue && isShowing) {
            queryLikeState();
        }
    }

    private void onLikeLayoutClick() {
        // The like runs only when LoginChecker.check passes; the click statistics use the video
        // the PlayerController reports as current.
        if (LoginChecker.check()) {
            clickLike();
            StatisticsReporter.onEvent("dk_video_play_praise_click", playerController.getCurrentVideoId(), "", BeatPointStatistics.buildVideoInfo(playerController.getCurrentOpus()));
        }
    }

    @Override
    public void onProgressChanged(int state) {
        super.onProgressChanged(state);
        // For these two progress states the local like is forgotten and the icon reset before
        // asking the server again. A query already pending for the same video is not repeated.
        if (state == 260 || state == 257) {
            liked = false;
            if (supportIcon != null) {
                supportIcon.setImageResource(R.drawable.dk_pub_play_icon_zan01_68x68);
            }
            queryLikeState();
        }
    }

    private void revertLike(String id, boolean like) {
        // The undo is skipped when the page is gone, another video is shown, or liked has already
        // changed again. For example, a failed like with liked still true sets liked to false and
        // takes one off the count.
        if (isHostInvalid() || opusInfo == null || !TextUtils.equals(id, opusInfo.getId()) || liked != like) {
            return;
        }
        liked = !like;
        updateLikeView(!like);
    }

    /**
     * Same icon and count change as the start of sendLike, used here by the anonymous path.
     */
    private void animateLike(boolean like) {
        if (like) {
            playLikeAnimation();
            updateLikeView(true);
        } else {
            playUnlikeAnimation();
            updateLikeView(false);
        }
    }

    /**
     * 匿名点赞
     */
    private void anonymousLike(final boolean isClickBtn) {
        // The icon and count update at once; a failed anonymous request restores them.
        animateLike(true);
        // Captured so a late failure only reverts the video that was liked.
        final String likeId = opusInfo.getId();
        new AnonLikeProtocol(getActivity())
                .requestAnonLike(opusInfo.id, new FxProtocolClient.ResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        if (isHostInvalid()) {
                            return;
                        }
                        if (!UserInfoManager.isLogin() && DKConfigHelper.getInt("dk_video_like_customer_switcher", 0) == 1) {
                            StatisticsReporter.onEvent("dk_video_play_anon_like_success", opusInfo.getId(), "", BeatPointStatistics.buildVideoInfo(opusInfo));
                        } else if (isClickBtn) {
                            StatisticsReporter.onEvent("dk_video_play_praise_click_success", opusInfo.getId(), "", StatisticsParams.create()
                                    .put("videoFrom", opusInfo.videoFrom)
                                    .put("recommendId", opusInfo.recommendId)
                                    .put("userflag", AppContextHolder.getProcessFlag())
                                    .build());
                        } else {
                            StatisticsReporter.onEvent("dk_video_play_double_click_success", opusInfo.getId(), "", BeatPointStatistics.buildVideoInfo(opusInfo));
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // A network error is handled the same way as a failure with code -1.
                        onFail(-1, "");
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        if (isHostInvalid()) {
                            return;
                        }
                        revertLike(likeId, true);
                    }
                });
        // Runs as soon as the request is sent, without waiting for its answer; the login tip is
        // shown only the first time.
        showLoginTipOnce();
    }

    private void showLoginTipOnce() {
        // State 0 means the tip was never shown; it is set to 1 right after the toast, so later
        // anonymous likes skip it.
        int state = (int) SharedPreferencesUtil.get(getActivity(), "key_customer_first_like_state", 0);
        if (state == 0) {
            ToastUtils.showToastWithDuration(getActivity(), "登录后点赞才方便你找到喜欢的视频嗷", Toast.LENGTH_LONG);
            SharedPreferencesUtil.put(getActivity(), "key_customer_first_like_state", 1);
        }
    }

    /**
     * Reused buffer for getLocationOnScreen, so a hit test does not create a new array.
     */
    private int[] location = new int[2];

    private boolean isInLikeLayout(float x, float y) {
        if (likeMainLayout != null) {
            likeMainLayout.getLocationOnScreen(location);
            // If either screen coordinate is 0, the layout counts as not placed yet and never
            // matches. Bounds are inclusive. For example, a 150×150 layout at (900, 1200) matches
            // (950, 1250) and (1050, 1350).
            if (location[0] != 0 && location[1] != 0) {
                if (location[0] <= x && x <= (location[0] + likeMainLayout.getWidth())) {
                    if (location[1] <= y && y <= (location[1] + likeMainLayout.getHeight())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the point hit the like layout and was handled here, so the caller can
     * treat the touch as used.
     */
    public boolean handleLikeLayoutClick(float x, float y) {
        if (isInLikeLayout(x, y)) {
            onLikeLayoutClick();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 is the one doLike uses to start login. If the page is still showing
        // and the user is now logged in, the like is repeated as a button click at the screen
        // centre.
        if (isShowing && requestCode == 1000 && UserInfoManager.isLogin()) {
            clickLike();
        }
    }
}
