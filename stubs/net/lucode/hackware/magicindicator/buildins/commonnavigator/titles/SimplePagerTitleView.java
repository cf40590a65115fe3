// Stand-in for the MagicIndicator library (net.lucode.hackware): SimplePagerTitleView, a text
// title that takes the selected colour when selected and the normal colour otherwise. It also
// keeps the text size it is shown at and the smallest scale that scaling subclasses shrink to.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {

    protected int mSelectedColor;
    protected int mNormalColor;
    /** Scale of an unselected title, for subclasses that scale; 1 means no scaling. */
    protected float mMinScale = 1f;
    /** Text sizes in sp when deselected and selected; 0 leaves the size as it is. */
    protected int mNormalTextSize;
    protected int mSelectedTextSize;
    protected boolean mSelectedBold;

    public SimplePagerTitleView(Context context) {
        this(context, null);
    }

    public SimplePagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    /** The text size of the deselected title, in sp; the selected one too unless setSelectedSize. */
    public void setNormalTextSize(int size) {
        mNormalTextSize = size;
        setTextSize(size);
    }

    /** The text size of the selected title, in sp. */
    public void setSelectedSize(int size) {
        mSelectedTextSize = size;
    }

    /** Whether the selected title is bold. */
    public void setSelectedBold(boolean bold) {
        mSelectedBold = bold;
    }

    /** Applies the text size and weight of the selected or the deselected state. */
    protected void applySelectedStyle(boolean selected) {
        int size = selected && mSelectedTextSize > 0 ? mSelectedTextSize : mNormalTextSize;
        if (size > 0) {
            setTextSize(size);
        }
        if (mSelectedBold) {
            setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    /** The full text size, in sp. */
    public void setSourceSize(int size) {
        setTextSize(size);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
        applySelectedStyle(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
        applySelectedStyle(false);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public int getContentLeft() {
        return getLeft() + getWidth() / 2 - textWidth() / 2;
    }

    @Override
    public int getContentTop() {
        return getTop() + getHeight() / 2 - textHeight() / 2;
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + textWidth() / 2;
    }

    @Override
    public int getContentBottom() {
        return getTop() + getHeight() / 2 + textHeight() / 2;
    }

    private int textWidth() {
        return (int) getPaint().measureText(getText().toString());
    }

    private int textHeight() {
        Rect bounds = new Rect();
        String text = getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
