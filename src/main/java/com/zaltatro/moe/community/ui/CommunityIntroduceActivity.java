package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.entity.CommunityManageEntity;
import com.zaltatro.moe.community.fragments.CommunityIntroduceFragment;
import com.zaltatro.moe.community.logic.PostListLogic2;

import java.util.ArrayList;

/**
 * A community's introduction: its follower count on top, and below it CommunityIntroduceFragment
 * with the description and the admins, which this screen loads first (the fragment needs the
 * admin list and the admin limits as arguments). Opened with the community as "key_entity".
 */
public class CommunityIntroduceActivity extends SingBaseCompatActivity {

    private CmyInfoListDetailEntity entity;
    private TextView careNumText;

    @Override
    protected BaseLogic creatLogic() {
        return new PostListLogic2(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent.getExtras() != null) {
            entity = (CmyInfoListDetailEntity) intent.getExtras().getSerializable("key_entity");
        }
        if (entity == null) {
            showToast("参数错误");
            finish();
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_introduce;
    }

    @Override
    protected void findViews() {
        initTitleBar();
        careNumText = (TextView) findViewById(R.id.cmy_care_num_tv);
    }

    @Override
    protected void initViews() {
        if (entity == null) {
            return;
        }
        titleText.setText(entity.getTitle());
        showCareNum();
    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {
        if (entity != null) {
            ((PostListLogic2) logic).loadPostsByUser(entity.getId());
        }
    }

    /**
     * Called by the fragment after the user unfollowed this community.
     */
    public void subCareNum() {
        entity.setAttend_cnt(Math.max(0, entity.getAttend_cnt() - 1));
        showCareNum();
    }

    private void showCareNum() {
        careNumText.setText(entity.getAttend_cnt() + (TextUtils.isEmpty(entity.getMember_name()) ? "" : " " + entity.getMember_name()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLogicCallback(UIGeter geter, int action) {
        if (isFinishing() || getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        ArrayList<CommunityManageEntity> managers;
        if (action == 513) {
            managers = (ArrayList<CommunityManageEntity>) geter.getReturnObject();
        } else if (action == 32503) {
            // No admins yet: the fragment still shows the description and the free places.
            managers = new ArrayList<>();
        } else {
            if (action == 32504) {
                showToast(TextUtils.isEmpty(geter.getMessage()) ? getString(R.string.server_err) : geter.getMessage());
            }
            return;
        }
        // str1 is "smallTextDDTbigText", arg1 the big admin limit, arg2 the small admin limit.
        String[] texts = (geter.getStr1() == null ? "" : geter.getStr1()).split("DDT", -1);
        String smallText = texts[0];
        String bigText = texts.length > 1 ? texts[1] : "";
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, CommunityIntroduceFragment.newInstance(entity, managers,
                        geter.getArg1(), geter.getArg2(), smallText, bigText))
                .commitAllowingStateLoss();
    }
}
