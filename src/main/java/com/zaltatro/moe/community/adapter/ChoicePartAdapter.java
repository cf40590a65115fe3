/*
 * Shows Part entries as a single-choice list: each row shows the group name with a selected or
 * unselected drawable at its end. Tapping a row checks that part and, through selectPartById,
 * unchecks every other part by group id, then repaints the whole list. The choice lives both in
 * each Part's check flag and in selectedPart, which getSelectedPart returns; selectPartById can
 * also be called directly to preselect a part.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.community.entity.Part;

import java.util.ArrayList;

public class ChoicePartAdapter extends TempletRecyclerViewAdapter<Part> {

    private Part selectedPart;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChoicePartAdapter(Context context, ArrayList<Part> datas, String sourceName) {
        super(context, datas, sourceName);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_choice_part, parent, false));
    }

    public class VH extends TempletBaseVH<Part> {

        private TextView nameText;

        public VH(View itemView) {
            super(itemView);
        }

        @Override
        protected void findViews(View view) {
            nameText = (TextView) view.findViewById(R.id.name);
        }

        @Override
        protected void initViews() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set here even if onPartSelected then returns early because
                    // dataList is null, in which case nothing is repainted.
                    data.setCheck(true);
                    onPartSelected(data);
                }
            });

        }

        @Override
        protected void bindItem(int position) {
            nameText.setText(data.getGroup_name());
            if (data.isCheck()) {
                Drawable d = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.community_part_rb_selected, null);
                // SRC_IN replaces the drawable's colours with the tint while keeping its alpha
                // shape.
                d.setColorFilter(new PorterDuffColorFilter(((Context) ChoicePartAdapter.this.contextRef.get()).getResources().getColor(R.color.b_color_c8), PorterDuff.Mode.SRC_IN));
                // setCompoundDrawables uses the drawable's existing bounds, so they must be set
                // first or nothing is drawn.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                nameText.setCompoundDrawables(null,null,d,null);
            } else {
                Drawable d = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.community_part_rb_unselected, null);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                nameText.setCompoundDrawables(null,null,d,null);
            }
        }

    }

    private void onPartSelected(Part entity) {
        if (dataList == null) return;

        // Clearing the other rows' flags and the full notify are both needed so the previously
        // checked row repaints as unselected.
        selectPartById(entity.getGroup_id());
        notifyDataSetChanged();
    }

    /**
     * Example: ids A, B, C and partId B leave only B checked and make B the selected part; if no
     * id matches, every row is unchecked but selectedPart keeps its earlier value.
     */
    public void selectPartById(String partId) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getGroup_id().equals(partId)) {
                dataList.get(i).setCheck(true);
                selectedPart = dataList.get(i);
            } else {
                dataList.get(i).setCheck(false);
            }
        }
    }

    public Part getSelectedPart() {
        return selectedPart;
    }
}
