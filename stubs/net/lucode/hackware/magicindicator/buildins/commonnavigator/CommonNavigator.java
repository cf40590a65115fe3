// Stand-in for the MagicIndicator library (net.lucode.hackware): CommonNavigator, a row of titles
// and an indicator made by a CommonNavigatorAdapter. The titles either share the width (adjust
// mode) or scroll sideways, keeping the selected one at the scroll pivot.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.shortvideo.widget.ObservableHorizontalScrollView;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.NavigatorHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator,
        NavigatorHelper.OnNavigatorScrollListener {

    private final NavigatorHelper navigatorHelper = new NavigatorHelper();
    private final List<PositionData> positionDataList = new ArrayList<PositionData>();
    private CommonNavigatorAdapter adapter;
    /** The sideways scroller of the titles; null in adjust mode. The app mirrors offsets onto it. */
    public ObservableHorizontalScrollView scrollView;
    private ObservableHorizontalScrollView.ScrollViewListener scrollViewListener;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private int bottomPaddingDp;
    private int titleLayoutGravity = Gravity.CENTER_VERTICAL;
    private int textMarginLeft;
    private int textMarginRight;
    private int currentPosition;
    private float currentOffset;
    /** Makes the titles again when the adapter's data changes, once attached. */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (titleContainer != null) {
                init();
            }
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        navigatorHelper.setNavigatorScrollListener(this);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        if (titleContainer != null) {
            init();
        }
    }

    /** Whether the titles share the navigator's width instead of scrolling. */
    /** Told each time the titles scroll sideways. */
    public void setScrollViewListener(ObservableHorizontalScrollView.ScrollViewListener listener) {
        scrollViewListener = listener;
        if (scrollView != null) {
            scrollView.setScrollViewListener(listener);
        }
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /** Where the selected title is kept, as a fraction of the width (0.5: the middle). */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setSkimOver(boolean skimOver) {
        navigatorHelper.setSkimOver(skimOver);
    }

    /** Space below the titles, in dp. */
    public void setBottomPadding(int bottomPadding) {
        this.bottomPaddingDp = bottomPadding;
    }

    /** Vertical placement of the titles in the row (a Gravity value). */
    public void setTitleLayoutGravity(int gravity) {
        this.titleLayoutGravity = gravity;
    }

    /** Margin before each title, in pixels. */
    public void setTextMarginLeft(int margin) {
        this.textMarginLeft = margin;
    }

    /** Margin after each title, in pixels. */
    public void setTextMarginRight(int margin) {
        this.textMarginRight = margin;
    }

    /** Makes the titles and indicator again from the adapter. */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The title view at index, or null when there is none. */
    public IPagerTitleView getPagerTitleView(int index) {
        return titleAt(index);
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    private void init() {
        // The library inflates layout resources for this view tree; this stub builds it in code:
        // an indicator layer and a title row in one frame, put inside a sideways scroller unless
        // adjust mode is on.
        removeAllViews();
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        FrameLayout indicatorContainer = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(titleLayoutGravity);
        titleContainer.setPadding(0, 0, 0, UIUtil.dip2px(context, bottomPaddingDp));
        int titleWidth = adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(titleWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new ObservableHorizontalScrollView(context);
            scrollView.setScrollViewListener(scrollViewListener);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (!(title instanceof View)) {
                continue;
            }
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, adapter.getTitleWeight(context, i))
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = textMarginLeft;
            lp.rightMargin = textMarginRight;
            titleContainer.addView((View) title, lp);
        }
        indicator = adapter == null ? null : adapter.getIndicator(context);
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        navigatorHelper.setTotalCount(count);
        if (count > 0) {
            currentPosition = Math.min(navigatorHelper.getCurrentIndex(), count - 1);
            navigatorHelper.onPageSelected(currentPosition);
            navigatorHelper.onPageScrolled(currentPosition, 0f, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        positionDataList.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = child.getLeft();
            data.mTop = child.getTop();
            data.mRight = child.getRight();
            data.mBottom = child.getBottom();
            if (child instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView title = (IMeasurablePagerTitleView) child;
                data.mContentLeft = title.getContentLeft();
                data.mContentTop = title.getContentTop();
                data.mContentRight = title.getContentRight();
                data.mContentBottom = title.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            positionDataList.add(data);
        }
        // With its default of reselecting on layout, the library re-selects the current index on
        // an idle layout and replays a scroll with offset 0 through the titles as well; this stub
        // only hands the indicator the new boxes and the last position and offset it was given.
        if (indicator != null) {
            indicator.onPositionDataProvide(positionDataList);
            indicator.onPageScrolled(currentPosition, currentOffset, 0);
        }
        scrollToPivot();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null) {
            return;
        }
        currentPosition = position;
        currentOffset = positionOffset;
        navigatorHelper.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToPivot();
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter == null) {
            return;
        }
        navigatorHelper.onPageSelected(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (adapter == null) {
            return;
        }
        navigatorHelper.onPageScrollStateChanged(state);
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /** Scrolls the titles so that the current point between two titles sits at the pivot. */
    private void scrollToPivot() {
        if (scrollView == null || positionDataList.isEmpty()) {
            return;
        }
        // The library clamps both boxes to the last title and scrolls only while the position lies
        // inside the titles; this stub always scrolls, and past an end it uses a box shifted by
        // whole widths, so with 3 titles at position 2 and offset 0.5 the target is halfway to a
        // box one width beyond the last title.
        PositionData current = FragmentContainerHelper.getImitativePositionData(positionDataList, currentPosition);
        PositionData next = FragmentContainerHelper.getImitativePositionData(positionDataList, currentPosition + 1);
        float center = current.horizontalCenter()
                + (next.horizontalCenter() - current.horizontalCenter()) * currentOffset;
        scrollView.scrollTo((int) (center - scrollView.getWidth() * scrollPivotX), 0);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        IPagerTitleView title = titleAt(index);
        if (title != null) {
            title.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        IPagerTitleView title = titleAt(index);
        if (title != null) {
            title.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        IPagerTitleView title = titleAt(index);
        if (title != null) {
            title.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        IPagerTitleView title = titleAt(index);
        if (title != null) {
            title.onDeselected(index, totalCount);
        }
    }

    private IPagerTitleView titleAt(int index) {
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        View child = titleContainer.getChildAt(index);
        return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
    }
}
