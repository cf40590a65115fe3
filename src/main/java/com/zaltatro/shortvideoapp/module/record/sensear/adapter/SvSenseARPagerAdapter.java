/*
 * Pages through AR materials, with each page being a GridView backed by an SvSenseARItemAdapter
 * for that page index. The click and download callbacks of every grid are forwarded to the single
 * listener given here. Live pages register their adapters in a list on instantiateItem and leave
 * it on destroyItem, so notifyDataSetChanged can rebind every visible grid before the pager
 * recounts its pages. refresh first asks the provider to reload its materials, then runs that same
 * notification.
 */
package com.zaltatro.shortvideoapp.module.record.sensear.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.sensear.ISvRecordARContract;

import java.util.ArrayList;
import java.util.List;

public class SvSenseARPagerAdapter extends PagerAdapter {
    private Context context;
    private ISvRecordARContract.ArDataSource provider;
    private ISvRecordARContract.ArItemListener listener;
    /**
     * Adapters of the pages currently attached to the pager; used to pass change notifications on
     * to each grid.
     */
    private List<BaseAdapter> adapters;

    public SvSenseARPagerAdapter(final Context context, final ISvRecordARContract.ArDataSource provider, final ISvRecordARContract.ArItemListener listener) {
        this.context = context;
        this.provider = provider;
        this.listener = listener;
        this.adapters = new ArrayList<BaseAdapter>();
    }

    @Override
    public int getCount() {
        return this.provider.getPageCount();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        GridView gridView = (GridView) LayoutInflater.from(this.context).inflate(R.layout.fx_sv_sense_group_layout, null, false);
        // The anonymous subclass forwards both callbacks to the listener; when the listener is
        // null, the taps are dropped.
        gridView.setAdapter(new SvSenseARItemAdapter(this.context, this.provider, position) {
            @Override
            public void onItemClick(final View clickView, final int position, final int item) {
                if (SvSenseARPagerAdapter.this.listener != null) {
                    SvSenseARPagerAdapter.this.listener.onItemClick(clickView, position, item);
                }
            }

            @Override
            public void onItemDownload(final View clickView, final int position, final int item) {
                if (SvSenseARPagerAdapter.this.listener != null) {
                    SvSenseARPagerAdapter.this.listener.onItemDownload(clickView, position, item);
                }
            }
        });
        this.adapters.add((BaseAdapter) gridView.getAdapter());
        container.addView(gridView);
        return gridView;
    }

    public void refresh() {
        if (this.provider != null) {
            this.provider.reloadMaterials();
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Each grid rebinds its cells first, then the pager recounts pages through
        // provider.getPageCount().
        for (BaseAdapter adapter : this.adapters) {
            if (Logger.DEBUG) {
                Logger.debug("SvSenseARPagerAdapter", "notifyDataSetChanged->" + adapter);
            }
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Exceptions, for example from an object that is not a GridView, are printed and swallowed
        // so the view is still removed from the container.
        try {
            // Page 0 holds the empty cell kept as the preview view; clearing it lets a newly
            // created page 0 register its own cell, not the detached one.
            if (position == 0) {
                this.provider.setPreviewView(null);
            }
            BaseAdapter adapter = ((BaseAdapter) ((GridView) (object)).getAdapter());
            if (adapter != null) {
                this.adapters.remove(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the GridView itself as the page key.
        return view == object;
    }
}
