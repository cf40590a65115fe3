/*
 * Shows a share-guide bubble in the player. A message with what equal to 1 triggers a once-per-day
 * check. After a delay, the first showing of the day plays the full sequence: icon swap, tip text
 * widening in, pulsing, and the text collapsing after six seconds. Later showings play only the
 * icon swap and pulse. The tip layout is inflated lazily from the root passed to attachView, and
 * it swaps visibility with a separate share icon in that root. The animator set is rebuilt on
 * every run because resetTips clears it, and hiding, leaving the showing state or onDestroy cancel
 * it. Two event handlers act on share events for the opus currently playing.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.AnimUtils;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.common.utils.MessageIdUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.delegate.BasePlayerDelegate;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.MessageContract;

/**
 * 吐泡泡提示
 */

public class ShareAbModeGuideDelegate extends BasePlayerDelegate implements MessageContract.MessageView<MessageContract.MessagePresenter> {

    /**
     * Public identifier produced by MessageIdUtil from this class's hash code.
     */
    public static final int MSG_ID = MessageIdUtil.generateId(ShareAbModeGuideDelegate.class.hashCode());

    /**
     * shareIv and defaultShareIv come from the inflated tip layout, while fxShareIv is looked up
     * in the root view and is shown whenever the tip layout is hidden.
     */
    private View shareIv, defaultShareIv, fxShareIv;
    private TextView tipsText;
    private ViewStub tipsStub;
    private Handler handler;
    /**
     * Posted by showForDay; when shownToday is false it sets it before running the full sequence,
     * so a later run of the same runnable takes the short icon-swap-and-pulse path.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!shownToday) {
                shownToday = true;
                showWithAnim();

            } else {
                showTipsAnim();
            }
        }
    };
    private PlayerController playerController;
    private View contentView;
    private AnimatorSet tipsAnimator;
    /**
     * Set by showForDay when today's date matches the stored date for the message key, and by the
     * runnable once the full sequence has been started.
     */
    private boolean shownToday;
    private MessageContract.MessagePresenter presenter;
    /**
     * Set by attachView and cleared by onDestroy; setShowing does nothing while it is false.
     */
    private boolean attached;

    public ShareAbModeGuideDelegate(Activity mActivity, PlayerController playerController) {
        super(mActivity);
        this.playerController = playerController;
        // Main-looper handler, so the delayed runnable and the animators it starts run on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void attachView(View rootView) {
        contentView = rootView;
        attached = true;
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // The tip layout and fxShareIv swap: hiding shows fxShareIv, showing makes it INVISIBLE so
        // it keeps its layout space.
        if (mView != null) mView.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (fxShareIv != null) fxShareIv.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);

