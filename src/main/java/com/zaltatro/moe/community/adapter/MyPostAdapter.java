/*
 * Puts an optional plan row in front of the post list. getPlanCount returns 1 when a train is set
 * with status 1, 3 or 10, and 0 otherwise. getItemViewType, getItem and getItemCount shift every
 * post position down by that count before delegating to the guidance adapter, and
 * inflateViewHolder builds a PlanVH for view type 102. setTrain only stores the train and does not
 * refresh the list.
 */
package com.zaltatro.moe.community.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.user.TrainEntity;

import java.util.ArrayList;

public class MyPostAdapter extends GuidancePostAdapter {
    private TrainEntity train;

    public void setTrain(TrainEntity train) {
        this.train = train;
    }

    public MyPostAdapter(SourcePath sourcePath, ArrayList<Post> postDataList) {
        super(sourcePath, postDataList);
    }

    @Override
    public int getItemViewType(int position) {
        int planCount = getPlanCount();
        // With a qualifying train, position 0 is the plan row and position 3 maps to post index 2
        // in the parent adapter.
        if (position < planCount) {
            return 102;
        } else {
            return super.getItemViewType(position - planCount);
        }
    }

    @Override
    public Object getItem(int position) {
        int planCount = getPlanCount();
        if (position < planCount) {
            return train;
        } else {
            return super.getItem(position - planCount);
        }
    }

    @Override
    public int getItemCount() {
        return getPlanCount() + super.getItemCount();
    }

    /**
     * Status is read on every call, so a status change on the same train object changes the count
     * and every shifted position.
     */
    protected int getPlanCount() {
        if (train != null && (train.getStatus() == 1 || train.getStatus() == 3 || train.getStatus() == 10)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected TempletBaseVH inflateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            // A post whose own view type were 102 would also be given a PlanVH here, since post
            // types pass through this same switch.
            case 102:
                return new PlanVH(inflater.inflate(R.layout.item_visitor_plan, parent, false), this);
            default:
                return super.inflateViewHolder(inflater, parent, viewType);
        }
    }
}
