/*
 * Abstract Android dialog that sits full-width at the bottom of the screen with a fade animation,
 * a title, a content area and an OK/cancel button bar. The constructor builds the whole view at
 * once through setupView, which asks the subclass for its body via createContentView. Callers then
 * configure text through setTitle and setButtons, and button clicks report back through
 * ConfirmListener.
 */
package com.zaltatro.fanxing.core.modul.user.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

public abstract class BottomDialog extends ThemedDialog {

	private TextView titleView;
	private TextView messageView;
	private Button cancelButton;
	private Button okButton;

	public BottomDialog(Context context, int theme) {
		super(context, theme);
		setupView();
	}

	public void setupView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.sv_main_bottom_dialog, null);
		Window win = getWindow();
		win.setWindowAnimations(R.style.fx_dialog_show_fade);
		// Zero decor padding, a width equal to the screen width and bottom gravity make the window
		// span edge to edge and sit at the bottom. The height wraps the inflated layout.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = DisplayUtils.getScreenWidth(getContext());
		lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
		setContentView(v);
		titleView = (TextView) findViewById(android.R.id.title);
		messageView = (TextView) findViewById(android.R.id.message);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		okButton = (Button) findViewById(R.id.ok_button);
		// This runs while the superclass constructor is still executing, so a subclass's field
		// initializers have not run yet and will overwrite any such field assigned here. A null
		// result leaves the dialog_content frame empty.
		View content = createContentView();
		if (content != null) {
			FrameLayout contentView = (FrameLayout) findViewById(R.id.dialog_content);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			contentView.addView(content, params);
		}
	}

	protected abstract View createContentView();

	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
	}

	public void setButtons(String okText, String cancelText, final ConfirmListener listener) {
		// When both texts are empty, the whole button bar is hidden; when only the cancel text is
		// empty, just the cancel button is hidden. setButtons(listener) passes two empty strings,
		// so it always takes the first branch.
		if (TextUtils.isEmpty(okText) && TextUtils.isEmpty(cancelText)) {
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(cancelText)) {
			cancelButton.setVisibility(View.GONE);
		}
		okButton.setText(okText);
		cancelButton.setText(cancelText);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm(BottomDialog.this);
				} else {
					cancel();
				}
			}
		});
		// Cancel closes the dialog before notifying the listener; OK with a listener leaves
		// closing to onConfirm.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
				if (listener != null) {
					listener.onCancel(BottomDialog.this);
				}
			}
		});
	}

	public void setButtons(final ConfirmListener listener) {
		setButtons("", "", listener);
	}

	public static interface ConfirmListener {
		public void onConfirm(DialogInterface dialog);

		public void onCancel(DialogInterface dialog);
	}

}
