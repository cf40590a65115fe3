/*
 * Single-choice list of plates for sending a post. Each item's isAdd flag marks the chosen plate
 * and selectedPlate caches it. A row click sets isAdd on the clicked item, clears it on all
 * others, records the clicked plate and redraws the whole list. getSelectedPlate returns the
 * cached plate if there is one, and otherwise the first item already flagged. In multi-select
 * mode, clicks are ignored unless clearing is allowed.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Plate;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class SendPlateAdapter extends TempletRecyclerViewAdapter<Plate> {

    private Plate selectedPlate;
    private boolean canClear;
    private boolean multiSelect;

    public SendPlateAdapter(Context context, ArrayList data, String SourcePath) {
        super(context, data, SourcePath);
    }

    //获取传递过来的Plate
    public Plate getSelectedPlate() {
        // The cache wins even if the flags have changed since, for example after setSelectedPlate
        // is given a plate that is not in the list.
        if (selectedPlate != null) {
            return selectedPlate;
        }

        //寻找传递过来的plate对象
        if (dataList.size() > 0) {
            // The first flagged plate in list order is cached and returned, so later calls skip
            // the scan. If no plate is flagged, the result is null and the cache stays empty.
            for (int i = 0; i < dataList.size(); i++) {
                Plate item = dataList.get(i);
                if (item.isAdd()){
                    selectedPlate = item;
                    return item;
                }
            }
        }

        return null;
    }

    public void setSelectedPlate(Plate selectedPlate) {
        this.selectedPlate = selectedPlate;
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_send_plate, parent, false));
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setCanClear(boolean canClear) {
        this.canClear = canClear;
    }

    private class VH extends TempletBaseVH<Plate> {

        private FrescoDraweeView photo;
        private TextView nameView;
        private ImageView selectIcon;

        public VH(View convertView) {
            super(convertView);
        }

        @Override
        protected void findViews(View convertView) {
            photo = (FrescoDraweeView) convertView.findViewById(R.id.photo);
            nameView = (TextView) convertView.findViewById(R.id.name);
            selectIcon = (ImageView) convertView.findViewById(R.id.selectIv);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Clicks are blocked only when multiSelect is true and canClear is false;
                    // every other combination selects.
                    if (multiSelect && !canClear) {
                        return;
                    }

                    if (dataList.size() > 0) {
                        // For example, with three plates and a click on row 1, plates 0 and 2 get
                        // isAdd false, and plate 1 gets true and becomes selectedPlate. If
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1), every flag is
                        // cleared but selectedPlate keeps its old value.
                        for (int i = 0; i < dataList.size(); i++) {
                            Plate item = dataList.get(i);
                            if (i == getAdapterPosition()){
                                selectedPlate = item;
                                item.setAdd(true);
                            } else {
                                item.setAdd(false);
                            }
                        }

                        // A full refresh is needed because the previously selected row could be
                        // anywhere in the list.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            photo.setImageURI(data.getImage());
            nameView.setText(data.getTitle());
            selectIcon.setImageResource(data.isAdd() ? R.drawable.moe_icon_selected : R.drawable.moe_icon_un_selected);
        }
    }
}
