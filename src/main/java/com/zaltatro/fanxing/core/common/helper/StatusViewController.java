package com.zaltatro.fanxing.core.common.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading, empty and error states of a list. The state view is built in code and put beside
 * the list view in the list's parent; while an empty or error state shows, the list is hidden.
 * Texts, image and listeners may be set before attach and apply when a state shows.
 */
public class StatusViewController {

    private static final int MODE_HIDDEN = 0;
    private static final int MODE_LOADING = 1;
    private static final int MODE_EMPTY = 2;
    private static final int MODE_ERROR = 3;

    private final Context context;
    private View contentView;
    private LinearLayout stateView;
    private ProgressBar progressView;
    private ImageView imageView;
    private TextView textView;
    private TextView actionView;

    private CharSequence emptyText;
    private CharSequence errorText;
    private CharSequence actionText;
    private int emptyImage;
    private View.OnClickListener retryClickListener;
    private View.OnClickListener actionClickListener;
    private int mode = MODE_HIDDEN;

    public StatusViewController(Context context) {
        this.context = context;
    }

    /**
     * Puts the state view beside content (the list, or the refresh layout that wraps it).
     */
    public void attach(View content) {
        if (content == null || !(content.getParent() instanceof ViewGroup) || stateView != null) {
            return;
        }
        contentView = content;
        ViewGroup parent = (ViewGroup) content.getParent();
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        progressView = new ProgressBar(context);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        actionView = new TextView(context);
        actionView.setGravity(Gravity.CENTER);
        stateView.addView(progressView);
        stateView.addView(imageView);
        stateView.addView(textView);
        stateView.addView(actionView);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the empty and error states pass a tap on to the retry listener.
                if ((mode == MODE_EMPTY || mode == MODE_ERROR) && retryClickListener != null) {
                    retryClickListener.onClick(v);
                }
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    actionClickListener.onClick(v);
                }
            }
        });
        parent.addView(stateView, parent.indexOfChild(content) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        apply();
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;
        apply();
    }

    public void setEmptyImage(int resId) {
        emptyImage = resId;
        apply();
    }

    public int getEmptyImage() {
        return emptyImage;
    }

    public void setErrorText(CharSequence text) {
        errorText = text;
        apply();
    }

    /**
     * Text of the action button of the empty and error states; an empty text hides the button.
     */
    public void setActionText(CharSequence text) {
        actionText = text;
        apply();
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        retryClickListener = listener;
    }

    public void setActionClickListener(View.OnClickListener listener) {
        actionClickListener = listener;
    }

    public void showLoading() {
        mode = MODE_LOADING;
        apply();
    }

    /**
     * Hides the loading state only; an empty or error state stays.
     */
    public void hideLoading() {
        if (mode == MODE_LOADING) {
            hide();
        }
    }

    public void showEmpty() {
        mode = MODE_EMPTY;
        apply();
    }

    public void showError() {
        mode = MODE_ERROR;
        apply();
    }

    public void hide() {
        mode = MODE_HIDDEN;
        apply();
    }

    public boolean isShowing() {
        return mode != MODE_HIDDEN;
    }

    private void apply() {
        if (stateView == null) {
            return;
        }
        boolean showsMessage = mode == MODE_EMPTY || mode == MODE_ERROR;
        stateView.setVisibility(mode == MODE_HIDDEN ? View.GONE : View.VISIBLE);
        // The list stays visible under the loading state, so a reload keeps its rows on screen.
        if (contentView != null) {
            contentView.setVisibility(showsMessage ? View.GONE : View.VISIBLE);
        }
        progressView.setVisibility(mode == MODE_LOADING ? View.VISIBLE : View.GONE);
        if (showsMessage && emptyImage != 0) {
            imageView.setImageResource(emptyImage);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(mode == MODE_ERROR ? errorText : emptyText);
        textView.setVisibility(showsMessage ? View.VISIBLE : View.GONE);
        actionView.setText(actionText);
        actionView.setVisibility(showsMessage && !TextUtils.isEmpty(actionText) ? View.VISIBLE : View.GONE);
    }
}
