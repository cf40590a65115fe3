/*
 * A bottom-anchored comment box for a short video that either posts a new comment on the video or
 * replies to an existing comment. showNewComment or showReplyTo sets the mode and sourceId, starts
 * an asynchronous OpusInfo load, and shows the dialog with the keyboard up. A tap on send runs a
 * login check, a null check on the loaded OpusInfo, and a server blacklist check against the video
 * owner, and only then calls sendByMode. sendByMode posts the truncated text through
 * SvRequestManager. The dialog dismisses at once, and the success callback clears the input,
 * records mentioned users, posts EventBus events and reports statistics.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.delegate;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.info.VideoStateEvent;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.LinkSpan;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.UserBlacklistProtocol;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.atuser.cache.UsualListCache;
import com.zaltatro.moe.widget.textview.TextLinkMovementMethod;
import com.zaltatro.shortvideoapp.module.player.effect.SvRequestManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;
import com.zaltatro.shortvideoapp.module.player.event.PlayerStateEvent;
import com.zaltatro.shortvideoapp.module.player.protocol.PlayCdnProtocol;
import com.zaltatro.shortvideoapp.module.player.share.BeatPointStatistics;
import com.zaltatro.shortvideoapp.widget.AtUserEditText;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论弹窗
 */
public class CommentReplyDialog extends ThemedDialog implements View.OnClickListener {
    /**
     * The two values mode takes; sendByMode switches on them, and any other value sends nothing.
     */
    private static final int mode_comment = 1;
    private static final int mode_reply = 2;

    /**
     * full_style has the value 1, the same value initViews tests in type to swap the send button
     * for the send icon.
     */
    public @interface Style {
        /**
         * 默认模式，无图标
         */
        int def_style = 0;
        int full_style = 1;
    }

    private View rootView;

    private AtUserEditText commentInput;
    private View sendButton;
    private ImageView sendIcon;

    private View replySource;
    private TextView replyContent;
    private TextView replyName;
    private SVFrescoImageView replyAvatar;
    private ImageView atButton;
    /**
     * Gets every text change after it happens; it may be null, and afterTextChanged checks for
     * that.
     */
    private OnInputChangeListener textListener;
    /**
     * Set only in showInputPanel: the video id in comment mode, the reply's special_child_id in
     * reply mode; loadOpusInfo, statistics, events and reports all use it.
     */
    private String sourceId;//视频id
    private int sourceType;
    private int sourceIndex;
    /**
     * Written asynchronously by loadOpusInfo and set to null on any failure; checkBlacklistAndSend
     * refuses to send while it is null, and the success handlers read its fields.
     */
    private OpusInfo opusInfo;
    /**
     * Read only by initViews during construction, so it fixes which send control is shown for the
     * life of the dialog.
     */
    private int type;
    /**
     * 1表示评论，2表示回复某人
     */
    private int mode = mode_comment;
    /**
     * Set by showReplyTo and cleared by reset; sendReply and its success callback read its
     * user_name, content, ids and user_id.
     */
    private SVComment replyComment;
    /**
     * Chooses which statistics events the success handlers report: 1 and 2 are handled, and any
     * other value reports none of the fromType events.
     */
    private int fromType;

