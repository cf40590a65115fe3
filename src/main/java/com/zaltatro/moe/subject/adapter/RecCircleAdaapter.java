/*
 * Inflates item_rec_circle_list for each RecCircleEntity but finds, wires and binds no views, so
 * every row shows the layout exactly as inflated.
 */
package com.zaltatro.moe.subject.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.subject.entity.RecCircleEntity;

public class RecCircleAdaapter extends TempletRecyclerViewAdapter<RecCircleEntity> {

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new ItemVH(inflateLayout(parent, R.layout.item_rec_circle_list, false), this);
    }

    /**
     * Gives the base a null source path and null data; being protected, it can only be called from
     * subclasses or this package.
     */
    protected RecCircleAdaapter() {
        super(null, null);
    }


    /**
     * All three holder hooks are empty, so nothing is read from the entity.
     */
    private class ItemVH extends TempletBaseVH<RecCircleEntity> {


        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void findViews(View itemView) {

        }

        @Override
        protected void bindItem(int position) {

        }
    }
}
