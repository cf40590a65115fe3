/*
 * Copy-link entry of the share panel: a tap reads the URL from the share Bundle, puts it on the
 * clipboard, shows a toast and posts a ShareEvent with status 0 and item type 10. A missing Bundle
 * or an empty URL copies nothing and posts status 1 instead.
 */
package com.zaltatro.fanxing.share.item;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.share.ShareInfoBuilder;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.share.menu.item.BaseShareItem;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

/**
 * Type 10: copies the share link to the clipboard. An empty link copies nothing and reports a
 * failure.
 */
public class CopyLinkShareItem extends BaseShareItem {

    public CopyLinkShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_icon_link;
    }

    @Override
    public String getTitle() {
        return "复制链接";
    }

    @Override
    public int getItemType() {
        return 10;
    }

    @Override
    public void onItemClick(Bundle args) {
        // A null Bundle counts as a missing link, so the Bundle is never dereferenced when null.
        String link = args != null ? args.getString(ShareInfoBuilder.KEY_URL) : null;
        if (TextUtils.isEmpty(link)) {
            EventBus.getDefault().post(new ShareEvent(1, 10, null));
            return;
        }
        ClipboardUtil.copyText(activity, link);
        ToastUtils.showToast(activity, R.string.fx_share_copy_url_success);
        // Posted only after the copy and toast calls have returned.
        EventBus.getDefault().post(new ShareEvent(0, 10, null));
    }
}
