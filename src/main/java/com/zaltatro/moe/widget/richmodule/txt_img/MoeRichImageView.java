/*
 * Image view of the rich editor that also stores the local path of the image it shows, so the path
 * can be read back from the view; setting the path does not change the displayed drawable.
 */
package com.zaltatro.moe.widget.richmodule.txt_img;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image of the rich editor; remembers the local path of the image it shows.
 */
public class MoeRichImageView extends AppCompatImageView {

    /**
     * Null until setImgPath is called; nothing here keeps it in step with what the view draws.
     */
    private String imgPath;

    public MoeRichImageView(Context context) {
        super(context);
    }

    public MoeRichImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoeRichImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
