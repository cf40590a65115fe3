/*
 * Shows voice tones, each with an image, a name and a selection mark driven by the item's own
 * selected flag. A single clickable switch governs every row. When it is on, rows are opaque and
 * report clicks through the listener with the position and the tone. When it is off, rows are
 * dimmed to 60% and their click listeners are removed. One callback state object is shared and
 * overwritten on each click.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletItemState;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.ToneItem;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class ToneItemAdapter extends TempletRecyclerViewAdapter<ToneItem> {

    /**
     * Read only in bindItem, so changing it reaches visible rows only after they are rebound, for
     * example through notifyDataSetChanged.
     */
    private boolean clickable = true;
    private TempletItemState callbackData = new TempletItemState();

    public ToneItemAdapter(Context context, ArrayList data, String SourcePath) {
        super(context, data, SourcePath);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the layout's root are not applied against
        // the RecyclerView.
        return new ToneItemVH(inflater.inflate(R.layout.item_record_make, null));
    }

    private class ToneItemVH extends TempletBaseVH<ToneItem> {
        private FrescoDraweeView toneImage;
        private TextView toneNameView;
        private ImageView selectedIcon;
        private RelativeLayout itemLayout;

        public ToneItemVH(View convertView) {
            super(convertView);
        }

        @Override
        protected void findViews(View convertView) {
            toneImage = (FrescoDraweeView) convertView
                    .findViewById(R.id.Tone_Item_Img);
            toneNameView = (TextView) convertView
                    .findViewById(R.id.Tone_Item_ToneName);
            selectedIcon = (ImageView) convertView
                    .findViewById(R.id.Tone_Item_Img_Sel);
            itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
        }

        @Override
        protected void initViews() {
        }

        @Override
        protected void bindItem(int position) {
            // The name, image and selection mark come from dataList at this position, while the
            // click payload uses data.
            ToneItem item = dataList.get(position);

            if (isClickable()) {
                itemLayout.setAlpha(1.0f);
                // A new listener is set on every bind, with a debounce interval of 1000. It
                // reports the position captured at bind time, not getAdapterPosition.
                itemLayout.setOnClickListener(new DebouncedClickListener(1000) {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            // The position travels in the itemWidth field. Listeners must read the
                            // shared state during the callback.
                            callbackData.setItemWidth(position);
                            callbackData.setPayload(data);
                            listener.itemCallBack(callbackData);
                        }
                    }
                });
            } else {
                // Removing the listener means a dimmed row cannot fire at all; the 0.6 alpha is
                // only the visual cue.
                itemLayout.setOnClickListener(null);
                itemLayout.setAlpha(0.6f);
            }

            toneNameView.setText(item.getToneName());
            toneImage.setImageResId(item.getImgDrawable());

            if (item.getIsSel()) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }

        }

    }

}