        // On hide the running set is cancelled and dropped, so the next show builds a new one.
        if (hide) {
            if (tipsText != null) tipsText.setAlpha(0f);
            if (tipsAnimator != null) {
                tipsAnimator.cancel();
                this.tipsAnimator = null;
            }
        }
    }

    /**
     * Needs contentView from attachView. The first call inflates the ViewStub; if no stub is found
     * the layout is looked up by its own id, and if neither exists mView stays null and callers
     * return early.
     */
    private void initTipsView() {
        if (mView == null) {
            tipsStub = (ViewStub) contentView.findViewById(R.id.sv_a_test_mode_vs);

            mView = tipsStub == null ? contentView.findViewById(R.id.sv_a_test_mode_rl) : tipsStub.inflate();
            if (mView == null) {
                return;
            }
            shareIv = mView.findViewById(R.id.sv_share_iv);
            defaultShareIv = mView.findViewById(R.id.sv_share_iv_def);
            tipsText = (TextView) mView.findViewById(R.id.sv_share_desc);
            // Looked up in the root, not inside the tip layout.
            fxShareIv = contentView.findViewById(R.id.fx_svp_share_iv);

            // Tapping the tip area forwards command 2 to the presenter, if one has been set.
            mView.findViewById(R.id.sv_share_ab_mode_rl)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (presenter != null) {
                                presenter.handleCommand(2, null);
                            }
                        }
                    });
        }
    }

    @Override
    public void setShowing(boolean isShowing, boolean playerPlaying) {
        super.setShowing(isShowing, playerPlaying);
        // Before attachView nothing has been inflated, so there is nothing to reset.
        if (!attached) {
            return;
        }
        if (!isShowing) {
            resetTips();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 1 is handled; arg1 selects the per-day preference key.
        if (msg.what == 1) {
            showForDay(msg.arg1);
        }
    }

    private void showForDay(int msgId) {
        if (!isShowing) {
            return;
        }
        // Example: arg1 7 gives key share_ab_mode_day_7; on the first call today the stored value
        // differs from today's formatted date, so today is stored and the wait is 2000 ms; a
        // second call the same day matches and waits 500 ms.
        String day_tag = "share_ab_mode_day_" + msgId;
        String date = (String) SharedPreferencesUtil.get(getActivity(), day_tag, "");
        String cur = DateTimeUtil.formatDate(System.currentTimeMillis());
        shownToday = TextUtils.equals(date, cur);
        if (!shownToday) {
            SharedPreferencesUtil.put(getActivity(), day_tag, cur);
        }
        // Removing first keeps at most one pending run, so repeated messages restart the delay
        // instead of stacking runs.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, shownToday ? 500 : 2000);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isAlive() {
        // Alive as long as the base class reports the host as valid.
        return !isHostInvalid();
    }

    @Override
    public void setPresenter(MessageContract.MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        attached = false;
        // The set is cancelled; removeCallbacksAndMessages(null) also drops any other message or
        // callback queued on this handler.
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
        }
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacksAndMessages(null);
    }

    public void onEventMainThread(ShareAbModeEvent e) {
        // Acts only while showing and only when the event's opus id equals the id of the opus now
        // playing.
        if (e != null && isShowing) {
            OpusInfo opus = playerController.getCurrentOpus();
            if (opus != null && TextUtils.equals(e.opusId, opus.id)) {
                ShareVipDialog.shareReward(getActivity(), opus, e.shareType);
            }
        }
    }

    public void onEventMainThread(ShareOpusUpdateEvent e) {
        if (e != null && e.opus != null && isShowing) {
            OpusInfo opus = playerController.getCurrentOpus();
            if (opus != null && TextUtils.equals(e.opus.id, opus.id)) {
                // Copies only biz_extend into the player's current OpusInfo in place, so later
                // reads from that object see the new extension data.
                opus.biz_extend = e.opus.biz_extend;
            }
        }
    }

    /**
     * Returns the tip views to their start state: text and both icons at alpha 0 and fxShareIv
     * visible; clearing tipsAnimator lets the show methods build a new set.
     */
    private void resetTips() {
        if (mView != null) {
            tipsText.setAlpha(0f);
            defaultShareIv.setAlpha(0f);
            shareIv.setAlpha(0f);
            if (fxShareIv != null)
                fxShareIv.setVisibility(View.VISIBLE);
        }
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
            this.tipsAnimator = null;
        }
    }

    private void showTipsAnim() {
        if (LogUtil.DEBUG) LogUtil.debug("showTipsAnim: ");
        initTipsView();
        if (mView == null) {
            return;
        }
        // resetTips leaves tipsAnimator null, so the block below always builds and starts a new
        // set.
        resetTips();

        if (tipsAnimator == null) {
            tipsAnimator = new AnimatorSet();
            // When the set starts, onHiddenChanged(false) makes the tip layout visible and
            // fxShareIv invisible.
            tipsAnimator.addListener(new AnimUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    onHiddenChanged(false);
                }
            });
            AnimatorSet startAnim = new AnimatorSet();
            // Swap phase of 300 ms: the default icon fades and shrinks to 0.2 scale while the
            // share icon fades in and grows from 0.2 to 1 with an overshoot.
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(defaultShareIv, "alpha", 1f, 0f).setDuration(300);
            ObjectAnimator dfOutScaleXAnim = ObjectAnimator.ofFloat(defaultShareIv, "scaleX", 1f, .2f).setDuration(300);
            ObjectAnimator dfOutScaleYAnim = ObjectAnimator.ofFloat(defaultShareIv, "scaleY", 1f, .2f).setDuration(300);
            AnticipateOvershootInterpolator scaleInInterpolator = new AnticipateOvershootInterpolator();
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(shareIv, "alpha", 0f, 1f).setDuration(300);
            ObjectAnimator inScaleXAnim = ObjectAnimator.ofFloat(shareIv, "scaleX", .2f, 1f).setDuration(300);
            inScaleXAnim.setInterpolator(scaleInInterpolator);
            ObjectAnimator inScaleYAnim = ObjectAnimator.ofFloat(shareIv, "scaleY", .2f, 1f).setDuration(300);
            inScaleYAnim.setInterpolator(scaleInInterpolator);
            startAnim.playTogether(fadeOut, dfOutScaleXAnim, dfOutScaleYAnim, fadeIn, inScaleXAnim, inScaleYAnim);
