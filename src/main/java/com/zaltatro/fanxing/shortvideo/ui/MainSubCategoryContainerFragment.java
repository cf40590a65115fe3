/*
 * Shows a tab strip and a ViewPager with one BaseSubCategoryVideoListFragment per sub-category.
 * The pages are taken from a snapshot of CategoryManager's category list, and the fragment jumps
 * to the sub-category given in its arguments. Page selection and the fragment's own visibility are
 * passed to the child fragments through VisibilityListener, so exactly one page is told it is
 * visible, or none when hidden. The root view is kept weakly after onDestroyView and reused by
 * onCreateView, so the pager is set up only when a view is freshly inflated.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.modul.mainframe.callback.VisibilityListener;
import com.zaltatro.fanxing.modul.mainframe.ui.CommonTabFragment;
import com.zaltatro.fanxing.shortvideo.manager.CategoryManager;
import com.zaltatro.fanxing.shortvideo.entity.ShortVideoLabel;
import com.zaltatro.shortvideo.common.utils.DeviceUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainSubCategoryContainerFragment extends CommonTabFragment {
    private int statusBarHeight;
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private SubCategoryPagerAdapter pagerAdapter;
    private Handler handler;
    private int titleHeight;
    private SVCategorySubEntity subCategory;
    private List<SVCategorySubEntity> subCategories = new ArrayList<>();
    /**
     * Set true by initViews and cleared the first time the tab is selected, so page 0 gets its
     * initial visible signal once per inflated view.
     */
    private boolean needsInitialSelect;
    /**
     * Held weakly so that a cached view the system has reclaimed simply leads to a fresh inflate.
     */
    private WeakReference<View> cachedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        titleHeight = (int) getResources().getDimension(R.dimen.fx_mobile_live_title_layout_height);
        Bundle arg = getArguments();
        // The fragment arguments, not saved state, supply the target sub-category here.
        restoreSubCategory(arg);
        reloadSubCategories();
    }

    private void restoreSubCategory(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        subCategory = savedInstanceState.getParcelable("KEY_SUB_CATEGORY_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // A reused view keeps its pager and adapter, so initViews runs only when the view is
        // freshly inflated.
        if (cachedView != null) {
            rootView = cachedView.get();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_main_sub_category_container_fragment, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
        // The stub keeps its layout height when the status bar height is reported as 0.
        if (statusBarHeight > 0) {
            View statusBarStub = findView(root, R.id.dk_status_bar_stub);
            ViewGroup.LayoutParams lp = statusBarStub.getLayoutParams();
            lp.height = statusBarHeight;
            statusBarStub.setLayoutParams(lp);
        }
        scrollToSubCategory();
    }

    public void scrollToSubCategory() {
        if (subCategory == null) {
            return;
        }
        // The index comes from CategoryManager's current list, found with equals, and is assumed
        // to match the pager's snapshot. A missing category, or a call before the pager exists,
        // leaves the page as it is. The jump is made without animation.
        int index = CategoryManager.getInstance().getCategories().indexOf(subCategory);
        if (index >= 0) {
            if (viewPager != null) {
                viewPager.setCurrentItem(index, false);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setTabSelected(boolean visibility) {
        super.setTabSelected(visibility);
        if (visibility) {
            if (needsInitialSelect) {
                dispatchPageSelected(0);
                needsInitialSelect = false;
            }
        }
    }

    /**
     * When shown, the current page is told it is visible and the others that it is hidden. When
     * hidden, -1 matches no page, so every child is told it is hidden.
     */
    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (visibility) {
                dispatchPageSelected(currentItem);
            } else {
                dispatchPageSelected(-1);
            }
        }
    }

    @Override
    public void onTabReselected() {

    }

    /**
     * Stores the view only when no live cache exists, so the first cached view stays in use while
     * it is alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //缓存根视图以便重用
        if (cachedView == null || cachedView.get() == null) {
            cachedView = new WeakReference<>(getView());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message, because a null token matches all of them.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews(View rootView) {
        needsInitialSelect = true;
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.pager_title_strip);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Swipe-to-close on the host is enabled only on page 0, so on later pages a swipe
            // moves between pages.
            @Override
            public void onPageSelected(int i) {
                setActivitySlidingEnabled(i == 0);
                dispatchPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new SubCategoryPagerAdapter(getChildFragmentManager());
        // The fade is worked out from each page's offset. At -0.3 the alpha is 0.7, at 0.4 it is
        // 0.6, and pages at or beyond ±1 stay fully opaque.
        if (DeviceUtils.supportsPageTransformer()) {
            //设置ViewPager自定义的动画效果
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View view, float position) {
                    if (position <= -1.0F) {
                        view.setAlpha(1F);
                    } else if (position <= 0.0F) {
                        view.setAlpha(position + 1F);
                    } else if (position <= 1.0F) {
                        view.setAlpha(1F - position);
                    } else {
                        view.setAlpha(1F);
                    }
                }
            });
        }
        viewPager.setAdapter(pagerAdapter);
        bindTabLayout();

        setClickListener(rootView, R.id.sv_left_back_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // ViewPager sends no page-selected event for its starting page. The posted check does this
        // once the view is ready, provided the pager is still on page 0.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                //当前为第一页时再次选中第一页
                if (viewPager.getCurrentItem() == 0) {
                    setActivitySlidingEnabled(true);
                    dispatchPageSelected(0);
                }
            }
        });
    }


    /**
     * Requires the host to be a BaseUIActivity, because any other host throws ClassCastException
     * on this cast.
     */
    private void setActivitySlidingEnabled(boolean enabled) {
        ((BaseUIActivity) getActivity()).setSlidingEnabled(enabled);
    }

    /**
     * Replaces the snapshot that the adapter reads in getCount, getItem and getPageTitle.
     */
    public void reloadSubCategories() {
        subCategories.clear();
        subCategories.addAll(CategoryManager.getInstance().getCategories());
    }

    private void bindTabLayout() {
        if (tabLayout != null && viewPager != null) {
            // Existing pager listeners are removed before the tab layout binds to the pager, so
            // that only its own listener is left.
            viewPager.clearOnPageChangeListeners();
            tabLayout.setViewPager(viewPager);
            resetTabTypeface(tabLayout, pagerAdapter.getCount());
        }
    }

    /**
     * Resets each tab view that is a TextView to the normal typeface. Missing tabs and tabs of
     * other view types are skipped.
     */
    public static void resetTabTypeface(SmartTabLayout tabLayout, int count) {
        for (int i = 0; i < count; i++) {
            View v = tabLayout.getTabAt(i);
            if (v != null && (v instanceof TextView)) {
                ((TextView) v).setTypeface(null, Typeface.NORMAL);
            }
        }

    }

    /**
     * Each page's fragment is looked up by the tag that makeFragmentName builds from the pager id
     * and the page index. Pages that were never created or are detached are skipped, and only
     * index position receives true.
     */
    private void dispatchPageSelected(int position) {
        if (pagerAdapter == null || viewPager == null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = fm.findFragmentByTag(makeFragmentName(viewPager.getId(), i));
            if (fragment == null) {
                continue;
            }
            if (!fragment.isDetached() && (fragment instanceof VisibilityListener)) {
                ((VisibilityListener) fragment).onVisibilityChanged(i == position);
            }
        }
    }

    private class SubCategoryPagerAdapter extends FragmentPagerAdapter {
        public SubCategoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Each page gets its index and a ShortVideoLabel with type 6, built from the
         * sub-category's id, name and icon.
         */
        @Override
        public Fragment getItem(int position) {
            SVCategorySubEntity item = subCategories.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_PAGE_INDEX", position);
            ShortVideoLabel categoryInfo = new ShortVideoLabel();
            categoryInfo.setId(item.id);
            categoryInfo.setName(item.name);
            categoryInfo.setPicUrl(item.ico);
            categoryInfo.setType(6);
            bundle.putParcelable("KEY_CATEGORY_INFO", categoryInfo);
            Fragment fragment = Fragment.instantiate(getActivity(), BaseSubCategoryVideoListFragment.class.getName(), bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return subCategories == null ? 0 : subCategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SVCategorySubEntity item = subCategories.get(position);
            return item.name;
        }

    }
}
