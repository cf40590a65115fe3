/*
 * Shows up to six plates, each with a thumbnail, title and post count, and opens the plate's page
 * on click. Every position uses the same VH, built by createItemViewHolder, which
 * onCreateViewHolder calls directly. A positive id leads to the regular plate list, while zero or
 * a negative id leads to the recycle-circle page built from the plate's attached entity. The
 * follow button from the layout is always hidden.
 */
package com.zaltatro.moe.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.common.view.CarePlateView;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PlateAdapter2 extends TempletRecyclerViewAdapter {
    private int displayType = 1;
    private String filterTag = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemViewHolder(viewGroup, type);
    }

    public PlateAdapter2(SourcePath sourcePath, ArrayList<Plate> dataList) {
        super(sourcePath, dataList);
        // Thumbnails are requested at the pixel size of 90dp.
        imageSize = DimenUtils.dpToPx(MyApplication.getContext(), 90.0F);
    }

    public void setFilterTag(String filterTag) {
        this.filterTag = filterTag;
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup viewGroup, int type) {
        super.createItemViewHolder(viewGroup, type);
        return new VH(inflater.inflate(R.layout.item_moe_self_care_district, viewGroup, false), this);
    }

    @Override
    public void setData(List dataList) {
        // A null list is passed on unchanged, so the base adapter decides how to handle it.
        if (dataList == null) {
            super.setData(dataList);
            return;
        }
        // Only the first six items are kept; e.g. a list of nine yields a new list of its first
        // six, and the caller's list is left as it was.
        if (dataList.size() > 6) {
            ArrayList tempPlateList = new ArrayList();
            for (int i = 0; i < 6; i++) {
                tempPlateList.add(dataList.get(i));
            }
            super.setData(tempPlateList);
        } else {
            super.setData(dataList);
        }
    }

    private int imageSize = 0;

    public class VH extends TempletBaseVH<Plate> {
        private FrescoDraweeView photoView;
        private TextView titleView;
        private TextView popularityView;
        private CarePlateView carePlateView;

        public VH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View view) {
            photoView = view.findViewById(R.id.photo);
            titleView = view.findViewById(2131298079);
            popularityView = view.findViewById(R.id.popularity_tv);
            carePlateView = view.findViewById(R.id.care_tv);
            carePlateView.setVisibility(View.GONE);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Integer.parseInt throws on an id that is not a whole number, so every plate
                    // shown here needs a numeric id.
                    int id = Integer.parseInt(data.getId());
                    if (id > 0) {
                        AppNavigator.openCircleInfoList(itemView.getContext(),
                                data.getTitle(),
                                id,
                                data.getImage(), PlateAdapter2.this);
                    } else {
                        AppNavigator.openRecycleCircle(itemView.getContext(),
                                data.getTitle(),
                                data.getRecycleCircleEntity(),
                                data.getImage(), PlateAdapter2.this);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            if (data.isAdd()) {
                photoView.setVisibility(View.GONE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageUrlWithPixelSize(data.getImage(), imageSize, imageSize);
            }
            // A negative post count hides the label; zero still shows it.
            if (data.getPost_cnt() >= 0) {
                popularityView.setVisibility(View.VISIBLE);
            } else {
                popularityView.setVisibility(View.GONE);
            }
            // The count is formatted by NumberUtils and placed after a fixed label.
            popularityView.setText(String.format("贴子：%s", NumberUtils.formatCountDefault(data.getPost_cnt())));
            titleView.setText(data.getTitle());
        }
    }
}
