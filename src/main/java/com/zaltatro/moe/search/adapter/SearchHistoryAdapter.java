/*
 * Feeds a RecyclerView with saved search keywords, optionally topped by a block of hot subject
 * chips. The row layout depends on whether hotSubjects has entries. With them, row 0 is the chip
 * block, row 1 the history title and keywords start at row 2; without them the title is row 0 and
 * keywords start at row 1. getItemCount, getItemViewType, getItem and the delete handler all apply
 * that same offset. Tapping a keyword or a chip posts a SearchEvent on the default EventBus, while
 * deleting a keyword removes it from the SearchHistory singleton and from dataList together.
 */
package com.zaltatro.moe.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.search.SearchHistoryFragment;
import com.zaltatro.moe.search.event.SearchEvent;
import com.zaltatro.moe.search.history.SearchHistory;
import com.zaltatro.moe.subject.entity.SubjectEntity;
import com.zaltatro.moe.widget.WarpLinearLayout;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends TempletRecyclerViewAdapter {
    /**
     * Told to show its empty view whenever getItemCount works out to zero; when null, nothing is
     * told.
     */
    private SearchHistoryFragment fragment;
    /**
     * Every read of this field checks for null first, so null counts the same as an empty list.
     */
    private ArrayList<SubjectEntity> hotSubjects = new ArrayList<>();

    public SearchHistoryAdapter(SearchHistoryFragment fragment, SourcePath sourcePath, ArrayList<String> searchHistories) {
        super(sourcePath, searchHistories);
        this.fragment = fragment;
    }

    /**
     * Stores the given reference as is, without a copy, and makes no notify call; null or an empty
     * list moves keywords back to a one-row offset.
     */
    public void setHotSubjects(ArrayList<SubjectEntity> list) {
        hotSubjects = list;
    }

    /**
     * Replaces dataList's contents in place, creating the list first if needed; null or empty
     * input leaves it empty, and no notify call is made here.
     */
    @Override
    public void setData(List data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.clear();
        if (data != null && data.size() > 0) {
            dataList.addAll(data);
        }
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        // The base holder is replaced in every branch: view type 1 inflates the title row, 2 the
        // hot-subject block, and any other value a keyword row; the adapter itself is passed as
        // each holder's SourcePath.
        TempletBaseVH holder=super.createItemViewHolder(parent, viewType);
        if (viewType == 1) {
            holder= new TitleVH(inflater.inflate(R.layout.item_search_log_title, parent, false),this);
        } else if (viewType == 2) {
            holder= new HotSubjectVH(inflater.inflate(R.layout.item_search_hot_subject, parent, false),this);
        } else {
            holder= new VH(inflater.inflate(R.layout.item_search_log2, parent, false),this);
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Adds header rows to the base count: two (chips plus title) with hot subjects, one
        // (title) without. With hot subjects but no keywords only the chip block shows, so the
        // count is 1 and no title appears; with neither the count is 0.
        int itemCount = 0;
        if (hotSubjects != null && hotSubjects.size() > 0) {
            if (dataList.size() > 0) {
                itemCount = super.getItemCount() + 2;
            } else {
                itemCount = 1;
            }
        } else {
            if (dataList.size() > 0) {
                itemCount = super.getItemCount() + 1;
            } else {
                itemCount = 0;
            }
        }
        // The empty view is triggered as a side effect of counting, on every call that computes
        // zero.
        if (itemCount == 0 && fragment != null) {
            fragment.showEmptyView();
        }
        return itemCount;
    }

    // 2: hot subjects, 1: history title, 0: history entry
    @Override
    public int getItemViewType(int position) {
        // Position 1 without hot subjects falls through to 0, since the title already sits at
        // position 0.
        if (position == 0) {
            if (hotSubjects != null && hotSubjects.size() > 0) {
                return 2;
            }
            return 1;
        } else if (position == 1) {
            if (hotSubjects != null && hotSubjects.size() > 0) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Header rows map to null and other positions shift back by the header count, e.g.
        // position 2 maps to base item 0 with hot subjects, position 1 does without them.
        if (hotSubjects != null && hotSubjects.size() > 0) {
            if (i > 1)
                return super.getItem(i - 2);
            return null;
        } else {
            if (i > 0)
                return super.getItem(i - 1);
            return null;
        }
    }

    public class VH extends TempletBaseVH<String> {
        private TextView nameView;
        private ImageView deleteButton;

        public VH(View itemView, SourcePath sourcePath) {
            super(itemView,sourcePath);
        }

        @Override
        protected void findViews(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        }

        @Override
        protected void initViews() {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative adapter position means the holder has no current position, and
                    // the click is dropped; otherwise it becomes a keyword index, e.g. position 3
                    // with hot subjects shown becomes index 1.
                    int index = getAdapterPosition();
                    if (index >= 0) {
                        if (hotSubjects != null && hotSubjects.size() > 0)
                            index = index - 2;
                        else index = index - 1;
                    } else {
                        return;
                    }
                    // Stored history and the in-memory list drop the same index, then the whole
                    // list is redrawn because the header rows can change when the last keyword
                    // goes.
                    SearchHistory.getInstance().deleteLog(index);
                    dataList.remove(index);
                    notifyDataSetChanged();
                    // The listener receives view type 1 for a deletion and 2 for a keyword tap,
                    // with the tapped keyword as payload.
                    if (listener != null) {
                        TempletItemState itemState = new TempletItemState();
                        itemState.setViewType(1);
                        listener.itemCallBack(itemState);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener, a tap neither calls back nor posts a SearchEvent.
                    if (listener != null) {
                        TempletItemState itemState = new TempletItemState();
                        itemState.setViewType(2);
                        itemState.setPayload(data);
                        listener.itemCallBack(itemState);
                        SearchEvent searchEvent = new SearchEvent();
                        searchEvent.setKeyword(data);
                        searchEvent.setSourcePath(getSourcePath());
                        EventBus.getDefault().post(searchEvent);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            nameView.setText(data);
        }
    }

    public class TitleVH extends TempletBaseVH {

        public TitleVH(View itemView,SourcePath sourcePath) {
            super(itemView,sourcePath);
        }

        @Override
        protected void findViews(View v) {

        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void bindItem(int position) {

            // Only with the chip block above does the title get margins of 16, 40, 16 and 0 dp,
            // converted to pixels for this context.
            if (hotSubjects != null && hotSubjects.size() > 0) {
                StatusBarUtils.setMargins(itemView, DimenUtils.dpToPx(getContext(), 16.0F),
                        DimenUtils.dpToPx(getContext(), 40.0F), DimenUtils.dpToPx(getContext(), 16.0F), 0);
            }
        }
    }

    public class HotSubjectVH extends TempletBaseVH {
        private WarpLinearLayout subjectLayout;

        public HotSubjectVH(View itemView,SourcePath sourcePath) {
            super(itemView,sourcePath);
        }

        @Override
        protected void findViews(View v) {
            subjectLayout = (WarpLinearLayout) v.findViewById(R.id.warp_layout);
        }

        @Override
        protected void bindItem(int position) {
            // Existing chips are removed first so a rebind does not stack a second set onto the
            // layout.
            subjectLayout.removeAllViews();
            if (hotSubjects != null && hotSubjects.size() > 0) {
                for (int i = 0; i < hotSubjects.size(); i++) {
                    TextView warpTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_search_hot_subject_item, subjectLayout, false);
                    warpTv.setText(hotSubjects.get(i).getName());
                    warpTv.setTag(hotSubjects.get(i));
                    warpTv.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // The subject stored as the chip's tag is read back from the clicked
                            // view; a missing tag ignores the click, otherwise the tap is reported
                            // and the subject's name becomes the search keyword.
                            SubjectEntity subject = (SubjectEntity) v.getTag();
                            if (subject != null) {
                                ShareTracker.reportTopicClick("5", subject.getName());
                                SearchEvent searchEvent = new SearchEvent();
                                searchEvent.setKeyword(subject.getName());
                                searchEvent.setSourcePath(HotSubjectVH.this.getSourcePath());
                                EventBus.getDefault().post(searchEvent);
                            }
                        }
                    });
                    subjectLayout.addView(warpTv);
                }
            }
        }

        @Override
        protected void initViews() {

        }
    }
}
