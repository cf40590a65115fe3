/*
 * Sub-category item view with an icon image and a name text, both found among its inflated
 * children. Callers fill them through the getters, which return null until onFinishInflate has
 * run, such as when the view is created in code without a layout.
 */
package com.zaltatro.fanxing.category.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

/**
 *分类页二级菜单视图
 */
public class SVSubCategoryChildItemView extends LinearLayout {


    private SVFrescoImageView logoIv;
    private TextView titleTv;

    public SVSubCategoryChildItemView(Context context) {
        super(context);
    }

    public SVSubCategoryChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVSubCategoryChildItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SVSubCategoryChildItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SVFrescoImageView getLogoIv() {
        return logoIv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * Both views are looked up once after inflation and cached, so no lookup happens on each bind;
     * an id missing from the layout leaves its field null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoIv = (SVFrescoImageView) this.findViewById(R.id.sv_item_img_iv);
        titleTv = (TextView) this.findViewById(R.id.sv_item_name_tv);
    }
}
