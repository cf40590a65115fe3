/*
 * Lists coser entries with no header rows. Every position uses the normal row layout and
 * ShootCoserListNormalItemVH, and positions reach the base adapter unchanged, unlike
 * ShootCoserListAdapter, which shifts them past its headers.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.promise_shoot.adapter.vh.ShootCoserListNormalItemVH;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;

import java.util.ArrayList;

public class ShootCoserListSearchAdapter extends TempletRecyclerViewAdapter {

    public ShootCoserListSearchAdapter(SourcePath path, ArrayList<CoserListEntity> dataList) {
        super(path, dataList);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);

        View view = inflateLayout(parent, R.layout.item_shoot_coser_list_normal, false);
        // The adapter is passed as the holder's source path, with one layout for every view type.
        return new ShootCoserListNormalItemVH(view, this);
    }

}
