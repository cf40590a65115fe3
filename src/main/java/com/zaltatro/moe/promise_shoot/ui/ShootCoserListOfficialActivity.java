/*
 * Shows one official list, of cosers or of recommended groups, chosen by the int type extra that
 * toStartActivity puts on the launch intent. getCreateData reads the type, initViews sets the
 * matching title and beginAction adds the matching fragment to content_fragment.
 */
package com.zaltatro.moe.promise_shoot.ui;

import android.content.Context;
import android.content.Intent;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.promise_shoot.fragment.ShootCoserListOfficialFragment;
import com.zaltatro.moe.promise_shoot.fragment.ShootPhotoListOfficialFragment;

public class ShootCoserListOfficialActivity extends SingBaseCompatActivity {
    /**
     * Values of the type extra. With any other value beginAction adds no fragment, and initViews
     * still shows the group title.
     */
    public static final int TYPE_COSER_LIST = 1;
    public static final int TYPE_PHOTO_LIST = 2;
    /**
     * Stays 0 when the intent or its extras are null; set to -1 when extras exist but hold no type
     * key.
     */
    private int type = 0;
    private ShootCoserListOfficialFragment coserListFragment;
    private ShootPhotoListOfficialFragment photoListFragment;
    @Override
    protected BaseLogic creatLogic() {
        return createMoeLogic();
    }


    public static void toStartActivity(Context context, int type) {
        Intent intent = new Intent(context, ShootCoserListOfficialActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    protected ListJsonParser createMoeLogic() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            type = intent.getExtras().getInt("type", -1);
        }
        // Only the -1 case, a missing key, closes the screen; a type of 0 from an intent without
        // extras is let through.
        if (type == -1) {
            showToast("参数有误!");
            finish();
        }
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_shoot_coser_list_official;
    }

    @Override
    protected void findViews() {
        initTitleBar();
    }

    @Override
    protected void initViews() {
        if (type == TYPE_COSER_LIST) {
            titleText.setText("官方coser");
        } else {
            // Every type other than 1, including 0, gets the recommended-group title.
            titleText.setText("官方推荐团");
        }
    }

    @Override
    protected void beginAction() {
        if (type == TYPE_COSER_LIST) {
            coserListFragment = ShootCoserListOfficialFragment.newInstance();
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved, at the cost of that change being lost if the state is restored.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, coserListFragment)
                    .commitAllowingStateLoss();
        } else if (type == TYPE_PHOTO_LIST) {
            photoListFragment = ShootPhotoListOfficialFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, photoListFragment)
                    .commitAllowingStateLoss();
        }

    }

    @Override
    protected void addListeners() {

    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int logicresponsecallback) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
