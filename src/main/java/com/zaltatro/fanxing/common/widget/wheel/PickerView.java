package com.zaltatro.fanxing.common.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.fanxing.core.widget.wheel.BaseWheelTextAdapter;
import com.zaltatro.fanxing.core.widget.wheel.OnWheelScrollListener;
import com.zaltatro.fanxing.core.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of plain strings. The OnSelectListener hears the string the user's scrolling settled
 * on; setSelected moves the wheel without telling it.
 */
public class PickerView extends WheelView {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    private OnSelectListener onSelectListener;

    private final BaseWheelTextAdapter textAdapter;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textAdapter = new BaseWheelTextAdapter(context, 0, 0) {
            @Override
            public int getItemsCount() {
                return data.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return data.get(index);
            }
        };
        setViewAdapter(textAdapter);
        addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int index = getCurrentItem();
                if (onSelectListener != null && index >= 0 && index < data.size()) {
                    onSelectListener.onSelect(data.get(index));
                }
            }
        });
    }

    /**
     * Replaces the strings; the current position is kept within the new list.
     */
    public void setData(List<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        textAdapter.notifyDataChanged();
        if (!data.isEmpty() && getCurrentItem() >= data.size()) {
            setCurrentItem(data.size() - 1);
        }
    }

    /**
     * Moves the wheel to text; a text not in the list leaves it where it is.
     */
    public void setSelected(String text) {
        int index = data.indexOf(text);
        if (index >= 0) {
            setCurrentItem(index);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }
}
