/*
 * Shows the read-only result face of a question the user already answered. getQuestionView
 * inflates the layout once and caches the root and its child views. showQuestion then fills those
 * cached views from an SVActQuestion: it rebuilds one dimmed row per option, highlights the row
 * whose label matches the user's stored option, and picks a stamp image from the status.
 * getQuestionView must run before showQuestion, because the widget fields are null until then.
 * onClick reads the question that showQuestion stored, to show the activity-info dialog or to
 * dismiss through the controller and open the button link.
 */
package com.zaltatro.shortvideoapp.module.player.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionList;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestionOpt;

public class ActivityAnswerCompleteView extends ActivityViewBase implements View.OnClickListener {
    /**
     * Controller that owns the hosting dialog; only the ok button uses it, to close the dialog.
     */
    private ActivityDialogController listener;
    private View rootView;
    private TextView questionText;
    private TextView summaryText;
    private TextView announceTimeText;
    private LinearLayout optionContainer;
    private TextView okButton;
    private View infoView;
    private ImageView stateImage;
    private SVActQuestion question;

    public ActivityAnswerCompleteView(Context context, ActivityDialogController listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getQuestionView() {
        // Lookups run only on the first call, and later calls return the same root, so the widget
        // fields stay null until this has run once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_direct_act_answer_complete_face
                    , null);

            questionText = (TextView) rootView.findViewById(R.id.dk_direct_act_question);
            summaryText = (TextView) rootView.findViewById(R.id.dk_direct_act_question_summary);
            stateImage = (ImageView) rootView.findViewById(R.id.dk_direct_act_state_img);
            announceTimeText = (TextView) rootView.findViewById(R.id.dk_direct_act_question_announce_time);
            optionContainer = (LinearLayout) rootView.findViewById(R.id.
                    dk_direct_act_question_container);

            okButton = (TextView) rootView.findViewById(R.id.dk_direct_act_ok);
            // Both the ok button and the info view go to this class's onClick, which tells them
            // apart by view id.
            okButton.setOnClickListener(this);

            infoView = rootView.findViewById(R.id.dk_direct_act_info);
            infoView.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void showQuestion(SVActQuestion question) {
        // Kept for onClick, which reads activityText and buttonLink from it, so a question must be
        // shown before those clicks are handled.
        this.question = question;
        SVActQuestionList list = question.question;
        if (list != null) {
            // An empty title is skipped, so the text already in the view (from the layout or an
            // earlier call) stays.
            if (!TextUtils.isEmpty(list.title)) {
                questionText.setText(list.title);
            }

            if (list.options != null) {
                // Cleared before rebuilding so that calling showQuestion again replaces the option
                // rows instead of adding to them.
                optionContainer.removeAllViews();
                SVActQuestionOpt opt;
                View itemView;
                TextView idText;
                TextView contentText;
                for (int i = 0; i < list.options.size(); i++) {
                    opt = list.options.get(i);
                    itemView = inflater.inflate(R.layout.sv_direct_act_question_item, null);
                    idText = (TextView) itemView.findViewById(R.id.
                            dk_direct_act_question_item_id);
                    idText.setText(opt.option);
                    contentText = (TextView) itemView.findViewById(R.id.
                            dk_direct_act_question_item_content);
                    contentText.setText(opt.content);

                    // A row is highlighted (white label on the orange shape) only when its option
                    // label equals the user's stored option; every other row gets the dark label
                    // on the grey shape.
                    if (TextUtils.equals(opt.option, question.userOption)) {
                        idText.setTextColor(context.getResources().getColor(R.color.fx_white));
                        idText.setBackground(context.getResources().getDrawable(
                                R.drawable.dk_shape_color_ff8800_corners_40radius));

                    } else {
                        idText.setTextColor(context.getResources().getColor(R.color.dk_c_220000));
                        idText.setBackground(context.getResources().getDrawable(
                                R.drawable.dk_shape_color_ebebeb_corners_40radius));
                    }


                    // Every row, the chosen one included, is drawn at 30% opacity, and no click
                    // listener is attached here.
                    itemView.setAlpha(0.3f);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 13 dp is converted to pixels for the screen density and used as the gap
                    // above each row.
                    lp.topMargin = DisplayUtils.dip2px(context, 13.0f);
                    optionContainer.addView(itemView, lp);
                }
            }
        }

        if (!TextUtils.isEmpty(question.text)) {
            summaryText.setText(question.text);
        }

        if (!TextUtils.isEmpty(question.publishTimeText)) {
            announceTimeText.setText(question.publishTimeText);
        }

        if (!TextUtils.isEmpty(question.buttonText)) {
            okButton.setText(question.buttonText);
        }

        // Status 2 and status 5 each select their own stamp image; any other value leaves
        // stateImage as it was.
        if (question.status == 2) {
            stateImage.setImageResource(R.drawable.dk_pub_answer_img_seal);
        } else if (question.status == 5) {
            stateImage.setImageResource(R.drawable.dk_pub_answer_img_dkj_102x82);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The info view opens a dialog with the question's activity text.
        if (id == R.id.dk_direct_act_info) {
            DialogUtils.showDirectActInfoDialog(context, question.activityText);

        } else if (id == R.id.dk_direct_act_ok) {
            // The dialog is dismissed first, and a browser page opens only when buttonLink is
            // non-empty.
            listener.dismissDialog();
            if (!TextUtils.isEmpty(question.buttonLink)) {
                ActivityHelper.openH5Page(context, question.buttonLink);
            }
        }

    }
}
