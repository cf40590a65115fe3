package com.zaltatro.moe.base.utils;

/**
 * Everything sits under the StoragePaths2 root. Each path ends with "/" so a file name can be
 * appended directly, as FileUtils does with dataDir.
 */
public class StoragePaths {

    public static final String rootPath = StoragePaths2.getCacheRootPath();
    // 应用程序相关的所有目录
	public static final String appDir = rootPath + "/5sing/";
    //缓存主目录
    public static final String cacheDir = appDir + "cache/";
    // 启动闪屏目录
    public static final String splashDir = cacheDir + ".splash/";
    // 歌曲图片目录
    public static final String singImageDir = appDir + "singImage/";
    // 数据文件目录
    public static final String dataDir = cacheDir + ".data/";

    // 图片缓存目录
    public static final String imageDir = cacheDir + ".image/";

    // 分享的用户目录
    public static final String shareUserDir = appDir + "/.share/user/";

	// 下载目录
	public static final String downloadDir = appDir + "download/";

	// apk下载目录
	public static final String apkDir = downloadDir + "apk/";

	// 日志目录
	public static final String logDir = appDir + "log/";

}
