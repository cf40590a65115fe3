/*
 * Binds shoot-appointment entities to list rows and turns taps into navigation or a subscribe
 * request. The view holder caches its views once in findViews, attaches click listeners once in
 * initViews, and refills every view in bindItem for whatever position it is recycled to. The
 * listeners read the holder's current data when tapped, so they act on the entity bound at tap
 * time, not the one bound when they were attached. The subscribe tap also writes its result back
 * into that entity, which is how later binds show it.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.HomeTracker;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.StatusBarUtils;
import com.zaltatro.moe.base.utils.TimeUtils;
import com.zaltatro.moe.common.request.PromiseShootRequest;
import com.zaltatro.moe.h5.H5Activity;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.promise_shoot.entity.ShootPromiseEntity;
import com.zaltatro.moe.utils.AppConstants;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class ShootPromiseListAdapter2 extends TempletRecyclerViewAdapter {


    public ShootPromiseListAdapter2(SourcePath mSource, ArrayList<ShootPromiseEntity> list) {
        super(mSource, list);
    }

    @Override
    public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The superclass call runs before inflating. The adapter passes itself as the SourcePath,
        // which the holder's subscribe request sends along as sourceName.
        super.onCreateViewHolder(parent, viewType);
        View view = inflateLayout(parent, R.layout.item_shoot_promise_list2, false);
        return new ItemVH(view, this);
    }

    private class ItemVH extends TempletBaseVH<ShootPromiseEntity> {

        private FrescoDraweeView avatarView;
        private BoldTextView localTv;
        private BoldTextView contentTv;
        private FrescoDraweeView coserHeadIcon;
        private FrescoDraweeView cameristHeadIcon;
        private BoldTextView coserNameTv;
        private BoldTextView cameristNameTv;

        private TextView promiseNumTv;
        private TextView promiseTv;
        private TextView timeTv;

        private View promiseOneLayout;
        private View promiseTwoLayout;

        public ItemVH(View itemView, SourcePath sourceName) {
            super(itemView, sourceName);
        }

        @Override
        protected void findViews(View itemView) {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.avatar_icon);
            cameristHeadIcon = (FrescoDraweeView) itemView.findViewById(R.id.camerist_head_icon);
            coserHeadIcon = (FrescoDraweeView) itemView.findViewById(R.id.coser_head_icon);
            coserNameTv = (BoldTextView) itemView.findViewById(R.id.coser_name_tv);
            cameristNameTv = (BoldTextView) itemView.findViewById(R.id.camerist_name_tv);
            promiseNumTv = (TextView) itemView.findViewById(R.id.promise_num_tv);

            localTv = (BoldTextView) itemView.findViewById(R.id.local_tv);
            contentTv = (BoldTextView) itemView.findViewById(R.id.content_tv);
            promiseTv = (TextView) itemView.findViewById(R.id.promise_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            promiseNumTv = (TextView) itemView.findViewById(R.id.promise_num_tv);
            promiseOneLayout = itemView.findViewById(R.id.shoot_promise_one_layout);
            promiseTwoLayout = itemView.findViewById(R.id.shoot_promise_two_layout);
        }

        @Override
        protected void initViews() {
            // The two user blocks open the visitor page of the bound entity's coser and camerist
            // respectively; both users must be non-null when tapped.
            promiseOneLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), data.getCoser_user().getUserId(), "约拍列表页");

                }
            });
            promiseTwoLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    MoeVisitorActivity.startActivity(v.getContext(), data.getCamerist_user().getUserId(), "约拍列表页");

                }
            });

            // A tap anywhere else in the row opens the detail page in an H5 screen, whose URL is
            // built by putting the entity's dating id into the PAI_DETAIL_URL format.
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {

                    String url = String.format(AppConstants.PAI_DETAIL_URL, data.getDating_id());
                    H5Activity.startActivity(v.getContext(), url, "", true);
                }
            });


            promiseTv.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(final View v) {
                    // The tap is reported to the tracker before the request is sent, whatever the
                    // request's outcome.
                    HomeTracker.reportHomeSettingClick();
                    // On success the subscribed flag and subscribe_cnt are updated on the tapped
                    // entity, so a later rebind shows them; the views are updated directly while
                    // this row still shows that entity.
                    final ShootPromiseEntity entity = data;
                    PromiseShootRequest.create().fetchPromiseShoot(entity.getDating_id(), sourceName, new PromiseShootRequest.ValueCallback() {
                        @Override
                        public void onSuccess(int code) {
                            ToastUtils.show(v.getContext(), "预约成功");
                            entity.setIs_subscribe(1);
                            entity.setSubscribe_cnt(entity.getSubscribe_cnt() + 1);
                            if (data != entity) {
                                return;
                            }
                            promiseTv.setEnabled(false);
                            promiseTv.setText("已预约");
                            promiseNumTv.setText(entity.getSubscribe_cnt() + "人已预约");
                            promiseTv.setBackgroundResource(R.drawable.b_shape_shoot_promise_joined_bg);
                        }

                        // On failure only the server message is shown. The entity and the button
                        // keep their unsubscribed state, so the user can tap again.
                        @Override
                        public void onFailure(String msg) {
                            ToastUtils.show(v.getContext(), msg);
                        }
                    });
                }
            });
        }

        @Override
        protected void bindItem(int position) {
            // Margins are set on every bind, in both branches, because holders are recycled: a
            // holder first bound at position 0 would otherwise keep its 16 dp top margin at other
            // positions. Every row gets a 20 dp bottom margin.
            if (position == 0) {
                StatusBarUtils.setMargins(itemView, 0, DimenUtils.dpToPx(getContext(), 16.0F), 0, DimenUtils.dpToPx(getContext(), 20.0F));
            } else {
                StatusBarUtils.setMargins(itemView, 0, 0, 0, DimenUtils.dpToPx(getContext(), 20.0F));
            }

            // Only the first image is shown, requested at 100 by 136 dp; a null or empty image
            // list falls back to the default cover.
            if (data.getImages() != null && data.getImages().size() > 0) {
                avatarView.setImageUrlWithDpSize(data.getImages().get(0).getPath(), 100, 136);
            } else {
                avatarView.setImageResId(R.drawable.cover_picdefault_pic);
            }

            // Both branches set the enabled state, text and background, so a recycled holder never
            // keeps the subscribed look of its previous entity. An is_subscribe value of 1
            // disables the button.
            if (data.getIs_subscribe() == 1) {
                promiseTv.setEnabled(false);
                promiseTv.setText("已预约");
                promiseTv.setBackgroundResource(R.drawable.b_shape_shoot_promise_joined_bg);
            } else {
                promiseTv.setEnabled(true);
                promiseTv.setText("预约看片");
                promiseTv.setBackgroundResource(R.drawable.b_shape_shootpromise_order_one);
            }
            timeTv.setText(" " + TimeUtils.formatDate(data.getDating_time()));

            localTv.setText(" " + data.getCity());
            contentTv.setText(data.getContent());
            // Both users are dereferenced without checks, so every entity must carry a coser user
            // and a camerist user.
            coserHeadIcon.setImageUrlWithDpSize(data.getCoser_user().getAvatar(), 24, 24);
            cameristHeadIcon.setImageUrlWithDpSize(data.getCamerist_user().getAvatar(), 24, 24);
            coserNameTv.setText(data.getCoser_user().getNickname());
            cameristNameTv.setText(data.getCamerist_user().getNickname());
            // A positive count reads as "N人已预约", so 3 gives "3人已预约". Zero or a negative count
            // shows the invitation text instead.
            final String text = data.getSubscribe_cnt() > 0 ? data.getSubscribe_cnt() + "人已预约" : "期待你的预约~";
            promiseNumTv.setText(text);
        }


    }

}
