/*
 * Displays a list of banners as tappable images in a RecyclerView. Each row inflates
 * item_home_list_search; when the row's root is a FrescoDraweeView, it loads the banner image at
 * 122 by 60 dp. A debounced tap reports the banner id to HomeTracker, then opens the banner's
 * target through BannerJumpUtils.
 */
package com.zaltatro.moe.self.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.banner.Banner;
import com.zaltatro.moe.widget.banner.BannerJumpUtils;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class HomeListSearchAdapter extends TempletRecyclerViewAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View creation is routed through createItemViewHolder, so every row gets the banner
        // holder.
        return createItemViewHolder(parent, viewType);
    }

    public HomeListSearchAdapter(SourcePath sourcePath, ArrayList<Banner> list) {
        super(sourcePath, list);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        // The base call runs first and its result is discarded; only the holder built below is
        // returned.
        super.createItemViewHolder(parent, viewType);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_search, parent, false);
        // The adapter itself is passed as the holder's SourcePath.
        return new ItemVH(v, this);
    }

    private class ItemVH extends TempletBaseVH<Banner> {

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View v) {
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Reads the holder's data at click time, so the listener set once in initViews
                    // follows whichever banner is currently bound.
                    HomeTracker.reportHomeBannerId(data.getId());
                    BannerJumpUtils.jump(v.getContext(), data);
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // A root of any other view type shows nothing, since findViews looks up no child
            // views.
            if (itemView instanceof FrescoDraweeView) {
                ((FrescoDraweeView) itemView).setImageUrlWithDpSize(data.getImg_url(), 122, 60);
            }
        }
    }
}
