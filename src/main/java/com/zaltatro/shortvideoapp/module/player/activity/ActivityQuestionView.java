/*
 * Interactive question face. It lists the options, lets the user pick one and submits the choice
 * to the server. showQuestion builds one clickable row per option. selectOption highlights the
 * tapped row, records its label and switches the commit button to the active style. onClick on
 * commit checks the network and the selection flag before submitAnswer sends the choice. On
 * success, submitAnswer stores the server text on the question, posts event 122 with the question
 * in a bundle, and reports a statistics event when the current item has a pendant. hideQuestion
 * restores the dimmed commit style and clears the flag, so each showing needs a fresh pick.
 */
package com.zaltatro.shortvideoapp.module.player.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.ComponentHost;
import com.zaltatro.shortvideoapp.module.player.entity.SVActChooseResult;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionList;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionOpt;
import com.zaltatro.shortvideoapp.module.player.entity.SVPendantResult;
import com.zaltatro.shortvideoapp.module.player.protocol.BigDirectorChooseProtocol;

public class ActivityQuestionView extends ActivityViewBase implements View.OnClickListener {
    private ActivityDialogController listener;
    /**
     * Host used after a successful submit to post the event and to look up the player controller.
     */
    private ComponentHost protocolCallback;
    private View rootView;
    /**
     * Gates submission in onClick; selectOption sets it and hideQuestion clears it.
     */
    private boolean answerSelected = false;
    /**
     * Label of the last tapped option, sent as the choice by submitAnswer.
     */
    private String selectedOption = "";
    private TextView questionText;
    private TextView summaryText;
    private LinearLayout optionContainer;
    private TextView commitButton;
    private View infoView;

    private SVActQuestion question;

    public ActivityQuestionView(Context context, ComponentHost protocolCallback,
                                ActivityDialogController listener) {
        super(context);
        this.protocolCallback = protocolCallback;
        this.listener = listener;
    }

    @Override
    public View getQuestionView() {
        // The layout is inflated and its views looked up only once; the commit button and the info
        // view both report to onClick.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_direct_act_question_face
                    , null);
            questionText = (TextView) rootView.findViewById(R.id.dk_direct_act_question);
            summaryText = (TextView) rootView.findViewById(R.id.
                    dk_direct_act_question_summary);

