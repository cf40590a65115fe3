/*
 * Shows reply notifications in a RecyclerView and picks one of two row layouts from each entry's
 * reply type. getItemViewType sends reply types up to 4 to VH. VH shows the sender, the elapsed
 * time and a summary of the reply and what it answers, and a tap opens the related post, plan,
 * wish or comment. All larger types go to UnKnowVH, which shows only the sender, badges and time.
 * Rows are recycled, so both holders set or reset every view they show on each bind. Tapping the
 * avatar in either holder opens the sender's visitor page.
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
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.common.view.CareView;
import com.zaltatro.moe.news.entity.NewsReplyEntity;
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.ArrayList;

// 回复UI
public class PostReplyAdapter extends TempletRecyclerViewAdapter<NewsReplyEntity> {


    public PostReplyAdapter(Context context, ArrayList<NewsReplyEntity> dataList, String path) {
        super(context, dataList,path);
    }


    /**
     * Maps the type from getItemViewType to a holder: 1 gets the full reply row and every other
     * value gets the reduced unknown row. UnKnowVH receives the adapter itself as its SourcePath,
     * which requires the adapter to be a SourcePath; VH is built from the view alone.
     */
    @Override
    public TempletBaseVH<NewsReplyEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent,viewType);
        if (viewType == 1) {
            return new VH(inflater.inflate(R.layout.item_community_post_reply, parent, false));
        }else{
            return new UnKnowVH(inflater.inflate(R.layout.item_news_unknow, parent, false),this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routed through createItemViewHolder so that both view types are built in one place.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Reply types up to 4 get the full row, and anything larger gets the reduced row. This
        // bound must stay in step with the cases in openTarget and bindItem and with the branch in
        // createItemViewHolder.
        if(dataList.get(position).getReply_type() <= 4){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Full reply row. Its view fields are looked up once and then reused for every entry the
     * holder is bound to, so bindItem must set or reset each view it uses.
     */
    public class VH extends TempletBaseVH<NewsReplyEntity> {
        private FrescoDraweeView photoView;
        private ImageView userVerifiedIcon;
        private TextView nameView, timeView;
        private CareView careView;
        protected TextView doWhatView;
        private TextView deleteView;
        private ReplysView contentView;
        private View sourceLayout;
        private TextView sourceClassView;
        private ReplysView titleView;
        private LinearLayout identityLayout;

        public VH(View itemView) {
            super(itemView);
        }

        /**
         * initialize looks up the views this row shares with the reduced row; the summary, source,
         * title and badge views exist only in the reply layout and are looked up here.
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
            deleteView = (TextView) containView.findViewById(R.id.delete);
            timeView = (TextView) containView.findViewById(R.id.time);
            careView = (CareView) containView.findViewById(R.id.care_tv);
        }

        /**
         * Needs sourceLayout and photoView, so findViews must already have run. The whole row and
         * the source block lead to the same target. The avatar opens the sender's page instead and
         * does nothing while no entry is bound.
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
         * Picks the destination from the reply type. It does nothing when there is no entry, when
         * the entry has no content, or when the type matches no case; types 0 or below still get
         * this row but do nothing on a tap. Types 2 and 4 both open the comment detail for
         * reply_id, and type 4 adds a leading true argument.
         */
        private void openTarget() {
            if (data == null) {
                return;
            }
            if(data.getContent() == null){
                return;
            }
            switch (data.getReply_type()){
                case 1:
                    //回复了你的帖子
                    AppNavigator.openPostDetailFromFeed(itemView.getContext(), data.getContent().getPost_id(), null,data.getContent().getPost_type(), 7);
                    break;
                // For a plan reply, obj_type chooses the screen: 0 opens the plan pick detail, 1
                // the wish detail and 2 the wish photo detail, all with the same source label. Any
                // other value shows a toast asking the user to upgrade the app.
                case 3:
                    //回复了你的企划
                    if(data.getContent().getObj_type() == 0){
                        PlanPickDetailActivity.toStartActivity(itemView.getContext(),data.getContent().getObj_id(), "消息_" + "回复");
                    }else if(data.getContent().getObj_type() == 1){
                        AppNavigator.openWishDetailDefault(itemView.getContext(), data.getContent().getObj_id(),"消息_" + "回复");
                    }else if(data.getContent().getObj_type() == 2){
                        AppNavigator.openWishPhotoDetail(itemView.getContext(), data.getContent().getObj_id(),"消息_" + "回复");
                    }else{
                        ToastUtils.show(itemView.getContext(), "暂不支持，请升级最新版本app");
                    }
                    break;
                case 2:
                    AppNavigator.openCommentDetail(itemView.getContext(), data.getContent().getReply_id(),"",null,1);
                    break;
                case 4:
                    AppNavigator.openCommentDetail(true, itemView.getContext(), data.getContent().getReply_id(),"",null,1);
                    break;
            }
        }

        /**
         * Resets the shared views on every bind. Medals are removed before being added again, so a
         * recycled row does not keep the previous sender's badges. The follow view is hidden and
         * the action text is emptied.
         */
        @Override
        protected void bindItem(int position) {
            photoView.setImageUrlWithDpSize(data.getSender_avatar(), 40, 40);
            nameView.setText(data.getSender_nickname());
            identityLayout.removeAllViews();
            UserViewUtils.addMedalsView(identityLayout, data.getIdentity());
            UserViewUtils.showCoserIconForIdentity(data.getIdentity(), userVerifiedIcon);
            careView.setVisibility(View.GONE);
            // create_time is taken as seconds and scaled to milliseconds before it is compared
            // with the current clock. The 1000L literal makes the product a long, so 90 seconds
            // becomes 90000 ms.
            timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
            doWhatView.setText("");
            // A null content maps to 0, which matches no case, so no branch reads from it.
            switch (data.getContent() == null ? 0 : data.getReply_type()) {
                case 1:
                    //回复了你的帖子
                    sourceClassView.setText("贴子:");
                    titleView.setText(String.format("《%s》", data.getContent().getPost_title()));
                    // The summary is the reply text, or empty when there is none. It then gets one
                    // audio marker when a recording is present; otherwise it gets one image marker
                    // per attached image, so the recording wins over images. Text "hi" with no
                    // recording and two images gives "hi[图片][图片]".
                    StringBuilder sb = new StringBuilder(!TextUtils.isEmpty(data.getContent().getContent()) ? data.getContent().getContent(): "");
                    if(!TextUtils.isEmpty(data.getContent().getReply_record())){
                        sb.append("[录音]");
                    }else if(data.getContent().getReply_image() != null && data.getContent().getReply_image().length > 0){
                        for (int i = 0; i < data.getContent().getReply_image().length; i++) {
                            sb.append("[图片]");
                        }
                    }
                    contentView.setDynamicText(sb.toString());
                    break;
                // For comment replies the roles swap: the content view shows the original comment
                // and the title view shows the new reply with its markers.
                case 2:
                case 4:
                    sourceClassView.setText("回复:");
                    contentView.setText(data.getContent().getContent());

                    sb = new StringBuilder(!TextUtils.isEmpty(data.getContent().getReply_content()) ? data.getContent().getReply_content() : "");
                    if(!TextUtils.isEmpty(data.getContent().getReply_record())){
                        sb.append("[录音]");
                    }else if(data.getContent().getReply_image() != null && data.getContent().getReply_image().length > 0){
                        for (int i = 0; i < data.getContent().getReply_image().length; i++) {
                            sb.append("[图片]");
                        }
                    }
                    titleView.setDynamicText(sb.toString());
                    break;
                case 3:
                    //回复了你的企划
                    sourceClassView.setText("企划:");
                    // The plan case also takes its title from post_title and builds the content
                    // with the same marker rules as the post case.
                    titleView.setText(String.format("《%s》", data.getContent().getPost_title()));
                    sb = new StringBuilder(!TextUtils.isEmpty(data.getContent().getContent()) ? data.getContent().getContent() : "");
                    if(!TextUtils.isEmpty(data.getContent().getReply_record())){
                        sb.append("[录音]");
                    }else if(data.getContent().getReply_image() != null && data.getContent().getReply_image().length > 0){
                        for (int i = 0; i < data.getContent().getReply_image().length; i++) {
                            sb.append("[图片]");
                        }
                    }
                    contentView.setDynamicText(sb.toString());
                    break;
            }
        }
    }

    /**
     * Reduced row for reply types above 4. It shows only the sender, badges and time, and reacts
     * only to avatar taps.
     */
    public class UnKnowVH extends TempletBaseVH<NewsReplyEntity> {

        private FrescoDraweeView photoView;
        private ImageView userVerifiedIcon;
        private TextView nameView, timeView;
        private TextView doWhatView;
        private CareView careView;
        private LinearLayout identityLayout;

        public UnKnowVH(View itemView, SourcePath path) {
            super(itemView, path);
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


        @Override
        protected void bindItem(int position) {
            // The avatar here is sized at 50 pixels, while the full row sizes it at 40 dp.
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
