/*
 * Dialog wrapper that shows a platform date picker built from the builder's values.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerView (not served by a registry): a date dialog that
 * starts at the set date, keeps to the set range and hands the chosen day to the listener.
 */
public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;
    private final String title;
    private final boolean cancelable;
    private DatePickerDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start,
                          Calendar end, String title, boolean cancelable) {
        this.context = context;
        this.listener = listener;
        this.date = date != null ? date : Calendar.getInstance();
        this.start = start;
        this.end = end;
        this.title = title;
        this.cancelable = cancelable;
    }

    public void show() {
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() zeroes the time fields, so the Date is local midnight of the chosen day,
            // whereas the library can return a picked time; the View argument is null here.
            picked.clear();
            picked.set(year, month, day);
            listener.onTimeSelect(picked.getTime(), null);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (start != null) {
            dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        }
        if (end != null) {
            dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        }
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