    /**
     * The whole view tree is inflated and wired here, so every view lookup and the type check
     * happen once per dialog.
     */
    public CommentReplyDialog(Context context, int fromType, int type) {
        super(context, R.style.Fanxing_Dialog);

        this.type = type;
        this.fromType = fromType;
        rootView = LayoutInflater.from(context).inflate(R.layout.sv_comment_reply_dialog, null);
        setContentView(rootView);

        // The window params are set before the dialog is first shown: full width, content height,
        // bottom gravity, with a menu animation.
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.MenuWindowAnim);
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.gravity = Gravity.BOTTOM;
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // initViews must follow setContentView because it finds views through the dialog as well
        // as through rootView.
        initViews();
    }

    /**
     * Type 0 leaves the default layout: send button visible, icon unused.
     */
    public CommentReplyDialog(Context context, int fromType) {
        this(context, fromType, 0);
    }

    public void setTextListener(OnInputChangeListener textListener) {
        this.textListener = textListener;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * These two values only pick statistics events and labels later: under fromType 1, sourceType
     * 2 and 1 choose different events, and sourceIndex is sent as a label on the reply path.
     */
    public void setSourceInfo(int sourceType, int sourceIndex) {
        this.sourceType = sourceType;
        this.sourceIndex = sourceIndex;
    }

    /**
     * @param opusInfo 视频对象
     */
    public void setOpusInfo(OpusInfo opusInfo) {
        this.opusInfo = opusInfo;
    }

    /**
     * @param dataId 媒体视频ID
     */
    public void showNewComment(String dataId) {
        // An empty id returns without showing, so the previous mode and sourceId stay unchanged.
        if (TextUtils.isEmpty(dataId)) {
            return;
        }
        // The reply header is hidden and the mode switched back, but replyComment is left as it
        // is; only reset clears it.
        replySource.setVisibility(View.GONE);
        mode = mode_comment;
        commentInput.setHint("说点什么吧");
        showInputPanel(dataId);
    }

    public void showReplyTo(SVComment reply) {
        if (reply == null) {
            return;
        }
        replySource.setVisibility(View.VISIBLE);
        //支持at文字点击显示
        replyContent.setMovementMethod(TextLinkMovementMethod.getInstance());
        replyContent.setClickable(false);
        replyContent.setLongClickable(false);
        // buildContentSpan returns null when the content is empty, which shows an empty text.
        replyContent.setText(buildContentSpan(reply));
        replyName.setText(reply.user_name);
        // The avatar URL is built with the size string "45x45" and drawn as a circle with a
        // placeholder.
        String face = ImageUrlUtils.formatUrl(ImageUrlBuilder.build(reply.user_pic, "45x45"));
        ImageLoader.with(replyAvatar)
                .load(face)
                .roundingParams(RoundingParams.asCircle())
                .placeholder(R.drawable.fx_sv_round_default)
                .show();

        mode = mode_reply;
        replyComment = reply;
        commentInput.setHint("回复" + reply.user_name + ":");
        // In reply mode sourceId becomes the comment's special_child_id, not the video id.
        showInputPanel(reply.special_child_id);
    }

    private SpannableString buildContentSpan(final SVComment svComment) {
        if (svComment == null || TextUtils.isEmpty(svComment.content)) {
            return null;
        }
        StringBuilder contentBuilder = new StringBuilder(svComment.content);
        List<Integer> pos = new ArrayList<Integer>();
        int index = 0;
        // Collects the position of every '@' in order; indexOf resumes one character past the last
        // match.
        while ((index = contentBuilder.indexOf("@", index)) != -1) {
            pos.add(index);
            index = index + 1;
            // Stops once the search start passes the last character, since no further '@' can
            // follow.
            if (index > svComment.content.length() - 1) {
                break;
            }
        }
        SpannableString span = new SpannableString(svComment.content);
        if (!TextUtils.isEmpty(svComment.content)) {
            List<AtUserEntity> atList = svComment.mAtUserList;
            if (atList != null && !atList.isEmpty()) {
                for (int j = 0; j < atList.size(); j++) {
                    final AtUserEntity atUser = atList.get(j);
                    // An index of 0 or less, or one larger than the number of '@' found, has no
                    // matching position and is skipped.
                    if (atUser.index <= 0 || atUser.index > pos.size()) {
                        continue;
                    }
                    int beginIndex = pos.get(atUser.index - 1);
                    // The +1 makes the span include the '@' itself as well as the nick name.
                    int endIndex = beginIndex + atUser.nick_name.length() + 1;
                    // Skips spans that would run past the text, which can happen when the nick
                    // name differs from the text that follows the '@'.
                    if (beginIndex <= span.length() - 1 && endIndex <= span.length()) {
                        LinkSpan span1 = new LinkSpan(new LinkSpan.LinkClickListener() {
                            @Override
                            public void onLinkClick(String text, long linkUserId) {
                                // A click opens the home page of the mentioned user's kugou_id.
                                ActivityHelper.openMineHome(getContext(), atUser.kugou_id);
                            }
                        }, atUser.nick_name, atUser.kugou_id);
                        span1.setLinkColor(getContext().getResources().getColor(R.color.dk_c_FFAA00));
                        span.setSpan(span1, beginIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return span;
    }

    /**
     * sourceId must be set before loadOpusInfo, which looks up the cache by it; focus and the
     * always-visible soft input mode are set before the dialog shows, so the keyboard opens with
     * it.
     */
    private void showInputPanel(String dataId) {
        sourceId = dataId;
        loadOpusInfo();
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.show();
    }

    private void initViews() {
        commentInput = rootView.findViewById(R.id.fx_sv_cid_comment_input_et);
        // Typing the mention trigger does the same as the @ button: hide the keyboard, report the
        // exposure event, and open the user picker with 10 and the users already selected.
        commentInput.setTextTrigger(new AtUserEditText.TextTriggerListener() {
            @Override
            public void onTrigger() {
                hideKeyboard();
                StatisticsReporter.onEvent("dk_noti_list_exposure", sourceId,
                        "", BeatPointStatistics.buildVideoInfo(opusInfo));

                AtUserActivity.toAtUserActivity(getContext(),
                        10,
                        commentInput.getSelectedList());

            }
        });
        sendButton = rootView.findViewById(R.id.fx_sv_cid_comment_send_btn);
        sendButton.setOnClickListener(this);

        replySource = findViewById(R.id.fx_sv_comment_input_reply_source);
        replySource.setVisibility(View.GONE);
        replyContent = findViewById(R.id.fx_sv_comment_input_reply_content);
        replyName = findViewById(R.id.fx_sv_comment_input_reply_name);
        replyAvatar = findViewById(R.id.fx_sv_comment_input_reply_avatar);
        atButton = findViewById(R.id.fx_sv_comment_at_iv);
        atButton.setOnClickListener(this);

        // Type 1 shows the send icon, also wired to onClick, and hides the send button, so only
        // one send control is visible.
        if (type == 1) {
            sendIcon = findViewById(R.id.fx_sv_comment_send_iv);
            sendIcon.setOnClickListener(this);
            sendIcon.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }

        // The listener hears about every change first; the icon tint below only runs when the icon
        // exists, that is for type 1.
        commentInput.addTextChangedListener(new TextWatcherUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                if (textListener != null) {
                    textListener.onInputChanged(s);
                }

                if (sendIcon == null) {
                    return;
                }
                String splitContent = s.toString();
                try {
                    // The text is cut with the same GBK, 140 arguments the send methods use, so
                    // the tint reflects what would be sent; on an encoding error the untruncated
                    // text is used.
                    splitContent = NumberUtils.truncateByBytes(splitContent, "GBK", 140, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // One tint when nothing would be sent, another once there is content.
                if (TextUtils.isEmpty(splitContent)) {
                    sendIcon.setColorFilter(Color.parseColor("#FF8E6E6E"));

                } else {
                    sendIcon.setColorFilter(Color.parseColor("#FFFFAA00"));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both send controls lead to the same checks; only one of them is visible at a time.
        if (viewId == R.id.fx_sv_cid_comment_send_btn || viewId == R.id.fx_sv_comment_send_iv) {
            checkBlacklistAndSend();
        } else if (viewId == R.id.fx_sv_comment_at_iv) {
            hideKeyboard();
            StatisticsReporter.onEvent("dk_noti_list_exposure", sourceId, "", BeatPointStatistics.buildVideoInfo(opusInfo));
            AtUserActivity.toAtUserActivity(getContext(), 10,
                    commentInput.getSelectedList());
        }
    }

    /**
     * 加载视频信息
     */
    public void loadOpusInfo() {
        // loadCache answers later through the handler, so a send tapped before onSuccess arrives
        // still sees the previous value, or null.
        PlayCdnProtocol protocol = new PlayCdnProtocol(getContext());
        protocol.loadCache(sourceId, new FxProtocolClient.TypedObjectHandler<OpusInfo>() {
            @Override
            public void onSuccess(OpusInfo object) {
                opusInfo = object;
            }

            @Override
            public void onNetworkError() {
                opusInfo = null;
                ToastUtils.showToast(getContext(), "网络异常");
            }

            @Override
            public void onFail(Integer code, String json) {
                opusInfo = null;
            }
        });
    }

    public void checkBlacklistAndSend() {
        //先检查状态
        if (!UserInfoManager.isLogin()) {
            ToastUtils.showToast(getContext(), "用户未登录，无效操作");
            return;
        }
        if (opusInfo == null) {
            ToastUtils.showToast(getContext(), "视频不存在或网络异常");
            return;
        }
        UserBlacklistProtocol bProtocol = new UserBlacklistProtocol(getContext());
        bProtocol.setUseAltConfig(false);
        // Asks whether the current user is on the video owner's blacklist, using the owner id from
        // opusInfo.
        bProtocol.checkBlacklist(UserInfoManager.getKugouId(), opusInfo.getKugou_id(), new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String json) {
                // exist starts as true, so a reply that can't be parsed blocks sending as well as
                // showing the parse toast.
                boolean exist = true;
                try {
                    exist = new JSONObject(json).getBoolean("exist");
                } catch (JSONException e) {
                    ToastUtils.showToast(getContext(), "拉黑数据解析错误");
                }
                if (exist) {
                    ToastUtils.showToast(getContext(), "你暂无权限评论该用户的视频");
                } else {
                    sendByMode();
                }
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showToast(getContext(), R.string.no_network_tip_toast);
            }

            @Override
            public void onFail(Integer code, String json) {
                ToastUtils.showToast(getContext(), "拉黑状态检测失败");
            }
        });
    }

    /**
     * 根据评论（comment）模式或回复（reply）模式区分
     */
    private void sendByMode() {
        // A second login check runs after the asynchronous blacklist reply.
        if (!LoginChecker.checkLogin()) {
            return;
        }
        switch (mode) {
            case mode_comment: {
                sendComment();
                break;
            }
            case mode_reply: {
                sendReply();
                break;
            }

            default:
                break;
        }
    }

    /**
     * 发布新评论
     */
    private void sendComment() {
        // Only the comment path checks the network first; sendReply goes straight to the request.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
            return;
        }
        // An empty result after truncation, including all-empty input, shows a toast and keeps the
        // dialog open.
        String content = commentInput.getText().toString();
        try {
            content = NumberUtils.truncateByBytes(content, "GBK", 140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastWithDuration(getContext(), "请输入评论内容", 0);
            return;
        }

        final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atList = commentInput.getAtList();
        // send carries the mention suffix for the server, while copy keeps only the truncated text
        // for the follow-up report.
        final String send = content + commentInput.getAtSuffix(content);
        final String copy = content;
        // The new comment goes out through SvRequestManager.requestLike with the video id and the
        // full send text.
        SvRequestManager.getInstance().requestLike(sourceId, send, new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String json) {
                // The input is cleared on any successful response, before the result check, so a
                // rejected result still loses the typed text.
                clearInput();

                if (!SvRequestManager.getInstance().handleResultWithMessage(1, sourceId, json, "评论成功")) {
                    return;
                }

                // On the new-comment path the follow-up is onReplySent, with the video id as
                // dataId.
                onReplySent(sourceId, copy, atList);
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
            }

            @Override
            public void onFail(Integer code, String json) {
                ToastUtils.showToastWithDuration(getContext(), "发表评论失败", 0);
            }
        });

        // The dialog closes right after the request starts, without waiting for the reply; the
        // toasts in the callbacks still use its context.
        dismiss();
    }

    /**
     * Follow-up for a successful reply: records mentioned users as frequent contacts, reports the
     * mention and fromType events, posts a PlayerStateEvent with code 2 for the replied comment,
     * and sends a report with 0 and the target user id.
     */
    private void onCommentSent(String sourceId, String copy, long toKugouId,
                               List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atList) {
        //记录常用联系人
        UsualListCache.getInstance().recordUsage(UserInfoManager.getKugouId(), atList);

        if (atList != null && !atList.isEmpty()) {
            StatisticsReporter.onEvent("dk_video_comment_noti_success",
                    sourceId, "", BeatPointStatistics.buildVideoInfo(opusInfo));
        }

        // Under fromType 1, sourceType 2 and 1 each report a different reply event with
        // sourceIndex as the label; other sourceType values report nothing here.
        if (fromType == 1) {
            if (sourceType == 2) {
                StatisticsReporter.onEvent("dk_video_play_comment_reply_success",
                        sourceId, "" + sourceIndex, StatisticsParams.create()
                                .put("videoFrom", opusInfo.videoFrom)
                                .put("recommendId", opusInfo.recommendId)
                                .put("userflag", AppContextHolder.getProcessFlag())
                                .build());
            } else if (sourceType == 1) {
                StatisticsReporter.onEvent("dk_video_play_fast_comment_reply_success",
                        sourceId, "" + sourceIndex, StatisticsParams.create()
                                .put("videoFrom", opusInfo.videoFrom)
                                .put("recommendId", opusInfo.recommendId)
                                .put("userflag", AppContextHolder.getProcessFlag())
                                .build());
            }
        } else if (fromType == 2) {
            StatisticsReporter.onEvent("dk_focus_list_video_reply_success", sourceId, "", BeatPointStatistics.buildVideoInfo(opusInfo));
        }

        // The event goes out only when the replied comment has a child id, which is the id
        // showReplyTo used as sourceId.
        if (replyComment != null && !TextUtils.isEmpty(replyComment.special_child_id)) {
            EventBus.getDefault().post(new PlayerStateEvent(replyComment.special_child_id, 2));
        }

        // Unlike the new-comment follow-up, this report passes 0 and the replied user's id.
        SvRequestManager.getInstance().requestReport(sourceId, copy, 0, toKugouId, null);
    }

    /**
     * 发表评论成功后的处理
     * @param dataId 数据id
     */
    private void onReplySent(String dataId, String copy, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atList) {

        //记录常用联系人
        UsualListCache.getInstance().recordUsage(UserInfoManager.getKugouId(), atList);


        // Follow-up for a new comment: records frequent contacts, then under fromType 1 posts a
        // VideoStateEvent and reports a send event.
        if (fromType == 1) {
            if (!TextUtils.isEmpty(dataId)) {
                // The state code is 1 when sourceType is 2 and 4 for any other value; for example,
                // sourceType 1 posts 4.
                EventBus.getDefault().post(new VideoStateEvent(dataId, sourceType == 2 ? 1 : 4));
            }

            // Both branches report the same event with the same parameters; sourceType values
            // other than 1 and 2 report nothing.
            if (sourceType == 2) {
                StatisticsReporter.onEvent("dk_video_play_comment_send_success",
                        dataId, "", StatisticsParams.create()
                                .put("videoFrom", opusInfo.videoFrom)
                                .put("recommendId", opusInfo.recommendId)
                                .put("userflag", AppContextHolder.getProcessFlag())
                                .build());
            } else if (sourceType == 1) {
                StatisticsReporter.onEvent("dk_video_play_comment_send_success",
                        dataId, "", StatisticsParams.create()
                                .put("videoFrom", opusInfo.videoFrom)
                                .put("recommendId", opusInfo.recommendId)
                                .put("userflag", AppContextHolder.getProcessFlag())
                                .build());
            }
        } else if (fromType == 2) {
            // fromType 2 reports a focus-list event with only the id.
            StatisticsReporter.onEvent("dk_focus_list_video_commment_success", dataId);
        }

        // Posted whatever fromType is, marking the video with code 1.
        EventBus.getDefault().post(new PlayerStateEvent(sourceId, 1));

        if (atList != null && !atList.isEmpty()) {
            StatisticsReporter.onEvent("dk_video_comment_noti_success",
                    dataId, "", BeatPointStatistics.buildVideoInfo(opusInfo));
        }
        // The report passes 1 and 0L, against 0 and the target id on the reply path.
        SvRequestManager.getInstance().requestReport(sourceId, copy, 1, 0L, null);
    }

    /**
     * The null check lets this run even if it is called before initViews has set the field.
     */
    private void clearInput() {
        if (commentInput != null) {
            commentInput.setText("");
        }
    }

    /**
     * 回复某人评论
     */
    private void sendReply() {
        // replyComment must already be set by showReplyTo; its fields are read without a null
        // check.
        String content = commentInput.getText().toString();

        try {
            content = NumberUtils.truncateByBytes(content, "GBK", 140, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastWithDuration(getContext(), "请输入回复内容", 0);
            return;
        }

        final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atList = commentInput.getAtList();
        // The original comment is quoted after the reply: content "nice", user "Ann" and original
        // "hello" give "nice//@Ann:hello", followed by the mention suffix.
        final String send = content + "//@" + replyComment.user_name + ":" + replyComment.content + commentInput.getAtSuffix(content);
        final String copy = content;
        // The request is keyed by the reply's special_child_id, with its pid as a string and its
        // id.
        SvRequestManager.getInstance().requestPostComment(replyComment.special_child_id, send, String.valueOf(replyComment.pid), replyComment.id,
                new FxProtocolClient.ResponseHandler() {
                    @Override
                    public void onSuccess(String json) {
                        // As on the comment path, the input is cleared before handleSimpleResult
                        // decides whether the reply succeeded.
                        clearInput();

                        if (!SvRequestManager.getInstance().handleSimpleResult(json, "回复成功")) {
                            return;
                        }
                        // replyComment is read again here, after dismiss, so it must not be reset
                        // while a reply is in flight.
                        onCommentSent(sourceId, copy, replyComment.user_id, atList);
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.fx_network_error_off));
                    }

                    @Override
                    public void onFail(Integer code, String json) {
                        ToastUtils.showToastWithDuration(getContext(), "回复失败", 0);
                    }
                });
        // Dismisses right away; the outcome is shown only by toasts.
        dismiss();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the input is still attached, before the dialog goes away.
        hideKeyboard();
        super.dismiss();
    }

    /**
     * Back to writing a new comment: the reply target is forgotten, so the next show starts from
     * the comment mode.
     */
    public void reset() {
        // Sets only the mode and the reply target; the text and sourceId stay until the next show.
        mode = mode_comment;
        replyComment = null;
    }

    public void setAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers) {
        // Adds the given users to the input's mention list, which later feeds getAtList and
        // getAtSuffix when sending.
        commentInput.addAtUsers(atUsers);
    }

    public void hideKeyboard() {
        // Hides the soft keyboard for the comment input; dismiss, the @ button and the mention
        // trigger all call it.
        DisplayUtils.hideSoftInput(getContext(), commentInput);
    }

    /**
     * Lets the owner follow the typed text; it is called from afterTextChanged with the live
     * Editable.
     */
    public interface OnInputChangeListener {
        void onInputChanged(Editable s);
    }
}
