/*
 * Shows subject search hits in a RecyclerView, optionally followed by one trailing row that offers
 * to create the subject the user typed. getItemCount and getItemViewType together decide whether
 * that extra row exists. onCreateViewHolder and bindViewHolder route its holder apart from the
 * ordinary hit rows. Both row kinds attach the same click listener and tag the clicked view with a
 * SubjectEntity, so the listener reads the tag to tell which subject was picked.
 */
package com.zaltatro.moe.subject.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.jalratia.wsing.api.ApiSigner;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class SubjectSearchResultAdapter extends TempletRecyclerViewAdapter {


    /**
     * One listener instance is shared by hit rows and the create row; it can tell them apart only
     * through the clicked view and its tag.
     */
    private DebouncedClickListener clickListener;
    /**
     * When true, no trailing create row is added while hits are present.
     */
    private boolean hideNoData;

    public void setSubject(SubjectEntity subject) {
        this.subject = subject;
    }

    /**
     * Subject offered by the trailing row; while it is null and the list is empty, getItemCount is
     * 0, so nothing is shown.
     */
    private SubjectEntity subject = null;

    public SubjectSearchResultAdapter(SourcePath mFrom, ArrayList<SubjectEntity> datas) {
        super(mFrom, datas);
    }

    public void setClickListener(DebouncedClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 1:
                // Type 1 is a hit row and type 2 the create row; the adapter itself is passed to
                // each holder as its source.
                View view = inflateLayout(parent, R.layout.item_subject_search_data, false);
                return new ItemVH(view, this);
            case 2:
                view = inflateLayout(parent, R.layout.item_subject_search_no_data, false);
                return new NoDataVH(view, this);
        }
        return null;
    }

    @Override
    public void bindViewHolder(TempletBaseVH holder, int position) {
        // The create row is bound directly because no list entry sits at its position; hits go
        // through the base class binding.
        if (holder instanceof NoDataVH) {
            ((NoDataVH) holder).bindItem(position);
        } else {
            super.bindViewHolder(holder, position);
        }
    }

    private class ItemVH extends TempletBaseVH<SubjectEntity> {
        private TextView subjectTv;
        private View subjectLayout;

        public ItemVH(View itemView, SourcePath mFrom) {
            super(itemView, mFrom);
        }

        @Override
        protected void findViews(View itemView) {
            subjectTv = (TextView) itemView.findViewById(R.id.subject_tv);
            subjectLayout = itemView.findViewById(R.id.subject_layout);
        }

        @Override
        protected void initViews() {
            // Attaches whatever listener is held at this moment, so a later setClickListener does
            // not reach holders already created.
            subjectLayout.setOnClickListener(clickListener);
        }

        @Override
        protected void bindItem(int position) {
            // Tagging the view with the entity lets the shared listener recover which hit was
            // clicked.
            subjectLayout.setTag(data);
            subjectTv.setText(ApiSigner.orEmpty(data.getName()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with three hits and hideNoData false: positions 0 to 2 give type 1, and position
        // 3, one past the last hit, gives type 2. With no hits every position is type 2.
        if (dataList != null && dataList.size() > 0) {
            if (hideNoData) {
                return 1;
            }
            if (position <= dataList.size() - 1) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Example: three hits give 4 rows, or 3 when hideNoData is set. No hits give 1 row only
        // when a subject was set and 0 otherwise, whatever hideNoData holds.
        if (super.getItemCount() > 0) {
            if (hideNoData) {
                return super.getItemCount();
            }
            count = super.getItemCount() + 1;
        } else {
            if (subject != null) {
                return 1;
            } else {
                return 0;
            }
        }
        return count;
    }

    private class NoDataVH extends TempletBaseVH<SubjectEntity> {
        private TextView createSubjectTv;

        public NoDataVH(View itemView, SourcePath mFrom) {
            super(itemView, mFrom);
        }

        @Override
        protected void findViews(View itemView) {
            createSubjectTv = (TextView) itemView.findViewById(R.id.create_subject_tv);
        }

        @Override
        protected void initViews() {
            createSubjectTv.setOnClickListener(clickListener);
        }

        @Override
        protected void bindItem(int position) {
            // With no subject set, the label and tag keep whatever they held before.
            if (subject != null) {
                createSubjectTv.setTag(subject);
                // The subject name is wrapped in '#' marks inside the label.
                createSubjectTv.setText(String.format("创建话题#%s#", subject.getName()));
            }
        }
    }

    public void setHideNoData(boolean hideNoData) {
        this.hideNoData = hideNoData;
    }
}
