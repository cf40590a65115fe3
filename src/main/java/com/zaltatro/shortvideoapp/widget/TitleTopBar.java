/*
 * Builds a title bar from a fixed layout holding a title, a back icon, a more icon and a filter
 * icon. Callers can attach a click listener to each one or get the views themselves. Every
 * constructor inflates the layout, caches the four views, and makes the bar focusable and
 * clickable. onFinishInflate caches them again after XML inflation.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

public class TitleTopBar extends RelativeLayout {

    private TextView titleText;
    private ImageView backIcon;
    private ImageView moreIcon;
    private ImageView filterIcon;

    public TitleTopBar(Context context) {
        super(context);
        initView(context);
    }


    public TitleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context) {
        inflate(context, R.layout.sv_widget_title_top_bar, this);
        // findViewById searches the bar's whole tree and returns the first match, so these ids
        // should be unique within it.
        titleText = findViewById(R.id.fx_common_title_text);
        backIcon = findViewById(R.id.fx_common_title_back);
        moreIcon = findViewById(R.id.fx_common_title_more);
        filterIcon = findViewById(R.id.fx_common_title_filter_image);
        setFocusable(true);
        // As a clickable view, the bar consumes touches on its own area, so taps on empty space do
        // not reach views behind it.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        // Fields are set in initView and again here, when the bar is inflated from XML. A view
        // missing from the layout leaves its field null, and the matching setter then throws.
        super.onFinishInflate();
        titleText = findViewById(R.id.fx_common_title_text);
        backIcon = findViewById(R.id.fx_common_title_back);
        moreIcon = findViewById(R.id.fx_common_title_more);
        filterIcon = findViewById(R.id.fx_common_title_filter_image);

    }

    /**
     * The setters and getters use the cached fields directly, and each setter replaces any
     * listener already on that view.
     */
    public void setTitleClickListener(View.OnClickListener listener) {
        titleText.setOnClickListener(listener);
    }
    public void setBackClickListener(View.OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }
    public void setFilterClickListener(View.OnClickListener listener) {
        filterIcon.setOnClickListener(listener);
    }
    public void setMoreClickListener(View.OnClickListener listener) {
        moreIcon.setOnClickListener(listener);
    }
    public TextView getTitleTv() {
        return titleText;
    }
    public ImageView getBackIv() {
        return backIcon;
    }
    public ImageView getMoreIv() {
        return moreIcon;
    }
    public ImageView getFilter() {
        return filterIcon;
    }
}
