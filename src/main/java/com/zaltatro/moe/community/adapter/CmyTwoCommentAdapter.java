/*
 * Adapts a list of comment replies for a RecyclerView. When replyLimit exceeds two and there are
 * at least two replies, it shows only two reply rows plus a third "more" row. getItemCount and
 * getItemViewType decide this layout, and createItemViewHolder builds the holder for each type.
 * bindViewHolder sends the more row to its own binder and reply rows through the base adapter. The
 * listeners and text colour are read only when holders are created, so set them before rows are
 * first laid out.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.ArrayList;

public class CmyTwoCommentAdapter extends TempletRecyclerViewAdapter {

    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    /**
     * Above two this turns on the more row; it is reread on each count and each more-row bind, so
     * changes apply there without new holders.
     */
    private int replyLimit;
    private int textColorRes = R.color.b_color_t2;

    public CmyTwoCommentAdapter(SourcePath parentPath,
                                ArrayList<CmyCommentEntity> listData,
                                int replyLimit) {
        super(parentPath, listData);
        this.replyLimit = replyLimit;
    }

    /**
     * Listeners are attached in findViews, so a listener set after rows exist reaches only rows
     * created afterwards.
     */
    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setReplyLimit(int replyLimit) {
        this.replyLimit = replyLimit;
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns TempletBaseVH subclasses.
        bindViewHolder((TempletBaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(TempletBaseVH holder, int position) {
        if (holder instanceof MoreVH) {
            ((MoreVH) holder).bindItem(position);
        } else {
            super.bindViewHolder(holder, position);
        }
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        TempletBaseVH viewHolder;
        // Type 2 comes only from position 2 in getItemViewType; any other type gets a reply row.
        switch (viewType) {
            case 2:
                viewHolder = new MoreVH(inflater.inflate(R.layout.item_cmy_two_comment_more, parent, false));
                break;
            case 1:
            default:
                // The adapter itself is passed as the holder's source path.
                viewHolder = new ItemVH(inflater.inflate(R.layout.item_cmy_two_comment_view, parent, false), this);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // With replyLimit 5 and four replies this returns 3, two replies and the more row; with
        // replyLimit 2, or a single reply, the base count is returned unchanged.
        if (replyLimit > 2) {
            if (super.getItemCount() >= 2) {
                return 3;
            }
        }
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The third row is always the more row, which is what caps the visible replies at two when
        // getItemCount returns 3.
        if (position == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    private class ItemVH extends TempletBaseVH<CmyCommentEntity> {

        private ReplysView replysView;

        public ItemVH(View itemView, SourcePath parentPath) {
            super(itemView, parentPath);
        }

        @Override
        protected void findViews(View view) {
            replysView = (ReplysView) view.findViewById(R.id.replys);
            replysView.setPath(parentPath);
            // The colour is resolved once per holder, so a later setTextColorRes does not recolour
            // existing rows.
            replysView.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
            if (longClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
            if (clickListener != null) {
                view.setOnClickListener(clickListener);
            }
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void bindItem(int position) {
            replysView.setCmyCommentText(data);
            // Tagging the row with its comment lets the shared click and long-click listeners tell
            // which reply was touched.
            itemView.setTag(data);
        }
    }

    private class MoreVH extends TempletBaseVH<CmyCommentEntity> {

        private TextView moreTextView;

        public MoreVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            moreTextView = (TextView) view.findViewById(R.id.cmy_two_comment_more_view);
            if (clickListener != null) {
                // Taps on the more row are debounced before they reach the shared click listener.
                view.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    public void onDebouncedClick(View view) {
                        clickListener.onClick(view);
                    }
                });
            }
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void bindItem(int position) {
            // The shown count is the larger of the list size and replyLimit, minus the two visible
            // replies: size 7 with limit 5 gives 5, size 3 with limit 5 gives 3.
            if (dataList.size() > replyLimit) {
                moreTextView.setText(String.format("更多%s条回复", dataList.size() - 2));
            } else {
                moreTextView.setText(String.format("更多%s条回复", replyLimit - 2));
            }
        }
    }
}
