/*
 * Shows a user's share card (avatar, nickname, certification badge, account id, work count and QR
 * code) in a full-screen popup and can save that card as an image. The constructor inflates the
 * layout and caches the view references that every other method uses. Callers should set the QR
 * bitmap before fillData, because fillData only copies whichever bitmap is already held.
 * showLoading and hideLoading switch between the loading view and the card. captureContent draws
 * the card to a bitmap and saves it to a file, and dismiss hides both views, so the next show
 * displays nothing until one of the switch methods runs.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.capture.ImageCompressor;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.fanxing.shortvideo.utils.ImageUtil;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class MineSharePopupWindow extends PopupWindow {
    private Context context;
    private View rootLayout;
    private View contentLayout;
    private SVFrescoImageView avatarView;
    private ImageView avatarLabelView;
    private TextView usernameView;
    private TextView accountView;
    private TextView songCountView;
    private ImageView qrCodeView;
    private Bitmap qrBitmap;
    private View loadingLayout;

    public MineSharePopupWindow(Context context) {
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside the popup do not dismiss it.
        setOutsideTouchable(false);
        // The view is inflated without a parent, so the popup's width and height set above decide
        // its size on screen.
        View contentView = LayoutInflater.from(context).inflate(R.layout.fx_sv_mine_share_popup_window_layout, null);
        setContentView(contentView);
        initViews(contentView);
    }

    private void initViews(View contentView) {
        rootLayout = contentView.findViewById(R.id.mine_share_root_layout);
        contentLayout = contentView.findViewById(R.id.mine_share_content_layout);
        avatarView = contentView.findViewById(R.id.mine_share_avatar_iv);
        avatarLabelView = contentView.findViewById(R.id.mine_share_avatar_singer_label);
        usernameView = contentView.findViewById(R.id.mine_share_username);
        accountView = contentView.findViewById(R.id.mine_share_account);
        songCountView = contentView.findViewById(R.id.mine_share_song_count);
        qrCodeView = contentView.findViewById(R.id.mine_share_qa_code);
        loadingLayout = contentView.findViewById(R.id.fx_common_loading_layout);
    }

    /**
     * 填充数据
     *
     * @param sharedUserInfo 用户信息
     */
    public void fillData(SVMineHomeEntity sharedUserInfo, boolean isAttach) {
        // A null entity leaves all views as they were, including any earlier user's data.
        if (sharedUserInfo == null) {
            return;
        }
        //头像
        int avatarRoundCorner = context.getResources().getColor(R.color.dk_white);
        int cornerRadius = DisplayUtils.dip2px(context, 2);
        ImageUtil.loadAvatar(avatarView, sharedUserInfo.img,
                R.drawable.dk_pub_label_icon_head3_160x160, R.drawable.dk_pub_label_icon_head3_160x160, avatarRoundCorner, cornerRadius, "200x200");


        //昵称
        usernameView.setText(sharedUserInfo.nick_name);
        // Verified singers get both the label over the avatar and a badge to the right of the
        // nickname. The else branch clears both, so a reused popup never keeps the badge from an
        // earlier user.
        if (sharedUserInfo.isSingerStatus()) {//认证
            avatarLabelView.setVisibility(View.VISIBLE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.dk_singer_authentication);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            usernameView.setCompoundDrawables(null, null, drawable, null);
            usernameView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 3));
        } else {
            avatarLabelView.setVisibility(View.GONE);
            usernameView.setCompoundDrawables(null, null, null, null);
        }

        //账号
        accountView.setText(context.getResources().getString(R.string.sv_mine_share_account_id, sharedUserInfo.kugou_id + ""));
        //总创作数
        String opus = isAttach ? sharedUserInfo.attach + "" : sharedUserInfo.opus;
        songCountView.setText(context.getResources().getString(R.string.sv_mine_share_song_count, opus));
        //二维码
        if (qrBitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(qrBitmap);
            qrCodeView.setImageDrawable(bitmapDrawable);
        }
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    /**
     * 内容截图捕获
     */
    public CaptureResult captureContent() {
        // The bitmap takes rootLayout's measured size, so the popup must already be laid out:
        // createBitmap rejects a zero width or height. Only contentLayout is drawn into it, and
        // any area it does not cover stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        contentLayout.draw(canvas);
        CaptureResult result = null;
        if (bitmap != null) {
            // The bitmap is saved to a file, and the returned result carries both the bitmap and
            // the name from saveToFile.
            String captureName = ImageCompressor.saveToFile(bitmap);
            result = new CaptureResult(bitmap, captureName);
        }
        return result;
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
    }

    public void setBottomMargin(int bottomMargin) {
        if (rootLayout != null) {
            // The cast assumes rootLayout's parent is a RelativeLayout. The params are edited in
            // place, so the margin applies on the next layout pass.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
        }
    }

    @Override
    public void dismiss() {
        // Both views are hidden after dismissal, so a reopened popup starts blank until
        // showLoading or hideLoading is called.
        super.dismiss();
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }
}
