/*
 * Static helpers that attach a MagicIndicator tab strip to a ViewPager. Each setup method builds a
 * CommonNavigator or CommonNavigator2. It gives that navigator an adapter that creates one title
 * view per entry in titles, plus an indicator, then sets it on the magicIndicator and binds it to
 * the pager with ViewPagerHelper. The overloads from setupIndicator down to setupScaledIndicator
 * each add one default and pass everything else through. setupColorTransitionIndicator also adds,
 * through bindPageListener, a second page listener that recolours unselected titles as the pager
 * enters or leaves canColorTransitionPosition. In four of the five builders, a title click acts
 * only while magicIndicator.mScrollState is 0.
 */
package com.zaltatro.moe.widget.magicIndicator;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator2;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MagicIndicatorHelper {

    /**
     * Same as setupIndicatorWithListener with no click listener.
     */
    public static void setupIndicator(int textSize, int minTextSize, final Activity context,
                                      final MagicIndicator magicIndicator, final ViewPager pager, final List<String> titles) {
        setupIndicatorWithListener(textSize, minTextSize, context, magicIndicator, pager, titles, null);
    }

    /**
     * Fills in a bottom padding of 8 and left and right text margins of 0.
     */
    public static void setupIndicatorWithListener(int textSize, int minTextSize, final Activity context,
                                                  final MagicIndicator magicIndicator, final ViewPager pager, final List<String> titles, OnTitleClickListener listener) {
        setupIndicatorWithColorIds(textSize, minTextSize, 8, 0, 0, context, magicIndicator, pager, titles, listener);
    }

    /**
     * Fills in colour resources b_color_t2 for unselected titles and b_color_t1 for the selected
     * title.
     */
    public static void setupIndicatorWithColorIds(final int textSize, int minTextSize, final int bottom, final int startLeft, final int endRight,
                                                  final Activity context, final MagicIndicator magicIndicator, final ViewPager pager, final List<String> titles, OnTitleClickListener listener) {
        setupIndicatorWithPadding(R.color.b_color_t2, R.color.b_color_t1, textSize, minTextSize, bottom, startLeft, endRight, context, magicIndicator, pager, titles, listener);
    }

    /**
     * Fills in b_color_c33 as the colour resource of the indicator line.
     */
    public static void setupIndicatorWithPadding(int nColorId, int tColorId, int textSize,
                                                 int minTextSize, int bottom, int startLeft, int endRight,
                                                 Activity context, MagicIndicator magicIndicator, ViewPager pager, List<String> titles, OnTitleClickListener listener) {
        setupIndicatorWithAdjust(nColorId, tColorId, R.color.b_color_c33, textSize, minTextSize, bottom, startLeft, endRight, context, magicIndicator, pager, titles, listener);
    }

    /**
     * Fills in adjustMode false.
     */
    public static void setupIndicatorWithAdjust(int nColorId, int tColorId, int iColorId, int textSize,
                                                int minTextSize, int bottom, int startLeft, int endRight,
                                                Activity context, MagicIndicator magicIndicator, ViewPager pager, List<String> titles, OnTitleClickListener listener) {
        setupScaledIndicator(nColorId, tColorId, iColorId, textSize, minTextSize, bottom, startLeft, endRight, context, magicIndicator, pager, titles, listener, false);
    }

    /**
     * 带缩放效果的indicator，adjustMode为true时均分
     */
    public static void setupScaledIndicator(final int nColorId, final int tColorId, final int iColorId, int textSize,
                                            int minTextSize, final int bottom, final int startLeft, final int endRight,
                                            final Activity context, final MagicIndicator magicIndicator, final ViewPager pager, final List<String> titles, OnTitleClickListener listener, boolean adjustMode) {

        // Unselected titles shrink to this fraction of full size; for example, minTextSize 12 and
        // textSize 16 give 0.75.
        final float minScale = (float) NumberUtils.divideScaled(minTextSize, textSize, 2);

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(adjustMode); // 均分
        commonNavigator.setBottomPadding(bottom);
        commonNavigator.setSkimOver(false);
        commonNavigator.setTitleLayoutGravity(Gravity.BOTTOM); // 设置title底部对齐
        commonNavigator.setTextMarginLeft(startLeft);
        commonNavigator.setTextMarginRight(endRight);

        // Holds at most one TypedArray of view ids from magic_indicator_ids. It stays empty when
        // the context or its resources are null, and then titles keep their default ids.
        final List<TypedArray> typedArrayList = new ArrayList<>();
        if (context != null && context.getResources() != null) {
            typedArrayList.add(context.getResources().obtainTypedArray(R.array.magic_indicator_ids));
        }

        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Null titles give zero tabs, so getTitleView is never asked for a position.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ScaleTransitionPagerTitleView scaleTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                scaleTransitionPagerTitleView.setMinScale(minScale);
                scaleTransitionPagerTitleView.setText(titles.get(position));
                scaleTransitionPagerTitleView.setSourceSize(textSize);
                scaleTransitionPagerTitleView.setIncludeFontPadding(false);
                // nColorId and tColorId are colour resource ids, resolved to colour values each
                // time a title view is built.
                scaleTransitionPagerTitleView.setNormalColor(context.getResources().getColor(nColorId));
                scaleTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(tColorId));
                scaleTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                if (typedArrayList.size() > 0) {
                    // Only positions inside the id array get an id. getResourceId returns 0 for an
                    // entry that is not a resource.
                    if (position < typedArrayList.get(0).length()) {
                        scaleTransitionPagerTitleView.setId(typedArrayList.get(0).getResourceId(position, 0));
                    }
                }
                scaleTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks act only while magicIndicator.mScrollState is 0. The listener is told before
                        // the pager switches page.
                        if (magicIndicator.mScrollState == 0) {
                            if (listener != null) {
                                listener.onTitleClick(position);
                            }
                            // With a null pager, a click still notifies the listener but changes
                            // no page.
                            if(pager != null) {
                                pager.setCurrentItem(position);
                            }
                        }
                    }
                });
                // Recycles the typed array once the title at the last position has been built; a
                // recycled TypedArray must not be read again.
                if (typedArrayList.size() > 0) {
                    if (position == titles.size() - 1) {
                        typedArrayList.get(0).recycle();
                    }
                }
                return scaleTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The line is drawn in iColorId, a colour resource id that SingLinePagerIndicator
                // resolves.
                return createSingleLineIndicatorWithColor(context, iColorId);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // With no pager, the navigator is shown but not bound, so scrolling does not move the
        // indicator.
        if (pager != null) {
            net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, pager);
        }
    }

    /**
     * Each title is a custom layout holding a title text and a number view. Every number view that
     * is created is appended to numViews, so the caller can reach the count views. pager is used
     * here without a null check, both when binding and on click.
     */
    public static void setupNewsIndicator(int textSize, int minTextSize, Activity activityContext,
                                          MagicIndicator magicIndicator, final ViewPager pager, final List<String> titles, final ArrayList<TextView> numViews, OnTitleClickListener listener) {
        // Same minScale rule as setupScaledIndicator; it is passed to each title's change
        // listener.
        final float minScale = (float) NumberUtils.divideScaled(minTextSize, textSize, 2);

        CommonNavigator commonNavigator = new CommonNavigator(activityContext);
        commonNavigator.setBottomPadding(8);
        commonNavigator.setSkimOver(false);
        commonNavigator.setTitleLayoutGravity(Gravity.BOTTOM); // 设置title底部对齐
        commonNavigator.setTextMarginLeft(0); // 设置两个标题的间距
        commonNavigator.setTextMarginRight(0);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);

                // load custom layout
                View customLayout = LayoutInflater.from(context).inflate(R.layout.base_pager_title_news, commonPagerTitleView, false);
                final TextView newsNumView = (TextView) customLayout.findViewById(R.id.news_num_tv);
                final TextView titleText = (TextView) customLayout.findViewById(R.id.title_text);
                titleText.setText(titles.get(position));
                titleText.getPaint().setFakeBoldText(true);
                // TextView.setTextSize treats textSize as scaled pixels.
                titleText.setTextSize(textSize);
                commonPagerTitleView.setContentView(customLayout);

                // Appended each time a title view is built; numViews is never cleared here, so its
                // order is the order in which views were built.
                numViews.add(newsNumView);

                // Scroll and selection changes for this title go to NewsTitleChangeListener, which
                // gets the title, its number view and minScale.
                commonPagerTitleView.setOnPagerTitleChangeListener(new NewsTitleChangeListener(context, titleText, newsNumView, minScale));

                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (magicIndicator.mScrollState == 0) {
                            if (listener != null) {
                                listener.onTitleClick(position);
                            }
                            pager.setCurrentItem(position);
                        }
                    }
                });

                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return createSingleLineIndicator(context);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, pager);
    }

    /**
     * Clip-style titles with CommonNavigator2. The selected title is wrapped by a
     * DrawableWrapPagerIndicator that draws bg_video_list_care with its default 2dp and 10dp
     * padding. pager must be non-null, because it is bound and used on click without a check.
     */
    public static void setupClipIndicator(int textSize, int minTextSize, final Activity activityContext,
                                          final MagicIndicator magicIndicator, final ViewPager pager, final List<String> titles, OnTitleClickListener listener) {
        NumberUtils.divideScaled(minTextSize, textSize, 2);

        CommonNavigator2 commonNavigator = new CommonNavigator2(activityContext);
        commonNavigator.setScrollPivotX(0.35f);
        commonNavigator.setSkimOver(false);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(titles.get(position));
                // The text size is 14dp converted to pixels, fixed regardless of textSize.
                clipPagerTitleView.setTextSize(DimenUtils.dpToPx(context, 14.0f));
                // Unclipped text uses b_color_t2, and the part covered by the indicator is drawn
                // in the clip colour, white.
                clipPagerTitleView.setTextColor(ContextCompat.getColor(context, R.color.b_color_t2));
                clipPagerTitleView.setClipColor(Color.WHITE);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (magicIndicator.mScrollState == 0) {
                            if (listener != null) {
                                listener.onTitleClick(position);
                            }
                            pager.setCurrentItem(position);
                        }
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawableWrapPagerIndicator indicator = new DrawableWrapPagerIndicator(context);
                indicator.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_video_list_care));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, pager);
    }

    /**
     * Like setupClipIndicator, but in adjust mode, with clip colour b_color_c8 and a
     * bg_plan_raise_tab_bg drawable. The drawable is padded 4dp vertically instead of the default
     * 2dp.
     */
    public static void setupAdjustClipIndicator(final Activity activityContext,
                                          final MagicIndicator magicIndicator, final ViewPager pager, final List<String> titles, OnTitleClickListener listener) {
        CommonNavigator2 commonNavigator = new CommonNavigator2(activityContext);
        commonNavigator.setSkimOver(false);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(titles.get(position));
                clipPagerTitleView.setTextSize(DimenUtils.dpToPx(context, 14.0f));
                clipPagerTitleView.setTextColor(ContextCompat.getColor(context, R.color.b_color_t2));
                clipPagerTitleView.setClipColor(context.getResources().getColor(R.color.b_color_c8));
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (magicIndicator.mScrollState == 0) {
                            if (listener != null) {
                                listener.onTitleClick(position);
                            }
                            pager.setCurrentItem(position);
                        }
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                DrawableWrapPagerIndicator indicator = new DrawableWrapPagerIndicator(context);
                indicator.setVerticalPadding(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 4.0));
                indicator.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_plan_raise_tab_bg));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, pager);
    }

    /**
     * The three colour arrays are indexed by title position; a title beyond an array's end keeps
     * its own text colour. Their values go straight to setNormalColor and setSelectedColor, not through
     * resources. On canColorTransitionPosition, unselected titles use focusedNormalColorIds.
     */
    public static void setupColorTransitionIndicator(MagicIndicator magicIndicator, final ViewPager pager, final int[] normalColorIds, final int[] selectedColorIds,
                                                     final int[] focusedNormalColorIds,
                                                     final int canColorTransitionPosition, int textSize,
                                                     int minTextSize, List<? extends CharSequence> titles, boolean adjustMode) {
        // The navigator and the title views are created with the indicator's own context.
        final Context context = magicIndicator.getContext();
        final float minScale = (float) NumberUtils.divideScaled(minTextSize, textSize, 2);
        // titles must be non-null. The tab count is fixed here, so a later change to titles does
        // not change getCount.
        final int count = titles.size();
        // Title views are built once and reused by getTitleView. That way the page listener below
        // recolours the same views the navigator shows.
        List<ScaleTransitionPagerTitleView> titleList = new ArrayList<ScaleTransitionPagerTitleView>(count);
        // The starting colour set depends on the page shown when setup runs; with a null pager,
        // the plain normal colours are used.
        final boolean focused = pager != null && pager.getCurrentItem() == canColorTransitionPosition;
        for (int i = 0; i < count; i++) {
            ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
            simplePagerTitleView.setMinScale(minScale);
            simplePagerTitleView.setSourceSize(textSize);
            simplePagerTitleView.setIncludeFontPadding(false);
            simplePagerTitleView.getPaint().setFakeBoldText(true);
            // The view's default text colour, used for any index past the end of a colour array.
            final int ownColor = simplePagerTitleView.getCurrentTextColor();
            simplePagerTitleView.setNormalColor(colorAt(focused ? focusedNormalColorIds : normalColorIds, i, ownColor));
            simplePagerTitleView.setSelectedColor(colorAt(selectedColorIds, i, ownColor));
            titleList.add(simplePagerTitleView);
        }

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(adjustMode);
        commonNavigator.setBottomPadding(8);
        commonNavigator.setTitleLayoutGravity(Gravity.BOTTOM);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Returns the prebuilt view for this index and sets its text each time it is asked
                // for.
                SimplePagerTitleView simplePagerTitleView = titleList.get(index);
                simplePagerTitleView.setText(titles.get(index));
                // No title click listener here. Clicks only switch the page and do not check
                // magicIndicator.mScrollState.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pager != null) {
                            pager.setCurrentItem(index);
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return createSingleLineIndicator(context);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // With no pager, titles are shown but neither the recolouring listener nor the indicator
        // binding is attached.
        if (pager == null) {
            return;
        }
        // NavigatorHelper turns raw pager callbacks into enter and leave calls per title, and this
        // listener recolours titles from them.
        bindPageListener(pager, new net.lucode.hackware.magicindicator.NavigatorHelper.OnNavigatorScrollListener() {
            // -1 means not yet recorded. mLastPosition changes only after onEnter has set mCurPosition
            // at least once.
            private int mLastPosition = -1;
            private int mCurPosition = -1;

            @Override
            public void onEnter(int position, int totalCount, float positionOffset, boolean leftToRight) {
                mCurPosition = position;
                final boolean focused = (position == canColorTransitionPosition);//判断当前是否在默认tab
                // Resets the normal colour of every title except the one entering; that title is
                // reset only once positionOffset reaches 1.
                for (int i = 0; i < count; i++) {
                    if (position != i) {
                        // 当前不在position上
                        titleList.get(i).setNormalColor(colorAt(focused ? focusedNormalColorIds : normalColorIds, i, titleList.get(i).getCurrentTextColor()));
                    } else if (positionOffset >= 1.0f) {
                        // 当前在position上&&完全滚动到position上
                        titleList.get(i).setNormalColor(colorAt(focused ? focusedNormalColorIds : normalColorIds, i, titleList.get(i).getCurrentTextColor()));
                    }
                }
                // Leaving the special tab, titles other than the one left and the one entered fade
                // from the focused colour to the normal colour as positionOffset goes from 0 to 1.
                // At 0.5, each such title shows the midpoint of its two colours.
                if (mLastPosition == canColorTransitionPosition) {
                    // 上一次在默认颜色索引
                    for (int i = 0; i < count; i++) {
                        if (i != mLastPosition && i != position) {
                            applyTextColor(titleList.get(i), positionOffset, colorAt(focusedNormalColorIds, i, titleList.get(i).getCurrentTextColor()), colorAt(normalColorIds, i, titleList.get(i).getCurrentTextColor()));
                        }
                    }
                } else if (position == canColorTransitionPosition) {
                    // 当前在默认颜色索引
                    for (int i = 0; i < count; i++) {
                        if (i != mLastPosition && i != position) {
                            applyTextColor(titleList.get(i), positionOffset, colorAt(normalColorIds, i, titleList.get(i).getCurrentTextColor()), colorAt(focusedNormalColorIds, i, titleList.get(i).getCurrentTextColor()));
                        }
                    }
                }
            }

            @Override
            public void onSelected(int position, int totalCount) {}

            @Override
            public void onLeave(int position, int totalCount, float leavePercent, boolean leftToRight) {
                // Records position only after onEnter has set mCurPosition.
                if (mCurPosition >= 0) {
                    mLastPosition = position;
                }
            }

            @Override
            public void onDeselected(int position, int totalCount) {}
        });
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, pager);
    }

    /**
     * The colour at index, or fallback where the array is shorter (a caller may pass empty arrays).
     */
    private static int colorAt(int[] colors, int index, int fallback) {
        // Any index at or past the array's length yields fallback, so the arrays may be shorter
        // than the title count.
        return index < colors.length ? colors[index] : fallback;
    }

    /**
     * Both colour arguments are ARGB values, not resource ids. Fraction 0 gives startColorId, 1
     * gives endColorId, and values in between blend each channel.
     */
    private static void applyTextColor(TextView textView, float fraction, int startColorId, int endColorId) {
        textView.setTextColor(net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder.eval(fraction, startColorId, endColorId));
    }

    /**
     * id is a colour resource id for the line.
     */
    private static IPagerIndicator createSingleLineIndicatorWithColor(Context context, int id) {
        net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new SingLinePagerIndicator(context, id);
        return indicator;
    }

    /**
     * The line uses the default b_color_c33 colour.
     */
    private static IPagerIndicator createSingleLineIndicator(Context context) {
        net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new SingLinePagerIndicator(context);
        return indicator;
    }

    /**
     * Adds a page change listener that forwards every raw callback to a fresh NavigatorHelper,
     * which calls the given listener. The total count is read from the adapter once, at bind time;
     * if there is no adapter yet, it is not set here. A null pager or listener attaches nothing.
     */
    public static void bindPageListener(ViewPager pager, final net.lucode.hackware.magicindicator.NavigatorHelper.OnNavigatorScrollListener listener) {
        if (pager == null || listener == null) {
            return;
        }
        final net.lucode.hackware.magicindicator.NavigatorHelper pageChangeHelper = new net.lucode.hackware.magicindicator.NavigatorHelper();
        pageChangeHelper.setNavigatorScrollListener(listener);
        if (pager.getAdapter() != null) {
            pageChangeHelper.setTotalCount(pager.getAdapter().getCount());
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageChangeHelper.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                pageChangeHelper.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageChangeHelper.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Called with the tapped title's position, before the pager is moved to it.
     */
    public interface OnTitleClickListener {
        void onTitleClick(int position);
    }
}
