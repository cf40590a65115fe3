/*
 * Builds a single-choice AlertDialog from the fixed PROVINCES table of code and name pairs.
 * showPicker fills the items from the name column and pre-checks the row that matches the given
 * province. A tap maps back to the same row index to build a ProvinceInfo from both columns.
 * Cancelling by the back key or an outside touch reports onCancel, and with a null listener a pick
 * only dismisses the dialog.
 */
package com.zaltatro.fanxing.core.location.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;

/**
 * Lets the user pick where they are. The list holds China's province-level areas with their
 * administrative codes; a pick reports the province with no city (level 1).
 */
public class CityPickerDialog {
    /**
     * Rows are {code, name}, and the dialog's item index is the row index, so a code and its name
     * must stay in the same row.
     */
    private static final String[][] PROVINCES = {
            {"110000", "北京市"}, {"120000", "天津市"}, {"130000", "河北省"}, {"140000", "山西省"},
            {"150000", "内蒙古自治区"}, {"210000", "辽宁省"}, {"220000", "吉林省"}, {"230000", "黑龙江省"},
            {"310000", "上海市"}, {"320000", "江苏省"}, {"330000", "浙江省"}, {"340000", "安徽省"},
            {"350000", "福建省"}, {"360000", "江西省"}, {"370000", "山东省"}, {"410000", "河南省"},
            {"420000", "湖北省"}, {"430000", "湖南省"}, {"440000", "广东省"}, {"450000", "广西壮族自治区"},
            {"460000", "海南省"}, {"500000", "重庆市"}, {"510000", "四川省"}, {"520000", "贵州省"},
            {"530000", "云南省"}, {"540000", "西藏自治区"}, {"610000", "陕西省"}, {"620000", "甘肃省"},
            {"630000", "青海省"}, {"640000", "宁夏回族自治区"}, {"650000", "新疆维吾尔自治区"},
            {"710000", "台湾省"}, {"810000", "香港特别行政区"}, {"820000", "澳门特别行政区"}};

    private final Activity activity;
    private final OnCitySelectedListener listener;

    /** level is how deep the pick goes; the shipped list has provinces only (level 1). */
    public CityPickerDialog(Activity activity, OnCitySelectedListener listener, int level) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows the list with the current province checked; cityName has no list to check in. */
    public void showPicker(String provinceName, String cityName) {
        // A finishing activity can't host a new dialog window, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String[] names = new String[PROVINCES.length];
        int checked = -1;
        for (int i = 0; i < PROVINCES.length; i++) {
            names[i] = PROVINCES[i][1];
            // Matching is by prefix, so "北京" checks "北京市". When several rows match, the last one
            // wins, and an empty name leaves checked at -1 so no item is pre-checked.
            if (!TextUtils.isEmpty(provinceName) && PROVINCES[i][1].startsWith(provinceName)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing does not fire the cancel listener, so a pick reports only
                        // onCitySelected and never onCancel as well.
                        dialog.dismiss();
                        if (listener != null) {
                            // The city is always null here because the pick stops at the province.
                            listener.onCitySelected(new ProvinceInfo(PROVINCES[which][0], PROVINCES[which][1]), null);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
