/*
 * Pager adapter for the AR stickers. ArMaterialController supplies the page count, and each page
 * is a four-column GridView backed by a SenseArMaterialAdapter for that page index. Item and
 * download taps are forwarded to the given ArMaterialListener with the page and in-page index.
 * Live grids are tracked so refresh() can update both the pager and every attached grid after the
 * sticker data changes.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zaltatro.fanxing.shortvideo.controller.ArMaterialController;
import com.zaltatro.fanxing.shortvideo.controller.ArMaterialController.ArMaterialListener;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

/** Pages of the AR sticker panel: one sticker grid per page, taps passed to the listener. */
public class SenseARPagerAdapter extends PagerAdapter {
    private static final int COLUMNS = 4;

    private final Context context;
    private final ArMaterialController controller;
    private final ArMaterialListener listener;
    /**
     * Grids currently attached to the pager. They are added in instantiateItem and removed in
     * destroyItem, so refresh reaches only live pages.
     */
    private final List<GridView> pages = new ArrayList<>();

    public SenseARPagerAdapter(Context context, ArMaterialController controller, ArMaterialListener listener) {
        this.context = context;
        this.controller = controller;
        this.listener = listener;
    }

    /** Rebuilds the pages and the grids shown, after the stickers changed. */
    public void refresh() {
        // The pager call makes pages be recreated, because getItemPosition returns POSITION_NONE.
        // The loop then rebinds the cells of the grids held in pages.
        notifyDataSetChanged();
        for (GridView grid : pages) {
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return controller.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone on a data change, so the pager destroys and re-instantiates
        // them and picks up a changed page count or changed contents.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast relies on the layout's root being a GridView. attachToRoot is false because the
        // grid is added to the container below.
        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.fx_sv_sense_group_layout, container, false);
        grid.setNumColumns(COLUMNS);
        // The page index given here lets the cells address stickers as page and index at page,
        // which the listener receives unchanged.
        grid.setAdapter(new SenseArMaterialAdapter(context, controller, position) {
            @Override
            public void onItemClick(View view, int pageIndex, int indexAtPage) {
                listener.onItemClick(view, pageIndex, indexAtPage);
            }

            @Override
            public void onItemDownload(View view, int pageIndex, int indexAtPage) {
                listener.onItemDownload(view, pageIndex, indexAtPage);
            }
        });
        container.addView(grid);
        // Tracked so refresh can reach this grid.
        pages.add(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removes by object identity, matching the grid returned from instantiateItem.
        pages.remove(object);
    }
}
