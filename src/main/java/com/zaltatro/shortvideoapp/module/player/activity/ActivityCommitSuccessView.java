/*
 * Dialog shown after an answer is committed. It displays the server's confirmation text as up to
 * two summary lines. setData takes the SVActQuestion from the bundle under "extra_key_object", the
 * same key ActivityQuestionView uses when it fires the commit event. createContentView inflates
 * the layout once and then fills the lines from that question's commitSuccessStr, so setData has
 * to run before the content view is built for the text to appear.
 */
package com.zaltatro.shortvideoapp.module.player.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;

public class ActivityCommitSuccessView extends BaseActivityDialog implements View.OnClickListener {
    private TextView summaryOneText;
    private TextView summaryTwoText;
    private SVActQuestion question;
    private View okButton;
    private View infoView;
    private View rootView;

    public ActivityCommitSuccessView(Activity activity) {
        super(activity);
    }

    @Override
    public void setData(Bundle extraData) {
        // The question is stored for createContentView and onClick; nothing is shown at this
        // point.
        question = (SVActQuestion) extraData.getParcelable("extra_key_object");
    }

    @Override
    protected View createContentView() {
        // Only the inflation and view lookups are guarded; the text filling below runs on every
        // call.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.sv_direct_act_commit_success_face
                    , null);
            summaryOneText = (TextView) rootView.findViewById(R.id.
                    dk_direct_act_question_summary1);
            summaryTwoText = (TextView) rootView.findViewById(R.id.
                    dk_direct_act_question_summary2);

            infoView = rootView.findViewById(R.id.dk_direct_act_info);
            infoView.setOnClickListener(this);
            okButton = rootView.findViewById(R.id.dk_direct_act_ok);
            okButton.setOnClickListener(this);
        }

        if (question != null && !TextUtils.isEmpty(question.commitSuccessStr)) {
            // The text is split on newlines, and only the first two pieces are used; for example
            // "Thanks\nSee you soon" fills both lines, while a text without a newline fills only
            // the first line.
            String[] summaryLines = question.commitSuccessStr.split("\n");
            if (summaryLines.length > 0 && !TextUtils.isEmpty(summaryLines[0])) {
                summaryOneText.setText(summaryLines[0]);
            }
            if (summaryLines.length > 1 && !TextUtils.isEmpty(summaryLines[1])) {
                summaryTwoText.setText(summaryLines[1]);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.dk_direct_act_info) {
            DialogUtils.showDirectActInfoDialog(mActivity, question.activityText);

        } else if (id == R.id.dk_direct_act_ok) {
            // Unlike the question faces, ok here only closes this dialog and opens no link.
            dismissDialog();
        }
    }
}
