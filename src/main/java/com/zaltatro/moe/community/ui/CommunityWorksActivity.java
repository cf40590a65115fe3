/*
 * Shows one community's header and two paged lists. It reads a community id and a
 * CmyInfoListDetailEntity from the launching Intent and closes itself when either is missing. It
 * then fills the header from the entity and hosts an info list fragment and a record fragment in a
 * ViewPager with a tab indicator. A ZoomScrollableLayout drives pull-to-zoom: open enlarges the
 * header image and the spacer under it, and close animates both back to their base sizes.
 * Scrolling fades in the blurred background, and the zoom callback follows the page being shown.
 */
package com.zaltatro.moe.community.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.ListJsonParser;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.community.fragments.CommunityInfoListFragment;
import com.zaltatro.moe.community.fragments.CommunityWorksFragment_Record;
import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;
import com.zaltatro.moe.widget.zoom.ScrollableLayout;
import com.zaltatro.moe.widget.zoom.ZoomImageView;
import com.zaltatro.moe.widget.zoom.ZoomLayout;
import com.zaltatro.moe.widget.zoom.ZoomScrollableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class CommunityWorksActivity extends SingBaseCompatActivity {


    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ImageView moreIcon;
    /**
     * The indicator gets these titles in the same order as fragments, one per page, so both must
     * keep the same length.
     */
    private String[] tabTitles = new String[] {"","" };
    /**
     * Index 0 is the info list fragment and index 1 the record fragment; both are cast to
     * ZoomLayout.ZoomCallback later, so every entry must implement it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ZoomImageView topBackImage ;
    private FrescoDraweeView blurBgImage ;
    private View blurBgView;
    private ZoomScrollableLayout scrollableLayout;
    private TextView descText, careNumText, noteNumText;
    private View seatView;
    // 屏幕宽
    private int screenWidth;
    // 顶部区域高度
    private int topHeight;
    // 标题栏高度
    private int titleBarHeight;

    private int cmyId = -1;
    private CmyInfoListDetailEntity entity;
    private CommunityInfoListFragment subjectWorksFragment ;
    private CommunityWorksFragment_Record subjectRecordFragment ;


    @Override
    protected int createContetntView() {
        return R.layout.activity_community_works;
    }

    /**
     * Changes the view's existing LayoutParams in place to the full header size and returns that
     * same object; the caller must still pass it to setLayoutParams before the view lays out
     * again.
     */
    private ViewGroup.LayoutParams matchScreenParams(View v) {
        ViewGroup.LayoutParams topMatchScreenParam = v.getLayoutParams();
        topMatchScreenParam.height = topHeight;
        topMatchScreenParam.width = screenWidth;
        return topMatchScreenParam;
    }
    private void applyLayoutSizes() {
        //初始化 大小
        blurBgImage.setLayoutParams(matchScreenParams(blurBgImage));
        blurBgView.setLayoutParams(matchScreenParams(blurBgView));
        topBackImage.setLayoutParams(matchScreenParams(topBackImage));

        ViewGroup.LayoutParams seatViewParam = seatView.getLayoutParams();
        // The spacer covers the part of the header below the title bar, e.g. a 600px header with a
        // 150px title bar gives a 450px spacer.
        seatViewParam.height = topHeight-titleBarHeight;
        seatView.setLayoutParams(seatViewParam);
        // The base sizes are copied into finals, so open adds each offset to a fixed base instead
        // of growing the already enlarged size again.
        final int widthValue = screenWidth;
        final int heightValue = topHeight;
        ZoomScrollableLayout.ZoomListener listener = new ZoomScrollableLayout.ZoomListener() { // 回弹监听
            @Override
            public void open(int value) {
                ViewGroup.LayoutParams newParams = topBackImage.getLayoutParams();
                // Width and height grow by the same offset, e.g. value 40 turns a 1080x600 header
                // into 1120x640. blurBgView receives the very same LayoutParams object, so the two
                // views share one size.
                newParams.width = widthValue + value;
                newParams.height = heightValue + value;
                topBackImage.setLayoutParams(newParams);
                blurBgView.setLayoutParams(newParams);

                ViewGroup.LayoutParams seatView = CommunityWorksActivity.this.seatView.getLayoutParams();
                seatView.width = widthValue;
                seatView.height = heightValue-titleBarHeight+value;
                CommunityWorksActivity.this.seatView.setLayoutParams(seatView);
            }

            @Override
            public void close() {
                animateZoomBack(); // 调用弹力回复方法
            }

        };
        scrollableLayout.setOnZoomScrollListener(listener);

    }

    @Override
    protected BaseLogic creatLogic() {
        return buildLogic();
    }

    protected ListJsonParser buildLogic(){
        return null;
    }

    @Override
    public void onLogicCallback(UIGeter result, int resultCode) {

    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void findViews() {
        initTitleBar();
        viewPager=(ViewPager) findViewById(R.id.viewpager);
        moreIcon=(ImageView) findViewById(R.id.more_iv);
        magicIndicator=(MagicIndicator)findViewById(R.id.magic_indicator);
        topBackImage=(ZoomImageView) findViewById(R.id.id_stickynavlayout_top_back_img);
        scrollableLayout=(ZoomScrollableLayout) findViewById(R.id.sl_root);
        seatView = (View) findViewById(R.id.seatView);
        blurBgImage = (FrescoDraweeView) findViewById(R.id.blur_bg_img);
        blurBgView =  findViewById(R.id.blur_bg_view);
        descText = (TextView) findViewById(R.id.desc_tv);
        careNumText = (TextView) findViewById(R.id.cmy_care_num_tv);
        noteNumText = (TextView) findViewById(R.id.cmy_note_num_tv);

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void initViews() {

        // Everything below reads entity, so the screen is built only when getCreateData has
        // already stored one.
        if(entity!=null){
            screenWidth = ScreenUtils.getScreenWidth(MyApplication.getContext());
            int statusHeight=this.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
            // Header height is 160dp in pixels plus the status bar, and the title bar height also
            // includes the status bar, so their difference is the header part left visible below
            // the title bar.
            topHeight = DimenUtils.dpToPx(this, 160)+statusHeight;
            titleBarHeight = statusHeight + this.getResources().getDimensionPixelOffset(R.dimen.b_size_title_bar);
            if (StatusBarUtils.isSupported()) {
                StatusBarUtils.applyTo(this, getWindow(),findViewById(R.id.client_common_title_layout), null);
            }

            subjectWorksFragment = CommunityInfoListFragment.newInstance(0, cmyId);
            subjectRecordFragment = CommunityWorksFragment_Record.newInstance(cmyId);


            fragments.add(subjectWorksFragment);
            fragments.add(subjectRecordFragment);

            viewPager.setOffscreenPageLimit(2) ;
            viewPager.setAdapter(new SingViewPagerAdapter<>(getSupportFragmentManager(), fragments));

            MagicIndicatorHelper.setupIndicator(24, 14, this,
                    magicIndicator, viewPager, Arrays.asList(tabTitles));
            moreIcon.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
            helpButton.setVisibility(View.INVISIBLE);
            titleText.setText("");
            topBackImage.setImageURI(entity.getImage());
            blurBgImage.setImageUrlResized(entity.getImage(),10);
            descText.setText(entity.getDescription());
            careNumText.setText(String.format("",entity.getAttend_cnt(),entity.getMember_name()));
            noteNumText.setText(String.format("",entity.getPost_cnt()));
            scrollableLayout.setOnScrollListener(new ScrollableLayout.ScrollListener() {
                @Override
                public void onScroll(int currentY, int maxY) {
                    // Alpha rises linearly with scroll, e.g. 150 of a 300px range gives 0.5, so
                    // the blurred image is fully opaque once the header is scrolled to its limit.
                    blurBgImage.setAlpha((float)currentY/maxY);
                }

            });
            // Gives page 0 the zoom callback right away, before any page-change event has arrived.
            scrollableLayout.getHelper().setZoomCallback((ZoomLayout.ZoomCallback) fragments.get(0));
            // Must run after screenWidth, topHeight and titleBarHeight are computed above, because
            // it sizes the views from them and captures them as the zoom base sizes.
            applyLayoutSizes();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // During a swipe ViewPager reports the left-hand page, so the callback follows
                    // that page and is reassigned on every scroll step.
                    scrollableLayout.getHelper().setZoomCallback((ZoomLayout.ZoomCallback) fragments.get(position));
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void getCreateData(Intent intent) {
        if(intent!=null&&intent.getExtras()!=null) {
            cmyId = intent.getExtras().getInt("", -1);
            entity = (CmyInfoListDetailEntity)intent.getExtras().getSerializable("");

        }
        // A missing id or entity shows a toast and finishes; the entity check in initViews keeps
        // later setup from touching a null entity.
        if(cmyId==-1||entity==null) {
            ToastUtils.show(this, "");
            finish();
            return;
        }

    }


    /**
     * 弹回动画
     */
    public void animateZoomBack() {
        // Captures the current zoomed sizes as the animation start; the same LayoutParams objects
        // are changed and reapplied on each frame.
        final ViewGroup.LayoutParams imageViewP = topBackImage.getLayoutParams();
        final ViewGroup.LayoutParams seatViewP = seatView.getLayoutParams();
        final float fromW = topBackImage.getLayoutParams().width;
        final float formH = topBackImage.getLayoutParams().height;
        final float formSeatH = seatViewP.height;

        // The animated value runs from 0 to 1 over 200 ms, and each dimension becomes start minus
        // (start minus base) times that value, e.g. a 1200px width on a 1080px screen is 1200 -
        // 120 * 0.5 = 1140 at value 0.5.
        ValueAnimator objectAnimator = ObjectAnimator.ofFloat(0, 1f).setDuration(200);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                imageViewP.width = (int) (fromW - (fromW - screenWidth) * value);
                imageViewP.height = (int) (formH - (formH - topHeight) * value);
                topBackImage.setLayoutParams(imageViewP);
                blurBgView.setLayoutParams(imageViewP);
                // The spacer returns to topHeight minus titleBarHeight, the size applyLayoutSizes
                // first gave it.
                float toSeatViewH = topHeight - titleBarHeight;

                seatViewP.width = screenWidth;
                seatViewP.height = (int) (formSeatH - (formSeatH - toSeatViewH) * value);
                seatView.setLayoutParams(seatViewP);
            }
        });

        objectAnimator.start();
    }
}
