// Stand-in for the Banner carousel library (com.youth.banner, not served by Maven Central):
// Banner, a looping image carousel on a ViewPager. An ImageLoaderInterface makes and fills each
// page, pages turn by themselves every delay while auto-play runs, a row of dots shows the current
// page, and a click on a page goes to the OnBannerListener.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    /** Indicator style: none. Any other style shows a row of dots. */
    private static final int STYLE_NONE = 0;
    /** Indicator gravities, as passed to setIndicatorGravity. */
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_RIGHT = 7;

    /**
     * The pager's current position. With more than one image the pager holds a copy of the last
     * image before the first and of the first after the last, so that it can loop; use
     * toRealPosition for the image's index.
     */
    protected int currentItem;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<Object> images = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private ImageLoaderInterface imageLoader;
    private OnBannerListener bannerListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int bannerStyle = 1;
    private int indicatorGravity = Gravity.CENTER_HORIZONTAL;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private int bannerTag = -1;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1) {
                // A copy page left by a turn that did not settle is swapped for its original
                // first, so the next turn moves on from the image that shows.
                if (currentItem == 0 || currentItem == count + 1) {
                    viewPager.setCurrentItem(currentItem == 0 ? count : 1, false);
                }
                viewPager.setCurrentItem(currentItem + 1, true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(toRealPosition(position), positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                showCurrentPage();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int count = images.size();
                // Once a turn settles on a copy page, the pager jumps to the original unseen.
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
                    if (currentItem == 0) {
                        viewPager.setCurrentItem(count, false);
                    } else if (currentItem == count + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setVisibility(GONE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        titleParams.setMargins(padding, 0, padding, padding);
        addView(titleView, titleParams);

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | indicatorGravity));
    }

    /** 0 hides the indicator; any other style shows one dot per image. */
    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    @SuppressWarnings("rawtypes")
    public void setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    /** Time in milliseconds each page stays while auto-play runs. */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /** Whether start() begins auto-play. */
    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** 5 puts the dots on the left, 7 on the right, anything else in the middle. */
    public void setIndicatorGravity(int gravity) {
        if (gravity == GRAVITY_LEFT) {
            indicatorGravity = Gravity.LEFT;
        } else if (gravity == GRAVITY_RIGHT) {
            indicatorGravity = Gravity.RIGHT;
        } else {
            indicatorGravity = Gravity.CENTER_HORIZONTAL;
        }
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | indicatorGravity;
        indicator.requestLayout();
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    /** Told of page changes with the image's index, not the pager's position. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /** The tag clicks on this banner are reported under; -1 when it has none. */
    public int getBannerTag() {
        return bannerTag;
    }

    /** The images to show, each handed to the image loader; start() shows them. */
    public void setImages(List<?> imageList) {
        images.clear();
        images.addAll(imageList);
    }

    /** A title per image, shown over the bottom of its page; an empty list shows none. */
    public void setBannerTitles(List<String> titleList) {
        titles.clear();
        titles.addAll(titleList);
    }

    /** Replaces the images and titles and shows them from the first. */
    public void update(List<?> imageList, List<String> titleList) {
        setImages(imageList);
        setBannerTitles(titleList);
        start();
    }

    /** Builds the pages for the current images, shows the first, and auto-plays if set to. */
    public void start() {
        stopAutoPlay();
        int count = images.size();
        List<View> pages = new ArrayList<>();
        if (imageLoader != null && count > 0) {
            if (count > 1) {
                pages.add(createPage(count - 1));
            }
            for (int i = 0; i < count; i++) {
                pages.add(createPage(i));
            }
            if (count > 1) {
                pages.add(createPage(0));
            }
        }
        buildIndicator();
        currentItem = count > 1 ? 1 : 0;
        viewPager.setAdapter(new BannerPagerAdapter(pages));
        viewPager.setCurrentItem(currentItem, false);
        showCurrentPage();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    public void startAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, delayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
    }

    /** The index in the image list of the image at a pager position. */
    public int toRealPosition(int position) {
        int count = images.size();
        if (count == 0) {
            return 0;
        }
        if (count == 1) {
            return position;
        }
        int real = (position - 1) % count;
        return real < 0 ? real + count : real;
    }

    /** Auto-play waits while a finger is on the banner. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("unchecked")
    private View createPage(final int realPosition) {
        View page = imageLoader.createImageView(getContext());
        imageLoader.displayImage(getContext(), images.get(realPosition), page, realPosition);
        page.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerListener != null) {
                    bannerListener.OnBannerClick(realPosition);
                }
            }
        });
        return page;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        int count = images.size();
        if (bannerStyle == STYLE_NONE || count < 2) {
            indicator.setVisibility(GONE);
            return;
        }
        indicator.setVisibility(VISIBLE);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density);
        int margin = (int) (3 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            indicator.addView(dot, params);
        }
    }

    /** Marks the current image's dot and shows its title. */
    private void showCurrentPage() {
        int real = toRealPosition(currentItem);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == real ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
        if (real < titles.size() && titles.get(real) != null) {
            titleView.setText(titles.get(real));
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    private static class BannerPagerAdapter extends PagerAdapter {

        private final List<View> pages;

        BannerPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
