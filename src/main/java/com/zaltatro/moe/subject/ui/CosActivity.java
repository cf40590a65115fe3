/*
 * Hosts a single CosFragment grid for one group id taken from the launching Intent. startActivity
 * puts the id under the extra key "groudId" and getCreateData reads it back under that same key,
 * so the key spelling must match on both sides. initViews then wraps the id in a Part for
 * CosFragment.newInstance. A missing or empty id closes the screen with a toast instead.
 */
package com.zaltatro.moe.subject.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Part;

public class CosActivity extends SingBaseCompatActivity {
    /**
     * Kept as-is when getCreateData receives a null Intent, so the id stays non-empty and the
     * screen stays open.
     */
    private String groupId = "-1";

    @Override
    protected BaseLogic creatLogic() {
        return createCosLogic();
    }

    public static void startActivity(Context context, String groupId) {
        Intent intent = new Intent(context, CosActivity.class);
        intent.putExtra("groudId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null) {
            groupId = intent.getStringExtra("groudId");
        }
        // getStringExtra yields null when the extra is absent, so this test catches both a missing
        // and an empty id. finish does not end this method, so the toast after it still runs.
        if (TextUtils.isEmpty(groupId)) {
            finish();
            showToast("数据有误!");
        }
    }

    @Override
    protected void findViews() {
        initTitleBar();
    }

    @Override
    protected void initViews() {
        titleText.setText("cos圈");
        Part part = new Part();
        part.setGroup_id(groupId);
        CosFragment fragment = CosFragment.newInstance(part);
        // replace leaves only this fragment in the container. commit is asynchronous, so the
        // fragment attaches after initViews returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.replace_fragment_container, fragment).commit();
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_moe_cos;
    }

    @Override
    protected void initClass() {

    }

    @Override
    public void onLogicCallback(UIGeter geter, int what) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    protected ListJsonParser createCosLogic() {
        return null;
    }
}
