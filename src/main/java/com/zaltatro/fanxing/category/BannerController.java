/*
 * Drives a looping topic banner carousel. It inflates a gallery and a circle indicator once, feeds
 * them through a TopicBannerAdapter that wraps this controller's own banner list, and reports
 * selections and clicks to a BannerListener as real list indices. The views exist only after
 * ensureViewCreated has run, and setBanners dereferences the gallery, so attachTo must be called
 * before setBanners; start and stop do nothing until then. setBanners copies the data into the
 * shared list, centres the gallery far from position zero when looping, and then refreshes the
 * indicator and listener through onPageSelectionChanged.
 */
package com.zaltatro.fanxing.category;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.widget.BannerGallery;
import com.zaltatro.fanxing.core.widget.CircleIndicator;
import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class BannerController {

    private View rootView;

    private Activity activity;

    private BannerGallery gallery;

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place and never
     * replaced; the adapter reads its current contents.
     */
    private List<TopicBannerEntity> banners;

    private TopicBannerAdapter adapter;

    private CircleIndicator indicator;

    /**
     * Number of real banners, used as the indicator's dot count; the adapter's count can be the
     * much larger looping value.
     */
    private int pageCount = 0;

    private BannerListener listener;

    public BannerController(Activity activity) {
        this.activity = activity;
        banners = new ArrayList<>();
        adapter = new TopicBannerAdapter(banners);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the single banner view into parent. It is detached from any previous parent first,
     * because a view that has a parent cannot be added again. All of parent's other children are
     * dropped.
     */
    public void attachTo(ViewGroup parent) {
        ensureViewCreated();
        if (rootView == null || parent == null) {
            return;
        }

        ViewParent viewParent = rootView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeViewInLayout(rootView);
        }

        parent.removeAllViews();
        parent.addView(rootView);

    }

    /**
     * 确保轮播view创建
     */
    private void ensureViewCreated() {
        if (rootView != null) {
            return;
        }

        // Inflated with no parent, so its layout params come from the addView call in attachTo.
        rootView = activity.getLayoutInflater().inflate(R.layout.fx_livehall_banner_indicator, null);
        gallery = (BannerGallery) rootView.findViewById(R.id.banner);
        // The pager is looked up in the activity's hierarchy, not inside the banner view, and
        // handed to the gallery.
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        gallery.setPager(viewPager);
        indicator = (CircleIndicator) rootView.findViewById(R.id.circle_indicator);
        indicator.setFillColor(Color.parseColor("#ffffffff"));
        indicator.setStrokeColor(Color.parseColor("#ffffffff"));
        gallery.setLongClickable(false);
        gallery.setAdapter(adapter);
        gallery.setUnselectedAlpha(1.0f);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When checkLogin returns false, the tap is dropped and the listener is not
                // called.
                if (!LoginChecker.checkLogin()) {
                    return;
                } else {
                    // Gallery positions are virtual looping indices. With 3 banners, position 3001
                    // maps to index 1 before the list lookup.
                    int realPosition = adapter.toRealPosition(position);
                    if (listener != null) {
                        listener.onBannerClick(view, realPosition, banners.get(realPosition));
                    }

                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onPageSelectionChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Syncs the indicator with the initial selection, which may be empty.
        onPageSelectionChanged();
    }

    private void updateIndicator(int currentPosition) {
        if (adapter == null) return;
        indicator.update(pageCount, currentPosition);
    }

    /**
     * 轮播改变
     */
    private void onPageSelectionChanged() {
        if (adapter == null) return;
        int position = gallery.getSelectedItemPosition();
        // Converts the gallery's virtual selection to a list index before updating the dots. On an
        // empty list this gives 0, which fails the size check below, so the listener is skipped.
        int currentPosition = adapter.toRealPosition(position);
        updateIndicator(currentPosition);
        if (listener != null && banners != null && currentPosition < banners.size()) {
            listener.onPageSelected(currentPosition, banners.get(currentPosition));
        }
    }

    /**
     * 设置轮播数据
     */
    public void setBanners(List<TopicBannerEntity> banners) {
        // A null argument keeps the old banners but still reruns the refresh below.
        if (banners != null) {
            this.banners.clear();
            this.banners.addAll(banners);
        }

        pageCount = this.banners.size();

        adapter.notifyDataSetChanged();
        // 居中
        int from = Math.max(0, gallery.getSelectedItemPosition());
        if (from == 0) {
            // The adapter count exceeds 1000 only in looping mode, that is with more than one
            // banner. Selecting size * 1000 puts the first banner far from both ends: 3 banners
            // gives position 3000, which maps to index 0.
            if (adapter.getCount() > 1000 && banners != null) {
                gallery.setSelection(banners.size() * 1000);//无限轮播
            } else {
                gallery.setSelection(0);
            }
        }

        // Dots show only when there is more than one banner, since getCount is 0 or 1 otherwise.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        onPageSelectionChanged();
    }

    public void start() {
        if (gallery != null) {
            gallery.startAutoScroll();
        }
    }

    public void stop() {
        if (gallery != null) {
            gallery.stopAutoScroll();
        }
    }

    public interface BannerListener {

        void onPageSelected(int currentPosition, TopicBannerEntity topicBannerEntity);

        void onBannerClick(View view, int realPosition, TopicBannerEntity topicBannerEntity);
    }
}
