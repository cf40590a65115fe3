/*
 * Auto-scrolling image banner built on the youth Banner view and fed with Banner items through
 * setBanner or addBanner. Each item's image URL goes to the parent view, whose pages are filled by
 * MyLoader; MyLoader also loads each image as a Bitmap to record, per position, the URL and a
 * dominant color that callers read through getCurrentBitmap and getCurrentColor. Taps go first to
 * a listener set through setOnBannerListener and then to BannerJumpUtils, which navigates based on
 * the tapped item. The banners list, the URL map and the color map are created by the first
 * setBanner or addBanner call.
 */
package com.zaltatro.moe.widget.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DominantColorUtils;
import com.zaltatro.moe.base.utils.image.ImageLoaderManager;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 滚动广告条
 */
public class LoopBannerView extends com.youth.banner.Banner {

    public static final int IN_MAIN_BANNER = 1;
    public static final int IN_STARCIRCLE_BANNER = 2;
    public static final int IN_VIDEORECODR_BANNER = 3;


    /**
     * All three are null until setBanner or addBanner runs. bitmaps and colors are keyed by
     * position and filled in by MyLoader as images finish loading.
     */
    private ArrayList<Banner> banners ;
    /**
     * Values are image URL strings, not Bitmaps; an entry appears only after that position's image
     * has finished loading.
     */
    private HashMap<Integer,String> bitmaps;
    private HashMap<Integer,Integer> colors;
    private int where ;

    public void setInWhere(int where) {
        this.where = where;
    }

    public LoopBannerView(Context context) {
        super(context);
        initView();
    }

    public LoopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoopBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBannerStyle(1);
        setImageLoader(new MyLoader());
        // Keeps up to three pages on each side of the current one attached.
        setOffscreenPageLimit(3);

        //设置动画时间
        setDelayTime(5000);

        //是否自动播放
        isAutoPlay(true);
        //设置指示器的位置
        setIndicatorGravity(6);
        // Registered through super because this class's override only stores the listener; this
        // inner listener calls the stored one first and then jumps, skipping the jump when the
        // banners list is null or empty or the position is past its end.
        super.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (LoopBannerView.this.listener!=null){
                    LoopBannerView.this.listener.OnBannerClick(position);
                }
                if (banners!=null && banners.size()>0 && position < banners.size()){
                    BannerJumpUtils.jump(getContext(),banners.get(position),getBannerTag());
                }
            }
        });
    }


    public HashMap<Integer, Integer> getColors() {
        return colors;
    }

    public HashMap<Integer, String> getBitmaps() {
        return bitmaps;
    }

    /**
     * Maps currentItem through toRealPosition to find the shown page's color; returns -1 when the
     * maps are not created yet, no color is stored for that page, or the stored color is 0.
     */
    public Integer getCurrentColor(){
        if (colors==null) return -1;
        if (colors.get(toRealPosition(currentItem))!=null&&colors.get(toRealPosition(currentItem))!=0){
            return colors.get(toRealPosition(currentItem));
        }
        return -1;
    }

    /**
     * Null before the first setBanner or addBanner call, or until the shown page's image has
     * loaded.
     */
    public String getCurrentBitmap(){
        if (bitmaps==null) return null;
        return bitmaps.get(toRealPosition(currentItem));
    }

    private OnBannerListener listener;

    /**
     * Stores the listener instead of handing it to the parent, so the jump listener from initView
     * stays registered and calls it on each tap; returns this for chaining.
     */
    @Override
    public com.youth.banner.Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces the banner items with listBanner, which must not be null, and restarts the view
     * with their URLs and an empty title list.
     */
    public void setBanner(List<Banner> listBanner) {
        if (colors == null) {
            colors = new HashMap<>();
        }
        if (bitmaps == null){
            bitmaps = new HashMap<>();
        }
        if (banners==null){
            banners = new ArrayList<>();
        } else if (banners.size()>0){
            banners.clear();
        }
        banners.addAll(listBanner);
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> bannerTitles = new ArrayList<>();
        for (Banner data : listBanner) {
            images.add(data.getImg_url());
        }
        setImages(images);
        setBannerTitles(bannerTitles);
        start();
    }

    /**
     * Appends to the banner list and passes all urls to update().
     */
    public void addBanner(List<Banner> list){
        if (colors == null) {
            colors = new HashMap<>();
        }
        if (bitmaps == null){
            bitmaps = new HashMap<>();
        }
        if (banners==null){
            banners = new ArrayList<>();
        }
        banners.addAll(list);
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> bannerTitles = new ArrayList<>();
        // URLs are rebuilt from the whole list, old items first, so earlier banners keep their
        // positions and new ones follow. Example: two banners plus one added gives three URLs at
        // indexes 0, 1 and 2.
        for (Banner data : banners) {
            images.add(data.getImg_url());
        }
        update(images,bannerTitles);
    }

    /**
     * Page factory for the parent view: createImageView inflates a page layout and displayImage
     * fills it for the position the parent passes in.
     */
    public class MyLoader implements ImageLoaderInterface<View> {

        @Override
        public void displayImage(Context context, Object path, final View view, final int position) {
            //小图这里fresco和imageload都加载
            ImageLoaderManager.getInstance().displayImage(String.valueOf(path), (FrescoDraweeView) view.findViewById(R.id.banner_image), 9);

            // A second load of the same URL through Universal Image Loader yields a Bitmap for
            // color extraction; only completion is handled, so a failed or cancelled load leaves
            // this position with no URL or color entry.
            ImageLoaderManager.getInstance().getImageLoader().loadImage(String.valueOf(path), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, final Bitmap loadedImage) {
                    // Entries are keyed by the position the parent passed to displayImage, with
                    // path cast back to String.
                    bitmaps.put(position, (String)path);
                    // The dominant color is computed on a new thread and stored on the UI thread.
                    // Until it is stored, getCurrentColor returns -1 for this position.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final int dominantColor = DominantColorUtils.
                                    normalizeColor(DominantColorUtils.getDominantColor(loadedImage));
                            LoopBannerView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    colors.put(position,dominantColor);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }


            });


        }


        @Override
        public View createImageView(Context context) {
            // The layout must contain a FrescoDraweeView with id banner_image, because
            // displayImage looks it up by that id and casts it.
            View inflate = View.inflate(context, R.layout.item_banner_img, null);
            return inflate;
        }


    }
}
