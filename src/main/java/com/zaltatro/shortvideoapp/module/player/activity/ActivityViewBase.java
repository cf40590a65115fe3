/*
 * Default implementation of the player's question-view contract, in which every method does
 * nothing and getQuestionView returns null. It keeps a context and a layout inflater that the
 * question faces use to inflate and style their views. Subclasses override getQuestionView,
 * showQuestion and, where needed, hideQuestion.
 */
package com.zaltatro.shortvideoapp.module.player.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerContracts;

public class ActivityViewBase implements PlayerContracts.ActQuestionView {
    protected Context context;
    protected LayoutInflater inflater;

    public ActivityViewBase(Context context) {
        super();
        // The inflater comes from the context's layout-inflater system service, so it inflates
        // with that context's theme and resources.
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getQuestionView() {
        // Subclasses that do not override this provide no view.
        return null;
    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void showQuestion(SVActQuestion question) {

    }

    @Override
    public void hideQuestion() {

    }
}
