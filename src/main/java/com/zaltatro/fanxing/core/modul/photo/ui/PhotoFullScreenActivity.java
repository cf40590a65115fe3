/*
 * Shows a list of photos full screen in a ViewPager that the user swipes through. The list arrives
 * through the static photoList set by startFullScreenActivity; onCreate copies it into photoInfos,
 * and onDestroy clears it. isSelf, true when there is no user id or it is -1, decides whether the
 * top-right button deletes the photo or opens a report. Each page change updates the title and
 * comment count, and asks the server for the count when it is still -1. Tapping the page toggles
 * the bottom toolbar and action bar, which hide on their own after two seconds unless the user has
 * already tapped. Other actions save the image, delete it, open its comments, or take an updated
 * count from a PhotoEvent.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import com.zaltatro.shortvideo.common.base.AppContext;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ImageUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoFullScreenAdapter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.photo.event.PhotoEvent;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.photo.DeletePhotoRequest;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListRequest;
import com.zaltatro.shortvideo.common.c.ImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 照片全屏查看，支持左右滑动
 * 
 */
public class PhotoFullScreenActivity extends BaseUIActivity implements
		OnClickListener {
	/**
	 * The list goes through a static field, not the Intent, so it is only readable in the same
	 * process and until onDestroy sets it to null.
	 */
	public static void startFullScreenActivity(Context context,
			long userId, int location, List<PhotoInfo> list) {
		Intent i = new Intent(context, PhotoFullScreenActivity.class);
		i.putExtra("idx", location);
		i.putExtra("UserId", userId);
		photoList = list;
		context.startActivity(i);
	}

	private View bottomToolBar;
	private ViewPager viewPager;
	private TextView commentCountView;
	private PhotoFullScreenAdapter adapter;
	private Dialog dialog = null;
	/**
	 * Recomputed in onCreate from the UserId extra before the top-right button is built.
	 */
	private boolean isSelf = true;
	private long userId = -1;
	private boolean isAnimating = false;
	private boolean isTouched = false;
	private static List<PhotoInfo> photoList;
	private List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();

	/**
	 * Posted once with a 2000 ms delay; isTouched stops it from toggling again after the user has
	 * already shown or hidden the toolbar by tapping.
	 */
	Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing() && !isTouched)
				toggleBottomTool();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes right away when started without startFullScreenActivity, or after an earlier
		// instance's onDestroy has cleared the list.
		if (photoList == null) {
			finish();
			return;
		}
		setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.fx_photo_fullscreen_activity);

		Intent i = getIntent();
		// 照片查看起始的位置
		int initLoc = i.getIntExtra("idx", 0);
		if (i.hasExtra("UserId"))
			userId = i.getLongExtra("UserId", -1);

		// No UserId extra, or a value of -1, counts as viewing one's own photos.
		isSelf = (userId == -1);

		// Copies the references into this activity's own ArrayList, so deletions here do not
		// shrink the caller's list, while discussCount changes stay visible on the shared
		// PhotoInfo objects.
		photoInfos.addAll(photoList);

		initViews();
		initPager();
		showPhoto(initLoc);
		bottomToolBar.postDelayed(hideRunnable, 2000);

		setSlidingEnabled(false);
	}

	private void initViews() {
		bottomToolBar = findViewById(R.id.fx_photo_fullscreen_bottom_tool);
		viewPager = (ViewPager) findView(R.id.fx_photo_fullscreen_imgs);
		findViewAndClick(R.id.fx_photo_fullscreen_download, this);

		commentCountView = (TextView) findViewAndClick(
				R.id.fx_photo_fullscreen_comment, this);
		initTopBar();
		initTopRightButton();
		setTopLeftImage(R.drawable.fx_nav_back);
	}

	private void initTopBar() {
		CustomTopBar topBar = (CustomTopBar) findView(R.id.top_bar_layout);
		topBar.setBackgroundColor(getResources().getColor(
				R.color.fx3_navigation_background));
	}

	private void initTopRightButton() {
		ImageView delRoportBtn = (ImageView) getLayoutInflater().inflate(
				R.layout.fx_photo_fullscreen_top_right_layout, null);

		delRoportBtn.setOnClickListener(this);
		if (isSelf) {
			delRoportBtn.setImageResource(R.drawable.fx_album_icon_bin_normal);
		} else {
			delRoportBtn
					.setImageResource(R.drawable.fx_album_icon_report_normal);
		}

		setTopRightView(delRoportBtn);
	}

	private void initPager() {
		adapter = new PhotoFullScreenAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setOnClickListener(this);
		adapter.setData(photoInfos);
		viewPager.setOnPageChangeListener(pageListener);
	}

	private void showPhoto(int location) {
		showPhotoAt(location, false);
	}

	private void showPhotoAt(int location, boolean forceReload) {
		// Out-of-range locations are ignored; showPhoto always passes false, so a load happens
		// only for counts still at -1.
		if (photoInfos == null || location < 0 || location >= photoInfos.size())
			return;

		updateTitle(location);
		viewPager.setCurrentItem(location, false);
		PhotoInfo info = photoInfos.get(location);
		showCommentCount(info.discussCount);

		// a count of -1 means it has not been loaded yet
		if (forceReload || info.discussCount == -1)
			loadComments(info);
	}

	private void updateTitle(int location) {
		// Shows a 1-based position, e.g. index 0 of 5 photos gives "1/5".
		setTitle(location + 1 + "/" + photoInfos.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so a later launch cannot reuse a stale list.
		photoList = null;
		dismissDialog();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	private void toggleBottomTool() {
		// A second tap during the 200 ms animation is ignored until onAnimationEnd clears the
		// flag.
		if (isAnimating)
			return;

		isAnimating = true;
		Animation.AnimationListener lis = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};

		if (bottomToolBar.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fx_hide_to_bottom);
			animation.setAnimationListener(lis);
			animation.setDuration(200);
			// The animation is attached before the visibility change so the change plays it.
			bottomToolBar.setAnimation(animation);
			bottomToolBar.setVisibility(View.GONE);
			hideActionBar();
		} else {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fx_show_from_bottom);
			animation.setAnimationListener(lis);
			animation.setDuration(200);
			bottomToolBar.setAnimation(animation);
			bottomToolBar.setVisibility(View.VISIBLE);
			showActionBar();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fx_photo_fullscreen_op) {
			// 点击右上角按钮时执行。
			if (isSelf)
				confirmDelete();
			else
				openReport();
		} else if (id == R.id.fx_photo_fullscreen_download) {
			saveImage();
		} else if (id == R.id.fx_photo_fullscreen_comment) {
			openComments();
		} else {
			// Any other clicked view, in practice the pager, counts as a user touch and cancels
			// the pending auto-hide.
			isTouched = true;
			toggleBottomTool();
		}
	}

	private void openComments() {
		int location = viewPager.getCurrentItem();
		PhotoInfo info = photoInfos.get(location);
		if(info == null) return;
		// The pager index is passed as the photo index, the same index that the type-259 event
		// later carries back to updateDiscussCount.
		PhotoCommentListActivity.startCommentListActivity(this, userId,
				info.photoId, location);
	}

	private void confirmDelete() {
		dialog = DialogUtils.showPlainDialog(this, "确定删除这张照片？", "确定", "取消",
				new DialogUtils.ButtonListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						dismissDialog();
						// The current item is read when the user confirms, not when the dialog
						// opened.
						int currentItem = viewPager.getCurrentItem();
						PhotoInfo photoInfo = photoInfos.get(currentItem);
						deletePhoto(currentItem, photoInfo);
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						dismissDialog();
					}
				});
	}

	private void deletePhoto(final int currentItem, final PhotoInfo info) {
		if (info == null)
			return;

		dialog = DialogUtils.showLoadingDefault(this);
		new DeletePhotoRequest(this).request(info.photoId,
				new FxProtocolClient.ResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Once the activity is finishing, the reply is ignored.
						if (isFinishing())
							return;

						dismissDialog();
						if (photoInfos == null || photoInfos.size() == 0) {
							PhotoFullScreenActivity.this.finish();
							return;
						}

						// Removes by the index captured before the request; the same PhotoInfo's
						// id goes out in the EventBus event.
						photoInfos.remove(currentItem);
						PhotoEvent event = new PhotoEvent(257, info.photoId);
						EventBus.getDefault().post(event);
						adapter.setData(photoInfos);
						if (photoInfos.size() == 0) {
							PhotoFullScreenActivity.this.finish();
						} else {
							updateTitle(currentItem);
							// After deleting index 3 of 5 the pager moves to index 2 and the title
							// reads "3/4"; deleting index 0 keeps index 0 with "1/4". An empty
							// list finishes the activity.
							if (currentItem > 0) {
								viewPager.setCurrentItem(currentItem - 1, false);
								updateTitle(currentItem - 1);
							} else {
								updateTitle(0);
							}
						}
					}

					@Override
					public void onNetworkError() {
						dismissDialog();
					}

					@Override
					public void onFail(Integer code, String msg) {
						dismissDialog();
						showToastShort(msg);
					}
				});
	}

	private void loadComments(final PhotoInfo info) {
		// Only the total from the response is used, as the photo's comment count; failures leave
		// the count at -1, so the next visit asks again.
		new PhotoCommentListRequest(this).request(info.photoId, 1, 1, isSelf,
				new FxProtocolClient.CountListHandler<PhotoCommentInfo>() {
					@Override
					public void onSuccess(int total,
							List<PhotoCommentInfo> resultList) {
						// The count is stored even if the user has swiped away, but shown only if
						// the same photoId is still on screen.
						info.discussCount = total;
						int currentItem = viewPager.getCurrentItem();
						PhotoInfo currentInfo = photoInfos.get(currentItem);
						if (info.photoId == currentInfo.photoId)
							showCommentCount(info.discussCount);
					}

					@Override
					public void onNetworkError() {
					}

					@Override
					public void onFail(Integer code, String msg) {
					}
				});
	}

	private void showCommentCount(int discussCount) {
		// Zero and negative counts, including the unloaded -1, show an empty label.
		commentCountView
				.setText(discussCount > 0 ? String.valueOf(discussCount) : "");
	}

	private void openReport() {
		int location = viewPager.getCurrentItem();
		ActivityHelper.openUserReportById(this, photoInfos.get(location).photoId,
				com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity.FROM_MINE_HOME);
	}

	private void saveImage() {
		if (!DisplayUtils.isSdCardMounted()) {
			showToastLong("无法保存，未检测到SdCard");
			return;
		}

		int currentItem = viewPager.getCurrentItem();
		PhotoInfo info = photoInfos.get(currentItem);
		if (info == null || TextUtils.isEmpty(info.url))
			return;

		// Loads the bitmap through the shared image loader; a failed load does nothing.
		AppContext.getImageLoader().loadImage(info.url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					String failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				saveBitmap(loadedImage);
			}
		});
	}

	private void saveBitmap(Bitmap loadedImage) {
		// A null or recycled bitmap is skipped.
		if (loadedImage == null || loadedImage.isRecycled())
			return;

		String path = buildSavePath();
		if (ImageUtils.saveBitmap(loadedImage, path,
				Bitmap.CompressFormat.JPEG, 100)) {
			ImageUtils.scanMediaFile(this, path);
			showToastLong("成功保存到相册");
		}
	}

	/**
	 * If the configured path has a dot after its last slash it is taken as a file and its parent
	 * directory is used, e.g. "/a/b/c.jpg" becomes "/a/b/". A trailing slash is added, then a
	 * timestamp file name with seconds precision.
	 */
	private String buildSavePath() {
		String photoSavePath = DisplayUtils.getPhotoSavePath(this);
		if (TextUtils.isEmpty(photoSavePath))
			photoSavePath = AppConfig.IMAGE_DIR;

		File file = new File(photoSavePath);
		if (!file.exists())
			file.mkdirs();

		File savedFile = file;
		if (photoSavePath.lastIndexOf("/") < photoSavePath.lastIndexOf(".")) {
			savedFile = new File(file.getParent());
		}

		String outputPath = savedFile.getPath();
		if (!outputPath.endsWith("/"))
			outputPath += "/";

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
		String saveFileName = dateFormat.format(new Date()) + ".jpg";
		return outputPath + saveFileName;
	}

	/**
	 * Every page selection goes through showPhoto, so the title and count follow the swipe.
	 */
	private OnPageChangeListener pageListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			showPhoto(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	};

	public void onEventMainThread(PhotoEvent event) {
		if (event == null)
			return;

		// A type-259 event carries an IntPair of Integer photo index and Integer comment count.
		if (event.type == 259) {
			IntPair pair = (IntPair) event.data;
			updateDiscussCount(((Integer) pair.first).intValue(),
					((Integer) pair.second).intValue());
		}
	}

	private void updateDiscussCount(int photoIndex, int discussCount) {
		// Out-of-range indexes are ignored; a valid one updates the stored count and the label,
		// even when that photo is not the one on screen.
		if (photoInfos == null || photoIndex < 0
				|| photoIndex >= photoInfos.size())
			return;

		PhotoInfo info = photoInfos.get(photoIndex);
		info.discussCount = discussCount;
		showCommentCount(info.discussCount);
	}
}
