/*
 * Shows the result face for a question the user did not win. It lists each option with how many
 * people chose it and a proportional bar, and marks the correct option. getQuestionView inflates
 * and caches the views once, and showQuestion fills them. onClick relies on the question stored by
 * showQuestion for the info text and the ok-button link. showQuestion reads question.question and
 * its title without checking them for null, so the caller has to supply a filled question list.
 */
package com.zaltatro.shortvideoapp.module.player.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionList;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionOpt;

public class ActivityFailView extends ActivityViewBase implements View.OnClickListener {
    /**
     * Controller used by the ok button to close the hosting dialog.
     */
    private ActivityDialogController listener;
    private View rootView;
    private TextView questionText;
    private TextView questionTimeText;
    private TextView mineQuestionText;
    private LinearLayout answerContainer;
    private TextView okButton;
    private View infoView;
    private SVActQuestion question;

    public ActivityFailView(Context context, ActivityDialogController listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getQuestionView() {
        // Inflated once; later calls return the cached root with the same child views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_direct_act_fail_face, null);

            questionText = (TextView) rootView.findViewById(R.id.dk_direct_act_question);
            questionTimeText = (TextView) rootView.findViewById(R.id.dk_direct_act_question_time);
            mineQuestionText = (TextView) rootView.findViewById(R.id.dk_direct_act_mine_question);
            answerContainer = (LinearLayout) rootView.findViewById(R.id.dk_direct_act_answer_container);
            okButton = (TextView) rootView.findViewById(R.id.dk_direct_act_ok);
            okButton.setOnClickListener(this);
            infoView = rootView.findViewById(R.id.dk_direct_act_info);
            infoView.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void showQuestion(SVActQuestion question) {
        this.question = question;
        questionText.setText(question.question.title);
        questionTimeText.setText(question.termText);

        // The user's-answer line is made visible only when userOption is non-empty; otherwise it
        // is hidden with GONE, so it takes up no space.
        if (!TextUtils.isEmpty(question.userOption)) {
            mineQuestionText.setVisibility(View.VISIBLE);
            mineQuestionText.setText("我的答案 " + question.userOption);
        } else {
            mineQuestionText.setVisibility(View.GONE);
        }
        SVActQuestionList list = question.question;
        if (list.options != null) {
            SVActQuestionOpt opt;
            View itemView;
            // First pass: sum the people count of every option to get the denominator for the bar
            // widths.
            int total = 0;
            for (int i = 0; i < list.options.size(); i++) {
                opt = list.options.get(i);
                total += opt.people;   //选项人数
            }
            // Old rows are cleared so that showing the question again does not duplicate them.
            answerContainer.removeAllViews();
            for (int i = 0; i < list.options.size(); i++) {
                opt = list.options.get(i);
                itemView = inflater.inflate(R.layout.sv_direct_act_answer_item, null);
                TextView awardLabelText = (TextView) itemView.findViewById(R.id.dk_direct_act_award_label);
                View precentView = itemView.findViewById(R.id.dk_direct_act_precent);
                View precentEmptyView = itemView.findViewById(R.id.dk_direct_act_precent_empty);
                TextView answerContentText = (TextView) itemView.findViewById(R.id.
                        dk_direct_act_answer_content);
                // Each row reads like "B. content", followed by a people count with a fixed unit
                // suffix.
                answerContentText.setText(opt.option + ". " + opt.content);
                TextView answerNumberText = (TextView) itemView.findViewById(R.id.
                        dk_direct_act_answer_number);
                answerNumberText.setText(opt.people + "人");

                // The option whose label equals the correct answer gets the visible award label
                // and the orange bar. Other rows hide the label with INVISIBLE, which keeps its
                // space so the rows stay aligned, and get the translucent grey bar.
                if (TextUtils.equals(question.answer, opt.option)) {    //正确答案
                    awardLabelText.setVisibility(View.VISIBLE);
                    precentView.setBackground(context.getResources().getDrawable(
                            R.drawable.dk_shape_color_ff8800_corners_10radius));

                } else {
                    awardLabelText.setVisibility(View.INVISIBLE);
                    precentView.setBackground(context.getResources().getDrawable(
                            R.drawable.dk_shape_color_66aa9999_corners_10radius));
                }

                // The weights are set only when someone answered, which avoids dividing by zero;
                // with a total of 0 the bar keeps the weights from the layout. For example, with
                // 30 and 10 people the total is 40, so the first row gets bar weight 0.75 and
                // empty weight 0.25, and the second gets 0.25 and 0.75.
                if (total > 0) {
                    // The filled and empty parts share the row, and their weights always add up to
                    // 1.
                    float answerPrecent = opt.people * 1f / total * 1.0f;
                    ((LinearLayout.LayoutParams) precentView.getLayoutParams()).weight = answerPrecent;
                    ((LinearLayout.LayoutParams) precentEmptyView.getLayoutParams()).weight = 1 - answerPrecent;
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                answerContainer.addView(itemView, lp);
            }
        }
        if (!TextUtils.isEmpty(question.buttonText)) {
            okButton.setText(question.buttonText);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.dk_direct_act_info) {
            DialogUtils.showDirectActInfoDialog(context, question.activityText);

        } else if (id == R.id.dk_direct_act_ok) {
            // The dialog closes first, and the link opens only when buttonLink is non-empty.
            listener.dismissDialog();
            if (!TextUtils.isEmpty(question.buttonLink)) {
                ActivityHelper.openH5Page(context, question.buttonLink);
            }
        }
    }
}
