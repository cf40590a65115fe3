/*
 * Sends share content to QQ, WeChat and Weibo through their singleton managers and routes the
 * platforms' results back to a ShareListener. Each public method first installs a new
 * ShareCallbackAdapter on the target platform's singleton, tagged with a fixed request code (for
 * Weibo, the caller's shareType), then picks a branch from content.getInShareType(). When a remote
 * image URL has to become a Bitmap, Fresco downloads it and the share continues inside the
 * download callback; download failures go straight to listener.onError. The adapter holds the
 * listener only weakly, so once the caller drops its own reference, later results can be silently
 * lost.
 */
package com.zaltatro.common.share2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zaltatro.common.callback.CancelMsg;
import com.zaltatro.common.callback.CompleteMsg;
import com.zaltatro.common.callback.ErrorMsg;
import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.common.callback.ShareListener;
import com.zaltatro.moe.wx_module.KGWXApi;
import com.zaltatro.moe.wx_module.WXShareCallback;
import com.zaltatro.qq_module.QQShareHelper;
import com.zaltatro.sina_module.ShareCallback;
import com.zaltatro.sina_module.SinaShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

public class ShareHelper {
    /**
     * Binds request code 104. For inShareType 4 it sends title, subtitle, webpage URL and image
     * URL through shareNewsToQZone; for 1002 it sends only the image URL. For any other value
     * nothing is sent, but the adapter stays installed.
     */
    public static void shareToQq(Context context, ShareContent content, ShareListener listener) {
        bindQqListener(content, 104, listener);
        if (content.getInShareType() == 4) {
            QQShareHelper.getInstance().shareNewsToQZone(context, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl(), content.getShareBitmapUrl());
        } else if (content.getInShareType() == 1002) {
            QQShareHelper.getInstance().shareImageToQZone(context, content.getShareBitmapUrl());
        }
    }

    /**
     * Same shape as shareToQq, but with request code 105 and the QQ news and image methods.
     */
    public static void shareToQzone(Context context, ShareContent content, ShareListener listener) {
        bindQqListener(content, 105, listener);
        if (content.getInShareType() == 4) {
            QQShareHelper.getInstance().shareNewsToQQ(context, content.getShareTitle(), content.getShareSubtitleTitle(), content.getShareWebpageUrl(), content.getShareBitmapUrl());
        } else if (content.getInShareType() == 1002) {
            QQShareHelper.getInstance().shareImageToQQ(context, content.getShareBitmapUrl());
        }
    }