// 循环放大缩小动画
            AnimatorSet loopAnim = new AnimatorSet();
            LinearInterpolator linear = new LinearInterpolator();
            // Pulse of 1 to 1.1 and back every 1000 ms, repeating forever, so this set never
            // finishes on its own.
            ObjectAnimator scaleInX = ObjectAnimator.ofFloat(shareIv, "scaleX", 1f, 1.1f, 1f).setDuration(1000);
            scaleInX.setInterpolator(linear);
            ObjectAnimator scaleInY = ObjectAnimator.ofFloat(shareIv, "scaleY", 1f, 1.1f, 1f).setDuration(1000);
            scaleInY.setInterpolator(linear);
            scaleInX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleInY.setRepeatCount(ObjectAnimator.INFINITE);
            loopAnim.playTogether(scaleInX, scaleInY);
            // The pulse starts when the swap ends, 300 ms after start.
            tipsAnimator.play(startAnim).before(loopAnim);
            tipsAnimator.start();
        }
    }

    private void showWithAnim() {
        if (LogUtil.DEBUG) LogUtil.debug("showWithAnim: ");

        initTipsView();
        if (mView == null) {
            return;
        }
        resetTips();
        // Without a current opus the method stops here, after the views have been reset.
        OpusInfo opusInfo = playerController.getCurrentOpus();
        if (opusInfo == null) {
            return;
        }
        String opusId = opusInfo.id;
        int shareType = OpusInfo.SvBizExtend.getShareType(opusInfo);
        // Types 1 and 2 choose the tip text; any other type keeps whatever text the view already
        // shows.
        if (shareType == 1) {
            tipsText.setText("分享朋友圈，助你上热门哦");
        } else if (shareType == 2) {
            tipsText.setText("分享朋友圈，赢星河音乐VIP");
        }

        if (tipsAnimator == null) {
            tipsAnimator = new AnimatorSet();
            tipsAnimator.addListener(new AnimUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    onHiddenChanged(false);
                }
            });
            AnimatorSet startAnim = new AnimatorSet();
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(defaultShareIv, "alpha", 1f, 0f).setDuration(300);
            ObjectAnimator dfOutScaleXAnim = ObjectAnimator.ofFloat(defaultShareIv, "scaleX", 1f, .2f).setDuration(300);
            ObjectAnimator dfOutScaleYAnim = ObjectAnimator.ofFloat(defaultShareIv, "scaleY", 1f, .2f).setDuration(300);
            AnticipateOvershootInterpolator scaleInInterpolator = new AnticipateOvershootInterpolator();
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(shareIv, "alpha", 0f, 1f).setDuration(300);
            ObjectAnimator inScaleXAnim = ObjectAnimator.ofFloat(shareIv, "scaleX", .2f, 1f).setDuration(300);
            inScaleXAnim.setInterpolator(scaleInInterpolator);
            ObjectAnimator inScaleYAnim = ObjectAnimator.ofFloat(shareIv, "scaleY", .2f, 1f).setDuration(300);
            inScaleYAnim.setInterpolator(scaleInInterpolator);
            startAnim.playTogether(fadeOut, dfOutScaleXAnim, dfOutScaleYAnim, fadeIn, inScaleXAnim, inScaleYAnim);
