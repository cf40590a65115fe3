/*
 * Lists plates from a search, each row showing an image, a title, a description and a follow
 * control. A row click opens the plate's circle info list, except in modes 1 and 2 with a listener
 * set, where the plate is handed back through the item callback instead. Mode 2 also hides the
 * follow control. The default mode, -1, behaves as the open-and-follow case.
 */
package com.zaltatro.moe.community.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.common.view.CarePlateView;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class SearchPlateAdapter extends TempletRecyclerViewAdapter<Plate> {

    /**
     * Only the values 1 and 2 change behaviour. Mode is read at click and bind time, so setMode
     * reaches a row on its next click or bind.
     */
    private int mode = -1;

    public SearchPlateAdapter(SourcePath SourcePath, ArrayList<Plate> dataList) {
        super(SourcePath, dataList);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        // The adapter itself is passed to each holder as its SourcePath.
        return new VH(inflater.inflate(R.layout.item_search_plate, parent, false),
                SearchPlateAdapter.this);
    }

    public class VH extends TempletBaseVH<Plate> {

        private FrescoDraweeView photo;
        private TextView nameView;
        private TextView descView;
        private CarePlateView careView;

        public VH(View convertView, SourcePath sourcePath) {
            super(convertView, sourcePath);
        }

        @Override
        protected void findViews(View convertView) {
            photo = (FrescoDraweeView) convertView.findViewById(R.id.photo);
            nameView = (TextView) convertView.findViewById(R.id.name);
            descView = (TextView) convertView.findViewById(R.id.desc);
            careView = (CarePlateView) convertView.findViewById(R.id.care_tv);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A click before any bind has no plate to act on.
                    if (data == null) {
                        return;
                    }
                    // The callback path needs mode 1 or 2 plus a listener; every other case
                    // navigates. The plate id is parsed with Integer.parseInt, so a non-numeric id
                    // throws NumberFormatException at this point.
                    if ((mode != 1 && mode != 2) || listener == null || data == null) {
                        // 拼接跳转内容
                        AppNavigator.openCircleInfoList(itemView.getContext(), data.getTitle(),
                                Integer.parseInt(data.getId()), data.getImage(), VH.this);
                    } else {
                        // Each click builds a new state object with the plate as its payload, so
                        // listeners never share one.
                        TempletItemState state = new TempletItemState();
                        state.setPayload(data);
                        listener.itemCallBack(state);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            photo.setImageUrlWithDpSize(data.getImage(), 48, 48);
            nameView.setText(data.getTitle());
            // The description is read from dataList at the bound position, while the image and
            // title come from data.
            descView.setText(dataList.get(position).getDescription());

            // In mode 2 the follow control keeps its space but is hidden. Other modes show it and
            // bind it to this plate, with the holder as its source path.
            if (mode == 2) {
                careView.setVisibility(View.INVISIBLE);
            } else {
                careView.setVisibility(View.VISIBLE);
                careView.bind(data, VH.this);
            }
        }
    }

}
