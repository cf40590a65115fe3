/*
 * Lists notice items of a single kind, binding each NewsBlockEntity through one holder type, VH,
 * inflated from item_system_message. VH shows the sender's avatar, identity icon, relative time
 * and content text. It then appends a clickable label picked by the content's click_type. Tapping
 * that label passes the content and the holder to NewsClickHandler.handleClick.
 */
package com.zaltatro.moe.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.common.span.ColorClickableSpan;
import com.zaltatro.moe.news.entity.NewsBlockEntity;
import com.zaltatro.moe.news.notice.NewsClickHandler;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.ArrayList;

public class BlockNotityAdapter extends TempletRecyclerViewAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemViewHolder, which returns the same holder type for every
        // viewType.
        return createItemViewHolder(parent, viewType);
    }

    public BlockNotityAdapter(SourcePath path, ArrayList<NewsBlockEntity> data) {
        super(path, data);
    }

    @Override
    public TempletBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        super.createItemViewHolder(parent, viewType);
        return new VH(inflater.inflate(R.layout.item_system_message, parent, false), this);
    }

    /**
     * Static, so it holds no reference to the adapter and works only from its own data field.
     */
    public static class VH extends TempletBaseVH<NewsBlockEntity> {
        private FrescoDraweeView avatarView;
        private ImageView vipIcon;
        private ReplysView contentView;
        private TextView timeText;

        public VH(View itemView, SourcePath path) {
            super(itemView, path);

        }

        @Override
        protected void findViews(View itemView) {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.iv_head);
            timeText = (TextView) itemView.findViewById(R.id.time);
            contentView = (ReplysView) itemView.findViewById(R.id.title);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        @Override
        protected void initViews() {

        }

        @Override
        protected void bindItem(int position) {
            avatarView.setCustomImgUrl(data.getSender_avatar());
            UserViewUtils.showCoserIconForIdentity(data.getIdentity(), vipIcon);

            // Seconds times 1000L gives milliseconds in long arithmetic; when the result is empty,
            // the label keeps whatever text it already had.
            String timeStr = DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis());
            if(!TextUtils.isEmpty(timeStr)){
                timeText.setText(timeStr);
            }
            // The content is set first and the link label is appended after it, so the label
            // always ends the text.
            contentView.setDynamicText(data.getContent().getContent());
            // Types 1 to 6, 8 to 13 and 115 share one label, while 116 and 14 each get their own;
            // any other type, 7 included, appends nothing and leaves the text without a link.
            int type = data.getContent().getClick_type();
            // 按点击类型追加可点击的链接文字
            switch (type){
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 115:
                    contentView.append(buildLinkText("去看看>>"));
                    break;

                case 116:
                    contentView.append(buildLinkText("查看详情>>"));
                    break;

                case 14:
                    contentView.append(buildLinkText("查看图片>>"));
                    break;

            }

        }

        /**
         * The span covers the whole label and uses SPAN_EXCLUSIVE_EXCLUSIVE, so text added at
         * either edge stays outside it; its colour comes from SkinManager's b_color_c8.
         */
        private SpannableString buildLinkText(String str){
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new ColorClickableSpan(SkinManager.getInstance().getColor(R.color.b_color_c8), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data is read at click time, so the handler uses the item currently bound to
                    // this holder; a null item makes the click do nothing.
                    if(data != null){
                        NewsClickHandler.handleClick(v.getContext(), data.getContent(),VH.this);
                    }
                }
            }), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }
}
