/*
 * Holds banner data and weak references to banner views for one banner row in a templated list.
 * The inner BannerVH reads its owner field in findViews, so owner must be assigned before that
 * runs. The holder registers its LoopBannerView with the owner and sizes it from the screen width.
 * On bind it shows and starts the banners only when the owner's bannerLoaded flag is set, and
 * hides the view when there are no banners.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.R;
import com.zaltatro.moe.widget.banner.Banner;
import com.zaltatro.moe.widget.banner.LoopBannerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BannerUtils {
    protected WeakReference<Context> context;

    private boolean bannerLoaded;

    private ArrayList<Banner> banners;
    private ArrayList<WeakReference<LoopBannerView>> bannerViews = new ArrayList<>();

    public class BannerVH extends TempletBaseVH<ArrayList<Banner>> {
        BannerUtils owner;

        private LoopBannerView bannerView;

        protected BannerVH() {
            super(null);
        }

        @Override
        protected void findViews(View itemView) {
            bannerView = itemView.findViewById(R.id.bannerView);

            initialize(itemView);
        }

        @Override
        protected void initViews() {

        }

        private void initialize(View itemView) {
            this.owner.bannerViews.add(new WeakReference<>(bannerView));

            ViewGroup.LayoutParams params = bannerView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is (screen width minus twice 16 dp) / 2.35 plus 20 dp, truncated to int. With
            // a 1080 px width, 16 dp = 48 px and 20 dp = 60 px, this is 984 / 2.35 ≈ 418.7, plus
            // 60, giving 478 px.
            params.height = (int) (((double) (ScreenUtils.getScreenWidth(owner.context.get()) - DimenUtils.dpToPx(owner.context.get(), 16) * 2)) / 2.35 + DimenUtils.dpToPx(owner.context.get(), 20));
            bannerView.setLayoutParams(params);
        }

        @Override
        protected void bindItem(int position) {
            if (owner.banners != null && owner.banners.size() > 0) {
                // Banners are pushed and autoplay started only while bannerLoaded is true. The
                // flag is then cleared, so a later rebind leaves the running banner as it is.
                if (owner.bannerLoaded) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBanner(owner.banners);
                    bannerView.startAutoPlay();
                    owner.bannerLoaded = false;
                }
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }
}
