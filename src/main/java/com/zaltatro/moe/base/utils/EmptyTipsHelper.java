/*
 * Shows and hides an overlay of an icon and a message over a screen's content for empty, error and
 * no-network states, and turns a tap on the message area into a data retry. A constructor binds
 * the four views by id, from either an AppCompatDelegate or a content view. The show methods then
 * make rootLayout visible and set the text, the icon and whether tipsLayout is enabled. hide, or a
 * retry tap while a network is available, sets rootLayout back to GONE.
 */
package com.zaltatro.moe.base.utils;

import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;

public class EmptyTipsHelper {

    protected RelativeLayout rootLayout;
    protected LinearLayout tipsLayout;
    protected ImageView tipsImage;
    protected TextView tipsText;

    private int noDataIconRes = R.drawable.moe_no_data_normal_list_icon;
    private int errorIconRes = R.drawable.moe_other_state_icon;
    /**
     * Read by retryClickListener at tap time, so setRetryCallback swaps the callback that runs;
     * the listener itself is attached to tipsLayout only when a bind method receives a non-null
     * callback.
     */
    private OnRetryListener retryCallback;

    public interface OnRetryListener {
        void requestData();
    }

    public void setRetryCallback(OnRetryListener retryCallback) {
        this.retryCallback = retryCallback;
    }

    public void setNoDataIconRes(int icon) {
        this.noDataIconRes = icon;
    }

    /**
     * Passes a null callback, so tipsLayout gets no click listener and taps on it do nothing.
     */
    public EmptyTipsHelper(AppCompatDelegate delegate) {
        bindDelegate(delegate, null);
    }

    public EmptyTipsHelper(AppCompatDelegate delegate, OnRetryListener retryCallback) {
        this.retryCallback = retryCallback;
        bindDelegate(delegate, retryCallback);
    }

    public EmptyTipsHelper(View contentView, OnRetryListener retryCallback) {
        this.retryCallback = retryCallback;
        bindView(contentView, retryCallback);
    }


    public void bindView(View contentView, OnRetryListener retryCallback){
        rootLayout = contentView.findViewById(R.id.delegate_loadDataLayout);
        tipsLayout = contentView.findViewById(R.id.moe_tips_layout);
        tipsImage = contentView.findViewById(R.id.moe_tips_img);
        tipsText = contentView.findViewById(R.id.moe_tips_tv);

        // Setting a click listener makes rootLayout clickable, so taps on the visible overlay are
        // consumed instead of reaching the views under it.
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Field initializers run before constructor bodies, so retryClickListener is already set
        // when a constructor calls this.
        if(retryCallback!=null)
            tipsLayout.setOnClickListener(retryClickListener);
    }

    public void bindDelegate(AppCompatDelegate delegate, OnRetryListener retryCallback){
        rootLayout = delegate.findViewById(R.id.delegate_loadDataLayout);
        tipsLayout = delegate.findViewById(R.id.moe_tips_layout);
        tipsImage = delegate.findViewById(R.id.moe_tips_img);
        tipsText = delegate.findViewById(R.id.moe_tips_tv);

        // Consumes taps on the overlay, as in bindView.
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        if(retryCallback!=null)
            tipsLayout.setOnClickListener(retryClickListener);
    }

    /**
     * Moves the tips from the centre of rootLayout to horizontally centred and 50dp below the top;
     * the cast requires tipsLayout to sit directly in a RelativeLayout.
     */
    public void alignTipsTop(){
        if(tipsLayout!=null){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tipsLayout.getLayoutParams();
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin= DimenUtils.dpToPx(tipsLayout.getContext(),50);
            tipsLayout.setLayoutParams(lp);
        }
    }

    /**
     * Fires only while tipsLayout is enabled; with no network it shows a toast and leaves the
     * overlay up, otherwise it hides the overlay before calling requestData.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!ScreenUtils.isNetworkAvailable(view.getContext())) {
                ToastUtils.show(view.getContext(), view.getContext().getString(R.string.http_net_unavailable));
                return;
            }
            EmptyTipsHelper.this.hide();
            if (retryCallback != null) {
                retryCallback.requestData();
            }
        }
    };

    public void hide() {
        if(rootLayout.getVisibility()!=View.GONE)
            rootLayout.setVisibility(View.GONE);

    }

    /**
     * 32503 shows the no-data view with taps disabled, 32502 shows the network error, and 32501 or
     * 32504 show the error icon with errorMsg; any other code leaves the overlay unchanged. E.g.
     * (32504, "") shows the default server error string.
     */
    public void showErrorByCode(int code,String errorMsg) {
        switch (code) {
            case 32503:
                showEmptyTips(orNoDataText(errorMsg));
                break;
            case 32502:
                showNetError();
                break;
            case 32501:
            case 32504:
                showError(orServerErrorText(errorMsg));
                break;
            default:
                break;
        }
    }

    /**
     * Falls back to the app-wide server error string when msg is null or empty.
     */
    private String orServerErrorText(String msg) {
        if (TextUtils.isEmpty(msg))
            return MyApplication.getContext().getResources().getString(R.string.server_err);
        return msg;
    }

    private String orNoDataText(String msg) {
        if (TextUtils.isEmpty(msg))
            return MyApplication.getContext().getResources().getString(R.string.no_data_tips);
        return msg;
    }

    public void showError(String tip) {

        rootLayout.setVisibility(View.VISIBLE);
        tipsText.setText(tip);
        // The error views re-enable tipsLayout, so a tap can retry after an earlier showEmpty or
        // showTips disabled it.
        tipsLayout.setEnabled(true);
        tipsImage.setImageResource(errorIconRes);
    }



    public void showNoNetwork() {

        tipsLayout.setEnabled(true);
        rootLayout.setVisibility(View.VISIBLE);
        tipsText.setText(tipsText.getResources().getString(R.string.other_no_net_err));
        tipsImage.setImageResource(errorIconRes);
    }

    public void showNetError() {

        tipsLayout.setEnabled(true);
        rootLayout.setVisibility(View.VISIBLE);
        tipsText.setText(tipsText.getResources().getString(R.string.other_net_err));
        tipsImage.setImageResource(errorIconRes);
    }

    /**
     * tipClick decides whether a tap on tipsLayout reaches the retry listener; the icon is read
     * from noDataIconRes at call time, so setNoDataIconRes must come first to take effect.
     */
    public void showEmpty(String tip,boolean tipClick) {
        tipsLayout.setEnabled(tipClick);

        rootLayout.setVisibility(View.VISIBLE);
        tipsText.setText(tip);
        tipsImage.setImageResource(noDataIconRes);
    }

    public void showEmptyTips(String tip) {
        showEmpty(tip,false);
    }

    /**
     * Like showEmpty, but the caller chooses the icon.
     */
    public void showTips(String tip,int tipImageRes,boolean tipClick) {
        tipsLayout.setEnabled(tipClick);

        rootLayout.setVisibility(View.VISIBLE);
        tipsText.setText(tip);
        tipsImage.setImageResource(tipImageRes);
    }


}
