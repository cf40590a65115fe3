/*
 * Shows the winning face for a question: the bonus amount, the question title and the correct
 * answer. showQuestion looks up the correct answer's text by matching the answer label against the
 * option list. getQuestionView inflates and caches the views once, and it must run before
 * showQuestion fills them. onClick handles three targets: the info view, the ok button and the
 * withdraw button. Both buttons close the dialog through the controller and then open their own
 * link when one is set.
 */
package com.zaltatro.shortvideoapp.module.player.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionOpt;

public class ActivityHitView extends ActivityViewBase implements View.OnClickListener {
    /**
     * Controller that both buttons use to close the hosting dialog.
     */
    private ActivityDialogController listener;
    private View rootView;
    private SVActQuestion question;
    private TextView awardValueText;
    private TextView withdrawCashButton;
    private TextView questionText;
    private TextView answerText;
    private TextView answerOptionText;
    private TextView okButton;
    private View infoView;


    public ActivityHitView(Context context, ActivityDialogController listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getQuestionView() {
        // Views are looked up only on the first call; the withdraw button, the ok button and the
        // info view all report to onClick.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_direct_act_hit_face, null);
            awardValueText = (TextView) rootView.findViewById(R.id.dk_direct_act_award_value);

            withdrawCashButton = (TextView) rootView.findViewById(R.id.dk_direct_act_withdraw_cash);
            withdrawCashButton.setOnClickListener(this);

            questionText = (TextView) rootView.findViewById(R.id.dk_direct_act_question);
            answerText = (TextView) rootView.findViewById(R.id.dk_direct_act_answer);
            answerOptionText = (TextView) rootView.findViewById(R.id.
                    dk_direct_act_answer_option);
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
        // The bonus is joined to an empty string so that the value is set as text.
        awardValueText.setText("" + question.bonus);
        questionText.setText(question.question.title);

        // This stays empty if no option label matches the answer, and then the answer text view is
        // cleared.
        String answerStr = "";
        SVActQuestionOpt opt;
        // Linear scan over the options; it stops at the first option whose label equals the
        // answer.
        for (int i = 0; i < question.question.options.size(); i++) {
            opt = question.question.options.get(i);
            if (TextUtils.equals(opt.option, question.answer)) {
                answerStr = opt.content;
                break;
            }
        }

        // With answer "B" and option B's content "Blue", the option view shows "B." and the answer
        // view shows "Blue".
        answerOptionText.setText(question.answer + ".");
        answerText.setText(answerStr);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.dk_direct_act_info) {
            DialogUtils.showDirectActInfoDialog(context, question.activityText);

        } else if (id == R.id.dk_direct_act_ok) {
            listener.dismissDialog();
            if (!TextUtils.isEmpty(question.buttonLink)) {
                ActivityHelper.openH5Page(context, question.buttonLink);
            }
        } else if (id == R.id.dk_direct_act_withdraw_cash) {
            listener.dismissDialog();
            if (!TextUtils.isEmpty(question.withdrawLink)) {
                ActivityHelper.openH5Page(context, question.withdrawLink);
            }
        }
    }
}
