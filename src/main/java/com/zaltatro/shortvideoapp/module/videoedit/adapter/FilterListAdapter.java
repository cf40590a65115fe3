/*
 * Fills a list view of filter choices from a FilterController. Row 0 is always a fixed "none"
 * entry, and rows 1 onward show the controller's icon or image and its name. Rows are recycled
 * through a FilterHolder kept in the view tag, so getView resets the margins, label and mask on
 * every bind. The first and last rows get an 18dp outer margin and rounded outer corners, and the
 * row whose position equals the controller's selected index shows the mask.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

public class FilterListAdapter extends BaseAdapter{

    private Context context;

    private FilterController provider;

    /**
     * A 3dp corner radius converted to pixels once per adapter, used for the rounded outer corners
     * of the first and last rows.
     */
    int cornerRadius = DisplayUtils.dip2px(AppContext.getContext(),3.0f);

    public FilterListAdapter(Context context, FilterController provider) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public int getCount() {
        return provider.getCount();
    }

    @Override
    public Object getItem(int i) {
        // Returns the controller's name as the item; row 0 shows a fixed label instead of this
        // value.
        return provider.getName(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterHolder holder = null;

        // Only a new view is inflated and given a holder; recycled views reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sv_video_edit_filter_list_item, parent, false);
            holder = new FilterHolder();
            holder.rootView = convertView.findViewById(R.id.fx_sv_hor_beauty_rootview);
            holder.icon = (SVFrescoImageView) convertView.findViewById(R.id.fx_sv_hor_beauty_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.fx_sv_hor_beauty_desc);
            holder.mask = convertView.findViewById(R.id.fx_sv_hor_beauty_mask);
            convertView.setTag(holder);
        } else {
            holder = (FilterHolder) convertView.getTag();
        }

        // These are the live layout params of a possibly recycled row, so every branch assigns
        // both margins to clear values left from an earlier position.
        RelativeLayout.LayoutParams rLp = (RelativeLayout.LayoutParams) holder.rootView.getLayoutParams();
        if (position == 0) {
            holder.desc.setText("无");
            rLp.leftMargin = DisplayUtils.dip2px(context,18);
            rLp.rightMargin = 0;

            // Row 0 ignores the controller and loads the bundled none image through a res URI,
            // rounding only its top-left and bottom-left corners.
            Uri uri = Uri.parse("res://com.zaltatro.shortvideoapp/" + R.drawable.dk_lens_img_none);
            ImageLoader.with(holder.icon)
                    .load(uri)
                    .roundingParams(RoundingParams.fromCornersRadii(cornerRadius,0,0,cornerRadius))
                    .show();
        } else {
            // With a count of 1 only row 0 exists, so no row takes this last-row path.
            boolean isLast = position == getCount() -1;
            if (isLast) {
                rLp.leftMargin = 0;
                rLp.rightMargin = DisplayUtils.dip2px(context,18);
            } else {
                rLp.leftMargin = 0;
                rLp.rightMargin = 0;
            }

            // Icon priority is a drawable id, then an image URL, then the default selector
            // drawable; only the URL path applies rounding, on the right-hand corners of the last
            // row.
            if (provider.getIconRes(position) != 0) {
                holder.icon.setImageResource(provider.getIconRes(position));
            }
            else if(!TextUtils.isEmpty(provider.getImg(position))){
                ImageLoader.with(holder.icon)
                        .load(provider.getImg(position))
                        .roundingParams(RoundingParams.fromCornersRadii(0,isLast ?cornerRadius : 0,isLast ? cornerRadius : 0,0))
                        .show();
            } else {
                holder.icon.setImageResource(R.drawable.fx_sv_beauty_selector);
            }

            String des = provider.getName(position);
            // A null name shows as an empty label so that a recycled row does not keep an old one.
            if (des == null) {
                des = "";
            }
            holder.desc.setText(des);
        }

        // The mask is set on every bind and is visible only for the controller's selected index,
        // so recycled rows do not keep an old highlight.
        if (position == provider.getSelectedFilterIndex()) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.GONE);
        }

        return convertView;
    }

    public final static class FilterHolder {
        public SVFrescoImageView icon;
        public TextView desc;
        public View mask;
        public View rootView;
    }
}
