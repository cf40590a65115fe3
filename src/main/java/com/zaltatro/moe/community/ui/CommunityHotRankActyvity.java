/*
 * Shows a three-tab hot ranking for a community entity taken from the Intent under "key_entity".
 * Each tab is a CommunityHotRankFragment built for that entity with a type of 1, 2 or 3, paged by
 * a ViewPager and linked to a MagicIndicator tab strip. The text button in the title bar opens the
 * prestige H5 page, tab switches are reported to FeedTracker, and both the back icon and the title
 * close the screen. onLogicCallback handles rule-loading results by filling a cached
 * CommunityRuleDialog or showing the error message.
 */
package com.zaltatro.moe.community.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.FeedTracker;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.community.dialog.CommunityRuleDialog;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.fragments.CommunityHotRankFragment;
import com.zaltatro.moe.community.logic.HotRankLogic;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.dialog.LoadingDialog2;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CommunityHotRankActyvity extends SingBaseCompatActivity {

    protected TextView ruleView;

    private MagicIndicator tabIndicator;
    private ViewPager viewPager;
    private CommunityRuleDialog rulesDialog;
    private CmyInfoListDetailEntity entity;
    private String[] ruleItems;
    private LoadingDialog2 loadingDialog;
    private ArrayList<CommunityHotRankFragment> fragments;
    /**
     * Its length sets both the tab count given to the indicator and the ViewPager's offscreen
     * limit, and it must match the three fragments added in initViews.
     */
    private String[] tabTitles = new String[]{"", "", ""};


    @Override
    protected BaseLogic creatLogic() {
        return createHotRankLogic();
    }

    protected HotRankLogic createHotRankLogic() {
        return new HotRankLogic(TAG, this);
    }

    @Override
    protected void getCreateData(Intent intent) {
        entity = (CmyInfoListDetailEntity) intent.getSerializableExtra("key_entity");
    }

    @Override
    protected void findViews() {
        titleText = (TextView) findViewById(R.id.tv_main_title);
        backButton = (ImageView) findViewById(R.id.img_main_close3);
        ruleView = (TextView) findViewById(R.id.tv_send);
        tabIndicator = (MagicIndicator) findViewById(R.id.rg_title_common);
        viewPager = (ViewPager) findViewById(R.id.vp_activity_common_content_audio);
    }

    @Override
    protected void initViews() {
        titleText.setText("");
        backButton.setVisibility(View.VISIBLE);
        ruleView.setVisibility(View.VISIBLE);
        ruleView.setText("");
        // A limit of 3 keeps both other pages alive from any position, so no tab's fragment view
        // is destroyed when swiping.
        viewPager.setOffscreenPageLimit(tabTitles.length);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5Activity.startActivity(view.getContext(), AppConstants.PRESTIGE_URL, "", true);
            }
        });

        // List order is tab order: page index 0 shows type 1, index 1 shows type 2, and index 2
        // shows type 3.
        fragments = new ArrayList<>();
        fragments.add(CommunityHotRankFragment.newInstance(entity, 1));
        fragments.add(CommunityHotRankFragment.newInstance(entity, 2));
        fragments.add(CommunityHotRankFragment.newInstance(entity, 3));

        viewPager.setAdapter(new SingViewPagerAdapter<>(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The zero-based page index is reported, so the second tab is sent as "1" while
                // its fragment type is 2.
                FeedTracker.reportFeedTabClick(String.valueOf(index));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });


        MagicIndicatorHelper.setupIndicator(30, 14, this, tabIndicator, viewPager,
                Arrays.asList(tabTitles));

    }

    @Override
    protected void addListeners() {
        titleText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void beginAction() {
        getUserInfo();
    }

    @Override
    protected void initClass() {
    }


    @Override
    public void onLogicCallback(UIGeter geter, int actionFlag) {
        // 4: 规则获取成功，5: 获取失败
        switch (actionFlag) {
            case 4:
                // The returned rules are stored even when no loading dialog is held, so a later
                // showRulesDialog call can still use them.
                ruleItems = (String[]) geter.getReturnObject();
                // The rules dialog opens only while a loading dialog is held, and that dialog is
                // cancelled first.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    showRulesDialog();
                }
                break;
            case 5:
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    if (!TextUtils.isEmpty(geter.getMessage())) {
                        showToast(geter.getMessage());
                    }
                }
                break;
        }
    }

    private void showRulesDialog() {
        // Nothing is shown until rules have arrived through flag 4.
        if (ruleItems == null) {
            return;
        }
        // The dialog is built once with the first rules received; later calls reuse it, so rules
        // from a later callback are not applied to it.
        if (rulesDialog == null) {
            rulesDialog = new CommunityRuleDialog(this);
            rulesDialog.setRules(ruleItems);
        }
        rulesDialog.show();
    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_hot_rank;
    }

    public void getUserInfo() {
        if (MyApplication.getInstance().isLogin && entity.getIs_attend() != 1) {
        }
    }
}
