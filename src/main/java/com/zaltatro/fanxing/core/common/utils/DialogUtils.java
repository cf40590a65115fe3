/*
 * Builds and shows the app's themed dialogs: loading spinners, one- or two-button confirm dialogs,
 * a two-item tip dialog, positioned custom-view dialogs and a multi-line info card. Most public
 * methods are thin overloads that fill in defaults and funnel into showCustomDialog or
 * buildLoadingDialog, which inflate a layout into a ThemedDialog, size its window to 275dp wide,
 * bind text and buttons, then show it. Clicks are reported through ButtonListener and
 * ItemListener, and with no listener most buttons just cancel the dialog. Most builders show only
 * for an Activity that is not finishing, but still return the dialog so callers can dismiss it
 * later.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

/**
 * Holds no state; every dialog created here belongs to the caller, who keeps the returned
 * reference to dismiss it.
 */
public class DialogUtils {

	/**
	 * Receives the dialog itself so the implementation can close it, because no builder here
	 * dismisses the dialog on the positive path when a listener is present.
	 */
	public static interface ButtonListener {
		void onPositive(DialogInterface dialog);

		void onNegative(DialogInterface dialog);
	}

	/**
	 * Receives taps on the second text item of showNormalTipDialog; passing one replaces that
	 * item's link handling with a single click target.
	 */
	public static interface ItemListener {

		void onItemClick(DialogInterface dialog);

	}

	/**
	 * Uses cancelable true, so both the back key and touches outside the window close the spinner.
	 */
	public static Dialog showLoading(Context mContext, CharSequence message) {
		return showLoadingCancelable(mContext, message, true);
	}

