package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Stand-in for Android-PickerView's OptionsPickerView (not served by a registry): a list dialog of
 * the first-level options and then one of the chosen option's second-level options; the two
 * positions go to the listener. An item shows its getPickerViewText() where it has one.
 */
public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private List<?> options1;
    private List<? extends List<?>> options2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title) {
        this.context = context;
        this.listener = listener;
        this.title = title;
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void show() {
        if (options1 == null || options1.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(labels(options1), (d, first) -> {
            List<?> second = options2 != null && first < options2.size() ? options2.get(first) : null;
            if (second == null || second.isEmpty()) {
                listener.onOptionsSelect(first, 0, 0, null);
                return;
            }
            new AlertDialog.Builder(context).setTitle(title).setItems(labels(second),
                    (d2, which) -> listener.onOptionsSelect(first, which, 0, null)).show();
        }).show();
    }

    private static CharSequence[] labels(List<?> items) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            Object item = items.get(i);
            String text = String.valueOf(item);
            try {
                text = String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
            } catch (ReflectiveOperationException ignored) {
                // Plain items show their toString().
            }
            labels[i] = text;
        }
        return labels;
    }
}
