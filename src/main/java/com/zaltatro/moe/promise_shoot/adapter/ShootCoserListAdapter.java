/*
 * Builds a list with up to two header rows above the regular coser entries. The first is a
 * horizontal strip of featured cosers, present only while coserList holds entries; the second is a
 * title row showing the search keyword and a tip for when there are no entries. getItemCount,
 * getItemViewType and toDataPosition must agree on the header count, which is two with a featured
 * list and one without. bindViewHolder binds the headers itself and passes only normal rows,
 * shifted back by that count, to the base adapter. setCoserList and setKeyword only change state,
 * so the owner has to refresh the adapter afterwards.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.promise_shoot.adapter.vh.ShootCoserListNormalItemVH;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;
import com.zaltatro.moe.promise_shoot.view.ViewHolder;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ShootCoserListAdapter extends TempletRecyclerViewAdapter {

    /**
     * When true, a list with no entries and no featured cosers shows no rows at all; when false
     * the title row still appears and its tips become visible.
     */
    private boolean emptyVisible = true;
    /**
     * Holds the view from the latest title-row inflation and stays null until one is created.
     */
    private View titleView;
    /**
     * This list instance is refilled in place by setCoserList and shared by reference with the top
     * strip's adapter.
     */
    private ArrayList<CoserListEntity> coserList = new ArrayList<>();

    private String keyword;

    public ShootCoserListAdapter(SourcePath path, ArrayList<CoserListEntity> dataList) {
        super(path, dataList);
    }

    public boolean isEmptyVisible() {
        return emptyVisible;
    }

    public void setEmptyVisible(boolean emptyVisible) {
        this.emptyVisible = emptyVisible;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCoserList(ArrayList<CoserListEntity> coserList) {
        // A null or empty argument leaves the list empty, which drops the featured row and shifts
        // every entry's position by one.
        this.coserList.clear();
        if (coserList != null && coserList.size() > 0) {
            this.coserList.addAll(coserList);
        }
    }

    public View getTitleView() {
        return titleView;
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);

        if (viewType == 1) {
            View view = inflateLayout(parent, R.layout.item_shoot_coser_list_top, false);
            return new TopItemVH(view, this);
        } else if (viewType == 3) {
            View view = inflateLayout(parent, R.layout.item_shoot_coser_list_title, false);
            // Kept so getTitleView can hand the title row to callers.
            titleView = view;
            return new ItemTitleVH(view, this);
        } else {
            View view = inflateLayout(parent, R.layout.item_shoot_coser_list_normal, false);
            return new ShootCoserListNormalItemVH(view, this);
        }
    }

    @Override
    public void bindViewHolder(TempletBaseVH vh, int position) {
        if (vh instanceof TopItemVH) {
            ((TopItemVH) vh).bindItem(position);
        } else if (vh instanceof ItemTitleVH) {
            ((ItemTitleVH) vh).bindItem(position);
        } else if (vh instanceof ShootCoserListNormalItemVH) {
            // For example, with featured cosers, adapter position 2 becomes entry index 0.
            super.bindViewHolder(vh, toDataPosition(position));
        }
    }

    // Skips the header rows (top list and title) that precede the data items
    private int toDataPosition(int position) {
        // With featured cosers, rows 0 and 1 are headers, so position 5 maps to entry 3; without
        // them only the title row comes first, so position 5 maps to entry 4.
        if (coserList != null && coserList.size() > 0) {
            return position - 2;
        }

        return position - 1;
    }

    @Override
    public int getItemCount() {

        // For example, 3 featured cosers and 10 entries give 12 rows, with positions 2 to 11
        // holding entries 0 to 9.
        if (coserList != null && coserList.size() > 0) {
            return super.getItemCount() + 2;
        } else {
            if (emptyVisible) {
                // Both lists are empty at this point, so returning 0 hides the title row too.
                if (super.getItemCount() > 0) {
                    return super.getItemCount() + 1;
                } else {
                    return 0;
                }

            } else {
                // The title row is kept even when there are no entries, so the tips inside it can
                // be shown.
                return super.getItemCount() + 1;
            }
        }
    }

    // 1 = top list, 3 = title, 2 = normal item
    @Override
    public int getItemViewType(int position) {
        // The featured strip sits at position 0 only while coserList has entries; otherwise the
        // title row moves up to position 0 and every later row is a normal entry.
        if (coserList != null && coserList.size() > 0) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 3;
            } else {
                return 2;
            }
        } else {

            if (position == 0) {
                return 3;
            } else {
                return 2;
            }
        }

    }


    private class ItemTitleVH extends TempletBaseVH<CoserListEntity> {
        private TextView titleText;
        private LinearLayout tipsLayout;


        public ItemTitleVH(View view, SourcePath sourcePath) {
            super(view, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            titleText = (TextView) view.findViewById(R.id.city_choose_tv);
            tipsLayout = (LinearLayout) view.findViewById(R.id.moe_tips_layout);
            // The keyword is applied when the views are looked up rather than in bindItem, so
            // rebinding an existing title holder does not pick up a keyword set later.
            if (!TextUtils.isEmpty(keyword)) {
                titleText.setText(keyword + " ");
            }
        }

        @Override
        protected void initViews() {
            titleText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Posts the tapped view, wrapped in a ViewHolder event, on the default
                    // EventBus; whatever subscribes to that event handles the click.
                    EventBus.getDefault().post(new ViewHolder(v));
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // This checks the adapter's entry list, not coserList, so the tips show whenever there
            // are no regular entries, even if featured cosers exist.
            if (ShootCoserListAdapter.this.dataList.size() == 0) {
                tipsLayout.setVisibility(View.VISIBLE);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }

    private class TopItemVH extends TempletBaseVH<CoserListEntity> {

        private RecyclerView topRecyclerView;
        private ShootCoserTopAdapter topAdapter;

        public TopItemVH(View view, SourcePath sourcePath) {
            super(view, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            topRecyclerView = (RecyclerView) view.findViewById(R.id.top_recycler_view);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {

                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // The inner adapter and its horizontal layout manager are created once per holder, and
            // this holder is passed as the inner adapter's source path.
            if (topAdapter == null) {
                topAdapter = new ShootCoserTopAdapter(this, coserList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                topRecyclerView.setLayoutManager(layoutManager);
                topRecyclerView.setAdapter(topAdapter);
            }

            // Every bind pushes the current coserList and reloads the whole strip, so changes made
            // through setCoserList appear once this row is rebound.
            topAdapter.setData(coserList);
            topAdapter.notifyDataSetChanged();

        }
    }


}
