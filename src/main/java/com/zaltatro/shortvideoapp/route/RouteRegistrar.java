/*
 * Fills the two global routers for the short video module: screen and fragment classes go into
 * ActivityRouter, and shared helper singletons into ServiceRouter, each under a string key. Other
 * modules then look these up by key without importing the classes. Keys are plain strings, so a
 * lookup must spell a key exactly as written here, and a misspelling still compiles.
 */
package com.zaltatro.shortvideoapp.route;

import com.zaltatro.fanxing.core.modul.user.helper.UserHelper;
import com.zaltatro.fanxing.modul.verifycode.helper.VerifyCodeHelper;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlayer;
import com.zaltatro.fanxing.splash.cache.SplashHelper;
import com.zaltatro.shortvideoapp.filter.ControllerFactory;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SelectedMaterialPreviewActivity;

public class RouteRegistrar implements com.zaltatro.router.IRouteRegistrar {

  /**
   * Each service call passes a getInstance() result, so the router holds one shared object per
   * key. Most keys repeat a class name, but "FiltersProvider" resolves to ControllerFactory and
   * "SVMediaPlayerHelper" to AudioPlayer.
   */
  @Override
  public void register() {

    // 注册 主页面 路由
    com.zaltatro.router.ActivityRouter.getInstance().register("MainFrameActivity", MainFrameActivity.class);
    // 注册 节控Fragment 路由
    com.zaltatro.router.ActivityRouter.getInstance().register("BeatListFragment", BeatListFragment.class);
    // 注册节控碎片 路由
    com.zaltatro.router.ActivityRouter.getInstance().register("VideoBeatFragment", VideoBeatFragment.class);
    // 注册从听列表页面 路由
    com.zaltatro.router.ActivityRouter.getInstance().register("SvChoseAudioFragment", SvChoseAudioFragment.class);
    // 注册先上传 路由
    com.zaltatro.router.ActivityRouter.getInstance().register("SvPreUploadFragment", SvPreUploadFragment.class);
    // 注册选中视频预览 路由
    com.zaltatro.router.ActivityRouter.getInstance().register("SelectedMaterialPreviewActivity", SelectedMaterialPreviewActivity.class);
    // 注册短视频入口类
    com.zaltatro.router.ActivityRouter.getInstance().register("SVFragContainerActivity", SVFragContainerActivity.class);
    // The full-screen container is a second, separate key, so callers pick between the two
    // containers by name.
    com.zaltatro.router.ActivityRouter.getInstance().register("SVFragContainerFullActivity", SVFragContainerFullActivity.class);

    // 注册 获取用户信息方法 路由
    com.zaltatro.router.ServiceRouter.getInstance().register("UserHelper", UserHelper.getInstance());
    com.zaltatro.router.ServiceRouter.getInstance().register("SessionManager", SessionManager.getInstance());
    // 注册 获取 FilterController 方法 路由
    com.zaltatro.router.ServiceRouter.getInstance().register("FiltersProvider", ControllerFactory.getInstance());

    // 注册 开屏 方法 路由
    com.zaltatro.router.ServiceRouter.getInstance().register("SplashHelper", SplashHelper.getInstance());

    // 注册 获取手机验证码 方法 路由
    com.zaltatro.router.ServiceRouter.getInstance().register("VerifyCodeHelper", VerifyCodeHelper.getInstance());

    // 注册 获取素材 方法 路由
    com.zaltatro.router.ServiceRouter.getInstance().register("MaterialSelectUtil", MaterialSelectUtil.getInstance());

    //注册判断是否支持硬解
    com.zaltatro.router.ServiceRouter.getInstance().register("HardwareDecodeHelper", HardwareDecodeHelper.getInstance());
    //注册获取IDownloader接口
    com.zaltatro.router.ServiceRouter.getInstance().register("IDownloader", Downloader.getInstance());
    //注册IClippingVideoUtil接口
    com.zaltatro.router.ServiceRouter.getInstance().register("ClippingVideoUtil", ClippingVideoUtil.getInstance());

    // ClippingFrameProvider is package-private, so registering it here is how code outside this
    // package reaches it, typed as IClippingFrameProvider.
    com.zaltatro.router.ServiceRouter.getInstance().register("ClippingFrameProvider", ClippingFrameProvider.getInstance());

    // Exposed only through IVideoUploader; its start, stop and cancel calls all go to the shared
    // UploadManager.
    com.zaltatro.router.ServiceRouter.getInstance().register("VideoUploader", VideoUploader.getInstance());

    com.zaltatro.router.ServiceRouter.getInstance().register("BeatSupportHelper", BeatSupportHelper.getInstance());

    // 注册 MediaPlayer功能 方法 路由
    com.zaltatro.router.ServiceRouter.getInstance().register("SVMediaPlayerHelper", AudioPlayer.getInstance());

  }

}
