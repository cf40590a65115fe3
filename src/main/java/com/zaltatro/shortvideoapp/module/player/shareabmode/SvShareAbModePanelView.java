/*
 * Vertical LinearLayout that inflates the share panel layout into itself, binds its title,
 * description, grid and text switcher, and hands them to whatever fills the panel. It sets itself
 * as the switcher's ViewFactory, so every child the switcher creates is inflated from the item
 * layout in makeView. setSwitcherVisibility keeps the container's visibility and the switcher's
 * running state in step, and setTxtSwitcherData passes the text list through.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zaltatro.shortvideo.widget.SvTxtSwitcher;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class SvShareAbModePanelView extends LinearLayout implements ViewSwitcher.ViewFactory{

    private TextView titleTv;
    private TextView descTv;
    private SvTxtSwitcher txtSwitcher;
    private View switcherContainer;
    private GridLayout gridLayout;

    public SvShareAbModePanelView(Context context) {
        super(context);
        init(context, null);
    }

    public SvShareAbModePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SvShareAbModePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates with this view as parent so the layout's views become its children; bindViews
        // must come after this so that findViewById can find them.
        View.inflate(context, R.layout.sv_ab_mode_share_layout, this);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.sv_top_lr_round_title_bar_bg);
        // All three constructors route through init, so the views are bound however the panel is
        // created.
        bindViews();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void bindViews() {
        titleTv = (TextView) findViewById(R.id.fx_id_mv_share_title);
        descTv = (TextView) findViewById(R.id.sv_share_desc);
        gridLayout = (GridLayout) findViewById(R.id.gridlayout);
        switcherContainer = findViewById(R.id.sv_share_bb_ll);
        txtSwitcher = (SvTxtSwitcher) findViewById(R.id.sv_share_ab_swt);
        // The factory is set only if the switcher is found; the other lookups can also be null,
        // and the getters return them exactly as found.
        if(txtSwitcher != null)
            txtSwitcher.setFactory(this);
    }

    public void setSwitcherVisibility(boolean visable){
        if(switcherContainer != null){
            switcherContainer.setVisibility(visable ? VISIBLE : GONE);
        }
        if(txtSwitcher != null){
            // Showing starts the switching and hiding stops it, so the switcher is not left
            // cycling behind a GONE container.
            if(visable){
                txtSwitcher.startSwitch();
            } else {
                txtSwitcher.stopSwitch();
            }

        }
    }

    public void setTxtSwitcherData(List<? extends SvTxtSwitcher.TextProvider> data){
        if(txtSwitcher!=null)
            txtSwitcher.setSvTxts(data);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getDescTv() {
        return descTv;
    }

    public GridLayout getGridLayout() {
        return gridLayout;
    }

    @Override
    public View makeView() {
        // ViewSwitcher calls this once its factory is set, to create the children it switches
        // between; the item is inflated without a parent and the switcher adds it itself.
        return View.inflate(getContext(), R.layout.sv_share_ab_mode_bb_item_layout, null);
    }
}
