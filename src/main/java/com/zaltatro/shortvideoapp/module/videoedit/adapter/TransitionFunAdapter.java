/*
 * Shows a grid of edit-function items, each with an icon and a name, and reports taps to an
 * OnFunSelectListener. The constructor sets square cell sizes from the screen width minus the
 * panel padding. bind applies those sizes and picks the selected or normal icon and text colour
 * from selectedType. The expanded flag does two things: it hides the type -2 item, and it changes
 * which item looks selected. setData and setSelectedType only store values, so a notify call is
 * needed before rows change; setExpanded notifies by itself.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.app.R;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;

import java.util.List;

/**
 * 功能菜单列表
 */
public class TransitionFunAdapter extends DelegateViewAdapter {

    private OnFunSelectListener listener;
    private List<VideoFunEntity> funEntities;
    /**
     * Compared against each entity's type in bind; the value -2 also makes the type -1 item look
     * selected while collapsed.
     */
    private int selectedType = -1;
    private boolean expanded = true;

    private int itemWidth;
    private int itemHeight;
    /**
     * Screen width minus padding on both sides; every later width is a share of this value.
     */
    private int panelWidth;//父容器（recyclerview）宽度

    private Context context;

    /**
     * spanCount splits the panel width into equal square cells, and a spanCount of zero or less
     * falls back to 60dp cells. For example, a 1080px screen with 30px padding gives a 1020px
     * panel, and spanCount 5 then gives 204px cells.
     */
    public TransitionFunAdapter(Context context, int spanCount) {
        this.context = context;
        int padding = (int) context.getResources().getDimension(R.dimen.dk_videoedit_translate_panel_padding);
        this.panelWidth = DisplayUtils.getScreenWidth(this.context) - 2 * padding;
        if (spanCount > 0) {
            itemWidth = panelWidth / spanCount;
            itemHeight = panelWidth / spanCount;
        } else {
            itemWidth = DisplayUtils.dip2px(this.context, 60.0F);
            itemHeight = DisplayUtils.dip2px(this.context, 60.0F);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCallback.ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        super.onAttachedToRecyclerView(r);
        final RecyclerView.LayoutManager layoutManager = r.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Every position returns the full span count, so each item takes the whole span. The
            // lookup's other effect is to recompute itemWidth from the current item count, and
            // that width applies to items bound afterwards.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int listSize = getItemCount();
                    if (listSize > 0) {
                        if (!expanded) {//折叠
                            // Worked case: 7 items while collapsed leave 6, so a 1020px panel
                            // gives 170px per item, with integer division dropping any remainder.
                            listSize -= 1;//减去展开按钮item
                        }
                        if (listSize > 0) {
                            itemWidth = panelWidth / listSize;
                        } else {
                            // Reached only when collapsed with a single item, which leaves zero
                            // once the expand item is removed.
                            itemWidth = DisplayUtils.dip2px(context, 60.0F);
                        }
                    }
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public void setData(List data) {
        // Keeps the given list itself and does not notify, so the caller must refresh the adapter
        // after setting data.
        this.funEntities = data;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Redraws every row so that bind reapplies the widths and the highlight using the new
        // flag.
        notifyDataSetChanged();
    }

    public BaseCallback.ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_edit_fun_item, parent, false);
        return new FunViewHolder(view);
    }

    @Override
    public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
        // getItemCount reports 0 while funEntities is null, so binding only happens after setData.
        VideoFunEntity ve = funEntities.get(position);
        holder.bind(ve);
        // This runs after bind, which resets the width to itemWidth. Reversing the order
        // would undo the zero width.
        if (ve.type == -2) {
            //点击展开功能按钮，需要根据bool值将width设置为0 或itemWidth
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // A zero width hides the expand item while collapsed; when expanded it gets the same
            // itemWidth as the others.
            lp.width = expanded ? itemWidth : 0;
        }
    }

    public void setOnFunSelectListener(OnFunSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (funEntities == null) {
            return 0;
        }
        return funEntities.size();
    }

    class FunViewHolder extends BaseCallback.ItemHolder<VideoFunEntity> {
        public ImageView iconView;
        public TextView nameView;

        public FunViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.sv_video_eidt_option_icon);
            nameView = (TextView) itemView.findViewById(R.id.sv_video_eidt_option_name);
        }

        @Override
        public void bind(final VideoFunEntity entity) {
            itemView.getLayoutParams().width = itemWidth;
            itemView.getLayoutParams().height = itemHeight;
            nameView.setText(entity.name);
            // While collapsed the type -2 item has zero width, so the selected look moves to the
            // type -1 item instead.
            boolean hideReset = !expanded && (selectedType == -2) && (entity.type == -1);
            if (entity.type == selectedType || hideReset) {//选中类型，或折叠时选中 -2 下的 -1 项，显示选中icon和文字颜色
                iconView.setImageResource(entity.iconSelectedRes);
                nameView.setTextColor(context.getResources().getColor(R.color.fx_c_FFDD22));
            } else {
                iconView.setImageResource(entity.iconRes);
                nameView.setTextColor(context.getResources().getColor(R.color.fx_white));
            }
            // A new listener is set on every bind, so a tap always reports the entity that is
            // bound now; with no listener set, the tap is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFunSelected(entity);
                    }
                }
            });
        }
    }

    public interface OnFunSelectListener {
        void onFunSelected(VideoFunEntity entity);
    }

}