	/**
	 * The dialog is built first and shown only for a live Activity, so a plain application Context
	 * yields an unshown dialog. Any exception from show() is swallowed, so a failure to attach the
	 * window does not reach the caller.
	 */
	public static Dialog showLoadingCancelable(Context mContext, CharSequence message, boolean cancelable) {
		Dialog dialog = createLoadingDialog(mContext, message, true, cancelable);
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * The string resource is resolved before any dialog exists, so an unknown resId throws
	 * Resources.NotFoundException here.
	 */
	public static Dialog showLoadingResId(Context mContext, int resId) {
		return showLoading(mContext, mContext.getResources().getString(resId));
	}

	public static Dialog showLoadingDefault(Context mContext) {
		return showLoadingFlag(mContext, true);
	}

	/**
	 * Applies the same Activity and isFinishing check as showLoadingCancelable, but show() is not
	 * wrapped, so an exception thrown by it propagates to the caller.
	 */
	public static Dialog showLoadingFlag(Context mContext, boolean canCanel) {
		Dialog dialog = createLoadingDialog(mContext, null, false, canCanel);
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * isDim is always passed as true, so FLAG_DIM_BEHIND stays as the theme set it; cancelable is
	 * the only argument that reaches the builder unchanged.
	 */
	private static Dialog createLoadingDialog(Context context, CharSequence message, boolean useCustomMsg, boolean canCacnel) {
		// loading dialogs are always built without text
		return buildLoadingDialog(context, null, false, canCacnel, true);
	}

	/**
	 * Text has three outcomes: useCustomMsg with a null or empty message shows the default wait
	 * tip, useCustomMsg with text shows that text, and useCustomMsg false sets the TextView to
	 * GONE so it takes no space. cancelable controls both back-key and outside-touch cancelling,
	 * and isDim false clears FLAG_DIM_BEHIND so the screen behind is not darkened.
	 */
	private static Dialog buildLoadingDialog(Context context, CharSequence message, boolean useCustomMsg, boolean cancelable, boolean isDim) {
		Dialog loadingDialog = new ThemedDialog(context, R.style.Fanxing_Dialog);
		loadingDialog.setContentView(R.layout.fx_loading_dialog_layout);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setCanceledOnTouchOutside(cancelable);
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		if (!isDim) {
			lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		}
		TextView tv = (TextView) loadingDialog.findViewById(R.id.tvLoad);
		if (TextUtils.isEmpty(message) && useCustomMsg) {
			tv.setText(R.string.fx_common_wait_tips);
		} else if (useCustomMsg) {
			tv.setText(message);
		} else {
			tv.setVisibility(View.GONE);
		}
		return loadingDialog;
	}

	/**
	 * Defaults to cancelable true and the layout's own colour for the left button.
	 */
	public static Dialog showConfirmDialog(final Context context, CharSequence title, CharSequence content, CharSequence okButtonText,
			CharSequence cancelButonText, final ButtonListener listener) {
		return showConfirmDialogCancelable(context, title, content, okButtonText, cancelButonText, true, listener);
	}

	@SuppressWarnings("deprecation")
	public static Dialog showInfoDialog(Context context, boolean cancelable, final ButtonListener listener) {
		// Single-button info dialog: with no listener the button cancels it, otherwise the
		// listener decides whether to close it. cancelable governs only the back key here, since
		// outside-touch cancelling is not set.
		final Dialog about_dialog = new ThemedDialog(context, R.style.Fanxing_Custom_Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.fx_rewrite_info_dialog_layout, null);
		Window w = about_dialog.getWindow();
		w.setWindowAnimations(R.style.fx_dialog_show_fade);
		// Zeroing the decor view padding removes the window background's inset, so the inflated
		// layout can use the full 275dp width.
		about_dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = DisplayUtils.dip2px(context, 275f);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		about_dialog.setContentView(contentView);
		about_dialog.setCancelable(cancelable);
		Button okBtn = (Button) about_dialog.findViewById(android.R.id.button1);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositive(about_dialog);
				} else {
					about_dialog.cancel();
				}
			}
		});

		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				about_dialog.show();
			} catch (Exception e) {
			}
		}
		return about_dialog;
	}

	/**
	 * Same as the confirm overloads, plus lightButtonLeft to recolour the left, positive button;
	 * no custom view is added.
	 */
	public static Dialog showConfirmDialogOptions(final Context context, CharSequence title, CharSequence content, CharSequence okButtonText,
			CharSequence cancelButonText, boolean cancelable, boolean lightButtonLeft, final ButtonListener listener) {
		return showCustomDialog(context, null, title, content, okButtonText, cancelButonText, cancelable, lightButtonLeft, listener);
	}

	/**
	 * Central builder behind the confirm, plain, two-button and view overloads. The left button is
	 * the positive one (button1) and the right one the negative (button3). A left click hands the
	 * dialog to onPositive without closing it, or cancels it when there is no listener; a right
	 * click always cancels first and then calls onNegative, so a negative handler receives a
	 * dialog that is already cancelled.
	 */
	@SuppressWarnings("deprecation")
	public static Dialog showCustomDialog(final Context context, View customView, CharSequence title, CharSequence content, CharSequence leftBtnTxt,
			CharSequence rightBtnTxt, boolean cancelable, boolean lightButtonLeft, final ButtonListener listener) {
		final Dialog about_dialog = new ThemedDialog(context, R.style.Fanxing_Custom_Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.fx_dialog_layout, null);
		Window w = about_dialog.getWindow();
		w.setWindowAnimations(R.style.fx_dialog_show_fade);
		about_dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = DisplayUtils.dip2px(context, 275f);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		about_dialog.setContentView(contentView);
		about_dialog.setCancelable(cancelable);
		about_dialog.setCanceledOnTouchOutside(cancelable);

		TextView contentTv = (TextView) about_dialog.findViewById(android.R.id.message);
		TextView titleTv = (TextView) about_dialog.findViewById(android.R.id.title);
		final Button okBtn = (Button) about_dialog.findViewById(android.R.id.button1);
		Button cancelBtn = (Button) about_dialog.findViewById(android.R.id.button3);

		// Empty or null title and content collapse their views to GONE instead of leaving blank
		// rows.
		if (TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		if (TextUtils.isEmpty(content)) {
			contentTv.setVisibility(View.GONE);
		} else {
			contentTv.setText(content);
		}
		// skin_headline_text2 is applied only on request; otherwise the colour from the layout
		// stays.
		if (lightButtonLeft) {
			okBtn.setTextColor(context.getResources().getColor(R.color.skin_headline_text2));
		}
		okBtn.setText(leftBtnTxt);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositive(about_dialog);
				} else {
					about_dialog.cancel();
				}
			}
		});
		cancelBtn.setText(rightBtnTxt);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				about_dialog.cancel();
				if (listener != null) {
					listener.onNegative(about_dialog);
				}
			}
		});
		// Both texts empty hides the whole bottom bar; an empty right text alone hides the right
		// button and its divider, leaving only the positive button.
		if (TextUtils.isEmpty(leftBtnTxt) && TextUtils.isEmpty(rightBtnTxt)) {
			about_dialog.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(rightBtnTxt)) {
			about_dialog.findViewById(R.id.button_divider).setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		}
		// The custom view fills dialog_content. It must not already have a parent, or addView
		// throws IllegalStateException.
		if (customView != null) {
			FrameLayout mContentLayout = (FrameLayout) about_dialog.findViewById(R.id.dialog_content);
			mContentLayout.addView(customView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				about_dialog.show();
			} catch (Exception e) {
			}
		}
		return about_dialog;
	}

	public static Dialog showConfirmDialogCancelable(final Context context, CharSequence title, CharSequence content, CharSequence okButtonText,
			CharSequence cancelButonText, boolean cancelable, final ButtonListener listener) {
		return showCustomDialog(context, null, title, content, okButtonText, cancelButonText, cancelable, false, listener);
	}

	public static Dialog showTwoButtonDialog(final Context context, CharSequence title, CharSequence content, CharSequence okButtonText,
			final ButtonListener listener) {
		return showTwoButtonDialogCancelable(context, title, content, okButtonText, true, listener);
	}

	/**
	 * Passes a null right-button text, so showCustomDialog hides the right button and its divider
	 * and only the okButtonText button remains.
	 */
	public static Dialog showTwoButtonDialogCancelable(final Context context, CharSequence title, CharSequence content, CharSequence okButtonText,
			boolean cancelable, final ButtonListener listener) {
		return showConfirmDialogCancelable(context, title, content, okButtonText, null, cancelable, listener);
	}

	public static Dialog showPlainDialog(final Context context, CharSequence content, CharSequence okButtonText, CharSequence cancelButonText,
			final ButtonListener listener) {
		return showPlainDialogCancelable(context, content, okButtonText, cancelButonText, true, listener);
	}

	/**
	 * A null title hides the title view, leaving the content text and the buttons.
	 */
	public static Dialog showPlainDialogCancelable(final Context context, CharSequence content, CharSequence okButtonText, CharSequence cancelButonText,
			boolean cancelable, final ButtonListener listener) {
		return showConfirmDialogCancelable(context, null, content, okButtonText, cancelButonText, cancelable, listener);
	}

	public static Dialog showViewDialog(final Context context, View view, CharSequence okButtonText, CharSequence cancelButonText,
			final ButtonListener listener) {
		return showViewDialogCancelable(context, view, okButtonText, cancelButonText, true, listener);
	}

	/**
	 * Null title and content hide both text views, so only the custom view and the button bar are
	 * visible.
	 */
	public static Dialog showViewDialogCancelable(final Context context, View view, CharSequence okButtonText, CharSequence cancelButonText,
			boolean cancelable, final ButtonListener listener) {
		return showCustomDialog(context, view, null, null, okButtonText, cancelButonText, cancelable, false, listener);
	}

	/**
	 * okId、cancelId 为自定义View中用于接收Click事件的ID
	 */
	public static Dialog showPositionedDialog(final Context context, View view, int okId, int cancelId, int xRelative, int yRelative,
			final ButtonListener listener) {
		// Uses the caller's view as the whole content and looks up okId and cancelId inside it.
		// Clicks are wired only when a listener exists, and neither click closes the dialog, so
		// the listener must. An id not found gives a null view, which is skipped. xRelative and
		// yRelative become the window's x and y offsets, which the window manager applies relative
		// to the window gravity.
		final Dialog dialog = new ThemedDialog(context, R.style.Fanxing_Custom_Dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		View okBtn = view.findViewById(okId);
		View cancelBtn = view.findViewById(cancelId);
		if (listener != null) {
			if (okBtn != null) {
				okBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onPositive(dialog);
					}
				});
			}

			if (cancelBtn != null) {
				cancelBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onNegative(dialog);
					}
				});
			}
		}
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.dip2px(context, 275f);
		lp.x = xRelative;
		lp.y = yRelative;
		dialog.getWindow().setAttributes(lp);
		// This builder shows without the Activity and isFinishing check and without a try block,
		// so an exception from show() reaches the caller.
		dialog.show();
		return dialog;
	}

	public static Dialog showInflatedDialog(final Context context, int viewId, int okId, int cancelId, final ButtonListener listener) {
		// Inflating with a null root drops the layout_width and layout_height of the resource's
		// root view; the dialog then opens at offset 0,0.
		return showPositionedDialog(context, LayoutInflater.from(context).inflate(viewId, null), okId, cancelId, 0, 0, listener);
	}

	public static Dialog showLoginDialog(final Context mContext, final ButtonListener listener) {
		// Untitled two-button prompt whose message and labels come from string resources; the
		// listener receives the login button as positive and the cancel button as negative.
		Dialog nologinDialog = showConfirmDialog(mContext, null, mContext.getResources()
				.getString(R.string.fx_common_login_message), mContext.getResources()
				.getString(R.string.fx_login_btn_login), mContext.getResources()
				.getString(R.string.fx_common_login_cancel), listener);
		return nologinDialog;
	}

	/**
	 * Hides the status and navigation bars and lays content out behind them. From KitKat on,
	 * IMMERSIVE_STICKY lets a swipe bring the bars back briefly before they hide again; older
	 * releases use LOW_PROFILE, which dims the bars instead.
	 */
	public static void setFullScreen(Window window) {
		int flag = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		// The flag set replaces any system UI visibility set before rather than being combined
		// with it.
		window.getDecorView().setSystemUiVisibility(flag);
	}

	/**
	 * Tip dialog with a title, two text items and up to two buttons. Unlike showCustomDialog, both
	 * buttons only call the listener when one is given and cancel the dialog otherwise, so a
	 * listener must close the dialog on either path. cancelable governs only the back key.
	 */
	public static Dialog showNormalTipDialog(final Context context, CharSequence title, CharSequence firCotent, CharSequence seContent, int secColor,
			CharSequence cancelButonText, CharSequence okButtonText, boolean cancelable, int rgb2, int rgb, final ButtonListener buttonListener,
			final ItemListener itemListener) {
		final Dialog dialog = new ThemedDialog(context, R.style.Fanxing_Custom_Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.fx_normal_tip_dialog_layout, null);
		Window w = dialog.getWindow();
		w.setWindowAnimations(R.style.fx_dialog_show_fade);
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = DisplayUtils.dip2px(context, 275f);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		dialog.setContentView(contentView);
		dialog.setCancelable(cancelable);

		TextView titleTv = (TextView) dialog.findViewById(android.R.id.title);
		TextView firstItem = (TextView) dialog.findViewById(R.id.first_item_content);
		TextView secItem = (TextView) dialog.findViewById(R.id.sec_item_content);
		final Button okBtn = (Button) dialog.findViewById(android.R.id.button1);
		Button cancelBtn = (Button) dialog.findViewById(android.R.id.button3);

		if (TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}

		if (TextUtils.isEmpty(firCotent)) {
			firstItem.setVisibility(View.GONE);
		} else {
			firstItem.setText(firCotent);
		}
		if (TextUtils.isEmpty(seContent)) {
			secItem.setVisibility(View.GONE);
		} else {
			secItem.setText(seContent);
		}
		// The colour is applied whether or not the second item is visible.
		secItem.setTextColor(secColor);
		// With an ItemListener the whole second item is one click target; without it,
		// LinkMovementMethod makes clickable spans inside seContent, such as URLSpans, respond to
		// taps.
		if (itemListener != null) {
			secItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemListener.onItemClick(dialog);
				}
			});
		} else {
			secItem.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// The shared button_divider is hidden when either button text is empty, so a single
		// remaining button has no divider beside it.
		if (TextUtils.isEmpty(cancelButonText)) {
			dialog.findViewById(R.id.button_divider).setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setText(cancelButonText);
		}
		// A value of zero or below leaves the cancel button with the layout's own colour.
		if (rgb2 > 0) {
			cancelBtn.setTextColor(rgb2);
		}
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buttonListener != null) {
					buttonListener.onNegative(dialog);
				} else {
					dialog.cancel();
				}
			}
		});

		if (TextUtils.isEmpty(okButtonText)) {
			dialog.findViewById(R.id.button_divider).setVisibility(View.GONE);
			okBtn.setVisibility(View.GONE);
		} else {
			okBtn.setText(okButtonText);
		}
		// Same rule for the ok button: zero or below keeps the layout colour.
		if (rgb > 0) {
			okBtn.setTextColor(rgb);
		}
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buttonListener != null) {
					buttonListener.onPositive(dialog);
				} else {
					dialog.cancel();
				}
			}
		});

		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	@SuppressWarnings("deprecation")
	public static Dialog showHighlightDialog(final Context context, CharSequence title, CharSequence content, CharSequence btnTxt, boolean cancelable,
			boolean isLight, final ButtonListener listener) {
		// One-button dialog on its own layout; isLight applies skin_headline_text, while
		// showCustomDialog uses skin_headline_text2. With no listener the button cancels the
		// dialog, otherwise the listener must close it.
		final Dialog about_dialog = new ThemedDialog(context, R.style.Fanxing_Custom_Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.fx_one_btn_high_light_dialog_layout, null);
		Window w = about_dialog.getWindow();
		w.setWindowAnimations(R.style.fx_dialog_show_fade);
		about_dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = DisplayUtils.dip2px(context, 275f);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		about_dialog.setContentView(contentView);
		about_dialog.setCancelable(cancelable);

		TextView contentTv = (TextView) about_dialog.findViewById(android.R.id.message);
		TextView titleTv = (TextView) about_dialog.findViewById(android.R.id.title);
		final Button okBtn = (Button) about_dialog.findViewById(android.R.id.button1);

		if (TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		if (TextUtils.isEmpty(content)) {
			contentTv.setVisibility(View.GONE);
		} else {
			contentTv.setText(content);
		}
		if (isLight) {
			okBtn.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
		}
		okBtn.setText(btnTxt);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositive(about_dialog);
				} else {
					about_dialog.cancel();
				}
			}
		});
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				about_dialog.show();
			} catch (Exception e) {
			}
		}
		return about_dialog;
	}

	/**
	 * Renders each line of message as its own TextView, stacked in the container with a 10dp
	 * bottom margin, inside a fixed 275 by 285 dp window. The pattern matches one newline
	 * character, so "A\nB\n\nC" gives "A", "B", "" and "C", four views with one empty, while
	 * String.split drops trailing empty lines. An empty message still produces one empty view, and
	 * a null message throws before any dialog is built.
	 */
	public static Dialog showDirectActInfoDialog(final Context context, String message) {
		View dialogContent = LayoutInflater.from(context).inflate(R.layout.sv_direct_act_info_dialog_layout, null);
		final View btnComfirm = dialogContent.findViewById(R.id.dk_comfirm_ok);
		LinearLayout rootLl = (LinearLayout) dialogContent.findViewById(R.id.dk_direct_act_info_container);
		String[] sb = message.split("\\n");
		for (int i = 0; i < sb.length; i++) {
			TextView tv = new TextView(context);
			tv.setTextColor(context.getResources().getColor(R.color.dk_c_886666));
			tv.setText(sb[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			tv.setLineSpacing(DisplayUtils.dip2px(context, 4f), 1f);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.bottomMargin = DisplayUtils.dip2px(context, 10f);
			rootLl.addView(tv, layoutParams);
		}

		final Dialog dialog = new ThemedDialog(context, R.style.Fanxing_Custom_Dialog);
		// Outside touches close the card. The confirm button calls dismiss rather than cancel, so
		// an OnCancelListener set by the caller does not fire for that button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogContent);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.width = DisplayUtils.dip2px(context, 275f);
		layoutParams.height = DisplayUtils.dip2px(context, 285f);
		window.setAttributes(layoutParams);
		// A transparent window background lets the inflated layout's own background show instead
		// of the theme's.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		btnComfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}
}
