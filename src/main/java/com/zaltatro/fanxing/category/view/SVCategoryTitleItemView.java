/*
 * Row view for a category page title, holding a title text and a "more" text found among its
 * inflated children. The getters return null until onFinishInflate has run, for example when the
 * view is built from code with no inflated layout.
 */
package com.zaltatro.fanxing.category.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

/**
 * 分类页标题
 */
public class SVCategoryTitleItemView extends FrameLayout {


    private TextView titleView;
    private TextView moreView;

    public SVCategoryTitleItemView(Context context) {
        super(context);
    }

    public SVCategoryTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVCategoryTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVCategoryTitleItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMoreView() {
        return moreView;
    }

    /**
     * Children exist only once inflation ends, so the lookup happens here; if either id is missing
     * from the layout the matching field stays null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) this.findViewById(R.id.fx_sv_category_title_name);
        moreView = (TextView) this.findViewById(R.id.fx_sv_category_more_View);
    }
}
