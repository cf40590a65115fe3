/*
 * Post holder for the post detail page that adds a vertical list of the post's recordings below
 * the base post content. The list is hidden when the post has none.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.moe.R;
import com.zaltatro.moe.community.player.RecordPlayManager2;

public class RecordPostVH_PostDetail extends BasePostVH {

    private RecyclerView recordList;
    private RecordAdapter recordAdapter;

    @Override
    protected void findViews(View convertView) {
        super.findViews(convertView);
        recordList = (RecyclerView) convertView.findViewById(R.id.record_rv);
    }

    @Override
    protected void bindItem(int position) {
        super.bindItem(position);
        // Null or empty records hide the list and skip all adapter work, leaving any previously
        // created adapter untouched.
        if (data.getRecords() == null || data.getRecords().size() <= 0) {
            recordList.setVisibility(View.GONE);
            return;
        } else {
            recordList.setVisibility(View.VISIBLE);
        }

        // The adapter and layout manager are created lazily, on the first bind that has records,
        // and reused on every later bind.
        if (recordAdapter == null) {
            recordAdapter = new RecordAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            recordList.setLayoutManager(manager);
            recordList.setAdapter(recordAdapter);
        }
        // The post id and records are handed over, and the shared play manager's transient
        // listeners are removed, before the list refreshes.
        recordAdapter.setPostId(data.getPost_id());
        recordAdapter.setRecords(data.getRecords());
        RecordPlayManager2.getInstance().removeTransientListeners();
        recordAdapter.notifyDataSetChanged();
    }

    protected RecordPostVH_PostDetail() {
        // The base receives a null item view and a null source path. The constructor is protected,
        // so only subclasses or code in the same package can create this holder.
        super(null, null);
    }
}
