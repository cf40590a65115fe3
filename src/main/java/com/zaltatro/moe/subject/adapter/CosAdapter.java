/*
 * Shows Plate entries as rows with an image, a title and a post count, and opens the circle's info
 * list when a row is tapped. Each VH finds its views in findViews, sets its row click in initViews
 * and fills the views from its current Plate in bindItem.
 */
package com.zaltatro.moe.subject.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.NumberUtils;
import com.zaltatro.moe.common.view.CarePlateView;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.util.ArrayList;

public class CosAdapter extends TempletRecyclerViewAdapter<Plate> {
    private int type = 1;
    private String filename = "";

    public CosAdapter(SourcePath sourcePath, ArrayList<Plate> datas) {
        super(sourcePath, datas);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both creation entry points go through createItemViewHolder, so they always yield the
        // same VH.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public VH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_moe_cos_adapter, parent, false), this);
    }


    public class VH extends TempletBaseVH<Plate> {

        private FrescoDraweeView photoView;
        private TextView titleView;
        private CarePlateView careView;
        private TextView popularityView;

        public VH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            titleView = (TextView) itemView.findViewById(R.id.title);
            popularityView = (TextView) itemView.findViewById(R.id.popularity_tv);
            careView = (CarePlateView) itemView.findViewById(R.id.care_tv);
            // The care view is hidden here and bindItem never shows it, so it stays gone for every
            // row this holder binds.
            careView.setVisibility(View.GONE);
        }

        @Override
        protected void initViews() {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener reads data at click time, so it uses whichever Plate was bound
                    // last; Integer.parseInt throws NumberFormatException when the id is not a
                    // plain decimal integer, e.g. "12a".
                    AppNavigator.openCircleInfoList(itemView.getContext(), data.getTitle(), Integer.parseInt(data.getId()), data.getImage(), CosAdapter.this);
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // Add entries hide the image; every other entry makes it visible again, which a
            // recycled holder needs, and loads it at 50 x 50 dp.
            if (data.isAdd()) {
                photoView.setVisibility(View.GONE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageUrlWithDpSize(data.getImage(), 50, 50);

            }

            // The count goes through NumberUtils.formatCountDefault and follows a fixed label
            // prefix.
            popularityView.setText("贴子：" + NumberUtils.formatCountDefault(data.getPost_cnt()));
            titleView.setText(data.getTitle());
        }


    }
}
