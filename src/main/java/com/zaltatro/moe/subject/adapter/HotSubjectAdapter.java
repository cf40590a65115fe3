/*
 * Shows a ranked topic list below a static header row. getItemCount adds one slot for the header
 * only when there is data, getItemViewType marks position 0 as the header, and bindViewHolder
 * skips the header and passes the rest on shifted down by one, so adapter position 1 binds topic
 * 0. Each topic row shows its rank, highlights the top three and opens a topic search on a
 * debounced tap.
 */
package com.zaltatro.moe.subject.adapter;

import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class HotSubjectAdapter extends TempletRecyclerViewAdapter<SubjectEntity> {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routed through bindViewHolder so the header skip and the one-position shift always
        // apply.
        bindViewHolder((TempletBaseVH) holder, position);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HotSubjectAdapter(SourcePath sourcePath, ArrayList<SubjectEntity> datas) {
        super(sourcePath, datas);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        // Type 1 builds the header; every other type builds a topic row.
        if (viewType != 1) {
            View view = inflateLayout(parent, R.layout.item_hot_subject_data, false);
            return new ItemVH(view, this);
        } else {

            View view = inflateLayout(parent, R.layout.item_hot_subject_top, false);
            return new ItemTop(view, this);
        }

    }

    @Override
    public void bindViewHolder(TempletBaseVH viewHolder, int position) {
        if (viewHolder instanceof ItemTop) {
            // The header has no data and nothing to bind.
            return;
        }
        // the header occupies position 0
        super.bindViewHolder(viewHolder, position - 1);
    }

    @Override
    public int getItemCount() {

        // An empty list gives 0 rows, so no lone header appears; with 10 topics the count is 11.
        if (super.getItemCount() > 0) {
            return super.getItemCount() + 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is always type 1; getItemCount ensures position 0 exists only when there is
        // data.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    private class ItemVH extends TempletBaseVH<SubjectEntity> {

        private TextView indexView;
        private TextView subjectView;
        private View layoutView;
        private ImageView rankIcon;

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {

            subjectView = (TextView) itemView.findViewById(R.id.subject_tv);
            indexView = (TextView) itemView.findViewById(R.id.subject_index_tv);
            layoutView = itemView.findViewById(R.id.subject_layout);
            rankIcon = (ImageView) itemView.findViewById(R.id.subject_rank_icon);
        }

        @Override
        protected void initViews() {
            layoutView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Reports the tap with source code "1" and the topic name, then opens a search
                    // for that name.
                    ShareTracker.reportTopicClick("1", data.getName());
                    AppNavigator.openSearchSubject(v.getContext(), data.getName());
                }
            });

        }

        @Override
        protected void bindItem(int position) {
            // Here position is the topic's index in the list, not the adapter position. Indices 0
            // to 2 get size 19, color c41 and the rank icon; later rows reset size, color and icon
            // so a recycled holder shows no leftover highlight.
            if (position < 3) {
                indexView.setTextSize(19);
                indexView.setTextColor(indexView.getResources().getColor(R.color.b_color_c41));

                rankIcon.setVisibility(View.VISIBLE);
                rankIcon.setImageResource(R.drawable.moe_hot_subject_rank_icon);
            } else {

                indexView.setTextSize(15);
                indexView.setTextColor(indexView.getResources().getColor(R.color.b_color_c40));

                rankIcon.setVisibility(View.GONE);
            }
            // Ranks are one-based: index 0 shows 1 and index 3 shows 4.
            indexView.setText(String.valueOf(position + 1));
            subjectView.setText(data.getName());
        }
    }

    /**
     * Header holder with no views to find and nothing to bind; its layout shows exactly as
     * inflated.
     */
    private class ItemTop extends TempletBaseVH<String> {

        public ItemTop(View itemView, SourcePath sourcePath) {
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
