/*
 * A compound view that inflates a card layout holding month text, star-coin text, a discount image
 * and a circle container. Its setters write straight into those child views. Both constructors
 * build the content, so the setters work right after construction.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

public class StarMsgCircelView extends LinearLayout {




    private TextView monthView ;
    private TextView coinView ;
    private ImageView discountImage ;
    private LinearLayout circleLayout ;

    public StarMsgCircelView(Context context, AttributeSet attrs) {
        super(context,attrs);

        initView() ;
    }

    public StarMsgCircelView(Context context) {
        super(context);

        initView() ;
    }

    private void initView() {

        // Uses a transparent background and, below, zero padding, so only the inflated card shows.
        this.setBackgroundColor(0);


        // Inflated with no parent, so the layout's root parameters are dropped; the wrap-content
        // params set below replace them before addView.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.fx_star_msg_circle_view_layout, null);
        monthView = (TextView)view.findViewById(R.id.text_month) ;
        coinView = (TextView)view.findViewById(R.id.text_star_coin);
        discountImage = (ImageView)view.findViewById(R.id.img_discount) ;
        circleLayout = (LinearLayout)view.findViewById(R.id.circle_layout) ;

        this.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(LayoutParams);
        addView(view);

    }

    public void setImageviewDiscontDrawable(int resource){
        // The image is made visible before it is set, so callers do not need to toggle its
        // visibility.
        discountImage.setVisibility(VISIBLE);
        discountImage.setImageResource(resource);
    }

    public void setTextViewMonth(String text){
        monthView.setText(text);
    }

    public void setTextViewStarCoin(String starcoin) {
        coinView.setText(starcoin);
    }

    /**
     * The value is used for both the width and the height of the circle container, in pixels.
     */
    public void setRaidus(int raidus) {
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(raidus,raidus);
        circleLayout.setLayoutParams(layoutParams);
    }
}
