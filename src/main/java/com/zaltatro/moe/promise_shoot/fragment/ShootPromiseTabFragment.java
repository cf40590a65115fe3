/*
 * Hosts two tabs in a ViewPager, each a ShootPromiseFragment for dating type 0 or 1, under a title
 * indicator, plus a send button. addListeners wires the indicator to the pager and titles, creates
 * both child fragments and installs the pager adapter; beginAction then attaches the send click.
 * The send button checks the signed-in user's identity against the current tab before opening
 * ShootSendActivity with that tab index. The logic callback, onReady, initViews and initData do
 * nothing here.
 */
package com.zaltatro.moe.promise_shoot.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.promise_shoot.ui.ShootSendActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 摄影接单界面 约拍tab界面
 *
 */
public class ShootPromiseTabFragment extends SingBaseSupportFragment {
    /**
     * Title order matches the fragments list: index 0 is the type-0 fragment and index 1 the
     * type-1 fragment.
     */
    private static final String[] TAB_TITLES = new String[]
            {"coser求组", "摄影接单"};
    private ArrayList<Fragment> fragments = new ArrayList();
    private MagicIndicator magicIndicator;
    private TextView sendButton;
    private ViewPager viewPager;
    /**
     * Arrays.asList gives a fixed-size view over TAB_TITLES, so elements cannot be added or
     * removed.
     */
    private List<String> tabTitles = Arrays.asList(TAB_TITLES);

    private ShootPromiseFragment coserFragment;
    private ShootPromiseFragment cameraFragment;

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    protected ListJsonParser createPresenter() {
        return new ListJsonParser(tag, this);
    }

    @Override
    protected void bindViews(View inflated) {
        magicIndicator = (MagicIndicator) inflated.findViewById(R.id.rg_title_common);
        sendButton = (TextView) inflated.findViewById(R.id.shoot_promise_send_btn);

        viewPager = (ViewPager) inflated.findViewById(R.id.vp_info_container);
    }

    @Override
    protected void addListeners() {
        MagicIndicatorHelper.setupIndicatorWithPadding(R.color.b_color_t3,
                R.color.b_color_t1, 20, 14,
                8, 0, 0, getActivity(), magicIndicator, viewPager, tabTitles, null);

        fragments = new ArrayList<>();
        coserFragment = ShootPromiseFragment.newInstance(0);
        cameraFragment = ShootPromiseFragment.newInstance(1);
        fragments.add(coserFragment);
        fragments.add(cameraFragment);

        focusTabIndicator();

        viewPager.setAdapter(new SingViewPagerAdapter(getChildFragmentManager(), fragments));
        // An offscreen limit equal to the tab count (2) keeps both child fragments alive when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Focusable-in-touch-mode has to be set first, or requestFocus does nothing while the device
     * is in touch mode.
     */
    private void focusTabIndicator() {
        magicIndicator.setFocusableInTouchMode(true);
        magicIndicator.requestFocus();
    }

    @Override
    protected void onReady() {

    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int i) {

    }

    @Override
    protected void beginAction() {
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Any page other than 0 counts as tab 1; this index is both checked below and
                // passed to ShootSendActivity.
                int tabIndex = viewPager.getCurrentItem() == 0 ? 0 : 1;

                // A null identity blocks both tabs. Tab 0 is refused only when the coser value
                // equals 0, tab 1 when the camerist value is 0 or below, so a camerist value of 1
                // passes.
                if (tabIndex == 0 &&
                        (MoeUserDao.getMoeUserEntity().getIdentity() == null ||
                                MoeUserDao.getMoeUserEntity().getIdentity().getCoser() == 0)) {
                    ToastUtils.show(v.getContext(), "只有coser才能发起");
                    return;
                }

                if (tabIndex == 1 &&
                        (MoeUserDao.getMoeUserEntity().getIdentity() == null ||
                                MoeUserDao.getMoeUserEntity().getIdentity().getCamerist() <= 0)) {
                    ToastUtils.show(v.getContext(), "只有摄影师才能发起");
                    return;
                }

                ShootSendActivity.toStartActivity(v.getContext(), tabIndex, 0);
            }
        });
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shoot_promise_tab;
    }

}
