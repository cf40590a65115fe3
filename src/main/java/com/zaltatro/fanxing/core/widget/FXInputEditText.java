package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.R;

public class FXInputEditText extends RelativeLayout {

	/**
	 * 上下文
	 */
	private Context				context;
	View						rootView;
	/**
	 * 左侧的图标
	 */
	private ImageView			leftIcon;
	/***
	 * 编辑框文本
	 */
	private EditText			editText;
	/**
	 * 清除文本
	 */
	private ImageView			clearIcon;
	/***
	 * 箭头图标
	 */
	private ImageView			arrowIcon;
	/**
	 * 控件右边的文字
	 */
	private TextView			rightTextView;
	/**
	 * 是否显示左边的图标
	 */
	private boolean				showLeftIcon;
	/**
	 * 是否显示清除文本的图标
	 */
	private boolean				showClearIcon;
	/**
	 * 是否显示下拉箭头图标
	 */
	private boolean				showArrowIcon;
	/**
	 * 是否显示右边的文本
	 */
	private boolean				showRightText;

	/**
	 * Starts true, so the first toggleArrow call switches to the up image.
	 */
	boolean						arrowExpanded	= true;
	/**
	 * toggleArrow returns early while this is false; it is cleared and set again inside that one
	 * synchronous call.
	 */
	boolean						arrowAnimating	= true;
	private OnFocusChangedListener	onFocusChangedListener;
	private OnTextChangedListener	onTextChangedListener;

	public FXInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = null;
		try {
			// The TypedArray must be recycled; the finally block at the end of the constructor
			// does this even if a lookup below throws.
			a = this.context.obtainStyledAttributes(attrs, R.styleable.FxInputEditText);
			// A custom layout may replace the default one, but it must contain every id looked up
			// below, or the casts and calls that follow fail.
			int layoutResId = a.getResourceId(R.styleable.FxInputEditText_input_layout, R.layout.fx_input_edittext);
			// Inflating with a null parent means the root's own layout_* attributes are not
			// applied; addView then gives it default layout params.
			rootView = LayoutInflater.from(this.context).inflate(layoutResId, null);
			addView(rootView);
			editText = (EditText) rootView.findViewById(R.id.input_edt);
			rightTextView = (TextView) rootView.findViewById(R.id.input_right_text);
			leftIcon = (ImageView) rootView.findViewById(R.id.input_left_ic);
			clearIcon = (ImageView) rootView.findViewById(R.id.input_clean_img);
			arrowIcon = (ImageView) rootView.findViewById(R.id.input_arrow_img);
			editText.setSelectAllOnFocus(false);
			showLeftIcon = a.getBoolean(R.styleable.FxInputEditText_isShowLeftIcon, false);
			showArrowIcon = a.getBoolean(R.styleable.FxInputEditText_isShowArrowIcon, false);
			showClearIcon = a.getBoolean(R.styleable.FxInputEditText_isShowClearIcon, false);
			showRightText = a.getBoolean(R.styleable.FxInputEditText_isShowRightText, false);

			// Applies the attribute flags through the public setters, so visibility follows the
			// same rule as later calls.
			setShowLeftIcon(showLeftIcon);
			setShowClearIcon(showClearIcon);
			setShowArrowIcon(showArrowIcon);
			setShowRightText(showRightText);

			String hint = a.getString(R.styleable.FxInputEditText_android_hint);
			if (!TextUtils.isEmpty(hint)) {
				editText.setHint(hint);
			}

			// The internal watcher is not attached yet, so setting the initial text here does not
			// hide or show the clear icon or the right label.
			String text = a.getString(R.styleable.FxInputEditText_android_text);
			if (!TextUtils.isEmpty(text)) {
				editText.setText(text);
			} else {
				clearIcon.setVisibility(View.GONE);
			}

			// Runs after the text branch, so a non-focusable field hides the clear icon even when
			// it has initial text.
			if (!editText.isFocusable()) {
				clearIcon.setVisibility(View.GONE);
			}

			String rightText = a.getString(R.styleable.FxInputEditText_right_text);
			rightTextView.setText(rightText);

			textColor = a.getColor(R.styleable.FxInputEditText_android_textColor, Color.parseColor("#848484"));
			editText.setTextColor(textColor);

			hintTextColor = a.getColor(R.styleable.FxInputEditText_android_textColorHint, Color.parseColor("#FFA7A7A7"));
			editText.setHintTextColor(hintTextColor);
			int defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.fx_text_size_18);
			// The size is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
			// second time.
			int textSize = a.getDimensionPixelOffset(R.styleable.FxInputEditText_android_textSize, defaultTextSize);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			int background = a.getResourceId(R.styleable.FxInputEditText_android_background, R.color.fx_transparent);
			setBackgroundResource(background);
			int leftIconResId = a.getResourceId(R.styleable.FxInputEditText_left_icon, R.color.fx_transparent);
			leftIcon.setImageResource(leftIconResId);

