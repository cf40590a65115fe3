/*
 * Lists activities as cards with an image, title, description, status badge and post count.
 * Tapping a card opens its H5 page and reports the activity id; tapping the share text opens a
 * share dialog on the host activity. Each ItemVH sets both listeners in initViews and redraws
 * every field, the badge and the margins in bindItem, setting each in every case so recycled
 * holders carry nothing over.
 */
package com.zaltatro.moe.subject.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.common.share.GridShareDialog;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.subject.entity.ActivityEntity;
import com.zaltatro.moe.subject.ui.HotActivityListActivity;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class HotActivityAdapter extends TempletRecyclerViewAdapter<ActivityEntity> {

    /**
     * Host activity that owns the share dialog; sourcePath goes to the base separately.
     */
    private HotActivityListActivity activity;

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HotActivityAdapter(HotActivityListActivity activity,SourcePath sourcePath, ArrayList<ActivityEntity> datas) {
        super(sourcePath, datas);
        this.activity = activity;
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        View view = inflateLayout(parent, R.layout.item_hot_activity_data, false);
        return new ItemVH(view, this);
    }

    private class ItemVH extends TempletBaseVH<ActivityEntity> {

        private FrescoDraweeView avatarView;
        private BoldTextView titleView;
        private TextView contentView;
        private TextView joinNumView;
        private BoldTextView statusView;
        private TextView shareView;
        private LinearLayout recLayout;

        public ItemVH(View itemView, SourcePath sourcePath) {
            super(itemView, sourcePath);
        }

        @Override
        protected void findViews(View itemView) {
            recLayout = (LinearLayout) itemView.findViewById(R.id.item_rec_layout);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.avatar_icon);
            statusView = (BoldTextView) itemView.findViewById(R.id.status_tv);
            titleView = (BoldTextView) itemView.findViewById(R.id.title_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            joinNumView = (TextView) itemView.findViewById(R.id.num_join_tv);
            shareView = (TextView) itemView.findViewById(R.id.share_tv);
        }

        @Override
        protected void initViews() {
            shareView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // data is cast to ShareContent, so each ActivityEntity given to this adapter
                    // must implement it or the click throws ClassCastException.
                    GridShareDialog dialog = new GridShareDialog(activity, (ShareContent) data);
                    // Only onStart acts: it reports the share with the activity id and the chosen
                    // share type; cancel, complete and error do nothing.
                    dialog.setShareListener(new ShareListener() {
                        @Override
                        public void onStart(int type) {
                            HomeTracker.reportHomeShare(data.getId(), type);
                        }

                        @Override
                        public void onCancel(int type, CancelMsg cancelMsg) {

                        }

                        @Override
                        public void onComplete(int type, CompleteMsg completeMsg) {

                        }

                        @Override
                        public void onError(int type, ErrorMsg errorMsg) {

                        }
                    });
                    dialog.show();
                }
            });

            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                   // Opens the activity's H5 url, then reports the card's id converted to a
                   // string.
                   H5Activity.startActivity(v.getContext(), data.getH5_url(),"",true);
                    HomeTracker.reportHomeBannerId(String.valueOf(data.getId()));
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // The image is requested at 343 x 147 dp, converted to pixels for this screen.
            avatarView.setImageUrlWithPixelSize(data.getImg_url(), DimenUtils.dpToPx(getContext(), 343), DimenUtils.dpToPx(getContext(), 147));
            titleView.setText(data.getTitle());
            contentView.setText(data.getDescription());
            // Set visible first because the last branch below hides the badge and the holder may
            // be reused for another item.
            statusView.setVisibility(View.VISIBLE);
            // time_status 0, 1 and 2 each get a label; 0 and 2 share one background while 1 uses
            // another, and any other value hides the badge.
            if (data.getTime_status() == 0) {
                statusView.setText("未开始");
                statusView.setBackground(getContext().getResources().getDrawable(R.drawable.moe_shape_arc_activity_bg));
            } else if (data.getTime_status() == 1) {
                statusView.setText("进行中");
                statusView.setBackground(getContext().getResources().getDrawable(R.drawable.moe_shape_arc_activitying_bg));
            } else if (data.getTime_status() == 2) {
                statusView.setText("已结束");
                statusView.setBackground(getContext().getResources().getDrawable(R.drawable.moe_shape_arc_activity_bg));
            } else {
                statusView.setVisibility(View.GONE);
            }

            // %s prints whatever getPost_cnt returns, e.g. 12 becomes "12 贴子".
            joinNumView.setText(String.format("%s 贴子", data.getPost_cnt()));


            // the last item gets extra bottom margin
            if (position == HotActivityAdapter.this.getItemCount() - 1) {
                // Both branches keep the 14 dp top margin. If getItemCount is 5, only position 4
                // gets the 30 dp bottom margin, and the else branch sets it back to 0 for recycled
                // holders.
                StatusBarUtils.setMargins(itemView, 0, DimenUtils.dpToPx(itemView.getContext(), 14), 0, DimenUtils.dpToPx(itemView.getContext(), 30));
            } else {
                StatusBarUtils.setMargins(itemView, 0, DimenUtils.dpToPx(itemView.getContext(), 14), 0, 0);
            }

        }
    }
}
