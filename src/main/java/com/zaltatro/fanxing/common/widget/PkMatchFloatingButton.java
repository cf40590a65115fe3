/*
 * A frame that inflates its floating-button layout into itself and keeps the image view from that
 * layout. All three constructors store the context and then call initView, which needs the stored
 * context.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.shortvideoapp.R;

public class PkMatchFloatingButton extends FrameLayout {

    private Context context;
    private ImageView floatingImage;


    public PkMatchFloatingButton(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public PkMatchFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public PkMatchFloatingButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context=context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated content directly under this frame.
        LayoutInflater.from(context).inflate(R.layout.fx_pk_head_floating_but_layout, this);
        floatingImage = (ImageView) findViewById(R.id.fx_imgv_pk_floating);
        // Setting a listener makes the image clickable, so it takes taps on that area.
        floatingImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

}
