/*
 * Holds a ViewPager of search result pages. A user-results page is added only when the subject
 * field is empty or the screen came from home, and a post-results page is always added last. A
 * keyword from the activity is stored and handed to the page on screen, and swiping hands the same
 * stored keyword to the newly selected page. ready turns true in onReady, and SearchActivity polls
 * isReady before calling setKeyword, because viewPager exists only after bindViews.
 */
package com.zaltatro.moe.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.BaseLogic;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.widget.ParentViewPager;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class SearchTransferFragment extends SingBaseSupportFragment {
    private ParentViewPager viewPager;
    private MagicIndicator indicator;
    /**
     * Two tab titles go to the indicator even when pages holds only the posts page.
     */
    private static final String[] TAB_TITLES = new String[]{"", ""};

    private List<Fragment> pages = new ArrayList<>();
    private SearchSubjectFragment subjectFragment;
    private SearchResultFragment resultFragment;
    private String keyword;
    /**
     * Set in onReady; setKeyword and setSubject touch viewPager, so callers check this first.
     */
    private boolean ready = false;
    private String subject;
    private int fromType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_transfer;
    }

    @Override
    protected BaseLogic createLogic() {
        return createDefaultLogic();
    }

    public static SearchTransferFragment newInstance(String subject){
        SearchTransferFragment fragment = new SearchTransferFragment();
        // Arguments are attached only for a non-empty subject.
        if(!TextUtils.isEmpty(subject)){
            Bundle bundle = new Bundle();
            bundle.putString("subject",subject);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void setFromType(int fromType){
        this.fromType = fromType;
    }
    protected ListJsonParser createDefaultLogic() {
        return new ListJsonParser(tag, this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // subject is restored from saved state with "" as its default; otherwise it stays null
            // until setSubject.
            subject = savedInstanceState.getString("subject","");
        }
    }


    @Override
    protected void initViews() {

    }
    public boolean isReady(){
        return ready;
    }
    @Override
    protected void bindViews(View view) {
        indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        viewPager = (ParentViewPager) view.findViewById(R.id.vp_music_lib);
    }

    @Override
    protected void addListeners() {
        // With both pages, index 0 is users and index 1 is posts; with posts alone, that page sits
        // at index 0.
        if(TextUtils.isEmpty(subject) || fromType == SearchActivity.FROM_HOME){
            resultFragment = SearchResultFragment.newInstance();
            pages.add(resultFragment);
        }
        subjectFragment = SearchSubjectFragment.newInstance();
        pages.add(subjectFragment);
        viewPager.setAdapter(new SingViewPagerAdapter(getChildFragmentManager(), pages));
        if(!TextUtils.isEmpty(subject) && fromType == SearchActivity.FROM_DEFAULT)
            indicator.setVisibility(View.GONE);
        MagicIndicatorHelper.setupIndicator(24, 14, getActivity(), indicator, viewPager, Arrays.asList(TAB_TITLES));
        // Opens on the posts page: index 1 with two pages, and with one page ViewPager clamps it
        // to index 0.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void beginAction() {
        // Each page selection pushes the stored keyword to that page and reports a tracker event.
        // The user page searches again every time, and the posts page only when the keyword
        // differs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pages == null || pages.size() <= 0)
                    return;
                if(pages.get(position) instanceof SearchResultFragment) {
                    HomeTracker.reportHomeMenuClick();
                    ((SearchResultFragment) pages.get(position)).setKeyword(keyword);
                }else if(pages.get(position) instanceof SearchSubjectFragment) {
                    HomeTracker.reportHomeTopicClick();
                    ((SearchSubjectFragment) pages.get(position)).setKeyword(keyword);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onLogicCallback(UIGeter uiGeter, int requestCode) {

    }

    @Override
    protected void onReady() {
        ready = true;
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
        // viewPager is read here, so this must not run before bindViews. Only the visible page
        // searches now, and the other receives the keyword when it is selected.
        int position = viewPager.getCurrentItem();
        if(pages == null || pages.size() <= 0) return;
        if(pages.get(position) instanceof SearchResultFragment)
            ((SearchResultFragment)pages.get(position)).setKeyword(keyword);
        else if(pages.get(position) instanceof SearchSubjectFragment)
            ((SearchSubjectFragment)pages.get(position)).setKeyword(keyword);
    }

    public void setSubject(String subject){
        this.subject = subject;
        // Before ready, only the subject is stored and no search starts. Once ready, it moves to
        // index 1 (clamped when there is one page) and searches with the subject as keyword.
        if(ready){
            viewPager.setCurrentItem(1);
            setKeyword(subject);
        }
    }
}
