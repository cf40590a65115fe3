/*
 * Bottom dialog with a single two-entry wheel picker whose current text is kept in selectedSex.
 * The wheel listener and setSex both write that field, and getSex reads it.
 */
package com.zaltatro.fanxing.core.modul.user.dialog;

import android.content.Context;
import android.view.View;

import com.zaltatro.fanxing.common.widget.wheel.PickerView;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

public class SexPickerDialog extends BottomDialog {

	private PickerView sexPicker;

	/**
	 * This initializer runs after the superclass constructor has called initPicker, so the field
	 * starts with this value regardless of anything assigned during that call.
	 */
	private String selectedSex = "";

	public SexPickerDialog(Context context) {
		super(context, R.style.BottomDialogTheme);
		setTitle("");
	}

	@Override
	protected View createContentView() {
		return createSexView();
	}

	protected View createSexView() {
		View view = getLayoutInflater().inflate(R.layout.sv_wheel_sex_picker, null);
		initPicker(view);
		return view;
	}

	private void initPicker(View view) {
		final List<String> list = new ArrayList<String>();
		list.add("");
		list.add("");
		sexPicker = (PickerView) view.findViewById(R.id.sex);
		sexPicker.setData(list);

		sexPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedSex = text;
			}
		});
	}

	public void setSex(String sex) {
		selectedSex = sex;
		sexPicker.setSelected(sex);
	}

	public String getSex() {
		return selectedSex;
	}
}
