/*
 * Builds and shows share dialogs for the page in the host's WebView and passes the chosen share to
 * a ShareTarget. The constructor exposes JavaWebShare to page scripts. share() injects a script
 * that reads the page's share config and calls back with a fresh callback id. A valid callback
 * clears that id and posts the JSON to the UI handler, which ends in showShareDialog. If no
 * callback arrives within 300 ms, timeoutRunnable shows the default list instead. A tap on an item
 * goes through performShare, which finds an image and then calls doShare to fill a
 * ShareInfoBuilder. The shared shareDone flag stops the dismiss listeners from sending message 9
 * after a completed share. A non-null shareBitmap switches the flow to image sharing.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.shortvideo.common.utils.ClickUtil;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.share.ShareInfoBuilder;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.share.ShareTarget;
import com.zaltatro.shortvideoapp.R;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper
{
    /**
     * Supplies the activity, the WebView and the first loaded image URL, and receives messages 9
     * and 14 from the dismiss listeners and performShare.
     */
    private BrowserHost host;
    private Activity activity;
    private ShareManager shareManager;
    /**
     * Created on the first showLoading call and kept for reuse afterwards.
     */
    private Dialog loadingDialog = null;
    /**
     * Id of the one outstanding script request, or null when none is waiting. It is read and
     * cleared under this object's monitor because the JS bridge methods and the timeout race to
     * consume it, and only the first one to clear it acts.
     */
    private String pendingCallbackId = null;
    /**
     * Created at construction, so it posts to the constructing thread's looper. It carries both
     * the timeout and the callback results.
     */
    private Handler handler = new Handler();
    /**
     * When set, the default dialog hides item type 2, performShare uses it as the thumbnail, and
     * doShare forces type 2 with shareImageUrl as the image path.
     */
    private Bitmap shareBitmap;
    private String shareImageUrl;
    /**
     * Set just before a dialog is dismissed after a share has been handed off, so the dismiss
     * listener skips message 9. It is reset each time a dialog is built.
     */
    private boolean shareDone = false;
    /** 分享方法名和分享类型的对应关系 */
    private static final String[] shareMethodNames = new String[]{"onShareWechat","onShareTimeline","onShareQQ","onShareQzone","onShareSina", "onShareImage"};
    /**
     * Read by index alongside shareMethodNames, so both arrays must keep the same length and
     * order; for example "onShareQQ" at index 2 maps to type 1.
     */
    private static final int[] shareTypes = new int[]{3,4,1,2,5, 11};
    /**
     * If a callback already consumed the id, this does nothing. Otherwise it clears the id, so a
     * late callback is ignored, and shows the default list.
     */
    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (ShareHelper.this)
            {
                if (pendingCallbackId == null)
                {
                    return;
                }
                pendingCallbackId = null;
            }
            showShareDialog(null);
        }
    };

    /**
     * The bridge is registered only if a WebView exists at this point, and it is exposed to
     * scripts as window.fxshare.
     */
    public ShareHelper(BrowserHost host)
    {
        this.host = host;
        this.activity = host.getActivity();
        shareManager = AppContext.getShareManager(activity);
        WebView webview = host.getWebView();
        if(webview != null) {
            webview.addJavascriptInterface(new JavaWebShare(), "fxshare");
        }
    }

    /**
     * Does nothing when the share manager is missing or unavailable, or when there is no WebView.
     */
    public void share()
    {
        if (shareManager == null || !shareManager.isAvailable()) {
            return;
        }
        WebView webview = host.getWebView();
        if(webview == null) {
            return;
        }
        // Clearing this stops an earlier screenshot share from turning this page share into an
        // image share.
        this.shareBitmap = null;
        String url = webview.getUrl();
        synchronized (this)
        {
            // A new id per call means any callback still pending from an earlier call fails the id
            // check and is dropped.
            pendingCallbackId = UUID.randomUUID().toString();
        }
        // On this host the script reads the page globals msg_title, msg_desc, msg_link and
        // msg_cdn_url; elsewhere it reads fxShareConfig. If the script throws, for example because
        // a global is undefined, no callback comes and the timeout shows the default list.
        if (url != null && (url.startsWith("http://mp.weixin.qq.com") || url.startsWith("https://mp.weixin.qq.com")))
        {
            webview.loadUrl("javascript:window.fxshare.callbackmp(JSON.stringify({\"title\":msg_title.toString(),\"desc\":msg_desc.toString(),\"link\":msg_link.toString(),\"image\":msg_cdn_url.toString()}),\""+pendingCallbackId+"\")");
        }
        else
        {
            webview.loadUrl("javascript:window.fxshare.callbackshare(JSON.stringify(fxShareConfig),\""+pendingCallbackId+"\")");
        }
        // Removing before posting keeps at most one timeout queued when share() is called again
        // quickly.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 300);
    }

    /**
     * Cancels the timeout before showing the dialog. Malformed JSON leaves jsonObject null, which
     * leads to the default list.
     */
    private void showShareFromJson(String param)
    {
        handler.removeCallbacks(timeoutRunnable);
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(param);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        showShareDialog(jsonObject);
    }

    /**
     * Linear lookup by position. It returns null for an unknown name; it can also return whatever
     * getShareTarget yields, which may be null.
     */
    private ShareTarget findShareTarget(String name) {
        for (int i = 0; i < shareMethodNames.length; i++)
        {
            if (shareMethodNames[i].equals(name)) {
                return shareManager.getShareTarget(shareTypes[i]);
            }
        }
        return null;
    }

    /**
     * Puts the helper in image mode and shows the default list, since no page config is passed.
     */
    public void shareBitmap(Bitmap bitmap, String url) {
        shareBitmap = bitmap;
        shareImageUrl = url;
        showShareDialog(null);
    }


    //截取屏幕的分享弹框
    public void showCaptureDialog(final Bitmap bitmap, String url, final JSONObject shareObject) {
        if (shareManager == null || !shareManager.isAvailable()) {
            return;
        }
        shareDone = false;
        shareBitmap = bitmap;
        shareImageUrl = url;
        final Dialog dialog = new ThemedDialog(activity, R.style.Fanxing_LiveRoom_Dialog);

        Resources res = activity.getResources();

        //计算窗口的高度
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();
        int maxWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dip2px(activity, 80.F);
        int maxHieht = (int) (DisplayUtils.getScreenHeight(activity) - DisplayUtils.getStatusBarHeight(activity) - res.getDimension(R.dimen.dk_capture_hint_height) - res.getDimension(R.dimen.dk_capture_btm_margin) - 120);

        int dialogWidth =  maxWidth;
        int dialogHeight = (int) (maxWidth * 1.0 / imageWidth * imageHeight + res.getDimension(R.dimen.dk_capture_btm_bar_height));
        if (dialogHeight > maxHieht) {
            dialogWidth = (int) ((maxHieht -  res.getDimension(R.dimen.dk_capture_btm_bar_height)) * 1.0 / imageHeight * imageWidth);
            dialogHeight = maxHieht;
        }
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fx_sv_capture_layout, null);
        ((ImageView) view.findViewById(R.id.fx_sv_screen_image)).setImageBitmap(bitmap);
        view.findViewById(R.id.fx_sv_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final SvHorizontalListView gridView = (SvHorizontalListView) view.findViewById(R.id.fx_sv_capture_share_lv);
        int gridItemWidth = DisplayUtils.dip2px(activity, 50.F);
        // Each list item gets a quarter of the dialog width, but never less than 50dp; for the 787
        // px example that is 196 px.
        int tempItemWidth = dialogWidth / 4;
        gridItemWidth = tempItemWidth > gridItemWidth ? tempItemWidth : gridItemWidth;
        final ShareItemAdapter adapter = new ShareItemAdapter(gridItemWidth);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performShare(dialog, shareObject, (ShareTarget) adapter.getItem(position));
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        // Message 9 goes to the host only when the dialog closes without a share, for example
        // through the close button, an outside touch or back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (shareDone)
                {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = 9;
                host.sendMessage(msg);
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 显示配置的分享框，没有配置时显示默认的分享
     * @param data 分享信息数据
     */
    public void showShareDialog(JSONObject data)
    {
        if (shareManager == null || !shareManager.isAvailable()) {
            return;
        }
        shareDone = false;
        boolean success = false;
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        final Dialog dialog = new ThemedDialog(activity, R.style.Fanxing_LiveRoom_Dialog);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fx_liveroom_share_layout, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (shareDone)
                {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = 9;
                host.sendMessage(msg);
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        final GridLayout gridlayout = (GridLayout) view.findViewById(R.id.gridlayout);
        // Each cell takes an equal share of the full screen width, so the items fill exactly one
        // row of the grid's columns.
        int gridItemWidth = screenWidth / gridlayout.getColumnCount();
        if (data != null)
        {
            JSONArray shareList = data.optJSONArray("shareList");
            if (shareList != null)
            {
                for (int i = 0; i < shareList.length(); i ++)
                {
                    String type = shareList.optString(i);
                    if (TextUtils.isEmpty(type))
                    {
                        continue;
                    }
                    JSONObject shareData = data.optJSONObject(type);
                    if(shareData == null) {
                        continue;
                    }
                    ShareTarget target = findShareTarget(type);
                    if(target == null) {
                        continue;
                    }
                    addShareItem(dialog, gridlayout, gridItemWidth, target, shareData);
                    success = true;
                }
            }
        }
        // This path also runs when data has a shareList but none of its entries was usable.
        if (!success)
        {
            List<ShareTarget> list = shareManager.getShareTargets(3, 4, 1, 2, 5);
            for (ShareTarget target : list) {
                //有位图时不显示QQ空间
                if (shareBitmap != null && target.getItemType() == 2) {
                    continue;
                }
                addShareItem(dialog, gridlayout, gridItemWidth, target, null);
            }
        }
        dialog.show();
    }

    /**
     * The click passes shareData on to performShare; it is null for default items, which then fall
     * back to the page's own URL and title.
     */
    private void addShareItem(final Dialog dialog, GridLayout parent, int itemWidth, final ShareTarget target, final JSONObject shareData) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View shareItemView = layoutInflater.inflate(R.layout.fx_common_share_item_layout, parent, false);
        shareItemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A second tap right after the first does nothing and the dialog stays open.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                performShare(dialog, shareData, target);
            }
        });
        ImageView imageView = (ImageView) shareItemView.findViewById(R.id.share_icon);
        TextView textView = (TextView) shareItemView.findViewById(R.id.share_text);
        imageView.setImageResource(target.getIconResId());
        textView.setText(target.getTitle());
        // Sets a 12dp top margin on each cell so the rows are spaced apart.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        GridLayout.LayoutParams gridLp = new GridLayout.LayoutParams(lp);
        gridLp.topMargin = space;
        parent.addView(shareItemView, gridLp);
    }

    /**
     * Returns without sharing when the WebView is gone.
     */
    private void doShare(ShareTarget target, JSONObject shareData, String image, Bitmap bm) {
        WebView webView = host.getWebView();
        if(webView == null) {
            return;
        }
        String title = null;
        String desc = null;
        String url = null;

        ShareInfoBuilder builder = ShareInfoBuilder.create();
        if(shareData != null)
        {
            try
            {
                // Each of link, title and desc is read separately; a missing key throws, leaves
                // that value null and does not stop the other reads. Html.fromHtml turns entities
                // such as &amp; into plain text.
                url = shareData.getString("link");
                url = Html.fromHtml(url).toString();
            }
                catch (JSONException ignored)
            {
            }
            try
            {
                title = shareData.getString("title");
                title = Html.fromHtml(title).toString();
            }
            catch (JSONException ignored)
            {
            }
            try
            {
                desc = shareData.getString("desc");
                desc = Html.fromHtml(desc).toString();
            }
            catch (JSONException ignored)
            {

            }
            if(shareData.has("musicLowBandUrl")) {
                try
                {
                    builder.setLowBandUrl(shareData.getString("musicLowBandUrl"));
                }
                catch (JSONException e)
                {
                }
            }
            // When both keys are present, the video URL is set last and replaces the music URL.
            if(shareData.has("videoLowBandUrl")) {
                try
                {
                    builder.setLowBandUrl(shareData.getString("videoLowBandUrl"));
                }
                catch (JSONException e)
                {
                }
            }
            if(shareData.has("type")) {
                builder.setType(shareData.optInt("type"));
            }
        }
        // Empty values fall back in order: url to the WebView's URL, title to the WebView's title,
        // and desc to the final title.
        if(TextUtils.isEmpty(url)) {
            url = webView.getUrl();
        }
        if(TextUtils.isEmpty(title)) {
            title = webView.getTitle();
        }
        if(TextUtils.isEmpty(desc)) {
            desc = title;
        }

        builder.setUrl(url)
                .setTitle(title)
                .setContent(desc)
                .setThumbBitmap(bm)
                .setImageUrl(image).build();
        // Image mode overrides any type taken from shareData.
        if (shareBitmap != null) {
            builder.setType(2).setImagePath(shareImageUrl);
        }
        target.onItemClick(builder.build());
    }

    /**
     * The first key in shareMethodNames order that is present in data wins, even if its value is
     * not an object. No dialog is involved, so shareDone and message 9 are untouched.
     */
    public void dispatchShare(JSONObject data) {
        if(data == null) {
            return;
        }
        ShareTarget target = null;
        JSONObject shareData = null;
        for (String type : shareMethodNames) {
            if(data.has(type)) {
                target = findShareTarget(type);
                shareData = data.optJSONObject(type);
                break;
            }
        }
        if(target != null && shareData != null) {
            performShare(null, shareData, target);
        }
    }


    /**
     * Item type 11 does no sharing here: it closes the dialog and hands the raw shareData to the
     * host as message 14. Other types choose an image in this order: the data's "image", then the
     * screenshot in image mode, then the host's first loaded image, then the favicon, then the
     * launcher icon.
     */
    private void performShare(final Dialog dialog, final JSONObject shareData, final ShareTarget target) {
        if(target.getItemType() == 11) {
            if(dialog != null) {
                shareDone = true;
                dialog.dismiss();
            }
            Message msg = Message.obtain();
            msg.what = 14;
            msg.obj = shareData;
            host.sendMessage(msg);
            return;
        }
        String imageSrc = null;
        if(shareData != null) {
            try
            {
                // A missing "image" key throws and leaves imageSrc null, so the fallbacks below
                // apply.
                imageSrc = shareData.getString("image");
                imageSrc = Html.fromHtml(imageSrc).toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // In image mode the page image URL is still passed on, but the thumbnail is always the
        // screenshot, and nothing is downloaded.
        if(shareBitmap != null) {
            doShare(target, shareData, imageSrc, shareBitmap);
            if(dialog != null) {
                shareDone = true;
                dialog.dismiss();
            }
            return;
        }
        if(TextUtils.isEmpty(imageSrc)) {
            imageSrc = host.getFirstLoadImageUrl();
        }
        if(TextUtils.isEmpty(imageSrc)) {
            Bitmap bm = null;
            WebView webView = host.getWebView();
            if(webView != null) {
                bm = webView.getFavicon();
            }
            if(bm == null) {
                //使用默认icon
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sv_ic_launcher);
            }
            //使用icon分享
            doShare(target, shareData, null, bm);
            if(dialog != null) {
                shareDone = true;
                dialog.dismiss();
            }
        } else {
            // The dialog stays open during the download, and the loading indicator covers the wait
            // until a listener method dismisses both.
            showLoading();
            //需要下载图片才能分享
            final String urlForShare = imageSrc;
            AppContext.getImageLoader().loadImage(imageSrc, new EmptyImageLoadingListener()
            {
                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason)
                {
                    WebView webView = host.getWebView();
                    if(webView == null) {
                        return;
                    }
                    // On a failed download the favicon becomes the thumbnail; it can be null.
                    Bitmap bm = webView.getFavicon();
                    doShare(target, shareData, urlForShare, bm);
                    if(dialog != null) {
                        shareDone = true;
                        dialog.dismiss();
                    }
                    hideLoading();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    doShare(target, shareData, urlForShare, loadedImage);
                    if(dialog != null) {
                        shareDone = true;
                        dialog.dismiss();
                    }
                    hideLoading();
                }
            });
        }
    }


    private void showLoading()
    {
        // Creates a new loading dialog when none exists.
        // Otherwise it reuses the existing one, showing it again if hidden.
        if (loadingDialog == null)
        {
            loadingDialog = DialogUtils.showLoadingResId(activity, R.string.fx_liveroom_share_loading);
        }
        else
        {
            loadingDialog.show();
        }
    }

    /**
     * Only dismisses the dialog, so showLoading can show the same instance again.
     */
    private void hideLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
    }


    /**
     * Its methods are called from page scripts on a WebView bridge thread, not the UI thread. That
     * is why each one checks the id under the helper's monitor and posts the UI work to handler.
     * Parcelable adds no state, as writeToParcel writes nothing.
     */
    public class JavaWebShare implements Parcelable {

        @JavascriptInterface
        public void callbackmp(final String json, String callbackId) {
            Logger.debug("BrowserShare", "-->callbackmp:" + json);
            synchronized (ShareHelper.this) {
                if(pendingCallbackId == null || !pendingCallbackId.equals(callbackId)) {
                    return;
                }
                pendingCallbackId = null;
            }
            try {
                JSONObject result = new JSONObject();
                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject(json);
                array.put(0, "onShareWechat");
                array.put(1, "onShareTimeline");
                array.put(2, "onShareQQ");
                array.put(3, "onShareQzone");
                array.put(4, "onShareSina");
                result.put("shareList", array);
                result.put("onShareWechat", jsonObject);
                result.put("onShareTimeline", jsonObject);
                result.put("onShareQQ", jsonObject);
                result.put("onShareQzone", jsonObject);
                result.put("onShareSina", jsonObject);
                final String resultString = result.toString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showShareFromJson(resultString);
                    }
                });
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void callbackshare(final String json, String callbackId) {
            Logger.debug("BrowserShare", "-->callbackshare:" + json);
            synchronized (ShareHelper.this) {
                if(pendingCallbackId == null || !pendingCallbackId.equals(callbackId)) {
                    return;
                }
                pendingCallbackId = null;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showShareFromJson(json);
                }
            });
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }


    }

    /**
     * 截屏弹框的分享列表适配器
     */
    class ShareItemAdapter extends BaseAdapter {

        /**
         * Used as the width of each item view, while the height is fixed at 75dp.
         */
        private int iconSize;
        private List<ShareTarget> items;

        public ShareItemAdapter(int iconSize) {
            // The screenshot dialog's list has no type 2 entry, unlike the default share list.
            items = shareManager.getShareTargets(3, 4, 1, 5);
            this.iconSize = iconSize;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Sizing is done only when a view is first inflated. The casts assume the icon and
            // label sit directly inside a LinearLayout in the item layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.fx_common_share_item_layout,
                        null, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(iconSize, DisplayUtils.dip2px(activity, 75.F)));
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
                ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
                ((LinearLayout.LayoutParams) layoutParams).width = DisplayUtils.dip2px(activity, 40.F);
                ((LinearLayout.LayoutParams) layoutParams).height = DisplayUtils.dip2px(activity, 40.F);
                ((LinearLayout.LayoutParams) layoutParams).topMargin = DisplayUtils.dip2px(activity, 5.F);
                holder.label = (TextView) convertView.findViewById(R.id.share_text);
                ViewGroup.LayoutParams labelLayoutParams = holder.label.getLayoutParams();
                ((LinearLayout.LayoutParams) labelLayoutParams).topMargin = DisplayUtils.dip2px(activity, 5.F);
                ((LinearLayout.LayoutParams) labelLayoutParams).bottomMargin = DisplayUtils.dip2px(activity, 5.F);
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                holder.label.setSingleLine();
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setTextColor(activity.getResources().getColor(R.color.dk_c_666666));
                convertView.setTag(holder);
            } else {
                // A recycled view keeps its sizing and holder, so only the text and icon are
                // rebound below.
                holder = (ViewHolder) convertView.getTag();
            }
            ShareTarget item = (ShareTarget) getItem(position);
            holder.label.setText(item.getTitle());
            holder.icon.setImageResource(item.getIconResId());
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView label;
        }
    }
}