// 展开提示文字
            AnimatorSet expandAnim = new AnimatorSet();
            // Full text width is 210 dp in pixels; if DisplayUtils gives 630 px, the expand step
            // at fraction 0.5 sets the width to round(0.5 × 630) = 315.
            final int maxWidth = DisplayUtils.dip2px(getContext(), 210f);
            ValueAnimator textAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
            textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float stepRatio = animation.getAnimatedFraction();
                    int currentWidth = Math.round(stepRatio * maxWidth);
                    // Width is changed through layout params, so requestLayout is needed on each
                    // frame for it to take effect.
                    tipsText.getLayoutParams().width = currentWidth;
                    tipsText.requestLayout();
                }
            });
            AnimatorSet expandPending = new AnimatorSet();
            // Width grows over 300 ms after a 40 ms delay.
            expandPending.play(textAnim).after(40);
// 文字渐显
            AnimatorSet fadeInText = new AnimatorSet();
            ObjectAnimator fadeIntext = ObjectAnimator.ofFloat(tipsText, "alpha", 0f, 1f).setDuration(300);
            // Alpha rises over 300 ms after a 100 ms delay, so the text fades in while the width
            // is still opening.
            fadeInText.play(fadeIntext).after(100);
// 循环放大缩小动画
            AnimatorSet loopAnim = new AnimatorSet();
            LinearInterpolator linear = new LinearInterpolator();
            // A smaller pulse than the short path: 1 to 1.04 and back every second, forever.
            ObjectAnimator scaleInX = ObjectAnimator.ofFloat(shareIv, "scaleX", 1f, 1.04f, 1f).setDuration(1000);
            scaleInX.setInterpolator(linear);
            ObjectAnimator scaleInY = ObjectAnimator.ofFloat(shareIv, "scaleY", 1f, 1.04f, 1f).setDuration(1000);
            scaleInY.setInterpolator(linear);
            scaleInX.setRepeatCount(ObjectAnimator.INFINITE);
            scaleInY.setRepeatCount(ObjectAnimator.INFINITE);
            loopAnim.playTogether(scaleInX, scaleInY);
            // Because loopAnim never ends, neither expandAnim nor tipsAnimator reaches its end,
            // and the pulse keeps running after the text collapses.
            expandAnim.playTogether(loopAnim, expandPending, fadeInText);
// 收起提示文字
            ValueAnimator collapseAnim = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
            collapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float stepRatio = animation.getAnimatedFraction();
                    int currentWidth = Math.round((1f - stepRatio) * maxWidth);
                    tipsText.getLayoutParams().width = currentWidth;
                    if (LogUtil.DEBUG) LogUtil.debug("collapseAnim with: " + currentWidth);
                    tipsText.requestLayout();
                }
            });

            ObjectAnimator fadeOutTxt = ObjectAnimator.ofFloat(tipsText, "alpha", 1f, 0f).setDuration(300);
            AnimatorSet toShareTxtAnim = new AnimatorSet();
            AnimatorSet stopAnim = new AnimatorSet();
            // Collapse and text fade-out run together for 300 ms, starting 6000 ms after their
            // start point.
            stopAnim.play(collapseAnim).with(fadeOutTxt).with(toShareTxtAnim)
                    .after(6000);
            // Each before attaches its set after startAnim, so expandAnim and stopAnim both begin
            // at 300 ms and the collapse begins at 300 + 6000 = 6300 ms.
            tipsAnimator.play(startAnim)
                    .before(expandAnim)
                    .before(stopAnim);
            tipsAnimator.start();
            // Reported each time a full sequence starts, with the opus id and share type as
            // values.
            StatisticsReporter.onEvent("dk_share_guid_anim_show",opusId,String.valueOf(shareType));
        }
    }

}
