/*
 * Fills a list with recently used accounts, one row per RecentUserInfo showing its username and a
 * clear icon. Each clear icon carries its RecentUserInfo as a tag and shares the single click
 * listener, so one handler can tell which user was tapped. Row views are recycled through a holder
 * stored in the view's tag.
 */
package com.zaltatro.fanxing.core.modul.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class RecentUserAdapter extends BaseListAdapter<RecentUserInfo> {
    LayoutInflater inflater;
    View.OnClickListener clickListener;


    public RecentUserAdapter(Context context, List<RecentUserInfo> datas) {
        this(context, 0, datas);

    }

    /**
     * The data list goes to BaseListAdapter, which getItem reads from; the inflater is kept for
     * building rows in getView.
     */
    public RecentUserAdapter(Context context, int resid, List<RecentUserInfo> datas) {
        super(datas);
        inflater = LayoutInflater.from(context);
    }

    /**
     * getView reads the listener on each bind, so a listener set later only applies to rows bound
     * afterwards.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Inflates a row and caches its views in a holder only when no recycled view is given;
     * otherwise it reuses the cached holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentUserViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fx_login_user_item, parent, false);
            holder = new RecentUserViewHolder();
            holder.username = (TextView) convertView.findViewById(R.id.fx_login_username);
            holder.clearButton = (ImageView) convertView.findViewById(R.id.input_clean_img);
            convertView.setTag(holder);
        } else {
            holder = (RecentUserViewHolder) convertView.getTag();
        }
        RecentUserInfo user = getItem(position);
        holder.username.setText(user.getUsername());
        // Tag and listener are reset on every bind, because a recycled row may still carry a
        // previous user.
        holder.clearButton.setTag(user);
        holder.clearButton.setOnClickListener(clickListener);
        return convertView;
    }

    static class RecentUserViewHolder {
        TextView username;
        ImageView clearButton;
    }
}
