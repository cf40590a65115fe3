/*
 * Lays out the wrapped audio adapter as a grid of three items per row when its source type is 6
 * and one otherwise, filling each row view from the wrapped adapter. columnCount is shared state:
 * getCount resets it on every call, and getView may force it to 1 for view type 2, which lasts
 * until the next getCount.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.shortvideo.common.base.BaseGridAdapter;
import com.zaltatro.shortvideoapp.R;

public class AudioGridAdapter extends BaseGridAdapter<AudioAdapter> {
    //最长1小时
    public static int maxDurationMs = 1 * 60 * 60 * 1000;

    public AudioGridAdapter(Context context, AudioAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public int getCount() {
        if(getWrappedAdapter().getFromType() == 6){
            columnCount = 3;
        }else{
            columnCount =1;
        }

        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //如果是listview样式
        if(getItemViewType(position) == 2){
            columnCount = 1;
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    protected ViewGroup fillRow(int itemRowIndex, View rowView, ViewGroup rootView) {
        BaseAdapter adapter = getWrappedAdapter();
        int itemCount = adapter.getCount();
        ViewGroup rv = (ViewGroup) rowView;
        int rvChildCount = rv.getChildCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            // Row and column map to a flat index; row 2, column 1 with 3 columns gives 7. Reaching
            // the item count means a short last row, so the remaining cells are filled empty.
            int absItemPos = itemRowIndex * columnCount + columnIndex;
            // The existing child is taken before the row is cleared, so the wrapped adapter can
            // reuse it.
            View childView = rv.getChildAt(columnIndex);
            if (absItemPos == itemCount) {
                fillEmptyCells(rv, absItemPos);
                break;
            } else if (absItemPos > itemCount) {
                throw new UnknownError("unknowError");
            }
            childView = adapter.getView(absItemPos, childView, rv);
            int m = mContext.getResources().getDimensionPixelOffset(R.dimen.fx_common_5dp);
            resetItemLayoutParams(rootView, childView);
            applyItemSpacing(childView, absItemPos, columnCount, m);
            bindItemPosition(childView, itemRowIndex, absItemPos);
            // The row is emptied only at the first column, so children are re-added in column
            // order.
            if (columnIndex == 0 && rvChildCount != 0) {
                rv.removeAllViews();
            }
            childView.setFocusable(true);
            childView.setClickable(true);
            if (childView instanceof ViewGroup) {
                //阻止item的子控件获取焦点
                ((ViewGroup) childView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            rv.addView(childView);
        }
        return rv;
    }


}
