/*
 * Shows a circle's header (background image, name, description and pinned posts) above a pager
 * holding one post-list fragment, with pull-to-refresh and a zoomable scrolling header. The circle
 * entity and image url come from the launch intent, and without an entity the screen finishes.
 * beginAction binds the entity to the header and creates the pager fragment on its first call.
 * After 500 ms it hides the loading and placeholder views, sizes the background to the header and
 * enables sliding. The scroll listener enables refresh only at the top, and a refresh rebinds the
 * header and restarts the current fragment's list.
 */
package com.zaltatro.moe.community.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.EmptyTipsHelper;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.community.entity.CmyInfoHotEntity;
import com.zaltatro.moe.community.entity.RecycleCircleEntity;
import com.zaltatro.moe.community.fragments.RecycleCircleListFragment;
import com.zaltatro.moe.community.logic.PostListLogic3;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper;
import com.zaltatro.moe.widget.zoom.ZoomLayout;
import com.zaltatro.moe.widget.zoom.ScrollableLayout;
import com.zaltatro.moe.widget.zoom.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class RecycleCircleActivity extends SingBaseCompatActivity implements View.OnClickListener, EmptyTipsHelper.OnRetryListener {
    private RecycleCircleEntity circleEntity;

    public static final String TITLE = "CMY_TITLE";
    /**
     * Intent extra holding the first background image url, shown in initViews before the entity's
     * own image is bound.
     */
    public static final String IMG = "CMY_IMG";
    /**
     * Intent extra holding the Serializable RecycleCircleEntity read in getCreateData.
     */
    public static final String KEY_CYCLECIRE_ENTITY = "recycleCircleEntity";

    private TextView nameView;
    private TextView descView;

    private FrescoDraweeView bgImage;
    private View blurBgView;
    private LinearLayout chooseLayout;

    private View seatView;
    private ImageView backImage;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private VpSwipeRefreshLayout refreshLayout;
    private ScrollableLayout scrollableLayout;

    /**
     * Title bar plus status bar height in pixels, set in initViews; it is the top margin of the
     * loading views and part of the header height.
     */
    private int titleBarOffset;
    private String bgImageUrl;
    private View placeholderView, loadingView;
    private EmptyTipsHelper placeholderHelper;
    /**
     * Indicator titles; it gets the single entry added in initViews, which matches the single
     * pager fragment.
     */
    ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * Pager pages, filled once in bindData; the page listener and refreshData index into it with
     * pager positions.
     */
    private List<RecycleCircleListFragment> fragments = new ArrayList<>();

    @Override
    protected BaseLogic creatLogic() {
        return createCircleLogic();
    }

    protected PostListLogic3 createCircleLogic() {
        return new PostListLogic3(TAG, this);
    }


    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the lifecycle observer that initViews added.
        getLifecycle().removeObserver(scrollableLayout);
    }

    @Override
    protected void getCreateData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            bgImageUrl = intent.getExtras().getString(IMG);
            circleEntity = (RecycleCircleEntity) intent.getExtras().getSerializable(KEY_CYCLECIRE_ENTITY);
        }

        // The null check runs after the intent is read, so both a missing extra and a missing
        // intent end here.
        if (circleEntity == null) {
            showToast("数据有误");
            finish();
        }
    }

    @Override
    protected void findViews() {
        initTitleBar();
        viewPager = findViewById(R.id.viewpager_content);
        magicIndicator = findViewById(R.id.magic_indicator2);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        scrollableLayout = findViewById(R.id.sl_root);
        seatView = findViewById(R.id.seatView);
        bgImage = findViewById(R.id.blur_bg_img);
        blurBgView = findViewById(R.id.blur_bg_view);
        descView = findViewById(R.id.cmy_info_list_desct_tv);
        nameView = findViewById(R.id.cmy_name_tv);
        chooseLayout = findViewById(R.id.choose_layout);
        loadingView = findViewById(R.id.loading_layout);
        placeholderView = findViewById(R.id.container_comment_placeholder);
        backImage = findViewById(R.id.common_back_icon_iv);
    }

    @Override
    protected void initViews() {
        // The scrollable layout follows this activity's lifecycle until onDestroy removes it.
        getLifecycle().addObserver(scrollableLayout);
        titleText.setText("");
        tabTitles.add("全部");
        placeholderHelper = new EmptyTipsHelper(placeholderView, this);
        int barHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // For example, if 44 dp converts to 132 px and the status bar is 72 px, the offset is 204
        // px.
        titleBarOffset = DimenUtils.dpToPx(this, 44) + barHeight;
        refreshLayout.setColorSchemeColors(SkinManager.getInstance().getColor(R.color.b_color_c33));
        // The refresh spinner is scaled and comes to rest 350 px down.
        refreshLayout.setProgressViewEndTarget(true, 350);

        if (StatusBarUtils.isSupported()) {
            StatusBarUtils.applyStatusBarPadding(this, getWindow(), findViewById(R.id.client_common_title_layout), null);
        }

        // The loading view and the view found by its numeric id both start below the title bar, so
        // the bar stays uncovered.
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tipsParams.topMargin = titleBarOffset;
        loadingView.setLayoutParams(tipsParams);
        RelativeLayout.LayoutParams retryTipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        retryTipsParams.topMargin = titleBarOffset;
        findViewById(2131298015).setLayoutParams(retryTipsParams);

        // helpButton is made visible and then hidden, so it ends hidden, as does the layout's own
        // back icon; the base title bar's back button stays shown.
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        scrollableLayout.setOnScrollListener(new ScrollableLayout.ScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // While a refresh runs, scroll changes leave the enabled state alone.
                if (refreshLayout.isRefreshing()) {
                    return;
                }
                // At position 0 the helper's isTop makes the final decision; any other position
                // disables refresh.
                if (currentY == 0) {
                    updateRefreshEnabled();
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner stops at once and nothing reloads.
                if (!ScreenUtils.isNetworkAvailable((Context) RecycleCircleActivity.this)) {
                    showToast(getString(R.string.err_no_net));
                    stopRefresh();
                    return;
                }
                refreshData();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Each scroll callback makes the fragment at the given position the zoom target, so
            // every page must implement ZoomLayout.ZoomCallback for the cast.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //切换fragment的时候需要回调这里，将对应fragment传给scrollableLayout
                scrollableLayout.getHelper().setZoomCallback((ZoomLayout.ZoomCallback) fragments.get(position));
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        loadBgImage(bgImageUrl);
        // Sliding stays off until the delayed step in beginAction turns it on.
        scrollableLayout.setSlide(false);
    }

    private void refreshData() {
        // The header is rebound first; the fragment restart is skipped when the activity is
        // destroyed or no page exists yet.
        beginAction();
        if (!isDestroyed() && fragments.size() > 0) {
            fragments.get(viewPager.getCurrentItem()).refreshFromStart();
        }
    }

    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * At the top, refresh is enabled and the scrollable layout asks its parents not to intercept
     * touches.
     */
    private void updateRefreshEnabled() {
        if (scrollableLayout.getHelper().isTop()) {
            refreshLayout.setEnabled(true);
            scrollableLayout.requestDisallowInterceptTouchEvent(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void addListeners() {
        backImage.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    /**
     * Binding runs at once; the delayed step then lets updateBgLayout read seatView's height,
     * which is zero before the first layout pass.
     */
    @Override
    protected void beginAction() {
        bindData();
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBgLayout();
                placeholderHelper.hide();
                loadingView.setVisibility(View.GONE);
                scrollableLayout.setSlide(true);
            }
        }, 500);
    }

    @Override
    public void requestData() {
        // The loading view is shown before rebinding, and the delayed step in beginAction hides it
        // again.
        loadingView.setVisibility(View.VISIBLE);
        beginAction();
    }

    @Override
    public void onLogicCallback(UIGeter geter, int responseType) {
        // Only these four response types are handled, each by toasting the logic's message; all
        // other types are ignored.
        if (responseType == 1027 || responseType == 1028 ||
                responseType == 1283 || responseType == 1284) {
            ToastUtils.show(this, geter.getMessage());
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_recycle_list;
    }

    @Override
    protected void initClass() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    private void bindData() {
        if (circleEntity == null) {
            showToast("数据有误!");
            return;
        }
        // The pager, its adapter and the indicator are set up only on the first bind; later binds
        // refresh only the text and images.
        if (fragments.size() == 0) {
            fragments.add(RecycleCircleListFragment.newInstance());
            // The offscreen limit equals the page count, so every page stays alive.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(new SingViewPagerAdapter<>(getSupportFragmentManager(), fragments));
            MagicIndicatorHelper.setupIndicator(24, 14, this, magicIndicator, viewPager, tabTitles);
            // The first page is the initial zoom target. Page scrolls later replace it with the
            // page scrolled to.
            scrollableLayout.getHelper().setZoomCallback(fragments.get(0));
        }
        // A non-empty entity url replaces the intent's background image, since loadBgImage skips
        // empty urls.
        loadBgImage(circleEntity.getImg_url());
        showTopPosts(circleEntity);
        descView.setText(circleEntity.getDescription());
        nameView.setText(circleEntity.getName());
    }

    /**
     * 显示置顶的帖子
     */
    private void showTopPosts(RecycleCircleEntity cmyInfoEntity) {
        // A null entity, or a pinned list that is missing or empty, hides the whole section.
        if (cmyInfoEntity == null || cmyInfoEntity.getTop_post() == null || cmyInfoEntity.getTop_post().size() <= 0) {
            chooseLayout.setVisibility(View.GONE);
            return;
        }
        chooseLayout.setVisibility(View.VISIBLE);
        // Old rows are removed first, so repeated binds do not stack duplicate rows.
        chooseLayout.removeAllViews();
        for (int i = 0; i < cmyInfoEntity.getTop_post().size(); i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.cmy_info_hot_item2, chooseLayout, false);
            ImageView iconView = inflate.findViewById(R.id.cmy_hot_icon_iv);
            TextView infoView = inflate.findViewById(R.id.cmy_hot_info_tv);
            View line = inflate.findViewById(R.id.line);

            // Only the last row hides its divider; with three posts, rows 0 and 1 keep theirs.
            if (i == cmyInfoEntity.getTop_post().size() - 1) {
                line.setVisibility(View.GONE);
            }

            infoView.setText(cmyInfoEntity.getTop_post().get(i).getTitle());
            // A manage type of 10 picks the cmy_info_list_marrow icon, and any other value picks
            // cmy_info_list_top.
            iconView.setImageResource(cmyInfoEntity.getTop_post().get(i).getManage_type() == 10 ? R.drawable.cmy_info_list_marrow : R.drawable.cmy_info_list_top);
            // The post is kept in the row's tag, so the click handler reads back the post of the
            // row that was tapped.
            inflate.setTag(cmyInfoEntity.getTop_post().get(i));
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmyInfoHotEntity hotEntity = (CmyInfoHotEntity) v.getTag();
                    if (hotEntity == null) return;
                    AppNavigator.openPostDetailTracked(v.getContext(), hotEntity.getPost_id(), null, hotEntity.getPost_type(), RecycleCircleActivity.this);
                }
            });
            chooseLayout.addView(inflate);
        }
    }

    private void loadBgImage(String url) {
        // A null or empty url leaves the current image in place.
        if (!TextUtils.isEmpty(url)) {
            bgImage.setImageUrlWithPixelSize(url, 400, 400);
        }
    }

    private ViewGroup.LayoutParams buildTopLayoutParams(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // For example, a 300 px seat, a 204 px offset and 100 dp converting to 300 px give 804 px;
        // the view's own params object is changed in place and returned, with its width forced to
        // match the parent.
        int height = seatView.getHeight() + titleBarOffset + DimenUtils.dpToPx(getBaseContext(), 100);
        layoutParams.height = height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    private void updateBgLayout() {
        bgImage.setLayoutParams(buildTopLayoutParams(bgImage));
        blurBgView.setLayoutParams(buildTopLayoutParams(blurBgView));
    }
}
