/*
 * Hosts a tab strip and a ViewPager of plate lists. Two fixed tabs are queued in addListeners, and
 * one tab per Part from the loader is appended when plates arrive. onReady shows the loading view
 * and asks SelfPostListLoader for plates, and onLogicCallback dispatches each loader result by
 * command code. The titles and fragments lists grow in step, so title i labels page i, and the
 * indicator is rebuilt from them after each adapter is set. A RecycleCircleEntity cached before
 * the parts arrive decides which part gets the recycle variant of OtherPlateFragment.
 */
package com.zaltatro.moe.district.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ListTracker2;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.community.CommunityHotPlateFragment;
import com.zaltatro.moe.community.entity.Part;
import com.zaltatro.moe.community.entity.RecycleCircleEntity;
import com.zaltatro.moe.self.feed.SelfPostListLoader;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DistrictHotPlateFragment extends SingBaseSupportFragment {


    private View loadingView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private CommunityHotPlateFragment communityFragment;
    private EmptyTipsHelper stateHelper;

    private RecycleCircleEntity recycleCircleEntity;

    public static DistrictHotPlateFragment newInstance() {
        return new DistrictHotPlateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_district_hot_plate, container, false);
    }

    @Override
    protected BaseLogic createLogic() {
        // onReady casts logic back to SelfPostListLoader, so an override of createLoader needs to
        // keep returning that type.
        return createLoader();
    }

    protected SelfPostListLoader createLoader() {
        return new SelfPostListLoader(tag, this);
    }

    @Override
    protected void bindViews(View v) {
        magicIndicator = v.findViewById(R.id.magic_indicator);
        loadingView = v.findViewById(R.id.loading_view);
        viewPager = v.findViewById(R.id.view_pager);

        // Retry from the helper's tips reruns onReady, which reloads the plates.
        stateHelper = new EmptyTipsHelper(v, new EmptyTipsHelper.OnRetryListener() {
            @Override
            public void requestData() {
                onReady();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void addListeners() {
        // This limit is raised to the page count whenever an adapter is set in onLogicCallback.
        viewPager.setOffscreenPageLimit(3);
        // The two fixed pages are added before any load, so part pages always start at index 2.
        communityFragment = new CommunityHotPlateFragment();
        titles.add("推荐");
        titles.add("分区");
        fragments.add(new RecommendedCircleFragment());
        fragments.add(communityFragment);
    }

    @Override
    protected void beginAction() {
    }

    @Override
    protected void onReady() {
        // Stays visible until the next onLogicCallback, which hides it for every command.
        loadingView.setVisibility(View.VISIBLE);
        ((SelfPostListLoader) logic).loadPlates();
    }

    @Override
    public void onLogicCallback(UIGeter geter, final int cmd) {
        // Hidden first for every command, including codes no case below handles.
        loadingView.setVisibility(View.INVISIBLE);
        switch (cmd) {
            case 3:
                stateHelper.showError(geter.getMessage());
                break;
            case 2:
                // Shows only the pages already in fragments; before any parts arrive, these are
                // the two fixed ones.
                viewPager.setAdapter(new SingViewPagerAdapter(getChildFragmentManager(), fragments));
                viewPager.setOffscreenPageLimit(fragments.size());
                setupIndicator();
                break;
            case 1:
                stateHelper.hide();
                // Assumes the loader's return object is an ArrayList of Part. The field is
                // replaced, not merged.
                parts = (ArrayList<Part>) geter.getReturnObject();
                for (int i = 0; i < parts.size(); i++) {
                    Part part = parts.get(i);
                    // Only a part whose group id matches the cached entity gets the recycle
                    // variant. TextUtils.equals treats two null ids as equal, so those also match.
                    if (recycleCircleEntity != null && TextUtils.equals(recycleCircleEntity.getGroup_id(), part.getGroup_id())) {
                        fragments.add(OtherPlateFragment.newRecycleInstance(part, recycleCircleEntity));
                    } else {
                        fragments.add(OtherPlateFragment.newInstance(part));
                    }
                }
                // The adapter covers the whole fragments list. Titles are appended after it is set
                // but before setupIndicator, which reads them.
                viewPager.setAdapter(new SingViewPagerAdapter(getChildFragmentManager(), fragments));
                viewPager.setOffscreenPageLimit(fragments.size());
                for (int i = 0; i < parts.size(); i++) {
                    titles.add(parts.get(i).getGroup_name());
                }
                setupIndicator();
                // A listener is added on each command-1 result, and a selected page reports its
                // index as a string. For example, the first part page reports "2".
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        ListTracker2.reportListTabClick(String.valueOf(position));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                break;
            case 4:
                stateHelper.showNetError();
                break;
            case 7:
                // Only cached here. It affects part pages built by a later command-1 result, not
                // pages already created.
                RecycleCircleEntity entity = (RecycleCircleEntity) geter.getReturnObject();
                recycleCircleEntity = entity;
                break;
        }
    }

    private void setupIndicator() {
        // Reads the shared titles list, so it has to be rebuilt after titles change to keep tabs
        // and pages aligned.
        MagicIndicatorHelper.setupClipIndicator(24, 14, getActivity(), magicIndicator, viewPager, titles, null);
    }

    /**
     * Shared by addListeners and onLogicCallback; index i of titles names page i of fragments.
     */
    ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<Part> parts = new ArrayList<>();
}
