/*
 * Lists circles (Plate items) with image, title, post count and a follow control.
 * onCreateViewHolder and onBindViewHolder route to the base class's item methods. At bind time
 * each holder stores the plate id in its root view's tag, and a debounced tap parses that id to
 * open the circle's post list. Following through CarePlateView marks the plate attended and adds
 * 10000 to its temporary sort number, matching the boost SelfPostListLoader applies to plates
 * already attended.
 */
package com.zaltatro.moe.self.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.common.view.CarePlateView;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class MoeSelfCareDistrictAdapter extends TempletRecyclerViewAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns CircleVH holders.
        bindViewHolder((TempletBaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MoeSelfCareDistrictAdapter(ArrayList<Plate> plates, SourcePath sourcePath) {
        super(sourcePath, plates);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        // The base call's result is discarded; the row returned is a CircleVH inflated with the
        // inherited inflater.
        super.createItemViewHolder(parent, viewType);
        return new CircleVH(inflater.inflate(R.layout.item_moe_self_care_district, parent, false), this);
    }

    @Override
    public int getItemCount() {
        // Reads dataList directly, so the list must not be null while the adapter is attached.
        return dataList.size();
    }

    @Override
    public void bindViewHolder(TempletBaseVH holder, int position) {
        super.bindViewHolder(holder, position);
    }

    private class CircleVH extends TempletBaseVH<Plate> {
        private FrescoDraweeView avatarView;
        private BoldTextView nameView;
        private TextView popularityView;
        private CarePlateView careView;

        public CircleVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            avatarView = view.findViewById(R.id.photo);
            nameView = view.findViewById(R.id.name_tv);
            popularityView = view.findViewById(R.id.popularity_tv);
            careView = view.findViewById(R.id.care_tv);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        // The tag is cast to String and parsed as an int, so tag "42" opens circle
                        // 42. A non-numeric tag or one that is not a String ends in the catch,
                        // which shows an error toast instead of navigating.
                        AppNavigator.openCircleInfoList(v.getContext(), "", Integer.parseInt((String) v.getTag()), "", CircleVH.this);
                    } catch (Exception e) {
                        AppUtils.showToast(v.getContext(), "数据有误");
                        e.printStackTrace();
                    }
                }
            });
            careView.setCareCallback(new CarePlateView.PlateCareCallback() {
                @Override
                public void onCareChanged(Plate plate, boolean care) {
                    // Only a new follow is recorded; for example, a plate with sort number 3 moves
                    // to 10003, while an unfollow changes nothing.
                    if (care) {
                        data.setIs_attend(1);
                        data.setTmpSortNum(data.getTmpSortNum() + 10000);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            avatarView.setImageUrlWithDpSize(data.getImage(), 86, 86);
            nameView.setText(data.getTitle());
            careView.bind(data, this);
            popularityView.setText(String.format("贴子：%s", data.getPost_cnt()));
            // The click listener reads this tag back and casts it to String before parsing.
            itemView.setTag(data.getId());
        }
    }
}
