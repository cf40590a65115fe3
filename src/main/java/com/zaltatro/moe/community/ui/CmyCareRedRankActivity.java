/*
 * Shows a two-tab pager for one community block: a follow list built from the block id, and a
 * ranking built from the block's detail entity. startActivity puts both values into the intent.
 * getCreateData reads them back and shows a toast and finishes if either is missing. initViews
 * builds the two fragments in the same order as their titles, attaches them to the pager adapter,
 * and binds the tab indicator.
 */
package com.zaltatro.moe.community.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.community.fragments.CmyCircleCareFragment;
import com.zaltatro.moe.community.fragments.CmyCircleRedRankFragment;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;
import com.zaltatro.moe.widget.zoom.SwipeRefreshViewPager;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CmyCareRedRankActivity extends SingBaseCompatActivity {

    private SwipeRefreshViewPager viewPager;
    private MagicIndicator magicIndicator;
    private CmyCircleCareFragment careFragment;
    private CmyCircleRedRankFragment redRankFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    private ImageView backButton3;

    private String blockId;
    private CmyInfoListDetailEntity entity;

    @Override
    protected int createContetntView() {
        return R.layout.moe_circle_care_red_rank;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * The entity is read back with getSerializable, so it travels in the intent as a Serializable.
     */
    public static void startActivity(Context context, String blockId, CmyInfoListDetailEntity entity) {
        Intent intent = new Intent(context, CmyCareRedRankActivity.class);
        intent.putExtra("block_id", blockId);
        intent.putExtra("key_entity", entity);
        context.startActivity(intent);
    }

    @Override
    protected BaseLogic creatLogic() {
        return createPageLogic();
    }

    /**
     * Protected, so a subclass can return a different parser, which creatLogic then hands to the
     * base class.
     */
    protected ListJsonParser createPageLogic() {
        return new ListJsonParser(TAG, this);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Defaulting to "" means a missing key is caught by the isEmpty check below rather
            // than leaving blockId null.
            blockId = intent.getExtras().getString("block_id", "");
            entity = (CmyInfoListDetailEntity) intent.getExtras().getSerializable("key_entity");
        }
        // Both values are required, because the two fragments are built from them in initViews.
        if (TextUtils.isEmpty(blockId) || entity == null) {
            showToast("数据有误!");
            finish();
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void findViews() {
        viewPager = (SwipeRefreshViewPager) findViewById(R.id.pager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        // The back arrow in this layout has the id backButton2.
        backButton3 = (ImageView) findViewById(R.id.backButton2);
    }

    @Override
    protected void initViews() {
        titles.add("关注列表");
        titles.add("红人榜");
        careFragment = CmyCircleCareFragment.newInstance(blockId);
        redRankFragment = CmyCircleRedRankFragment.newInstance(entity);
        fragments.add(careFragment);
        fragments.add(redRankFragment);
        // A limit equal to the page count (2) keeps both pages alive, so switching tabs does not
        // rebuild either fragment.
        viewPager.setOffscreenPageLimit(fragments.size());

        viewPager.setAdapter(new SingViewPagerAdapter<Fragment>(getSupportFragmentManager(), fragments));
        // Titles are paired with pages by index: index 0 is the follow list and index 1 is the
        // ranking.
        MagicIndicatorHelper.setupIndicator(24, 14, this,
                magicIndicator, viewPager, titles);
    }

    @Override
    protected void addListeners() {
        backButton3.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onLogicCallback(UIGeter uierror, int code) {

    }
}
