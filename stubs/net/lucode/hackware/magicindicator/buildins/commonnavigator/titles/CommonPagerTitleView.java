// Stand-in for the MagicIndicator library (net.lucode.hackware): CommonPagerTitleView, a title
// made of any content view, whose listener is told how far it is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class CommonPagerTitleView extends FrameLayout implements IMeasurablePagerTitleView {

    private OnPagerTitleChangeListener listener;
    private View contentView;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    public void setContentView(View view) {
        removeAllViews();
        contentView = view;
        if (view != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(view, lp);
        }
    }

    public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (listener != null) {
            listener.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (listener != null) {
            listener.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (listener != null) {
            listener.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (listener != null) {
            listener.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    /**
     * This stub takes the content edges from the content view's own bounds, while the library asks
     * a content position provider set on the title and, without one, returns the title's own
     * edges.
     */
    @Override
    public int getContentLeft() {
        return getLeft() + (contentView == null ? 0 : contentView.getLeft());
    }

    @Override
    public int getContentTop() {
        return getTop() + (contentView == null ? 0 : contentView.getTop());
    }

    @Override
    public int getContentRight() {
        return contentView == null ? getRight() : getLeft() + contentView.getRight();
    }

    @Override
    public int getContentBottom() {
        return contentView == null ? getBottom() : getTop() + contentView.getBottom();
    }

    /** Told how far this title is selected as the pager moves. */
    public interface OnPagerTitleChangeListener {
        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
    }
}
