/*
 * Shows two swipeable fragment pages that can be switched by swiping, by the magic indicator or by
 * two header text tabs, and reports an exposure event for whichever page becomes visible.
 * findViews, which also wires the title bar, must run before initViews and addListeners, because
 * both use the views it looks up. initViews builds the pager and its fragment list. addListeners
 * keeps each header tab's background and text color in step with the selected page. The title
 * bar's right button opens a web page, and its back button finishes the activity.
 */
package com.zaltatro.moe.promise_shoot.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.promise_shoot.fragment.ShootPromiseFragment;
import com.zaltatro.moe.promise_shoot.fragment.ShootWorkListFragment;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ShootSquareActivity extends SingBaseCompatActivity {

    /**
     * The order must match the fragments list built in initViews: index 0 is the promise page and
     * index 1 the work list page, so each indicator label describes the fragment shown at that
     * position.
     */
    private static final String[] tabTitles = {"预约看片", "作品展示"};
    private final List<String> tabTitleList = Arrays.asList(tabTitles);

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    protected TextView myShootView;
    private TextView tabWorkList;
    private TextView tabPromise;

    /**
     * Replaced with a fresh list in initViews; a fragment's position in this list is its ViewPager
     * page index.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ShootWorkListFragment workListFragment;
    private ShootPromiseFragment promiseFragment;

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Delegates to newLogic, which is protected, so a subclass can return a different
     * ListJsonParser.
     */
    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    public static void toStartActivity(Context context) {
        context.startActivity(new Intent(context, ShootSquareActivity.class));
    }

    protected ListJsonParser newLogic() {
        ListJsonParser aboutLogic = new ListJsonParser(TAG, this);
        return aboutLogic;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_shootsquare;
    }

    @Override
    protected void getCreateData(Intent intent) {


    }

    @Override
    protected void findViews() {
        // Called here so that titleText, backButton and myShootView exist before initViews sets
        // their text and addListeners attaches to myShootView.
        initTitleBar();
        magicIndicator = (MagicIndicator) findViewById(R.id.rg_title_common);
        viewPager = (ViewPager) findViewById(R.id.shoot_square_viewpager);
        tabWorkList = (TextView) findViewById(R.id.tab_worklist);
        tabPromise = (TextView) findViewById(R.id.tab_promise);

    }

    @Override
    protected void initClass() {

    }


    @Override
    protected void beginAction() {


    }

    @Override
    protected void initTitleBar() {
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (ImageView) findViewById(R.id.title_back);
        myShootView = (TextView) findViewById(R.id.title_right_button);
        resumed = true;
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {

        // The first page is reported here because ViewPager does not call onPageSelected for its
        // initial page; later page changes are reported by the listener added in addListeners.
        HomeTracker.reportHomeTypeExposure("预约看片");
        titleText.setText("约拍广场");
        myShootView.setText("我的约拍");
        // Binds the indicator to viewPager with tabTitleList as its labels, so the two labels must
        // line up with the two fragments added below.
        MagicIndicatorHelper.setupIndicatorWithColorIds(
                26,
                14,
                8,
                0,
                0,
                this,
                magicIndicator,
                viewPager,
                tabTitleList,
                null);

        fragments = new ArrayList<>();


        workListFragment = ShootWorkListFragment.newInstance();
        promiseFragment = ShootPromiseFragment.newInstance(0);
        fragments.add(promiseFragment);
        fragments.add(workListFragment);


        requestIndicatorFocus();
        viewPager.setAdapter(new SingViewPagerAdapter<>(getSupportFragmentManager(), fragments));
        // With two fragments the limit is 2, so neither page is destroyed while the other is shown
        // and each keeps its state across swipes.
        viewPager.setOffscreenPageLimit(fragments.size());

    }

    /**
     * Views do not normally take focus in touch mode, so focusableInTouchMode is set first or
     * requestFocus would have no effect.
     */
    private void requestIndicatorFocus() {
        magicIndicator.setFocusableInTouchMode(true);
        magicIndicator.requestFocus();
    }


    @Override
    protected void addListeners() {
        // Reports a help click, then opens AppConstants.WISH_URL in H5Activity with an empty
        // string as the third argument.
        myShootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                HomeTracker.reportHomeHelpClick();
                H5Activity.startActivity(v.getContext(), AppConstants.WISH_URL, "", true);
            }
        });

        // tabWorkList selects page 0, which holds promiseFragment; the early return skips the call
        // when that page is already showing.
        tabWorkList.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    return;
                }
                viewPager.setCurrentItem(0);
            }
        });

        // tabPromise selects page 1, which holds workListFragment.
        tabPromise.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (viewPager.getCurrentItem() == 1) {
                    return;
                }
                viewPager.setCurrentItem(1);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Page 0 gives tabWorkList the left tab drawable and color c4 and resets tabPromise to
            // no background and c46; any other position does the mirror image with the right
            // drawable. Each exposure label equals tabTitles at that index.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    HomeTracker.reportHomeTypeExposure("预约看片");
                    tabWorkList.setBackgroundResource(R.drawable.shoot_top_tab_left_icon2);
                    tabWorkList.setTextColor(getResources().getColor(R.color.b_color_c4));
                    tabPromise.setBackground(null);
                    tabPromise.setTextColor(getResources().getColor(R.color.b_color_c46));
                } else {
                    HomeTracker.reportHomeTypeExposure("作品展示");
                    tabPromise.setBackgroundResource(R.drawable.shoot_top_tab_right_icon);
                    tabPromise.setTextColor(getResources().getColor(R.color.b_color_c4));
                    tabWorkList.setBackground(null);
                    tabWorkList.setTextColor(getResources().getColor(R.color.b_color_c46));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onLogicCallback(UIGeter geter, int errCode) {

    }
}
