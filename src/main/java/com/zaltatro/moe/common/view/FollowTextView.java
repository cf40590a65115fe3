/*
 * Base text button whose label, text colour and background reflect a followed flag, drawing
 * colours and drawables from the skin manager so a skin change can repaint the current state.
 */
package com.zaltatro.moe.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.listener.SkinUpdatable;
import com.zaltatro.moe.R;

public class FollowTextView extends AppCompatTextView implements SkinUpdatable {

    /**
     * Last state passed to updateText, kept so onUpdateSkin can repaint it.
     */
    protected boolean followed;

    public FollowTextView(Context context) {
        super(context);
        // initView runs inside the superclass constructor, before any subclass field initializers,
        // so overrides must not read subclass fields at that point; listeners that read them later
        // are fine.
        initView();
    }

    public FollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FollowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FollowTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        getPaint().setFakeBoldText(true);
    }

    public void updateText(boolean followed, String text) {
        this.followed = followed;
        setText(text);
        if (followed) {
            setTextColor(SkinManager.getInstance().getColor(R.color.b_color_t3));
            setBackground(SkinManager.getInstance().getDrawable(R.drawable.item_moe_follow_un_bg));
        } else {
            setTextColor(SkinManager.getInstance().getColor(R.color.b_color_c33));
            setBackground(SkinManager.getInstance().getDrawable(R.drawable.item_moe_follow_bg));
        }
    }

    public void setFollow(boolean followed) {
        if (followed) {
            updateText(followed, "已关注");
        } else {
            updateText(followed, "+关注");
        }
    }

    @Override
    public void onUpdateSkin() {
        // Reuses the current label and stored state, so only colours and background follow the new
        // skin.
        updateText(followed, getText().toString());
    }
}
