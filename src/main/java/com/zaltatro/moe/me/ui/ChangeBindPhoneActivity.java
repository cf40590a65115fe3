/*
 * Hosts the phone-binding flow for a BindInfoEntity passed in the intent under the key bindInfo.
 * getCreateData reads that entity and closes the screen with a toast if the entity or its
 * bind_info is missing. initViews then shows ChangeBindPhoneFragment when a mobile is already
 * bound, or NewBindPhoneFragment when none is. Fragments call back through getMobileInfo and
 * showUpdateMobile. showUpdateMobile swaps in NewBindPhoneFragment with the new mobile and
 * verification code as its arguments.
 */
package com.zaltatro.moe.me.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.me.entity.BindInfoEntity;

public class ChangeBindPhoneActivity extends SingBaseCompatActivity {
    public static final String KEY_BIND_RESULT = "res";
    private BindInfoEntity bindInfo;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_bind_phone;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void getCreateData(Intent intent) {
        // Both starter methods put the entity under bindInfo, which is the key read here.
        if (intent != null && intent.getExtras() != null) {
            bindInfo = (BindInfoEntity) intent.getSerializableExtra("bindInfo");
        }

        // After finish is called, initViews meets the same null guard and adds no fragment.
        if (bindInfo == null || bindInfo.getBind_info() == null) {
            showToast("数据有误");
            finish();
        }
    }

    @Override
    protected BaseLogic creatLogic() {
        return createBindLogic();
    }

    protected ListJsonParser createBindLogic() {
        return null;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        initTitleBar();
    }

    /**
     * Null or empty titles are ignored, and the current title text stays.
     */
    public void setTitle(final String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    protected void initViews() {
        if (bindInfo != null && bindInfo.getBind_info() != null) {
            String phone = bindInfo.getBind_info().getMobile();
            if (!TextUtils.isEmpty(phone)) {
                toChangeBindPhoneFragment();
            } else {
                toNewBindFragment();
            }
        }
    }

    public void toChangeBindPhoneFragment() {
        titleText.setText("更换手机号");
        ChangeBindPhoneFragment fragment = ChangeBindPhoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
    }

    /**
     * Unlike toChangeBindPhoneFragment, this leaves the title text unchanged.
     */
    public void toNewBindFragment() {
        NewBindPhoneFragment fragment = NewBindPhoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).commit();
    }

    @Override
    protected void addListeners() {

    }

    public void showUpdateMobile(String newMobile, String verificationCode){
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_container);

        // If NewBindPhoneFragment is already showing, repeated calls keep it and its arguments
        // instead of replacing it.
        if (fragment instanceof NewBindPhoneFragment) {
            return;
        }

        fragment = new NewBindPhoneFragment();
        fragment.setArguments(NewBindPhoneFragment.createArguments(newMobile, verificationCode));
        fm.beginTransaction().replace(R.id.content_container, fragment).commit();
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(UIGeter returnObj, int status) {

    }

    public String getMobileInfo() {
        if (bindInfo != null && bindInfo.getBind_info() != null) {
            String phone = bindInfo.getBind_info().getMobile();
            if (!TextUtils.isEmpty(phone)) {
                return phone;
            }
        }
        // A fixed message is returned instead of null, so callers such as ChangeBindPhoneFragment
        // display it as the phone text when no mobile is known.
        return "手机号获取失败";
    }

    public static void startActivity(Context context, BindInfoEntity bindInfo) {
        Intent intent = new Intent(context, ChangeBindPhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bindInfo", bindInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int requestCode, BindInfoEntity bindInfo){
        Intent intent = new Intent(activity, ChangeBindPhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bindInfo", bindInfo);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

}
