/*
 * Shows a list of ResultKey entries as icon-and-title rows in a RecyclerView and reports taps to
 * an OnShareItemClickListener. Each ShareItemHolder keeps the entry it last bound, so the click
 * listener created with the holder reports whichever entry the recycled view shows now. The
 * adapter keeps a reference to the caller's list rather than a copy, so the caller's changes show
 * up on the next bind or count.
 */
package com.zaltatro.common.share.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.callback.ResultKey;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;

import java.util.ArrayList;

public class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ShareItemHolder> {

    private ArrayList<ResultKey> items;
    private OnShareItemClickListener listener;
    private Context context;
    protected LayoutInflater inflater;

    /**
     * Size in dp. The holder resizes icons only when this is positive, so the default of -1 keeps
     * the size set in the layout.
     */
    private int iconSize = -1;


    public ShareItemAdapter(Context context, ArrayList<ResultKey> items, OnShareItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ShareItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.common_share_item, null);
        return new ShareItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShareItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ShareItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        private ResultKey item;

        public ShareItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_share);
            title = (TextView) itemView.findViewById(R.id.tv_share);
            itemView.setOnClickListener(clickListener);

            // A resized icon also gets an 8 dp bottom margin; for example, an iconSize of 40 gives
            // a 40 dp square, converted to pixels.
            if (iconSize > 0) {
                int iconPx = DimenUtils.dpToPx(context, iconSize);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconPx, iconPx);
                params.bottomMargin = DimenUtils.dpToPx(context, 8.0F);
                icon.setLayoutParams(params);
            }
        }

        public void bind(ResultKey item) {
            this.item = item;

            int iconRes = item.getIconRes();
            // A resource id of 0 means the entry has no icon, so the drawable is cleared instead
            // of keeping the one from the entry this recycled view showed before.
            if (iconRes == 0) {
                icon.setImageDrawable(null);
            } else {
                icon.setImageDrawable(ContextCompat.getDrawable(icon.getContext(), iconRes));
            }
            title.setText(item.getTitle());
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onShareItemClick(item);
                }
            }
        };
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(ResultKey item);
    }
}
