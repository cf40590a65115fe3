package com.zaltatro.fanxing.share.item;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.filemanager.DownloadManager;
import com.zaltatro.fanxing.share.menu.item.BaseShareItem;
import com.zaltatro.shortvideoapp.R;

/**
 * Type 12: saves the video behind the share link to the phone. The panel passes the link in
 * "extra_key_VIDEO_LINK" and the folder in "extra_key_VIDEO_DOWNLOAD_DIR"; the download runs as a
 * video (type 1) item of DownloadManager, which VideoDownloadManager follows.
 */
public class LinkShareItem extends BaseShareItem {

    public LinkShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public int getIconResId() {
        return R.drawable.dk_pub_share_icon_save_80x80;
    }

    @Override
    public String getTitle() {
        return "保存本地";
    }

    @Override
    public int getItemType() {
        return 12;
    }

    @Override
    public void onItemClick(Bundle args) {
        if (args == null) {
            return;
        }
        String link = args.getString("extra_key_VIDEO_LINK");
        String dir = args.getString("extra_key_VIDEO_DOWNLOAD_DIR");
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(dir)) {
            return;
        }
        DownloadManager.getInstance(activity.getApplicationContext()).download(link, link, dir, 1);
    }
}
