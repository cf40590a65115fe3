/*
 * Lists SubjectEntity topics as "#name#" labels. On a debounced tap a label opens either topic
 * search or the send-subject screen, chosen by the adapter-wide type field. After navigating, the
 * tap is passed on to an optional extra click listener.
 */
package com.zaltatro.moe.subject.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class FaceItemSubjectAdapter extends TempletRecyclerViewAdapter<SubjectEntity> {

    /**
     * Shared by every holder; the value 2 selects the send-subject path in the click handler, and
     * any other value selects the search path.
     */
    private int type = 1;
    private View.OnClickListener clickListener;

    public FaceItemSubjectAdapter(SourcePath sourcePath, ArrayList<SubjectEntity> datas) {
        super(sourcePath, datas);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new ItemVH(inflateLayout(parent, R.layout.item_face_item_subject, false), this);
    }

    private class ItemVH extends TempletBaseVH<SubjectEntity> {

        private View layoutView;
        private TextView nameView;

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.subject_name);
            layoutView = itemView.findViewById(R.id.subject_layout);
        }

        @Override
        protected void initViews() {

            // The debounced listener reads type, data and clickListener when clicked, not when
            // bound, so it sees their values at that moment.
            layoutView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (type == 2) {
                        AppNavigator.openSendSubject(v.getContext(), data);
                    } else {
                        // With type at its initial value of 1 this branch runs: it reports the tap
                        // with source code "2" and the topic name, then opens a search for that
                        // name.
                        ShareTracker.reportTopicClick("2", data.getName());
                        AppNavigator.openSearchSubject(v.getContext(), data.getName());
                    }
                    // A null listener is skipped; navigation has already started by this point.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // Example: a topic named abc shows as #abc#.
            nameView.setText(String.format("#%s#", data.getName()));

        }
    }
}