            optionContainer = (LinearLayout) rootView.findViewById(R.id.
                    dk_direct_act_question_container);
            commitButton = (TextView) rootView.findViewById(R.id.dk_direct_act_ok);
            commitButton.setOnClickListener(this);
            infoView = rootView.findViewById(R.id.dk_direct_act_info);
            infoView.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void showQuestion(SVActQuestion question) {
        this.question = question;
        SVActQuestionList list = question.question;
        if (list != null) {
            if (!TextUtils.isEmpty(list.title)) {
                questionText.setText(list.title);
            }

            if (list.options != null) {
                SVActQuestionOpt opt;
                View itemView;
                // Rows are rebuilt in the order of the options list. selectOption depends on that
                // order, because it maps child index i back to options.get(i).
                optionContainer.removeAllViews();

                for (int i = 0; i < list.options.size(); i++) {
                    opt = list.options.get(i);
                    itemView = inflater.inflate(R.layout.sv_direct_act_question_item, null);

                    TextView optText = (TextView) itemView.findViewById(R.id.
                            dk_direct_act_question_item_id);
                    optText.setText(opt.option);
                    TextView contentText = (TextView) itemView.findViewById(R.id.
                            dk_direct_act_question_item_content);
                    contentText.setText(opt.content);
                    // Each row passes itself to selectOption, which finds it among the container's
                    // children by identity.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectOption(v);
                        }
                    });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A 13 dp gap, converted to pixels, is placed above each row.
                    lp.topMargin = DisplayUtils.dip2px(context, 13.0f);
                    optionContainer.addView(itemView, lp);
                }
            }
        }

        // Empty summary text is skipped, keeping the previous text.
        if (!TextUtils.isEmpty(question.text)) {
            summaryText.setText(question.text);
        }
    }

    @Override
    public void hideQuestion() {
        // Besides the base behaviour, this resets the commit button to the dimmed colour pair and
        // clears the selection flag. selectedOption keeps its old value, but the cleared flag
        // stops it from being submitted.
        super.hideQuestion();
        commitButton.setTextColor(context.getResources().getColor(R.color.dk_c_4c440000));
        commitButton.setBackground(context.getResources().getDrawable(
                R.drawable.dk_shape_color_4cffdd22_corners_20radius));
        answerSelected = false;
    }

    /**
     * Walks every row in the container, highlighting the tapped one and resetting the rest. The
     * row's index is used to read the option label from the question's options list.
     */
    private void selectOption(View v) {
        View item;
        int count = optionContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            item = optionContainer.getChildAt(i);
            TextView optionText = (TextView) item.findViewById(R.id.
                    dk_direct_act_question_item_id);
            if (item == v) {
                optionText.setTextColor(context.getResources().getColor(R.color.fx_white));
                optionText.setBackground(context.getResources().getDrawable(
                        R.drawable.dk_shape_color_ff8800_corners_40radius));
                // Reading the label by index only works while the container holds exactly the rows
                // built from the current options, in the same order.
                selectedOption = question.question.options.get(i).option;
            } else {
                optionText.setTextColor(context.getResources().getColor(R.color.dk_c_220000));
                optionText.setBackground(context.getResources().getDrawable(
                        R.drawable.dk_shape_color_ebebeb_corners_40radius));
            }
            // This is set on each pass, so any row tap leaves the flag true once the container has
            // children.
            answerSelected = true;
        }
        // The commit button switches to the stronger colour pair, the counterpart of the dimmed
        // pair set in hideQuestion.
        commitButton.setTextColor(context.getResources().getColor(R.color.dk_c_440000));
        commitButton.setBackground(context.getResources().getDrawable(
                R.drawable.dk_shape_color_ffdd22_corners_20radius));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.dk_direct_act_info) {
            DialogUtils.showDirectActInfoDialog(context, question.activityText);

        } else if (id == R.id.dk_direct_act_ok) {
            // Without a network the method shows the offline toast and returns before the
            // selection is even checked.
            if (!DeviceUtil.isNetworkAvailable(context)) {
                ToastUtils.showToast(context,
                        context.getResources().getString(R.string.fx_network_error_off));
                return;
            }
            if (answerSelected) {
                submitAnswer();

            } else {
                // When nothing is selected, a short toast asks the user to choose an answer first,
                // and nothing is sent.
                ToastUtils.showToastWithDuration(context, "请先选择答案", 0);
            }
        }
    }

    /**
     * Sends the question id (turned into a string) and the selected label. All three outcomes are
     * handled in the callback below.
     */
    private void submitAnswer() {
        BigDirectorChooseProtocol protocol = new BigDirectorChooseProtocol(context);
        protocol.chooseOption(question.questionId + "", selectedOption, new
                FxProtocolClient.TypedObjectHandler<SVActChooseResult>() {
                    @Override
                    public void onSuccess(SVActChooseResult result) {
                        // The server's text is written onto the shared question so that the
                        // commit-success dialog, which gets this object from the bundle, can split
                        // it into summary lines.
                        question.commitSuccessStr = result.text;
                        Bundle extraData = new Bundle();
                        extraData.putParcelable("extra_key_object", question);
                        // 122: show the commit-success dialog
                        protocolCallback.onEvent(122, extraData);
                        // The player controller is fetched from the host, and the pendant of the
                        // current item is looked up by its index.
                        com.zaltatro.shortvideoapp.module.player.playerstate.PlayerController
                                playStateController =
                                protocolCallback.getService(com.zaltatro.shortvideoapp.
                                        module.player.playerstate.PlayerController.class);
                        SVPendantResult pendantResult = playStateController.getPendant(playStateController.getCurrentIndex());
                        // The statistics event is sent only when the current item has a pendant.
                        // The content id joins the pendant id and user id with a dash (pendant 42
                        // and user 1001 give "42-1001"), and the start position is sent as a
                        // string.
                        if (pendantResult != null) {
                            String contentId = pendantResult.pendantId + "-" + UserInfoManager.getUserId();
                            StatisticsReporter.onEvent("dk_player_pandent_submit",
                                    String.valueOf(playStateController.getStartPosition()), contentId);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // A network error goes through onFail with code -1 and a fixed message, so
                        // both paths end in the same toast.
                        onFail(-1, "当前没有网络,请检查网络设置");
                    }

                    @Override
                    public void onFail(Integer errorCode, String msg) {
                        // A fixed fallback message replaces an empty server message before the
                        // toast is shown.
                        if (TextUtils.isEmpty(msg)) {
                            msg = "操作失败";
                        }
                        ToastUtils.showToast(context, msg);
                    }
                });
    }
}
