/*
 * Opens the bottom pickers of the profile page and reports what the user confirmed through one
 * ProfileEditListener. The sex and birthday pickers go through show(), which remembers the dialog
 * in showing so that release() can close it when the page ends. The location picker is shown by
 * CityPickerDialog itself and is not kept there. After release the listener is null, so any later
 * confirm reaches nobody.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.location.entity.CityInfo;
import com.zaltatro.fanxing.core.location.entity.ProvinceInfo;
import com.zaltatro.fanxing.core.location.picker.CityPickerDialog;
import com.zaltatro.fanxing.core.location.picker.OnCitySelectedListener;
import com.zaltatro.fanxing.core.modul.user.dialog.BottomDialog;
import com.zaltatro.fanxing.core.modul.user.dialog.DatePickerDialog;
import com.zaltatro.fanxing.core.modul.user.dialog.SexPickerDialog;

/**
 * The pickers of the profile page (location, sex, birthday). Each tells the listener the value
 * the user confirmed; a cancelled picker tells nothing.
 */
public class ProfileEditHelper {

    public interface ProfileEditListener {
        void onLocationUpdateFinish(String location);

        void onSexUpdateFinish(String sex);

        void onBirthDayUpdateFinish(String birthDay);
    }

    private final Activity activity;
    private ProfileEditListener listener;
    /**
     * The last picker opened through show(); release reads it to dismiss a picker still on screen.
     */
    private BottomDialog showing;

    public ProfileEditHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ProfileEditListener listener) {
        this.listener = listener;
    }

    /** Lets the user pick where they live; the location is "province" or "province city". */
    public void showLocationPicker(String provinceName, String cityName) {
        new CityPickerDialog(activity, new OnCitySelectedListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onCitySelected(ProvinceInfo province, CityInfo city) {
                if (listener == null) {
                    return;
                }
                // For example a province areaName of A and a city named B give "A B"; a null city
                // or one with an empty name leaves just "A".
                String location = province.areaName;
                if (city != null && !TextUtils.isEmpty(city.cityName)) {
                    location += " " + city.cityName;
                }
                listener.onLocationUpdateFinish(location);
            }
        }, 1).showPicker(provinceName, cityName);
    }

    public void showSexPicker(String currentSex) {
        final SexPickerDialog dialog = new SexPickerDialog(activity);
        dialog.setSex(currentSex);
        dialog.setButtons("确定", "取消", new BottomDialog.ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface d) {
                // The dialog closes before the listener hears the value; getSex is then read from
                // the final local dialog reference the listener captured.
                d.dismiss();
                if (listener != null) {
                    listener.onSexUpdateFinish(dialog.getSex());
                }
            }

            @Override
            public void onCancel(DialogInterface d) {
            }
        });
        show(dialog);
    }

    /** currentBirthday is "yyyy-MM-dd", as is the date the listener gets. */
    public void showBirthdayPicker(String currentBirthday) {
        final DatePickerDialog dialog = new DatePickerDialog(activity);
        dialog.setDate(currentBirthday);
        dialog.setButtons("确定", "取消", new BottomDialog.ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface d) {
                d.dismiss();
                if (listener != null) {
                    // Passes on whatever string the DatePickerDialog gives back; this class
                    // neither parses nor checks it.
                    listener.onBirthDayUpdateFinish(dialog.getDate());
                }
            }

            @Override
            public void onCancel(DialogInterface d) {
            }
        });
        show(dialog);
    }

    /** Closes an open picker and drops the listener, as the page goes away. */
    public void release() {
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
        }
        showing = null;
        listener = null;
    }

    private void show(BottomDialog dialog) {
        // A finishing activity gets no new dialog, since adding a window to an activity that is
        // going away can fail; showing is then left as it was.
        if (activity.isFinishing()) {
            return;
        }
        showing = dialog;
        dialog.show();
    }
}
