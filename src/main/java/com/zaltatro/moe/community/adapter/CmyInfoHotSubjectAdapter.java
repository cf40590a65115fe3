/*
 * Shows hot topics as text rows, with each title wrapped in hash marks; a title "cos" shows as
 * "#cos#". A tap first reports the topic click, then routes by route_type. Route type 0 opens the
 * in-app subject search for the title, and 1 opens the topic's H5 URL in H5Activity.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.BlockInfoEntity;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class CmyInfoHotSubjectAdapter extends TempletRecyclerViewAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CmyInfoHotSubjectAdapter(SourcePath source, ArrayList<BlockInfoEntity> pairs) {
        super(source, pairs);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int itemViewType) {
        super.createItemViewHolder(parent, itemViewType);
        // There is a single view type, so the type argument is ignored.
        return new ItemVH(inflateLayout(parent, R.layout.cmy_info_hot_subject_item, false), this);
    }

    private class ItemVH extends TempletBaseVH<BlockInfoEntity> {

        public ItemVH(View inflate, SourcePath sourcePath) {
            super(inflate, sourcePath);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The report is sent before routing, so every tap is reported, including those
                    // whose route_type matches neither branch.
                    ShareTracker.reportTopicClick("6", data.getItem_title());
                    if (data.getRoute_type() == 0) {
                        //客户端页面跳转
                        AppNavigator.openSearchSubject(v.getContext(), data.getItem_title());
                    } else if (data.getRoute_type() == 1) {
                        //h5页面跳转
                        H5Activity.startActivity(v.getContext(), data.getH5_url(), data.getItem_title());
                    }
                }
            });
        }

        @Override
        protected void findViews(View inflate) {
        }

        /**
         * The row's root view must be a TextView, since it is cast here to show the formatted
         * title.
         */
        @Override
        protected void bindItem(int position) {
            ((TextView) itemView).setText(String.format("#%s#", data.getItem_title()));
        }
    }
}
