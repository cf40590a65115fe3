/*
 * Bottom dialog holding three wheel pickers for year, month and day, read and written as
 * year-month-day strings. initPickers fills the wheels during construction and preselects January
 * 1 of the current year. setDate moves the selection, and each wheel's listener updates the
 * selected fields. The year and month listeners also rebuild the day list so the day stays within
 * the month, and getDate formats the current fields.
 */
package com.zaltatro.fanxing.core.modul.user.dialog;

import android.content.Context;
import android.view.View;

import com.zaltatro.fanxing.common.widget.wheel.PickerView;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerDialog extends BottomDialog {

	private PickerView yearPicker;
	private PickerView monthPicker;
	private PickerView dayPicker;
	int selectedYear;
	int selectedMonth;
	int selectedDay;
	int maxYear;//最大年份
	/**
	 * Written as a side effect of getDaysInMonth, so it holds the length of the month last passed
	 * to it; the year and month listeners rely on that to clamp the day.
	 */
	int maxDay;//最大日份
	public final int minYear = 1895;
	private int pickerIndex;

	public DatePickerDialog(Context context) {
		super(context, R.style.BottomDialogTheme);
		setTitle("");
	}

	@Override
	protected View createContentView() {
		return createDateView();
	}

	protected View createDateView() {
		View view = getLayoutInflater().inflate(R.layout.sv_wheel_date_picker, null);
		initPickers(view);
		return view;
	}

	public void setDate(String date) {
		if (date == null) {
			return;
		}
		// The input is split on '-'; anything without exactly three parts falls back to January 1
		// of maxYear. A non-numeric part makes Integer.valueOf throw NumberFormatException.
		// Example: "1990-7-15" selects 1990, 7 and 15.
		int year = maxYear;
		int month = 1;
		int day = 1;
		String[] parts = date.split("-");
		if (parts.length == 3) {
			year = Integer.valueOf(parts[0]);
			month = Integer.valueOf(parts[1]);
			day = Integer.valueOf(parts[2]);
		}
		setSelection(year, month, day);
	}

	private ArrayList<String> buildDayList(int year, int month) {
		ArrayList<String> list = new ArrayList<String>();
		int dayOfMonth = getDaysInMonth(year, month);
		for(int i = 1; i <= dayOfMonth; i++) {
			list.add("" + i);
		}
		return list;
	}

	private void setSelection(int year, int month, int day) {
		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;
		yearPicker.setSelected("" + year);
		monthPicker.setSelected("" + month);
		dayPicker.setData(buildDayList(year, month));
		dayPicker.setSelected("" + day);
	}

	private void initPickers(View view) {
		// Years run from minYear to the current calendar year inclusive, so the list holds maxYear
		// - 1895 + 1 entries.
		maxYear = Calendar.getInstance().get(Calendar.YEAR);
		pickerIndex = 0;
		ArrayList<String> years = new ArrayList<String>();
		for (int i = minYear; i <= maxYear; i++) {
			years.add("" + i);
		}
		ArrayList<String> months = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			months.add("" + i);
		}

		yearPicker = (PickerView) view.findViewById(R.id.year);
		monthPicker = (PickerView) view.findViewById(R.id.month);
		dayPicker = (PickerView) view.findViewById(R.id.day);

		yearPicker.setData(years);
		monthPicker.setData(months);
		dayPicker.setData(buildDayList(maxYear, 1));

		setSelection(maxYear, 1, 1);
		yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String dat) {
				selectedYear = Integer.parseInt(dat);
				dayPicker.setData(buildDayList(selectedYear, selectedMonth));
				// buildDayList has just reset maxDay to the new month's length, so a day past it
				// is clamped: day 31 with the month switched to 2 in a non-leap year becomes 28.
				selectedDay = (selectedDay >= maxDay?maxDay:selectedDay);
				dayPicker.setSelected("" + selectedDay);
				getDate();
			}
		});
		monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String dat) {
				selectedMonth = Integer.parseInt(dat);
				dayPicker.setData(buildDayList(selectedYear, selectedMonth));
				selectedDay = (selectedDay >= maxDay?maxDay:selectedDay);
				dayPicker.setSelected("" + selectedDay);
				getDate();
			}
		});
		dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String dat) {
				selectedDay = Integer.parseInt(dat);
				getDate();
			}
		});
	}

	/**
	 * 从日期选择控制件获取日期
	 *
	 * @return 2015-01-01
	 */
	public String getDate() {
		// Month and day are zero-padded to two digits but the year is not: year 1990, month 7, day
		// 5 gives 1990-07-05.
		return selectedYear + "-" + (selectedMonth < 10 ? "0" + selectedMonth:selectedMonth) + "-" +
				(selectedDay < 10 ? "0" + selectedDay:selectedDay);
	}

	/**
	 * 取得每月天数
	 *
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @return 月的天数
	 */
	private int getDaysInMonth(int year, int month) {
		boolean leapYear = false;
		// Gregorian leap rule: 1996 and 2000 are leap years, while 1900 is not because it is
		// divisible by 100 but not by 400.
		if ((0 == year % 4 && 0 != year % 100) || 0 == year % 400) {
			leapYear = true;
		}
		switch(month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			this.maxDay = 31;
			return 31;
		case 4:
		case 6:
		case 9:
		case 11:
			this.maxDay = 30;
			return 30;
		case 2:
			if (leapYear) {
				this.maxDay = 29;
				return 29;
			} else {
				this.maxDay = 28;
				return 28;
			}
		// A month outside 1..12 is treated as 30 days.
		default:
			this.maxDay = 30;
			return 30;
		}
	}
}
