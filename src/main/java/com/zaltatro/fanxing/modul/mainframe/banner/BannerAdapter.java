/*
 * Serves banner views to an adapter-backed gallery and makes a short list look endless. When the
 * base adapter holds more than one item, it reports 1000 positions and folds each position back
 * onto a real index. getView inflates a row or reuses one, keeping its child views in a holder
 * stored as the view's tag. It then shows the banner's image with a placeholder, and shows the
 * label area only when the banner asks for it.
 */
package com.zaltatro.fanxing.modul.mainframe.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

/**
 * 头部循环轮播图 Adapter
 */
public class BannerAdapter<E extends ISvBanner> extends BaseListAdapter {

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    private boolean isSingleItem() {
        // Zero or one items count as single, so no looping is faked; with zero items getCount
        // reports 0.
        return super.getCount() <= 1;
    }

    @Override
    public int getCount() {
        // 1000 is a fixed virtual length; BannerController starts the gallery at 500 so the user
        // can scroll either way for a long time.
        return isSingleItem() ? super.getCount() : 1000;
    }

    public E getItemAt(int position) {
        return (E) super.getItem(toRealPosition(position));
    }

    public int toRealPosition(int position) {
        if (isSingleItem()) {
            return position;
        }
        // Example: with 3 real items, virtual position 500 maps to 500 % 3 = 2, and 501 maps to 0.
        return position % super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BannerViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fx_livehall_banner_layout, parent, false);
            holder = new BannerViewHolder(convertView);
            // The holder rides on the view's tag, so a recycled view can skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (BannerViewHolder) convertView.getTag();
        }


        E banner = getItemAt(position);
        // A null banner leaves the reused view showing whatever it held before.
        if (banner != null) {
            // 轮播图标签显示
            holder.titleLayout.setVisibility( (banner.showLabel())? View.VISIBLE: View.GONE);
            ImageLoader.with(holder.bannerImage)
                    .load(banner.getImg())
                    .placeholder(R.drawable.dk_pub_label_img_htnormalbanner_730x180)
                    .show();

        }
        return convertView;
    }

    public static class BannerViewHolder {

        View rootView;
        SVFrescoImageView bannerImage;
        View titleLayout;

        public BannerViewHolder(View v) {
            rootView = v;
            bannerImage = (SVFrescoImageView) v.findViewById(R.id.banner_imageview);
            titleLayout = v.findViewById(R.id.title_content_layout);
        }
    }

    public interface OnBannerListener<E extends ISvBanner> {

        void onBannerSelected(int position, E banner);

        void onBannerClicked(View v, int position, E banner);
    }
}
