/*
 * Drives the share-for-VIP flow through a chain of fixed-width dialogs. shareReward reports a
 * share and shows a feedback or VIP-offer dialog. The offer's button calls showVipDraw, which
 * requests a draw and shows an animated opening dialog, and after a delay a prize dialog replaces
 * it. When a prize needs a bound phone, the dialog keeps the draw result in its fields and waits
 * for a TextOption event on EventBus, then claims the award and reopens as the code dialog. Each
 * dialog registers on EventBus when built, and when detached it unregisters, cancels its delayed
 * step and clears that state.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.TextOption;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.CodecUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResImpl;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.protocol.PlayCdnProtocol;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.AudioFileUtil;
import com.zaltatro.video.utils.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/******************************************************************
 *
 *分享AB模式领取会员工具类
 *
 ******************************************************************/
public class ShareVipDialog extends ThemedDialog {
    /**
     * Filled once when the class loads from the dynamic VIP animation directory, so files added
     * later are not seen. Each entry's whole name must match the open pattern.
     */
    private static File[] vipOpenFiles = AudioFileUtil.listFiles(SvDyResImpl.getInstance().getVipAnimsDir(), new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if(LogUtil.DEBUG) {
                LogUtil.debug("path name : " + pathname.getName());
            }
            return Pattern.matches("sv_share_vip_open.*.webp", pathname.getName());
        }
    });
    /**
     * Same single scan as vipOpenFiles, but keeps the bingo animations that pickAnimationPath uses
     * for a successful draw.
     */
    private static File[] vipBingoFiles = AudioFileUtil.listFiles(SvDyResImpl.getInstance().getVipAnimsDir(), new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (LogUtil.DEBUG) {
                LogUtil.debug("path name : " + pathname.getName());
            }
            return Pattern.matches("sv_share_vip_bingo.*.webp", pathname.getName());
        }
    });
    /**
     * Set by setContentView. postDelayedOnce and onDetachedFromWindow post to it and cancel on it,
     * so content must be set before a delayed step is posted.
     */
    private View contentView;
    /**
     * The one delayed step still waiting. It is tracked so that closing the dialog early cancels
     * it.
     */
    private Runnable pendingRunnable;
    /**
     * Filled only by the bind-phone branch of createPrizeDialog and by its give-up confirmation.
     * onEventMainThread needs it to claim the award, and detaching clears it.
     */
    public SvShareVipEntity vipEntity;
    public String sourceTag;
    /**
     * Not cleared on detach, so a dialog reopened from the give-up confirmation keeps its earlier
     * count.
     */
    public int leftCount;

    protected ShareVipDialog(Context context) {
        super(context, R.style.Fanxing_Custom_Dialog);
        // Registration happens in every constructor call. onDetachedFromWindow undoes it, and the
        // confirmation in createPrizeDialog redoes it before showing the same dialog again.
        EventBus.getDefault().register(this);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 275 dp converted to pixels for this screen. onWindowAttributesChanged reapplies the
            // same size, so later attribute updates cannot widen the dialog.
            lp.width = DisplayUtils.dip2px(context, 275.0f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if (params != null) {
            params.width = DisplayUtils.dip2px(getContext(), 275.0f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * 领取分享奖励
     *
     * @param rewardType 0:空奖励
     *                   1:分享获得流量
     *                   2:分享获得会员
     */
    public static void shareReward(final Context context, final OpusInfo vo, final int rewardType) {
        // In debug builds a missing extension object is replaced with an empty one, so the flow
        // can be exercised. In other builds such an opus returns at the next check without a
        // request.
        if (LogUtil.DEBUG && vo != null && vo.biz_extend == null) {
            vo.biz_extend = new OpusInfo.SvBizExtend();
        }
        if (vo == null || vo.biz_extend == null) {
            return;
        }
        ShareVideoRequest.shareVideo(vo.id, rewardType, new FxProtocolClient.TypedObjectHandler<SvShareResultEntity>() {
            @Override
            public void onSuccess(SvShareResultEntity result) {
                if (result == null) {
                    onFail(200001, "数据异常");
                    return;
                }
                // remain is reduced by one to count the draw this share unlocks. remain 1 gives 0,
                // which still offers a draw; remain 0 gives -1, which createVipDialog treats as
                // used up. The value is also kept in the shared static sLocalRemainCount.
                boolean repeat = result.repeat == 1;
                int remainCount = result.remain - 1;
                SvShareResultEntity.sLocalRemainCount = remainCount;
                // rewardType 1 shows the feedback dialog and 2 shows the VIP dialog. Any other
                // value, such as 0, shows nothing and only reports a repeat.
                if (rewardType == 1) {
                    final Dialog dialog = createFeedbackDialog(context, repeat, vo);
                    dialog.show();
                } else if (rewardType == 2) {
                    final Dialog dialog = createVipDialog(context,vo.id, repeat, remainCount);
                    dialog.show();
                }
                if (repeat) {
                    StatisticsReporter.onEvent("dk_share_reward_repeat", vo.id, String.valueOf(rewardType));
                }
            }

            @Override
            public void onFail(Integer responseCode, String responseMessage) {
                if (!TextUtils.isEmpty(responseMessage)) {
                    ToastUtils.showToast(context, responseMessage);
                }

            }

            @Override
            public void onNetworkError() {
                // A network error is shown through the same path as a failure, as a toast with the
                // fixed message.
                onFail(600001, "当前没有网络,请检查网络设置");
            }
        });
    }

    public static ShareVipDialog createFeedbackDialog(final Context context, final boolean repeat, final OpusInfo vo) {
        final ShareVipDialog dialog = new ShareVipDialog(context);

        View root;
        // A repeated share gets the already-shared layout with no text to fill. A first share gets
        // the feedback layout, whose text depends on the reward count.
        if (repeat) {
            root = View.inflate(context, R.layout.sv_shared_flow_dialog, null);
        } else {
            root = View.inflate(context, R.layout.sv_share_ab_mode_feedback_dialog, null);
            TextView descTv = (TextView) root.findViewById(R.id.sv_share_ab_mode_desc);
            String leader;
            // The hundred-viewer text is used when the count is below 1000 or missing, and the
            // thousand-viewer text from 1000 up. So 999 picks hundred and 1000 picks thousand.
            if (vo == null || vo.biz_extend == null || vo.biz_extend.share_reward_count < 1000) {
                leader = "即刻获得官方推荐的百人观看福利,\n视频可在推荐模块被观看到哦!";
            } else {
                leader = "即刻获得官方推荐的千人观看福利,\n视频可在推荐模块被观看到哦!";
            }
            descTv.setText(leader);
        }

        root.findViewById(R.id.sv_share_ab_mode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // For a repeat, the OK button also opens the beat page and reports the click with
                // reward type 1. Otherwise it only closes the dialog.
                if (repeat) {
                    ActivityHelper.openBeatFragment(context, null, 1, "10");
                    StatisticsReporter.onEvent("dk_share_reward_has_shared_record_click", vo.id, "1");
                }
            }
        });


        ImageView imageView = (ImageView) root.findViewById(R.id.sv_top_iv);
        AppContext.getImageLoader().displayImage("http://img.example/757a29aa357c94385b64bc19d4d9b502.png", imageView, 0);
        dialog.setContentView(root);
        // This overrides the constructor's non-cancelable setting, so back or an outside tap can
        // close the feedback dialog.
        dialog.setCancelable(true);
        return dialog;
    }

    public static ShareVipDialog createVipDialog(final Context context,final String opusId, final boolean repeat, final int leftCount) {
        final ShareVipDialog dialog = new ShareVipDialog(context);

        // leftCount comes from shareReward as remain minus one, so 0 still counts as a draw left
        // and only negative values pick the count-over layout.
        final boolean hasLeft = leftCount >= 0;
        View root;
        if (repeat) {
            root = View.inflate(context, R.layout.sv_shared_vip_dialog, null);
        } else if (hasLeft) {
            root = View.inflate(context, R.layout.sv_share_vip_feedback_dialog, null);
        } else {
            root = View.inflate(context, R.layout.sv_share_vip_count_over_dialog, null);
            StatisticsReporter.onEvent("dk_share_vip_count_out", opusId);
        }
        // Not every layout has an OK button or a close button, so each is looked up and wired only
        // when found.
        View ok = root.findViewById(R.id.sv_share_ab_mode_ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // A repeat opens the shared-record page. Any other case, including a
                    // count-over layout that has an OK button, starts the draw through showVipDraw
                    // with the same count and opus id.
                    if (repeat) {
                        ActivityHelper.openBeatFragment(context, null, 1, "10");
                        StatisticsReporter.onEvent("dk_share_reward_has_shared_record_click", opusId, "2");
                    } else {
                        showVipDraw(context, leftCount, opusId);
                        StatisticsReporter.onEvent("dk_share_vip_do_award_click", opusId);
                    }
                }
            });
        }
        View close = root.findViewById(R.id.sv_dialog_close_iv);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * A successful draw picks a random bingo animation, and anything else, including a null
     * entity, picks a random open animation. It returns null if either array failed to load or the
     * chosen one is empty, and createOpeningDialog then skips the animation.
     */
    private static String pickAnimationPath(SvShareVipEntity entity) {
        int targetClass;
        if (entity != null && entity.success) {
            targetClass = 1;
        } else {
            targetClass = 0;
        }

        boolean targetExist = true;
        if (vipOpenFiles == null || vipBingoFiles == null
                || (targetClass == 0 ? vipOpenFiles.length : vipBingoFiles.length) == 0) {
            targetExist = false;
        }
        String filePath = null;
        if (targetExist) {
            if (targetClass == 0) {
                filePath = vipOpenFiles[new Random().nextInt(vipOpenFiles.length)].getAbsolutePath();
            } else {
                filePath = vipBingoFiles[new Random().nextInt(vipBingoFiles.length)].getAbsolutePath();
            }
        }
        return filePath;
    }

    private static ShareVipDialog createOpeningDialog(final Context context, final int leftCount,
                                                      final SvShareVipEntity entity, final String opusId) {
        final String path  = pickAnimationPath(entity);
        // With no animation file, the prize dialog is returned at once, so the caller's show()
        // displays the result with no delay.
        if (TextUtils.isEmpty(path)) {
            return createPrizeDialog(context, entity, leftCount, opusId);
        }
        final ShareVipDialog dialog = new ShareVipDialog(context);
        View root = View.inflate(context, R.layout.sv_share_vip_opening_dialog, null);
        SVFrescoImageView target = (SVFrescoImageView) root.findViewById(R.id.sv_share_vip_open_anim_iv);
        // A file URI built from the absolute path, so the image loader plays the local webp and
        // starts it at once.
        final Uri uri = new Uri.Builder().scheme("file").encodedPath(path).build();
        ImageLoader.with(target).load(uri).autoPlay(true).show();

        root.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(root);
        // After 2800 ms the opening dialog gives way to the prize dialog. If the user closes it
        // first, onDetachedFromWindow cancels this step, so no prize dialog appears.
        dialog.postDelayedOnce(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                createPrizeDialog(context, entity, leftCount, opusId).show();
            }
        }, 2800);
        return dialog;
    }

    /**
     * Loads the opus again and posts a ShareOpusUpdateEvent with the result so subscribers can
     * refresh it. Errors and missing network are ignored.
     */
    private static void postOpusInfo(String opusId) {
        PlayCdnProtocol protocolAgent = new PlayCdnProtocol(AppContextHolder.getContext());
        protocolAgent.loadCache(opusId, new FxProtocolClient.TypedObjectHandler<OpusInfo>() {

            @Override
            public void onSuccess(OpusInfo resultEntity) {
                EventBus.getDefault().post(new ShareOpusUpdateEvent(resultEntity));
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer integer, String s) {
            }
        });
    }

    public static void showVipDraw(final Context context, final int leftCount, final String opusId) {
        ShareExcitationRequest request = new ShareExcitationRequest(context);
        request.requestExcitation(new FxProtocolClient.TypedObjectHandler<SvShareVipEntity>() {
            // Both outcomes show the opening dialog. A failed request passes a null entity, which
            // leads to the open animation and then the no-prize dialog. Only success refreshes the
            // opus info.
            @Override
            public void onSuccess(SvShareVipEntity result) {
                final Dialog dialog = createOpeningDialog(context, leftCount, result, opusId);
                dialog.show();
                postOpusInfo(opusId);
            }

            @Override
            public void onFail(Integer integer, String s) {
                createOpeningDialog(context, leftCount, null, opusId).show();
            }

            @Override
            public void onNetworkError() {
                // A network error is handled exactly like a failed draw.
                onFail(600001, "当前没有网络,请检查网络设置");
            }

        });
    }

    public static ShareVipDialog createPrizeDialog(final Context context, final SvShareVipEntity entity,
                                                   int leftCount, final String sourceTag) {
        // A negative count, as handed down from createVipDialog when draws ran out, is shown as 0
        // so the no-prize text never states a negative number.
        if (leftCount < 0) {
            leftCount = 0;
        }
        final ShareVipDialog dialog = new ShareVipDialog(context);

        View root;
        // A successful draw whose phone is bound shows the code dialog. A successful draw without
        // a bound phone shows the bind-phone dialog. Anything else, including a null entity, shows
        // the no-prize dialog.
        if(entity != null && entity.success) {
            if(entity.bind_mobile) {
                root = View.inflate(context, R.layout.sv_share_vip_code_dialog, null);

                TextView titleTv = (TextView) root.findViewById(R.id.sv_share_ab_mode_title);
                String prize = entity.prize;
                // The congratulation prefix and a newline are added only when missing, so a prize
                // of X becomes the prefix, a line break and X. A prize that already has the prefix
                // is left as it is.
                if (!TextUtils.isEmpty(prize) && !prize.contains("恭喜获得")) {
                    prize = "恭喜获得\n" + prize;
                }
                titleTv.setText(prize);

                TextView codeTV = (TextView) root.findViewById(R.id.sv_share_vip_code_tv);
                // The code shown and the code copied to the clipboard are both the unwrapped form
                // of vip_code.
                final String content = unwrapText(entity.vip_code);
                codeTV.setText(content);

                root.findViewById(R.id.sv_vip_code_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardUtil.copyText(context, content);
                        ToastUtils.showToast(context, "兑换码复制成功", 17);
                    }
                });

                root.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The same layout reports a different event depending on whether it was reached by
                // a fresh phone binding, where bind_mobile_ok was set by onEventMainThread, or by
                // a phone that was already bound.
                StatisticsReporter.onEvent(!entity.bind_mobile_ok ? "dk_share_vip_bingo_dialog_show" : "dk_share_vip_bind_phone_ok", sourceTag,
                        String.valueOf(entity.prize_id));
            } else {
                // The draw result is kept on the dialog so onEventMainThread can claim the award
                // once a TextOption event arrives.
                dialog.vipEntity = entity;
                dialog.sourceTag = sourceTag;
                dialog.leftCount = leftCount;
                root = View.inflate(context, R.layout.sv_share_vip_bind_phone_dialog, null);
                TextView titleTv = (TextView) root.findViewById(R.id.sv_share_ab_mode_title);
                String prize = entity.prize;
                if (!TextUtils.isEmpty(prize) && !prize.contains("恭喜获得")) {
                    prize = "恭喜获得\n" + prize;
                }
                titleTv.setText(prize);

                root.findViewById(R.id.sv_share_ab_mode_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Debug builds skip the real binding screen and post a TextOption at once,
                        // which takes the same path as a finished binding. The cast below requires
                        // the context to be an Activity.
                        if(LogUtil.DEBUG) {
                            EventBus.getDefault().post(new TextOption(""));
                            return;
                        }
                        ActivityHelper.openBindPhoneDragForResult((Activity)context, "绑定手机",
                                1, ShareVipConstants.BIND_PHONE_REQUEST_CODE);
                        StatisticsReporter.onEvent("dk_share_vip_bind_phone_click", sourceTag,
                                String.valueOf(entity.prize_id));
                    }
                });
                root.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first detaches the dialog, which unregisters it and clears
                        // vipEntity and sourceTag, before the confirmation asks whether to give up
                        // the prize.
                        dialog.dismiss();
                        DialogUtils.showPlainDialogCancelable(context, "真的要放弃好不容易抽到的奖品吗？",
                                "不放弃", "放弃奖品", false, new DialogUtils.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                                // Keeping the prize restores the registration and the two cleared
                                // fields before showing the same dialog again. leftCount was never
                                // cleared and keeps its value.
                                if (!EventBus.getDefault().isRegistered(dialog)) {
                                    EventBus.getDefault().register(dialog);
                                }
                                dialog.vipEntity = entity;
                                dialog.sourceTag = sourceTag;
                                dialog.show();
                            }
                            @Override
                            public void onNegative(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                                // Giving up the prize reports the award as cancelled with cancel
                                // set to true.
                                ShareAwardRequest request = new ShareAwardRequest(context);
                                request.doAward(entity.award_id, true);
                            }
                        });
                    }
                });

                StatisticsReporter.onEvent("dk_share_vip_bind_phone_dialog_show", sourceTag,
                        String.valueOf(entity.prize_id));
            }
        } else {
            root = View.inflate(context, R.layout.sv_share_no_vip_dialog, null);

            // The draws left are put into the hint text, so 2 reads as two draws left today. At 0
            // the hint is replaced with the used-up text.
            String leftHint = String.format(Locale.getDefault(), "今天还有%d次抽奖机会，\n继续拍摄卡点视频参加抽奖吧！", leftCount);
            if (leftCount <= 0) {
                leftHint = "今天的抽奖机会已经用完了，\n明天还可以继续参加哦！";
            }
            TextView descTV = (TextView) root.findViewById(R.id.sv_share_ab_mode_desc);
            descTV.setText(leftHint);

            root.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            StatisticsReporter.onEvent("dk_share_vip_unchoose_show", sourceTag);
        }

        dialog.setContentView(root);
        return dialog;
    }

    // Decodes the text and drops its 5-character prefix; keeps the original text otherwise
    public static String unwrapText(String oldText) {
        String origin = oldText;
        try {
            String base64 = new String(CodecUtils.decode(oldText));
            // Decoded text longer than 5 characters loses its first 5, so abcdeXYZ gives XYZ.
            // Decoded text of 5 or fewer characters, or any decode error, returns the input
            // unchanged. The bytes are turned into text with the platform default charset.
            return base64.length() > 5 ? base64.substring(5) : origin;
        } catch (Throwable t) {
            return origin;
        }
    }
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The view is kept so delayed steps can be posted to it and cancelled on it.
        this.contentView = view;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Cancelling the waiting step stops an opening dialog that has already closed from showing
        // the prize dialog.
        if(pendingRunnable != null) {
            contentView.removeCallbacks(pendingRunnable);
        }
        // Clearing these makes onEventMainThread ignore any TextOption that arrives after the
        // dialog is gone.
        vipEntity = null;
        sourceTag = null;
    }

    public void postDelayedOnce(Runnable runnable, long delay) {
        // Only one step waits at a time. Posting again cancels the earlier one, and passing null
        // just cancels it.
        if(pendingRunnable != null) {
            contentView.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = runnable;
        if(runnable != null) {
            contentView.postDelayed(runnable, delay);
        }
    }

    /**
     * EventBus calls this on the main thread for each TextOption posted, in debug builds by the
     * bind button and otherwise, presumably, after a phone binding. It acts only while this dialog
     * shows a bind-phone prize.
     */
    public void onEventMainThread(TextOption textOption) {
        if(textOption == null || vipEntity == null || !isShowing()) {
            return;
        }
        ShareAwardRequest request = new ShareAwardRequest(getContext());
        // Claims the award with cancel set to false and marks the phone as bound and newly bound.
        // createPrizeDialog therefore takes the code branch and reports the bind-ok event.
        request.doAward(vipEntity.award_id, false);
        vipEntity.bind_mobile = true;
        vipEntity.bind_mobile_ok = true;
        // The code dialog is built on the owner Activity recorded in the constructor, and only
        // then is this dialog dismissed. Dismissing runs onDetachedFromWindow, which clears the
        // fields the call above has already used.
        createPrizeDialog(getOwnerActivity(), vipEntity, leftCount, sourceTag).show();
        dismiss();
    }
}