    /**
     * Binds request code 102 before any share call, so the adapter is in place when WeChat reports
     * back. inShareType 4 shares a webpage to a chat session with or without a thumbnail; 1002
     * sends an image.
     */
    public static void shareToWeChat(Context context, ShareContent content, ShareListener listener) {
        bindWeChatListener(content, 102, listener);
        if (content.getInShareType() == 4) {
            // With no image URL, the webpage is shared at once with a null thumbnail and no
            // download.
            if (TextUtils.isEmpty(content.getShareBitmapUrl())) {
                KGWXApi.getInstance().shareWebpageToSession(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareSubtitleTitle(), null);
            } else {
                // Otherwise the share waits for Fresco to deliver the decoded image, so this
                // method returns before anything has been sent.
                fetchBitmap(Uri.parse(content.getShareBitmapUrl()), context, new BaseBitmapDataSubscriber() {
                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        // A null bitmap counts as a failed download. The error goes to the
                        // listener tagged with content.getShareType() rather than the bound
                        // request code, and no share is attempted.
                        if (bitmap == null) {
                            ErrorMsg errorMsg = new ErrorMsg();
                            errorMsg.setMsg("无法下载图片");
                            listener.onError(content.getShareType(), errorMsg);
                            return;
                        }
                        // Fresco only guarantees this bitmap until the callback returns, so it is
                        // handed to the share call here instead of being kept.
                        KGWXApi.getInstance().shareWebpageToSession(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareSubtitleTitle(), bitmap);
                    }

                    // Called when Fresco cannot fetch or decode the image. It reports the same
                    // fixed error text as the null-bitmap case.
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        ErrorMsg errorMsg = new ErrorMsg();
                        errorMsg.setMsg("无法下载图片");
                        listener.onError(content.getShareType(), errorMsg);
                    }
                });
            }
        } else if (content.getInShareType() == 1002) {
            // The image URL string is passed as-is, without the Fresco download used for webpage
            // thumbnails.
            KGWXApi.getInstance().shareImageToSession(context, content.getShareBitmapUrl());
        }
    }

    /**
     * Same flow as shareToWeChat, but with request code 103 and the timeline variants of the
     * KGWXApi calls.
     */
    public static void shareToWeChatMoments(Context context, ShareContent content, ShareListener listener) {
        bindWeChatListener(content, 103, listener);
        if (content.getInShareType() == 4) {
            if (TextUtils.isEmpty(content.getShareBitmapUrl())) {
                KGWXApi.getInstance().shareWebpageToTimeline(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareSubtitleTitle(), null);
            } else {
                // Null-bitmap and failure handling match the session share above.
                fetchBitmap(Uri.parse(content.getShareBitmapUrl()), context, new BaseBitmapDataSubscriber() {

                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap == null) {
                            ErrorMsg errorMsg = new ErrorMsg();
                            errorMsg.setMsg("无法下载图片");
                            listener.onError(content.getShareType(), errorMsg);
                            return;
                        }
                        KGWXApi.getInstance().shareWebpageToTimeline(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareSubtitleTitle(), bitmap);
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        ErrorMsg errorMsg = new ErrorMsg();
                        errorMsg.setMsg("无法下载图片");
                        listener.onError(content.getShareType(), errorMsg);
                    }
                });
            }
        } else if (content.getInShareType() == 1002) {
            KGWXApi.getInstance().shareImageToTimeline(context, content.getShareBitmapUrl());
        }
    }

    /**
     * Weibo share tagged with the caller's shareType instead of a fixed code. The body text comes
     * from getShareContent(), not the subtitle that the QQ and WeChat paths use.
     */
    public static void shareToSina(Context context, ShareContent content, int shareType, ShareListener listener) {
        bindSinaListener(content, shareType, listener);
        // This check runs before inShareType, so an empty image URL always shares without a
        // picture, whatever the type. With an image URL, any type other than 4 or 1002 sends
        // nothing.
        if (TextUtils.isEmpty(content.getShareBitmapUrl())) {
            SinaShareManager.getInstance().shareWeibo(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareContent(), null);
        } else if (content.getInShareType() == 4) {
            // Remote image: the post waits for Fresco's decoded bitmap and reports failures the
            // same way as the WeChat paths.
            fetchBitmap(Uri.parse(content.getShareBitmapUrl()), context, new BaseBitmapDataSubscriber() {

                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    if (bitmap == null) {
                        ErrorMsg errorMsg = new ErrorMsg();
                        errorMsg.setMsg("无法下载图片");
                        listener.onError(content.getShareType(), errorMsg);
                        return;
                    }
                    SinaShareManager.getInstance().shareWeibo(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareContent(), bitmap);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    ErrorMsg errorMsg = new ErrorMsg();
                    errorMsg.setMsg("无法下载图片");
                    listener.onError(content.getShareType(), errorMsg);
                }
            });
        } else if (content.getInShareType() == 1002) {
            // Here the image URL is read as a local file path and decoded synchronously on the
            // calling thread. A null decode result is passed on just like the no-image branch
            // above.
            SinaShareManager.getInstance().shareWeibo(context, content.getShareWebpageUrl(), content.getShareTitle(), content.getShareContent(), decodeBitmapFile(content.getShareBitmapUrl()));
        }
    }

    /**
     * Each bind method builds a fresh adapter for this listener and code and hands it to one
     * platform singleton.
     */
    private static void bindSinaListener(ShareContent content, int shareType, ShareListener listener) {
        SinaShareManager.getInstance().setCallback(new ShareCallbackAdapter(listener, shareType));
    }

    private static void bindQqListener(ShareContent content, int shareType, ShareListener listener) {
        QQShareHelper.getInstance().setListener(new ShareCallbackAdapter(listener, shareType));
    }

    private static void bindWeChatListener(ShareContent content, int shareType, ShareListener listener) {
        KGWXApi.getInstance().setShareCallback(new ShareCallbackAdapter(listener, shareType));
    }


    /**
     * 将各平台的分享回调转发给弱引用持有的 ShareListener
     */
    private static class ShareCallbackAdapter implements WXShareCallback, ShareCallback, IUiListener {
        /**
         * Weak, so a platform singleton holding the adapter does not keep the caller's listener
         * and everything it references alive. Once the listener is collected, each callback below
         * does nothing.
         */
        private WeakReference<ShareListener> listenerRef;
        /**
         * The int sent back as shareType on every callback: 102 to 105 from the QQ and WeChat
         * methods, or the caller's value for Weibo.
         */
        private int requestCode;

        private ShareCallbackAdapter(ShareListener listener, int requestCode) {
            listenerRef = new WeakReference<>(listener);
            this.requestCode = requestCode;
        }

        /**
         * WeChat failure: only the platform's message is forwarded, and errCode is dropped.
         */
        @Override
        public void onWxShareError(int errCode, String errMsg) {
            if (listenerRef.get() != null) {
                ErrorMsg errorMsg = new ErrorMsg(errMsg);
                listenerRef.get().onError(requestCode, errorMsg);
            }
        }

        /**
         * WeChat success keeps the platform's errCode as the CompleteMsg code, while the QQ and
         * Weibo success paths report 0.
         */
        @Override
        public void onWxShareSuccess(int errCode) {
            if (listenerRef.get() != null) {
                CompleteMsg completeMsg = new CompleteMsg(errCode, "分享成功");
                listenerRef.get().onComplete(requestCode, completeMsg);
            }
        }

        /**
         * WeChat cancel always reports code -1 with the platform's message.
         */
        @Override
        public void onWxShareCancel(int errCode, String errMsg) {
            if (listenerRef.get() != null) {
                CancelMsg cancelMsg = new CancelMsg(-1, errMsg);
                listenerRef.get().onCancel(requestCode, cancelMsg);
            }
        }

        /**
         * QQ success; the response object is ignored and the code is fixed at 0.
         */
        @Override
        public void onComplete(Object o) {
            if (listenerRef.get() != null) {
                CompleteMsg completeMsg = new CompleteMsg(0, "分享成功");
                listenerRef.get().onComplete(requestCode, completeMsg);
            }
        }

        /**
         * QQ failure forwards only UiError.errorMessage.
         */
        @Override
        public void onError(UiError uiError) {
            if (listenerRef.get() != null) {
                ErrorMsg errorMsg = new ErrorMsg(uiError.errorMessage);
                listenerRef.get().onError(requestCode, errorMsg);
            }
        }

        /**
         * QQ cancel reports -1, the same as the WeChat cancel code.
         */
        @Override
        public void onCancel() {
            if (listenerRef.get() != null) {
                CancelMsg cancelMsg = new CancelMsg(-1, "取消分享");
                listenerRef.get().onCancel(requestCode, cancelMsg);
            }
        }

        /**
         * Weibo failure has no code or detail from the platform, so it carries only fixed text.
         */
        @Override
        public void onWeiboShareFail() {
            if (listenerRef.get() != null) {
                ErrorMsg errorMsg = new ErrorMsg("分享失败");
                listenerRef.get().onError(requestCode, errorMsg);
            }
        }

        @Override
        public void onWeiboShareSuccess() {
            // Built with the no-argument constructor, so code stays 0, as on the QQ success path.
            CompleteMsg completeMsg = new CompleteMsg();
            completeMsg.setMsg("分享成功");
            if (listenerRef.get() != null) {
                listenerRef.get().onComplete(requestCode, completeMsg);
            }
        }

        @Override
        public void onWeiboShareCancel() {
            // Code stays 0 here, unlike the -1 of the QQ and WeChat cancels, so the cancel code
            // differs by platform.
            CancelMsg cancelMsg = new CancelMsg();
            cancelMsg.setMsg("取消分享");
            if (listenerRef.get() != null) {
                listenerRef.get().onCancel(requestCode, cancelMsg);
            }
        }

        /**
         * Weibo warnings are neither forwarded nor logged.
         */
        @Override
        public void onWarning(int winStyle) {

        }
    }

    /**
     * BitmapFactory.decodeFile returns null instead of throwing when the path is missing or is not
     * a decodable image.
     */
    private static Bitmap decodeBitmapFile(String file) {
        return BitmapFactory.decodeFile(file);
    }

    /**
     * Starts an asynchronous Fresco fetch and returns at once; the subscriber later receives
     * either onNewResultImpl or onFailureImpl.
     */
    private static void fetchBitmap(Uri uri, Context context, BaseBitmapDataSubscriber subscriber) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
        // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, which
        // can be a pipeline background thread rather than the main thread.
        Fresco.getImagePipeline()
                .fetchDecodedImage(request, context)
                .subscribe(subscriber, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }
}