			boolean isPassword = a.getBoolean(R.styleable.FxInputEditText_android_password, false);
			setPassword(isPassword);
			// An edit_id of 0 means the attribute is absent, and the inner EditText keeps the id
			// from the layout.
			int editId = a.getResourceId(R.styleable.FxInputEditText_edit_id, 0);
			if (editText != null && editId != 0) {
				editText.setId(editId);
			}

			int dftPaddingLeft = getContext().getResources().getDimensionPixelSize(
					R.dimen.fx_input_edittext_paddingLeft);
			int dftPaddingRight = getContext().getResources().getDimensionPixelSize(
					R.dimen.fx_input_edittext_paddingRight);
			containerPaddingLeft = a.getDimensionPixelSize(R.styleable.FxInputEditText_container_paddingLeft,
					dftPaddingLeft);
			containerPaddingRight = a.getDimensionPixelOffset(R.styleable.FxInputEditText_container_paddingRight,
					dftPaddingRight);
			rootView.findViewById(R.id.input_container).setPadding(containerPaddingLeft, 0, containerPaddingRight, 0);

			clearIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing fires the internal watcher, which hides the clear icon and shows
					// the right label; setClearIconOnClickedListenter replaces this listener.
					editText.setText("");
				}
			});

			// Attached after the initial text is set, so only later edits update the icons.
			editText.addTextChangedListener(textWatcher);
			int dftTextPaddingLeft = getContext().getResources()
					.getDimensionPixelSize(R.dimen.fx_edittextpaddingLeft);
			textPaddingLeft = a.getDimensionPixelSize(R.styleable.FxInputEditText_text_paddingLeft, dftTextPaddingLeft);
			editText.setPadding(textPaddingLeft, 0, 0, 0);
			// Without the attribute the limit is 64 units, and setFilters replaces any filters the
			// layout gave the EditText.
			int length = a.getInt(R.styleable.FxInputEditText_android_maxLength, 64);
			boolean skipCnLength = a.getBoolean(R.styleable.FxInputEditText_skipChineseLength, false);
			editText.setFilters(buildLengthFilters(skipCnLength, length));

			editText.setOnFocusChangeListener(focusListener);

			// 显示密码功能
			showPasswordView = (TextView) rootView.findViewById(R.id.input_show_psd);
			// The label always starts as 隐藏密码, whatever the password attribute was, and each click
			// flips it together with the input type.
			showPasswordView.setVisibility(View.GONE);
			showPasswordView.setText("隐藏密码");
			showPasswordView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (showPasswordView.getText().equals("隐藏密码")) {
						setPassword(true);
						showPasswordView.setText("显示密码");
						try {
							// Changing the input type can move the caret, so it is put back at the
							// end; any exception from the call is ignored.
							editText.setSelection(getText().length());
						} catch (Exception e) {
						}
					} else if (showPasswordView.getText().equals("显示密码")) {
						setPassword(false);
						showPasswordView.setText("隐藏密码");
						try {
							editText.setSelection(getText().length());
						} catch (Exception e) {

						}
					}
				}
			});

		} finally {
			if (a != null) {
				a.recycle();
			}
		}

		// Starts outside the error state, with a transparent container background.
		setErrorBackground(false);
	}

	/**
	 * 构造 EditText filter 参数
	 * <p/>
	 * skipCnLength=false  表示 中文字符统一占两个位置，英文字符占一个位置
	 * skipCnLength=true  中文英文都只占一个位置
	 */
	public static InputFilter[] buildLengthFilters(boolean skipCnLength, int length) {
		// With skipCnLength true, the stock LengthFilter counts UTF-16 chars only.
		InputFilter[] filters = null;
		if (skipCnLength) {
			filters = new InputFilter[]{
					new InputFilter.LengthFilter(length)
			};
		} else {
			filters = new InputFilter[]{
					new InputFilter.LengthFilter(length) {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
							// 获取已经输入的
							int destOutLen = (int) getDisplayLength(dest.toString())
									- (int) getDisplayLength(dest.subSequence(dstart, dend).toString());
							// Example: length 10, dest "abcdefgh" (8 units), inserting "中文" (4
							// units) at the end gives 4 + 8 = 12 > 10, so truncateToLength returns
							// "中", which brings the total to exactly 10.
							if ((int) getDisplayLength(source.toString()) + destOutLen > length) {
								return truncateToLength(source, length, destOutLen);
								// forward delete char
							} else if (source.length() < 1 && (dend - dstart) >= 1) {
								return dest.subSequence(dstart, dstart);
							} else {
								// Returning source unchanged accepts the edit as typed.
								return source;
							}
						}
					}
			};
		}
		return filters;
	}

	/**
	 * Returns the longest prefix of what that keeps already + prefix within length. If already is
	 * at or past length, this is the empty prefix. If what fits whole, what is returned whole.
	 */
	private static CharSequence truncateToLength(final CharSequence what, final int length, int already) {
		// Each pass rebuilds and re-measures a longer prefix, so the cost grows with the square of
		// the inserted length.
		for (int i = 0; i < what.length(); i++) {
			CharSequence text = what.toString().substring(0, i + 1);
			if (((int) getDisplayLength(text.toString())) + already > length) {
				return what.toString().substring(0, i);
			}
		}
		return what;
	}

	public static double getDisplayLength(String source) {
		double sum = 0.0;
		for (int i = 0; i < source.length(); i += 1) {
			sum += source.substring(i, i + 1).matches("[\\u4e00-\\u9fa5]") ? 2 : 1;
		}

		return Math.ceil(sum);
	}

	/**
	 * Adds to the internal watcher and does not replace it.
	 */
	public void addTextWatcher(TextWatcher watcher) {

		editText.addTextChangedListener(watcher);
	}

	public Context getmContext() {
		return context;
	}

	/**
	 * Changes only the stored field; the views were already inflated with the constructor's
	 * context.
	 */
	public void setmContext(Context mContext) {
		this.context = mContext;
	}

	public ImageView getLeftIcon() {
		return leftIcon;
	}

	/**
	 * Like the other view setters here, this swaps only the reference that later methods act on;
	 * the view tree is not changed.
	 */
	public void setLeftIcon(ImageView leftIcon) {
		this.leftIcon = leftIcon;
	}

	public ImageView getClearIcon() {
		return clearIcon;
	}

	public void setClearIcon(ImageView clearIcon) {
		this.clearIcon = clearIcon;
	}

	public ImageView getArrowIcon() {
		return arrowIcon;
	}

	public void setArrowIcon(ImageView arrowIcon) {
		this.arrowIcon = arrowIcon;
	}

	/**
	 * Does nothing unless the arrow is shown. From the expanded state it shows the up image and
	 * clears arrowExpanded, and the next call restores the down image.
	 */
	public void toggleArrow() {

		if (showArrowIcon) {
			if (!arrowAnimating) {
				return;
			}
			arrowAnimating = false;
			if (arrowExpanded) {
				arrowExpanded = false;
				arrowIcon.setImageResource(R.drawable.fx_ic_login_names_up_new);
			} else {
				arrowExpanded = true;
				arrowIcon.setImageResource(R.drawable.fx_ic_login_names_down_new);
			}
			arrowAnimating = true;
		}
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public TextView getTextView() {
		return rightTextView;
	}

	public void setTextView(TextView textView) {
		this.rightTextView = textView;
	}

	public void setShowLeftIcon(boolean showLeftIcon) {
		this.showLeftIcon = showLeftIcon;
		leftIcon.setVisibility(showLeftIcon ? View.VISIBLE : View.GONE);
	}

	/**
	 * The internal watcher also calls this, so after any edit the label is shown only while the
	 * text is empty.
	 */
	public void setShowRightText(boolean showRightText) {
		this.showRightText = showRightText;
		rightTextView.setVisibility(showRightText ? View.VISIBLE : View.GONE);
	}

	/**
	 * Showing the icon here does not check for empty text; the watcher and focus listener correct
	 * it on the next edit or focus change.
	 */
	public void setShowClearIcon(boolean showClearIcon) {
		this.showClearIcon = showClearIcon;
		clearIcon.setVisibility(showClearIcon ? View.VISIBLE : View.GONE);
	}

	public void setShowArrowIcon(boolean showArrowIcon) {
		this.showArrowIcon = showArrowIcon;
		arrowIcon.setVisibility(showArrowIcon ? View.VISIBLE : View.GONE);
	}

	public void setPassword(boolean isPassword) {
		password = isPassword;
		// The password variation masks the text, and false falls back to plain text input.
		editText.setInputType(isPassword ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				: InputType.TYPE_CLASS_TEXT);
	}

	public void setLeftIcon(int id) {

		leftIcon.setImageResource(id);
	}

	public void setLeftIcon(Bitmap bitmap) {

		leftIcon.setImageBitmap(bitmap);
	}

	public void setBackGround(int id) {

		setBackgroundResource(id);
	}

	public void setBackGround(Bitmap bitmap) {

		setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	public void setText(String text) {
		// Null is treated as empty. Equal text is skipped so the watchers do not fire and the
		// caret is not moved; otherwise the caret goes to the end.
		if (text == null) {
			text = "";
		}
		if (!text.equals(getText())) {
			editText.setText(text);
			editText.setSelection(text.length());
		}
	}

	public String getText() {

		return editText.getText().toString();
	}

	public void setClearIconOnClickedListenter(OnClickListener listenter) {
		clearIcon.setOnClickListener(listenter);
	}

	public void setArrowIconOnClickedListenter(OnClickListener listenter) {
		arrowIcon.setOnClickListener(listenter);
	}

	public void setSelection(int length) {
		editText.setSelection(length);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// img_01 is shown only while disabled, and only when the SDK level reported by AppContext
		// is above 10.
		if (AppContext.getSdkInt() > 10) {
			rootView.findViewById(R.id.img_01).setVisibility(enabled ? GONE : VISIBLE);
		}

		// ViewGroup.setEnabled does not pass down to children, so each interactive child is set
		// here.
		editText.setEnabled(enabled);
		clearIcon.setEnabled(enabled);
		arrowIcon.setEnabled(enabled);
	}

	public OnFocusChangedListener getOnFocusChangedListener() {
		return onFocusChangedListener;
	}

	public void setOnFocusChangedListener(OnFocusChangedListener onFocusChangedListener) {
		this.onFocusChangedListener = onFocusChangedListener;
	}

	/**
	 * Records the last argument to setErrorBackground.
	 */
	boolean		inErrorState	= false;

	int			textColor;

	int			hintTextColor;

	int			containerPaddingLeft;

	int			containerPaddingRight;

	int			textPaddingLeft;

	private TextView	showPasswordView;

	boolean				password;

	/**
	 * Affects only the inner container; the outer background set from the attributes is left as it
	 * is.
	 */
	public void setErrorBackground(boolean in) {
		inErrorState = in;
		if (in) {
			rootView.findViewById(R.id.input_container).setBackgroundDrawable(createErrorDrawable(context));
		} else {
			rootView.findViewById(R.id.input_container).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private Drawable createErrorDrawable(Context context) {

		GradientDrawable drawable = new GradientDrawable();
		// The radius 5 and stroke width 3 are raw pixels, not scaled by screen density.
		drawable.setCornerRadius(5);
		drawable.setColor(Color.TRANSPARENT);
		drawable.setStroke(3, Color.RED);
		return drawable;

	}

	/**
	 * Instance initializers run before the constructor body, so this and textWatcher already exist
	 * when the constructor attaches them.
	 */
	private OnFocusChangeListener	focusListener	= new OnFocusChangeListener() {

														@Override
														public void onFocusChange(View v, boolean hasFocus) {
															// The clear icon is managed only when showClearIcon
															// is set. It appears only while the field is focused
															// and non-empty.
															if (showClearIcon) {
																if (hasFocus) {
																	if (TextUtils.isEmpty(editText.getText())) {
																		clearIcon.setVisibility(View.GONE);
																	} else {
																		clearIcon.setVisibility(View.VISIBLE);
																	}

																} else {
																	clearIcon.setVisibility(View.GONE);
																}
															}

															// The caller's listener is told after the icon
															// update; replacing the EditText's own focus
															// listener would drop both steps.
															if (onFocusChangedListener != null) {
																onFocusChangedListener.onFocusChanged(v, hasFocus);
															}
														}
													};

	private TextWatcher				textWatcher		= new TextWatcher() {

														@Override
														public void onTextChanged(CharSequence s, int start, int before, int count) {

															// Reads the EditText rather than s, and checks only
															// whether the text is empty: non-empty shows the
															// clear icon (if enabled) and hides the right label.
															if (!TextUtils.isEmpty(editText.getText())) {
																if (showClearIcon) {
																	clearIcon.setVisibility(VISIBLE);
																}
																setShowRightText(false);
															} else {
																// 如果文本为空，要清除文本的时候不显示
																if (showClearIcon) {
																	clearIcon.setVisibility(GONE);
																}
																setShowRightText(true);
															}
														}

														@Override
														public void beforeTextChanged(CharSequence s, int start, int count,
																int after) {

														}

														@Override
														public void afterTextChanged(Editable s) {

															// Sends the full text as a String after each change,
															// including changes made by setText and the clear
															// icon.
															if (onTextChangedListener != null) {
																onTextChangedListener.onTextChanged(s.toString());
															}
														}
													};

	public OnTextChangedListener getOnTextChanged() {
		return onTextChangedListener;
	}

	public void setOnTextChanged(OnTextChangedListener onTextChangedListener) {
		this.onTextChangedListener = onTextChangedListener;
	}

	public interface OnFocusChangedListener {
		void onFocusChanged(View v, boolean hasFocus);
	}

	public interface OnTextChangedListener {
		void onTextChanged(String text);
	}

}
