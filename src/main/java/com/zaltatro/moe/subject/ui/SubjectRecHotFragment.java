/*
 * Shows recommended and hot topics as tappable tags and returns the tapped one to the hosting
 * activity. onReady shows the loading view and asks SubjectRecLoader for data. The loader answers
 * through onLogicCallback, whose type chooses between filling the tags, an error view and empty
 * tips. The retry button of EmptyTipsHelper calls onReady again. A tapped tag sets RESULT_OK with
 * the entity under SubjectListActivity.CALLBACK_KEY and finishes the activity.
 */
package com.zaltatro.moe.subject.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.DetailTracker;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.subject.loader.SubjectRecLoader;
import com.zaltatro.moe.widget.WarpLinearLayout;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class SubjectRecHotFragment extends SingBaseSupportFragment{
    private EmptyTipsHelper loadHelper;

    /**
     * Replaced by the list from the success callback; it starts empty so there is nothing to show
     * before then.
     */
    private ArrayList<SubjectEntity> subjects = new ArrayList<>();


    private WarpLinearLayout tagLayout;
    private View loadingView;

    @Override
    protected BaseLogic createLogic() {
        return createHotLogic();
    }

    public static SubjectRecHotFragment newInstance() {
        return new SubjectRecHotFragment();
    }


    protected SubjectRecLoader createHotLogic() {
        // The loader reports back to this fragment through onLogicCallback.
        return new SubjectRecLoader(tag, this);
    }


    @Override
    protected void bindViews(View root) {
        tagLayout = (WarpLinearLayout) root.findViewById(R.id.warp_layout);
        loadingView = root.findViewById(R.id.res_list_loading_view);
        // Retry repeats the whole load, including showing the loading view.
        loadHelper = new EmptyTipsHelper(root, new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                onReady();
            }
        });

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    @Override
    protected void onReady() {
        loadingView.setVisibility(View.VISIBLE);
        ((SubjectRecLoader) logic).loadRecAndHot();
    }


    @Override
    public void onLogicCallback(UIGeter geter, int type) {
        // The loading view is hidden for every callback type, including types not handled below.
        loadingView.setVisibility(View.GONE);
        switch (type) {
            // Type 3 carries the subject list: the tips are hidden and one tag is built per entry.
            case 3:
                loadHelper.hide();
                subjects = (ArrayList<SubjectEntity>) geter.getReturnObject();
                populateTags();
                break;
            case 4:
                loadHelper.showError(geter.getMessage());
                break;
            case 5:
                loadHelper.showEmptyTips(geter.getMessage());
                break;
        }
    }

    private void populateTags() {
        // The callback can arrive after the fragment is detached, and without a context no views
        // can be inflated, so nothing is added.
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (subjects != null && subjects.size() > 0) {
            for (int i = 0; i < subjects.size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                if (inflater == null) {
                    return;
                }
                // Inflated without attaching, so that addView below adds it exactly once.
                TextView subjectView = (TextView) inflater.inflate(R.layout.item_hot_subject, tagLayout, false);
                // For example, a name of 猫 is shown as #猫#.
                subjectView.setText(String.format("#%s#", subjects.get(i).getName()));
                // The entity is stored on the view's tag so the shared click handler can read back
                // which topic was tapped.
                subjectView.setTag(subjects.get(i));
                subjectView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {

                        SubjectEntity subjectEntity = (SubjectEntity) v.getTag();
                        KGLog.d(subjectEntity.toString());
                        Intent intent = new Intent();
                        intent.putExtra(SubjectListActivity.CALLBACK_KEY, subjectEntity);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        getActivity().finish();
                        // "1" marks a pick from this list; the search result list reports "2".
                        DetailTracker.reportDetailVarClick("1");
                    }
                });

                tagLayout.addView(subjectView);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subject_rec_hot;
    }
}
