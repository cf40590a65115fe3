/*
 * Renders one coser row in a list: it looks up the row's child views once, attaches click handlers
 * once, then fills the views from the bound CoserListEntity on each bind. A click anywhere on the
 * row opens the visitor screen for that entity's user, while the promise button has its own
 * listener and carries the user id as its tag. The promise button is hidden when the row's user id
 * equals the id returned by MoeUserDao.getUserIntegerID().
 */
package com.zaltatro.moe.promise_shoot.adapter.vh;

import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.StringUtils;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.promise_shoot.click.ShootSendPromiseClickListener;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

public class ShootCoserListNormalItemVH extends TempletBaseVH<CoserListEntity> {

    private FrescoDraweeView avatarView;
    private TextView promiseView;
    private TextView nicknameView;
    private TextView localView;
    private TextView fansNumView;
    private TextView likeNumView;
    private TextView signatureView;
    private TextView activeView;

    public ShootCoserListNormalItemVH(View root, SourcePath sourcePath) {
        super(root, sourcePath);
    }

    @Override
    protected void findViews(View root) {
        avatarView = (FrescoDraweeView) root.findViewById(R.id.avatar_icon);
        promiseView = (TextView) root.findViewById(R.id.promise_tv);
        nicknameView = (TextView) root.findViewById(R.id.nick_name_tv);
        localView = (TextView) root.findViewById(R.id.local_tv);
        fansNumView = (TextView) root.findViewById(R.id.fans_num_tv);
        likeNumView = (TextView) root.findViewById(R.id.like_num_tv);
        signatureView = (TextView) root.findViewById(R.id.signature_tv);
        activeView = (TextView) root.findViewById(R.id.active_str);

    }

    @Override
    protected void initViews() {
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The anonymous listener reads the data field when the click happens, not when the
                // listener is created, so after a rebind it opens the user of the row now shown.
                MoeVisitorActivity.startActivity(v.getContext(), data.getUser_id());
            }
        });
        // This one listener instance is attached for the life of the holder; row-specific state
        // reaches the button through the tag set in bindItem.
        promiseView.setOnClickListener(new ShootSendPromiseClickListener());
    }

    @Override
    protected void bindItem(int position) {
        // Overwritten on every bind, so the tag always holds the id of the row currently shown.
        promiseView.setTag(data.getUser_id());
        // Both branches set visibility, so a hidden state from an earlier bind is not carried
        // over; INVISIBLE, unlike GONE, keeps the button's space, so the row layout does not
        // shift.
        if (data.getUser_id() == MoeUserDao.getUserIntegerID()) {
            promiseView.setVisibility(View.INVISIBLE);
        } else {
            promiseView.setVisibility(View.VISIBLE);
        }
        // Shows the entity's post image URL in the avatar view, sized by the dp values 82 and 88.
        avatarView.setImageUrlWithDpSize(data.getPost_img_url(), 82, 88);
        nicknameView.setText(StringUtils.toHighlightHtml(data.getNickname()));
        localView.setText(" " + data.getCity());
        // Signature, fans and likes are each formatted after a fixed text label.
        signatureView.setText(String.format("签名：%s", data.getSignature()));
        fansNumView.setText(String.format("粉丝 %s", data.getFans()));
        likeNumView.setText(String.format("获应援 %s", data.getLikes()));
        activeView.setText(data.getActive_str());
    }
}
