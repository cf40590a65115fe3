/*
 * Shows like notifications in a RecyclerView; like types up to 3 get the full row VH and all
 * larger types get the reduced UnKnowVH. VH labels the entry as support for a post or a like on a
 * reply and summarises the liked text. A tap on VH opens the post or comment detail. UnKnowVH
 * shows only the sender, badges and time. Both reset their shared views on every bind, and tapping
 * the avatar in either opens the sender's visitor page.
 */
package com.zaltatro.moe.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.news.entity.NewsLikeEntity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.ArrayList;

//赞扬UI
public class PraiseAdapter extends TempletRecyclerViewAdapter<NewsLikeEntity> {

    public PraiseAdapter(Context context, ArrayList<NewsLikeEntity> dataList, String path) {
        super(context, dataList,path);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * View type 1 gets the praise row and any other value gets the unknown row. The adapter is
     * passed to both holders as their SourcePath.
     */
    @Override
    public TempletBaseVH<NewsLikeEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent,viewType);
        if (viewType == 1) {
            return new VH(inflater.inflate(R.layout.item_news_praise, parent, false),this);
        }else{
            return new UnKnowVH(inflater.inflate(R.layout.item_news_unknow, parent, false),this);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * The bound of 3 must match the cases handled in VH's openTarget and bindItem; any like type
     * above it falls to the reduced row.
     */
    @Override
    public int getItemViewType(int position) {
        if(dataList.get(position).getLike_type() <= 3){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Full praise row. Its view fields are looked up once and reused across the entries a recycled
     * holder shows.
     */
    public class VH extends TempletBaseVH<NewsLikeEntity> {
        private FrescoDraweeView photoView;
        private ImageView userVerifiedIcon;
        private TextView nameView, timeView;
        private CareView careView;
        protected TextView doWhatView;
        private ReplysView contentView;
        private View sourceLayout;
        private TextView sourceClassView;
        private ReplysView titleView;
        private LinearLayout identityLayout;

        public VH(View itemView,SourcePath path) {
            super(itemView,path);
        }

        /**
         * Shared views come from initialize; the summary, source, title and badge views belong
         * only to the praise layout.
         */
        @Override
        protected void findViews(View itemView) {
            initialize(itemView);
            contentView = (ReplysView) itemView.findViewById(R.id.content);
            sourceLayout = itemView.findViewById(R.id.src_layout);
            sourceClassView = (TextView) itemView.findViewById(R.id.src_class);
            titleView = (ReplysView) itemView.findViewById(R.id.title);
            identityLayout = (LinearLayout) itemView.findViewById(R.id.v_certificate_layout);
        }

        protected void initialize(View containView) {
            photoView = (FrescoDraweeView) containView.findViewById(R.id.photo);
            nameView = (TextView) containView.findViewById(R.id.name);
            userVerifiedIcon = (ImageView) containView.findViewById(R.id.user_v);
            doWhatView = (TextView) containView.findViewById(R.id.do_what);
            timeView = (TextView) containView.findViewById(R.id.time);
            careView = (CareView) containView.findViewById(R.id.care_tv);
        }

        /**
         * Needs sourceLayout and photoView found in findViews. The row and the source block use
         * the same navigation. The avatar click is skipped while no entry is bound.
         */
        @Override
        protected void initViews() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTarget();
                }
            });
            sourceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTarget();
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    AppNavigator.openVisitorPageById(itemView.getContext(), data.getSender_id());
                }
            });
        }

        /**
         * Type 1 opens the post detail for post_id. Types 2 and 3 both open the comment detail for
         * reply_id, and type 3 adds a leading true argument. Types 0 or below reach this row but
         * match no case, so a tap does nothing. This method expects a bound entry that has
         * content.
         */
        private void openTarget() {
            switch (data.getLike_type()) {
                case 1:
                    //支持了你的贴子
                    AppNavigator.openPostDetailFromFeed(itemView.getContext(), data.getContent().getPost_id(), null,data.getContent().getPost_type(), 7);
                    break;
                case 3:
                    AppNavigator.openCommentDetail(true, itemView.getContext(), data.getContent().getReply_id(),"",null,1);
                    break;
                case 2:
                    AppNavigator.openCommentDetail(itemView.getContext(), data.getContent().getReply_id(),"",null,1);
                    break;
            }
        }

        /**
         * Badges are cleared before being re-added and the follow view is hidden, so a recycled
         * row shows nothing from its previous entry.
         */
        @Override
        protected void bindItem(int position) {

            photoView.setImageUrlWithPixelSize(data.getSender_avatar(), 50, 50);
            nameView.setText(data.getSender_nickname());
            identityLayout.removeAllViews();
            UserViewUtils.addMedalsView(identityLayout, data.getIdentity());
            UserViewUtils.showCoserIconForIdentity(data.getIdentity(), userVerifiedIcon);
            careView.setVisibility(View.GONE);
            // Seconds are scaled to milliseconds in long arithmetic before being compared with
            // now; 120 becomes 120000.
            timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
            doWhatView.setText("");
            switch (data.getLike_type()) {
                case 1:
                    //支持了你的贴子
                    contentView.setDynamicText("支持了你的贴子");
                    sourceClassView.setText("贴子:");
                    // For a post like, the title shows the liked content wrapped in 《》, so "cat"
                    // becomes "《cat》".
                    titleView.setDynamicText(String.format("《%s》", data.getContent().getContent()));
                    break;
                case 2:
                case 3:
                    //点赞了你的回复
                    contentView.setDynamicText("点赞了你的回复");
                    sourceClassView.setText("回复:");
                    // The summary is the text, or empty when there is none. It then gets one audio
                    // marker if a recording exists; otherwise it gets one image marker per image.
                    // Text "ok" with three images gives "ok[图片][图片][图片]".
                    StringBuilder sb = new StringBuilder(!TextUtils.isEmpty(data.getContent().getContent()) ? data.getContent().getContent() : "");
                    if(!TextUtils.isEmpty(data.getContent().getReply_record())){
                        sb.append("[录音]");
                    }else if(data.getContent().getReply_image() != null && data.getContent().getReply_image().length > 0){
                        for (int i = 0; i < data.getContent().getReply_image().length; i++) {
                            sb.append("[图片]");
                        }
                    }
                    titleView.setDynamicText(sb.toString());
                    break;
            }
        }
    }

    /**
     * Reduced row for like types above 3. It shows the sender, badges and time, and only the
     * avatar reacts to taps.
     */
    public class UnKnowVH extends TempletBaseVH<NewsLikeEntity> {

        private FrescoDraweeView photoView;
        private ImageView userVerifiedIcon;
        private TextView nameView, timeView;
        private TextView doWhatView;
        private CareView careView;
        private LinearLayout identityLayout;

        public UnKnowVH(View itemView,SourcePath path) {
            super(itemView,path);
        }

        protected void initialize(View containView) {
            photoView = (FrescoDraweeView) containView.findViewById(R.id.photo);
            nameView = (TextView) containView.findViewById(R.id.name);
            userVerifiedIcon = (ImageView) containView.findViewById(R.id.user_v);
            doWhatView = (TextView) containView.findViewById(R.id.do_what);
            timeView = (TextView) containView.findViewById(R.id.time);
            careView = (CareView) containView.findViewById(R.id.care_tv);
            identityLayout = (LinearLayout) containView.findViewById(R.id.v_certificate_layout);
        }

        @Override
        protected void findViews(View itemView) {
            initialize(itemView);
        }

        @Override
        protected void initViews() {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data == null) {
                        return;
                    }
                    AppNavigator.openVisitorPageById(itemView.getContext(), data.getSender_id());
                }
            });
        }

        /**
         * Uses the same reset order as VH, so recycled rows drop old badges and action text, and
         * it sizes the avatar at 50 pixels.
         */
        @Override
        protected void bindItem(int position) {

            photoView.setImageUrlWithPixelSize(data.getSender_avatar(), 50, 50);
            nameView.setText(data.getSender_nickname());
            identityLayout.removeAllViews();
            UserViewUtils.addMedalsView(identityLayout, data.getIdentity());
            UserViewUtils.showCoserIconForIdentity(data.getIdentity(), userVerifiedIcon);
            careView.setVisibility(View.GONE);
            timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
            doWhatView.setText("");
        }
    }
}
