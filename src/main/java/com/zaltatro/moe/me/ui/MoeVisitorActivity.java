/*
 * Host screen for another user's profile. It takes a user id from the launch intent and puts a
 * MoeVisitorFragment for that id into content_holder. It has no views, listeners or requests of
 * its own, so all loading happens in the fragment.
 */
package com.zaltatro.moe.me.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.UserTracker;
import com.zaltatro.moe.utils.AppConstants;

public class MoeVisitorActivity extends SingBaseCompatActivity {

    MoeVisitorFragment contentFragment;
    private String visitorId = "";

    @Override
    protected BaseLogic creatLogic() {
        return createLogic();
    }

    @Override
    protected void initClass() {
    }

    /**
     * Every overload ends in the three-argument form. The int id is converted to its decimal
     * string first, so 42 becomes "42".
     */
    public static void startActivity(Context context, int userId) {
        startActivity(context, String.valueOf(userId), null);
    }

    public static void startActivity(Context context, String userId) {
        startActivity(context, userId, null);
    }

    public static void startActivity(Context context, String userId, String ref) {
        // A click is reported to UserTracker only when a non-empty ref is given, which the two
        // shorter overloads never supply.
        if (!TextUtils.isEmpty(ref)) {
            UserTracker.reportUserIvarClick(ref, userId);
        }
        Intent intent = new Intent(context, MoeVisitorActivity.class);
        intent.putExtra(AppConstants.USER_ID_KEY, userId);
        context.startActivity(intent);
    }

    protected ListJsonParser createLogic() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intentData) {
        // visitorId starts as an empty string, so a missing intent and a missing id both reach the
        // same check, which shows a toast and finishes.
        if (intentData != null &&
                intentData.getExtras() != null) {
            visitorId = intentData.getStringExtra(AppConstants.USER_ID_KEY);
        }
        if (TextUtils.isEmpty(visitorId)) {
            showToast("用户数据有误");
            finish();
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_moe_visitor;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {
        // The fragment is built with the "from_visitor" source tag and replaces whatever
        // content_holder held.
        contentFragment = MoeVisitorFragment.newInstance(visitorId, "from_visitor");
        getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, contentFragment).commit();
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {
    }

    @Override
    public void onLogicCallback(UIGeter geter, int requestId) {

    }
}
