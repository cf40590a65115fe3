/*
 * Shows an update prompt for an AppUpdate and, on confirmation, fetches the new package either
 * through the system DownloadManager or by opening its URL in a browser. A CompleteReceiver is
 * registered on the application context before the download is queued. When it gets a completion
 * broadcast, it looks up the download status and compares the MD5 of the package's first signing
 * certificate with that of the installed app. Only on a match does it hand the file to
 * PermissionManager for installation. Ignoring a non-forced automatic prompt stores that version,
 * so later automatic checks skip it.
 */
package com.zaltatro.fanxing.common.update;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.fanxing.allinone.base.log.prefs.PrefsHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.base.ThemedDialog;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideoapp.R;

import java.io.File;

public class UpdateUtil
{
	/**
	 * 显示新版本提示对话框
	 */
	public static Dialog showUpdateDialog(Context context, boolean isAuto, AppUpdate update)
	{
		// The same string is compared against and stored as the ignored version, so ignoring
		// matches only this exact newVersion value.
		final String version = String.valueOf(update.newVersion);
		// Only automatic, non-forced prompts consult the ignore record. In that case the method
		// returns null instead of a dialog, so callers must handle null.
		if(isAuto && update.forceUpdate != 1)  //非强制更新才需要忽略此版本
		{
			String ignoreVersion = (String) PrefsHelper.getValue(context, "KEY_UPDATE_VERSION", null);
			if(!TextUtils.isEmpty(ignoreVersion) && ignoreVersion.equals(version))
			{
				return null;
			}
		}

		final Dialog dialog = new ThemedDialog(context, R.style.Fanxing_Dialog);
		dialog.setContentView(R.layout.fx_app_update_dialog_layout);
		
		 ((TextView)dialog.findViewById(R.id.update_message_txt)).setText(update.description);
		final View updateBtn = dialog.findViewById(R.id.update_btn);
		final View ignoreBtn = dialog.findViewById(R.id.ignore_update_btn);

		// With forceUpdate equal to 1 the ignore button is hidden and the dialog can't be
		// cancelled, leaving the update button as the only way to close it.
		if (update.forceUpdate == 1) {
			ignoreBtn.setVisibility(View.GONE);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		updateBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				installUpdate(context, update.setupFile);
				ToastUtils.showToast(context, "正在后台下载");
				StatisticsReporter.onEvent("dk_upgrade_click_yes");
			}
		});
		ignoreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Only automatic prompts record the version; ignoring a manually requested prompt
				// leaves the stored value unchanged.
				if(isAuto)
				{
					PrefsHelper.putValue(context, "KEY_UPDATE_VERSION", version);
				}
				StatisticsReporter.onEvent("dk_upgrade_click_no");
			}
		});
		
		// The dialog takes 85% of the screen width, e.g. 1080 px gives 918 px; the height wraps
		// the content.
		int width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.85f);
		dialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		dialog.show();
		StatisticsReporter.onEvent("dk_upgrade_show");
		return dialog;
	}
	
	/**
	 * 安装更新包
	 */
	private static void installUpdate(Context context, String url)
	{
		// Only URLs ending in ".apk" go through DownloadManager. Other URLs, and any exception
		// thrown by downloadApk, fall back to the browser.
		if(url != null && url.endsWith(".apk") && android.os.Build.VERSION.SDK_INT >= 9)
		{
			try {
				downloadApk(context, url);
			} catch (Exception e) {
				openUpdateUrl(context, url);
			}
		}
		else
		{
			openUpdateUrl(context, url);
		}
	}
	
	/**
	 * 通过浏览器下载更新包
	 */
	private static void openUpdateUrl(Context context, String url)
	{
		Intent action = new Intent(Intent.ACTION_VIEW);
		action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		action.setData(Uri.parse(url));
		try {
			context.startActivity(action);
		} catch (ActivityNotFoundException e) {
			// If no activity handles the view intent, the call is retried against the stock
			// browser activity; a failure there is silently dropped.
			action.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			try {
				context.startActivity(action);
			} catch (Exception e2) {
				//do nothing
			}
		}
	}
	
	/**
	 * 通过系统下载管理器下载更新包
	 */
	private static void downloadApk(Context context, String apkPath)
	{
		// The file name comes from the URL's hashCode, so the same URL always maps to the same
		// name; a negative hash gives names like "fanxing_-42.apk".
		String apkFileName = "fanxing_" + apkPath.hashCode() + ".apk";
		File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File destFile = new File(externalStoragePublicDirectory, apkFileName);
        final String apkDestinationUri = destFile.getAbsolutePath();
        CompleteReceiver completeReceiver = new CompleteReceiver(apkDestinationUri);
        IntentFilter interFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver is registered before enqueueing so the completion broadcast can't arrive
		// first; the same application context is used for every unregister call.
		context.getApplicationContext().registerReceiver(completeReceiver,interFilter);
		try {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkPath));
		request.setTitle("示例应用更新");
        request.setDescription("正在下载...");
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // On Honeycomb and later the notification stays after completion, replacing the earlier
        // VISIBILITY_VISIBLE setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // This destination matches destFile, so the path given to the receiver is where the
        // download is written.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
		long downid = downloadManager.enqueue(request);
		// Once the id is set, onReceive queries this id rather than the id carried by the
		// broadcast.
		completeReceiver.setDownloadId(downid);
		} catch (RuntimeException e) {
			context.getApplicationContext().unregisterReceiver(completeReceiver);
			throw e;
		}
	}

	/**
	 * Returns the MD5 of the archive's first signing certificate, or null when the archive can't
	 * be parsed or carries no signatures.
	 */
	static String getApkSignature(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (null != packageInfo && null != packageInfo.signatures && packageInfo.signatures.length > 0) {
			return CacheKeyUtils.md5(packageInfo.signatures[0].toByteArray());
		}
		return null;
	}

	/**
	 * Returns the same MD5 form for an installed package, or null if the package isn't found or
	 * has no signatures.
	 */
	static String getInstalledSignature(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			if (null != packageInfo && null != packageInfo.signatures && packageInfo.signatures.length > 0) {
				return CacheKeyUtils.md5(packageInfo.signatures[0].toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*注册广播监听下载完成*/
	public static class CompleteReceiver extends BroadcastReceiver {
		private String apkPath = "";
		/**
		 * -1 means no download id is known yet.
		 */
		private long downloadId = -1L;

		public CompleteReceiver(String apkPath) {
			this.apkPath = apkPath;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (context == null || intent == null) {
				Logger.debug("context == null || intent == null");
				return;
			}

			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				// Without an id from setDownloadId, the broadcast's id is used. If that is also
				// missing, the planned file path is installed directly without a status query.
				if (downloadId == -1L) {
					downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
				}
				if (downloadId == -1L) {
					installDownloadedFile(context, apkPath);
				} else {
					handleDownloadStatus(context, downloadId);
				}
			}
			// The receiver unregisters after the first broadcast it sees, whatever its action.
			// Errors such as being already unregistered are ignored.
			try {
				//只处理一次广播，处理后注销
				context.getApplicationContext().unregisterReceiver(this);
			}catch (Exception e){

			}
		}

		public void setDownloadId(long downloadId) {
			this.downloadId = downloadId;
		}

		/**
		 * Returns silently if the file is missing, its signature can't be read, or the signature
		 * differs from the installed app's.
		 */
		private void installDownloadedFile(Context context, String apkPath)
		{
			File apkFile = new File(apkPath);
			if (!apkFile.exists()) {
				return;
			}
			String apkSig = getApkSignature(context, apkFile.getAbsolutePath());
			if (null == apkSig || !apkSig.equals(getInstalledSignature(context, context.getPackageName()))) {
				return;
			}
			installApk(context, apkFile);
		}

		/**
		 * 安装apk
		 */
		public void installApk(final Context context, File file ) {

			try {
				// The download id is saved under "downloadId" before the install request starts.
				SharedPreferencesUtil.put(context,"downloadId", (int)downloadId);
				PermissionManager.with(context).install().file(file).onDenied(new PermissionCallback<File>() {
					@Override
					public void onAction(File files) {
						ToastUtils.showToast(context,"安装失败，请检查权限设置");
					}
				}).onGranted(new PermissionCallback<File>() {
					@Override
					public void onAction(final File files) {
						// Once install permission is granted, the current version code is recorded
						// under "dk_version_num".
						SharedPreferencesUtil.put(context,"dk_version_num", AppContext.getVersionCode());
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleDownloadStatus(Context context, final long downloadId) {
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor cursor = downloadManager.query(query);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					// The source URI of the download; it is reopened in the browser when the
					// download failed or its file is unreadable.
					final String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

					switch (status) {
						// Paused and pending have no break and fall through to running: a paused
						// download logs three lines, a pending one two. None of these states leads
						// to an install.
						case DownloadManager.STATUS_PAUSED:
							Logger.debug("STATUS_PAUSED");
						case DownloadManager.STATUS_PENDING:
							Logger.debug("STATUS_PENDING");
						case DownloadManager.STATUS_RUNNING:
							Logger.debug("STATUS_RUNNING");
							break;
						case DownloadManager.STATUS_SUCCESSFUL:
							Logger.debug("下载完成");
							String apkPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							if (TextUtils.isEmpty(apkPath)) {
								apkPath = this.apkPath;
							} else if (apkPath.startsWith("file://")) {
								apkPath = apkPath.substring(7);
							}
							final String apkSig = getApkSignature(context, apkPath);
							// A null signature means the package couldn't be read, so the download
							// is removed and its URL reopened in the browser.
							if (null == apkSig) {
								ToastUtils.showToast(context, "示例应用更新安装包下载失败,请重新下载!");
								downloadManager.remove(downloadId);
								openUpdateUrl(context, uriString);
								return;
							}
							// On a signature mismatch the file is kept and the user is told to
							// uninstall first.
							if (!apkSig.equals(getInstalledSignature(context, context.getPackageName()))) {
								ToastUtils.showToast(context, "示例应用更新安装包与当前签名不一置!请卸载当前应用再安装。");
								return;
							}

							// installDownloadedFile checks existence and signature again before
							// installing.
							installDownloadedFile(context, apkPath);
							break;
						case DownloadManager.STATUS_FAILED:
							ToastUtils.showToast(context, "示例应用更新安装包下载失败,请重新下载!");
							downloadManager.remove(downloadId);
							openUpdateUrl(context, uriString);
							break;
					}
				}
			} finally {
				// The cursor is closed on every path, including early returns, and errors on close
				// are ignored.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
