/*
 * Drives a looping banner gallery and its dot indicator inside a given root view, with banners
 * supplied through BannerAdapter. The constructor finds the views, installs the adapter and hooks
 * up click and selection listeners. setData then loads the banners, places the selection, shows or
 * hides the indicator, reports the current banner and starts auto scroll. Gallery positions are
 * virtual, so each one passes through toRealPosition before it reaches the indicator or the
 * listener. The root view's context must be an Activity holding a pager with the viewpager id,
 * because initViews casts to it.
 */
package com.zaltatro.fanxing.modul.mainframe.banner;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.widget.BannerGallery;
import com.zaltatro.fanxing.core.widget.CircleIndicator;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

/**
 * 顶部轮播图控制
 */
public abstract class BannerController<T> extends BaseCallback.ItemHolder<T> {

    private BannerAdapter.OnBannerListener<ISvBanner> listener;
    private BannerAdapter<ISvBanner> adapter;
    private View rootView;
    private BannerGallery gallery;
    private CircleIndicator indicator;
    /**
     * Real banner count set by setData; the indicator draws this many dots, and it stays 0 until
     * data arrives.
     */
    private int itemCount = 0;

    public BannerController(View v) {
        super(v);
        rootView = v;
        adapter = new BannerAdapter<>();
        initViews();
    }

    public void setListener(BannerAdapter.OnBannerListener<ISvBanner> listener) {
        this.listener = listener;
    }

    private void initViews() {
        gallery = (BannerGallery) rootView.findViewById(R.id.banner);
        // The pager is looked up in the whole Activity, not in the root view, and then handed to
        // the gallery.
        ViewPager viewPager = (ViewPager) ((Activity) rootView.getContext()).findViewById(R.id.viewpager);
        gallery.setPager(viewPager);
        indicator = (CircleIndicator) rootView.findViewById(R.id.circle_indicator);
        indicator.setFillColor(Color.parseColor("#ffffffff"));
        indicator.setStrokeColor(Color.parseColor("#ffffffff"));
        gallery.setLongClickable(false);
        gallery.setAdapter(adapter);
        gallery.setUnselectedAlpha(1);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the real index as its position, while getItemAt takes the
                // virtual position and folds it itself.
                int select = adapter.toRealPosition(position);
                if (listener != null) {
                    listener.onBannerClicked(view, select, adapter.getItemAt(position));
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dispatchSelection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs once before any data exists, so the indicator is first drawn with a count of 0.
        dispatchSelection();
    }

    public void startAutoScroll() {
        if (gallery != null)
            gallery.startAutoScroll();
    }

    public void stopAutoScroll() {
        if (gallery != null)
            gallery.stopAutoScroll();
    }

    /**
     * Reads the gallery's current virtual selection, maps it to a real index, then updates the
     * dots and tells the listener.
     */
    private void dispatchSelection() {
        if (adapter == null)
            return;
        int realPosition = gallery.getSelectedItemPosition();
        int pos = adapter.toRealPosition(realPosition);
        updateIndicator(pos);
        if (listener != null) {
            listener.onBannerSelected(pos, adapter.getItemAt(pos));
        }
    }

    private void updateIndicator(int position) {
        if (adapter == null)
            return;
        indicator.update(itemCount, position);
    }

    public void setData(List<ISvBanner> data) {
        // Null or empty data is ignored, so the previous banners stay on screen.
        if (ListUtils.isEmpty(data))
            return;
        adapter.setData(data);
        itemCount = data.size();
        // A negative selection, meaning none yet, counts as 0; a gallery already past position 0
        // keeps its place when data is reloaded.
        int selection = Math.max(0, gallery.getSelectedItemPosition());
        if (selection == 0) {
            // More than one banner gives a count of 1000, so selection starts at 500. Example:
            // with 3 banners, that is real index 500 % 3 = 2.
            if (adapter.getCount() > 500) {
                gallery.setSelection(500);
            } else {
                gallery.setSelection(0);
            }
        }
        // A count of 1 or less means a single banner, which needs no dots.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        dispatchSelection();
        startAutoScroll();
    }
}
