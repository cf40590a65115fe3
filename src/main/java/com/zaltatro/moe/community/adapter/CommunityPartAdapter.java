/*
 * Lists Part groups, one PlatePartVH2 row per group. An anonymous subclass loads that group's
 * plates and name from dataList, then hands off to the superclass binding.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Part;

import java.util.ArrayList;

public class CommunityPartAdapter extends TempletRecyclerViewAdapter{

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommunityPartAdapter(SourcePath sourcePath, ArrayList<Part> dataList) {
        super(sourcePath, dataList);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new PlatePartVH2(inflater.inflate(R.layout.item_community_fcous_top_part, parent, false), this) {
            @Override
            protected void bindItem(int position) {
                // The adapter extends the raw base type, so each entry needs a cast to Part here.
                Part part = (Part) dataList.get(position);
                setPlates(part.getList());
                setTitle(part.getGroup_name());
                // The plates and title are set before super.bindItem runs.
                super.bindItem(position);
            }
        };
    }
}
