/*
 * Recycler adapter that shows the video filters, each as a thumbnail, a name and a check icon,
 * with one item marked as selected. The selection is an int compared with each holder's itemType.
 * Tapping an item stores its itemType, redraws the whole list so that only the matching row shows
 * the icon, and passes the tapped VideoFilter to the listener as the payload of a
 * TempletItemState.
 */
package com.zaltatro.moe.videoupload.eidtvideo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.util.ArrayList;

public class FilterAdapter extends TempletRecyclerViewAdapter{

    /**
     * Starts at 0, so before any tap or setSelectedPosition call the holder whose itemType is 0
     * shows the check icon.
     */
    private int selectedPosition = 0;

    public FilterAdapter(SourcePath sourcePath, ArrayList<VideoFilter> dataList) {
        super(sourcePath, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    /**
     * Rebinds every row, so the old selection's icon is hidden and the new one is shown.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        View view = inflater.inflate(R.layout.item_video_filter , parent , false);
        // The adapter itself is passed as the holder's SourcePath.
        return new VH(view,this);
    }

    public class VH extends TempletBaseVH<VideoFilter>{

        private FrescoDraweeView thumbnail;
        private ImageView selectedIcon;
        private TextView nameText;

        public VH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            thumbnail = (FrescoDraweeView) itemView.findViewById(R.id.pic);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            nameText = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the redraw, so bindItem, run for each visible row by
                    // notifyDataSetChanged, hides the icon on every row except this one.
                    selectedPosition = itemType;
                    selectedIcon.setVisibility(View.VISIBLE);
                    FilterAdapter.this.notifyDataSetChanged();
                    if (listener != null){
                        TempletItemState state = new TempletItemState();
                        state.setPayload(data);
                        listener.itemCallBack(state);
                    }
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // A filter with no image URL, null or empty, falls back to the bundled placeholder
            // drawable.
            if (TextUtils.isEmpty(data.getImg())){
                thumbnail.setImageResId(R.drawable.wu);
            } else {
                thumbnail.setImageURI(data.getImg());
            }
            if (selectedPosition == itemType) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
            nameText.setText(data.getName());
        }
    }
}
