/*
 * Extends the post list with one leading row that holds a nested vertical list of hot info
 * entries, present only while infoList is non-empty. In that case getItemViewType, getItemCount
 * and bindViewHolder shift every other row by one, so the post list keeps its own indices.
 * infoList belongs to this adapter: setInfoList replaces its contents in place and refreshes, and
 * the nested ItemHotAdapter reads the same field for its count, row types and bound entries. Each
 * bind of the hot row notifies the nested adapter again, so it redraws from the current entries.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.community.entity.CmyInfoHotEntity;
import com.zaltatro.moe.community.entity.Post;

import java.util.ArrayList;
import java.util.List;

public class CommunityInfoListAdapter extends CommunityPostAdapter {
    /**
     * Never null. setInfoList only clears and refills it, so the same list object lasts as long as
     * the adapter.
     */
    private ArrayList<CmyInfoHotEntity> infoList = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Framework binding goes through bindViewHolder so the one-row shift below applies.
        bindViewHolder((TempletBaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommunityInfoListAdapter(SourcePath prefix, ArrayList<Post> postList) {
        super(prefix, postList);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // getItemViewType returns 293 only for position 0 while infoList has entries. Every
            // other type is built by the post adapter.
            case 293:
                return new InfoHotType(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmy_info_hot, parent, false), this);
            default:
                return super.createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void bindViewHolder(TempletBaseVH holder, int position) {
        // The hot row binds with its own position. Post rows drop one when the hot row is present,
        // so adapter position 1 binds post 0.
        if (holder instanceof InfoHotType) {
            ((InfoHotType) holder).bindItem(position);
        } else {
            if (infoList != null && infoList.size() > 0) {
                super.bindViewHolder(holder, position - 1);
            } else {
                super.bindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (infoList == null || infoList.size() <= 0) {
            return super.getItemViewType(position);
        }
        // the hot-info block occupies the first position
        switch (position) {
            case 0: {
                return 293;
            }
            default: {
                // Example: with the hot row present, position 3 asks the post adapter for its type
                // at index 2.
                return super.getItemViewType(position - 1);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (infoList == null || infoList.size() <= 0) {
            return super.getItemCount();
        }
        return super.getItemCount() + 1;
    }

    /**
     * Returns the live list, not a copy. Edits made through it change what the nested list reads
     * but trigger no refresh.
     */
    public List<CmyInfoHotEntity> getInfoList() {
        return infoList;
    }

    /**
     * A null or empty argument leaves the list empty, which removes the hot row after the refresh.
     */
    public void setInfoList(List<CmyInfoHotEntity> infoList) {
        this.infoList.clear();
        if (infoList != null && infoList.size() > 0) {
            this.infoList.addAll(infoList);
        }
        notifyDataSetChanged();
    }

    private class InfoHotType extends TempletBaseVH{

        private RecyclerView recyclerView;
        private ItemHotAdapter itemAdapter;

        public InfoHotType(View itemView, SourcePath prefix) {
            super(itemView, prefix);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void findViews(View view) {
            recyclerView = view.findViewById(R.id.item_hot_recyclerview);
            // Built once per holder. It gets this holder as its source path and reads the outer
            // infoList directly.
            itemAdapter = new ItemHotAdapter(this, CommunityInfoListAdapter.this.infoList);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setAdapter(itemAdapter);
        }

        @Override
        protected void bindItem(int position) {
            AppUtils.applyLeftMargin(itemView,position,18,10);
            // Re-reads the outer list, so entries replaced through setInfoList show up here.
            itemAdapter.notifyDataSetChanged();
        }


        private class ItemHotAdapter extends TempletRecyclerViewAdapter {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindViewHolder((TempletBaseVH) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            public ItemHotAdapter(SourcePath prefix, ArrayList<CmyInfoHotEntity> dataList) {
                super(prefix, dataList);
            }

            @Override
            public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
                // Types 1 and 2 are the only values getItemViewType returns, so the null at the
                // end is not reached through it.
                super.createItemViewHolder(parent,viewType);
                switch (viewType) {
                    case 1:
                        return new ItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_info_hot_item, parent, false), this);
                    case 2:
                        return new LineVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_info_hot_line_item, parent, false), this);

                }
                return null;
            }

            @Override
            public void bindViewHolder(TempletBaseVH holder, int position) {
                // The divider row has no entry to bind. ItemVH positions are always below
                // infoList's size, so the get call stays in range.
                if (holder instanceof ItemVH) {
                    holder.bindData(CommunityInfoListAdapter.this.infoList.get(position), position);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // a divider line follows the last item
                if (position == CommunityInfoListAdapter.this.infoList.size()) {
                    return 2;
                } else {
                    return 1;
                }
            }

            @Override
            public int getItemCount() {
                if(CommunityInfoListAdapter.this.infoList == null || CommunityInfoListAdapter.this.infoList.size() <=0){
                    return 0;
                }
                // Example: 3 entries give 4 rows, with positions 0 to 2 as items and position 3 as
                // the divider. An empty list gives no rows, not even the divider.
                return CommunityInfoListAdapter.this.infoList.size() + 1;
            }

            private class ItemVH extends TempletBaseVH<CmyInfoHotEntity> {

                private ImageView iconView;
                private TextView titleView;
                /**
                 * Taken from the entry at bind time, so a click opens the post currently shown in
                 * this recycled row.
                 */
                private int postId;

                public ItemVH(View itemView, SourcePath prefix) {
                    super(itemView, prefix);
                }

                @Override
                protected void initViews() {

                }

                @Override
                protected void findViews(View view) {
                    iconView = (ImageView) view.findViewById(R.id.cmy_hot_icon_iv);
                    titleView = (TextView) view.findViewById(R.id.cmy_hot_info_tv);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the post detail for the bound post id and post type, with this
                            // holder passed along for tracking.
                            AppNavigator.openPostDetailTracked(v.getContext(), postId, null, data.getPost_type(), ItemVH.this);
                        }
                    });
                }

                @Override
                protected void bindItem(int position) {
                    // Stores the row index as the view's tag.
                    itemView.setTag(position);
                    postId = data.getPost_id();
                    titleView.setText(data.getTitle());
                    // A manage type of 10 selects one icon, and any other value selects the other.
                    iconView.setImageResource(data.getManage_type() == 10 ? R.drawable.cmy_info_list_marrow : R.drawable.cmy_info_list_top);
                }
            }

            private class LineVH extends TempletBaseVH{

                public LineVH(View itemView, SourcePath prefix) {
                    super(itemView, prefix);
                }

                @Override
                protected void initViews() {

                }

                @Override
                protected void findViews(View view) {

                }

                @Override
                protected void bindItem(int position) {

                }
            }
        }
    }
}
