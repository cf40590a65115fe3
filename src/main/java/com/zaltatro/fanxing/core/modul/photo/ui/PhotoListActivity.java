/*
 * Shows a user's photo album as a three-column paged grid, and for the viewer's own album also
 * offers an edit mode for deleting photos and a picker for uploading new ones. The inner
 * PhotoPageLoader fetches pages through PhotoListProtocol and writes them into the shared adapter.
 * The scroll listener asks that loader for the next page, and a finished upload or delete
 * refreshes or edits the same adapter data. Uploads go from the picker through ImageUploader to
 * PhotoUploadProtocol, after which the list is refreshed. The deleting flag stops a second delete
 * from starting while one is in flight.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.PagedLoader;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.BitmapUtils;
import com.zaltatro.fanxing.core.modul.photo.event.PhotoEvent;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoListAdapter;
import com.zaltatro.fanxing.core.modul.photo.helper.PhotoGridLayoutManager;
import com.zaltatro.fanxing.core.modul.photo.helper.PhotoPickerHelper;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.photo.DeletePhotoRequest;
import com.zaltatro.fanxing.core.protocol.photo.PhotoListProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoUploadProtocol;
import com.zaltatro.fanxing.core.widget.crop.CropImageManager;
import com.zaltatro.fanxing.core.widget.crop.CropResult;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.FileUtils;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册页
 * <p/>
 * 自己的：有编辑能力,可以上传
 */
public class PhotoListActivity extends BaseUIActivity implements PhotoListAdapter.ItemDeleteListener, PhotoPickerHelper.OnPhotoReadyListener, ImageUploader.UploadCallback {
    private static final String TAG = PhotoListActivity.class.getSimpleName();

    private PhotoPageLoader loader;
    private PhotoListAdapter adapter;

    private TextView topRightText;
    private boolean editMode;//编辑模式
    private View uploadView;
    /**
     * Intent extra holding the album owner's id; when it is absent, userId stays -1 and the page
     * is treated as the viewer's own album.
     */
    public static final String KEY_USERID = "user_id";
    private boolean isSelfPage = true;
    private long userId = -1;

    private PhotoPickerHelper pickHelper;
	/**
	 * True from the moment a delete request is sent until its response handler runs;
	 * itemDeleteCall refuses new deletes while it is set.
	 */
	private boolean deleting;

    @Override
    protected void onDestroy() {
        if (pickHelper != null) {
            pickHelper.dismissDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fx_photo_album_activity);

        if (getIntent().hasExtra(KEY_USERID)) {
            userId = getIntent().getLongExtra(KEY_USERID, -1);
        }
        // Any userId other than -1 means another user's album: that branch builds a read-only
        // adapter and skips the edit button, upload bar and picker, so topRightText, uploadView
        // and pickHelper stay null there.
        isSelfPage = userId != -1 ? false : true;

        if (isSelfPage) {
            adapter = new PhotoListAdapter(this);
            initTopRightView();
            initUploadView();

            pickHelper = new PhotoPickerHelper(this);
            pickHelper.setListener(this);

        } else {
            adapter = new PhotoListAdapter(this, userId);
        }
        // The delete listener is set for both kinds of page; itemDeleteCall itself does not check
        // isSelfPage.
        adapter.setItemDeleteListener(this);
        loader = new PhotoPageLoader(this);
        // Both ids name the same layout; setupRecyclerView casts loader.getListView() to
        // RecyclerView, so that lookup must yield the grid.
        loader.setRefreshLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.setListLayoutId(R.id.fx_common_pulltorefresh_layout);
        loader.attachView(findViewById(R.id.fx_common_layout));

        // Must come after the loader is attached, since the grid view is obtained from
        // loader.getListView().
        setupRecyclerView();
        // 触发列表刷新
        loader.refresh(isSelfPage);

    }


    private void initUploadView() {
        uploadView = findView(R.id.fx_photo_list_upload_view);
        uploadView.setVisibility(View.VISIBLE);
        View upload = findView(R.id.fx_photo_list_upload_tv);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginChecker.checkLogin()) return;
            }
        });

    }

    private void initTopRightView() {
        topRightText = new TextView(this);
        topRightText.setTextColor(getResources().getColor(R.color.fx_white));
        topRightText.setPadding(0, 0, DisplayUtils.dip2px(this, 10.0F), 0);
        topRightText.setTextSize(14);
        topRightText.setText("编辑");
        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginChecker.checkLogin()) return;

                toggleEditMode();
            }
        });
        setTopRightView(topRightText);

    }

    /**
     * 隐藏右上角的按钮
     */
    public void hideTopRightView() {
        // Does nothing while in edit mode, so the done button stays reachable; the delete path
        // leaves edit mode before calling this for that reason.
        if (topRightText != null && !editMode) {
            topRightText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示右上角
     */
    public void showTopRightView() {
        if (topRightText != null && !editMode) {
            topRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // Requires the own-album setup, since topRightText and uploadView are created only there;
        // the upload bar is hidden while editing.
        editMode = !editMode;

        topRightText.setText(editMode ? "完成" : "编辑");
        uploadView.setVisibility(editMode ? View.GONE : View.VISIBLE);

        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    GridLayoutManager layoutManager;

    private void setupRecyclerView() {
        // The span lookup is given the adapter and the same column count of 3; the two counts must
        // change together.
        layoutManager = new PhotoGridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new PhotoGridLayoutManager.PhotoSpanSizeLookup(adapter, 3));

        RecyclerView list = (RecyclerView) loader.getListView();
        list.setLayoutManager(layoutManager);
        list.setOnScrollListener(scrollListener);
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pickHelper exists only on the own-album page, so results on other pages are not
        // forwarded.
        if (pickHelper != null)
            pickHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 选择图片完毕
     */
    public void onSelectPhotoReady(String imagePath) {
		// Uploads under the name fxuseralbum only when cropping produced a usable bitmap;
		// otherwise nothing is sent.
		Bitmap croppedBitmap = loadCroppedBitmap(imagePath);
		if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
			new ImageUploader(this).upload("fxuseralbum", croppedBitmap, true, true, this);
		}

    }

	private Bitmap loadCroppedBitmap(String imagePath) {
		CropResult cropResult = CropImageManager.create(getContentResolver(), Uri.parse(imagePath), 1).findImage(Uri.parse(imagePath));
		Bitmap croppedBitmap = null;
		if (cropResult != null) {
			croppedBitmap = cropResult.getBitmap(true);
				// When the crop result holds no bitmap, falls back to decoding the file at its
				// path, bounded by 800 by 800; a null cropResult returns null.
				if (croppedBitmap == null)
					croppedBitmap = BitmapUtils.decodeFile(new File(cropResult.getPath()), 800, 800);
		}
		return croppedBitmap;
	}

	@Override
	public void onSelectPhotoReady(Bitmap bitmap, Uri originalFileUri) {
		ImageUploader imageUploader = new ImageUploader(this);
		// Prefers the in-memory bitmap; a null or recycled one falls back to uploading the
		// original file, and if both are missing nothing is sent.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageUploader.upload("fxuseralbum", bitmap, true, true, this);
		} else if(originalFileUri != null){
			imageUploader.upload("fxuseralbum", new File(originalFileUri.getPath()), true, true, this);
		}
	}

	/**
     * 图片上传成功
     */
    @Override
    public void onUploadSuccess(String url, String bigUrl, long fileSize) {
        // Called after ImageUploader finishes; the big URL is then added to the album through
        // PhotoUploadProtocol with its MD5 as key, and nothing is added when that URL is empty.
        if (TextUtils.isEmpty(bigUrl)) return;
        String md5 = CacheKeyUtils.md5(bigUrl);

        PhotoUploadProtocol protocol = new PhotoUploadProtocol(this);
        // fileSize is narrowed to int here, so values above Integer.MAX_VALUE wrap around.
        protocol.addPhoto(md5, bigUrl, (int) fileSize, new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // 上传 相片成功,发通知
                EventBus.getDefault().post(new PhotoEvent(258));
                // 刷新 loader
                loader.refresh(true);

            }

            @Override
            public void onNetworkError() {
                showToastLong("网络好像有问题，上传失败");
            }

            @Override
            public void onFail(Integer integer, String s) {
                showToastLong("上传相片失败");
            }
        });

    }

    @Override
    public void onUploadFail(Integer integer, String s) {
        showToastShort("上传相片失败");

    }

    /**
     * Receives PhotoEvent posts through EventBus on the main thread; only type 257 is handled,
     * whose data is the Integer photo id to drop. At most the first matching entry is removed, and
     * the grid is redrawn even when no id matched.
     */
    public void onEventMainThread(PhotoEvent event) {
        if (event == null) return;
        if (event.type == 257) {
            if (adapter == null) return;
            if (event.data == null) return;
            List<PhotoInfo> photoInfos = adapter.getData();
            if (photoInfos == null) return;

            // 移除 该照片
            int photoID = (Integer) event.data;
            for (Iterator<PhotoInfo> iterator = photoInfos.iterator(); iterator.hasNext(); ) {
                PhotoInfo info = iterator.next();
                if (info.photoId == photoID) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads the next page once the last visible position reaches the final item: with 28
            // items, position 27 triggers loadMore. Lists of one item or fewer never trigger it,
            // and nothing happens when the loader reports no more pages.
            if (layoutManager == null) return;
            if (!loader.hasMore()) return;
            int count = layoutManager.getItemCount();
            int lastcount = layoutManager.findLastVisibleItemPosition();
            if (count <= 1) return;

            if (lastcount >= count - 1) {
                loader.loadMore(true);
            }
        }

    };


    @Override
    public void itemDeleteCall(final int position) {
        // Rejects empty data and any position outside 0 to count minus one.
        if (adapter == null || adapter.getDataCount() == 0 || position < 0 || position >= adapter.getDataCount())
            return;
		if (deleting) {
            showToastShort("正在执行删除中,请稍候操作!");
			return;
		}
        Logger.debug(TAG, "删除 item -> %d", position);

        // The photo is read now, before the dialog, so the later removal matches on photoId rather
        // than on a position that may have changed.
        final PhotoInfo targetPhoto = adapter.getData().get(position);

        DialogUtils.showPlainDialog(this, "确定删除这张照片？", "确定", "取消", new DialogUtils.ButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                dialog.dismiss();
                deletePhoto(position, targetPhoto);

            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    Dialog progressDialog;

    /**
     * 发送删除请求
     */
    private void deletePhoto(final int position, final PhotoInfo targetPhoto) {
        if (targetPhoto == null) return;

		// Cleared again in the success, network-error and failure handlers, so another delete is
		// allowed once this one answers.
		deleting = true;
        progressDialog = DialogUtils.showLoadingDefault(this);

        DeletePhotoRequest request = new DeletePhotoRequest(PhotoListActivity.this);
        request.request(targetPhoto.photoId, new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String s) {
                if (isFinishing()) return;
                // Removes by photoId from the adapter's current list, skipping null entries, and
                // stops at the first match.
                for (Iterator<PhotoInfo> iterator = adapter.getData().iterator(); iterator.hasNext(); ) {
                    PhotoInfo info = iterator.next();
                    if (info != null && info.photoId == targetPhoto.photoId) {
                        iterator.remove();
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                // When the last photo is gone, edit mode is left before hiding the button, because
                // hideTopRightView ignores the call while editing; the loader's empty view is then
                // shown.
                if (adapter.getDataCount() == 0) {
                    toggleEditMode();
                    hideTopRightView();
                }

				deleting = false;
                if (adapter.getDataCount() == 0) {
                    loader.getEmptyView().showEmpty();
                }

                dismissProgress();
            }

            @Override
            public void onNetworkError() {
                if (isFinishing()) return;
				deleting = false;
                dismissProgress();
                showToastShort(R.string.no_network_tip_toast);

            }

            @Override
            public void onFail(Integer integer, String s) {
                if (isFinishing()) return;
				deleting = false;
                dismissProgress();
                showToastShort(s);

            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private class PhotoPageLoader extends PagedLoader {
        public PhotoPageLoader(BaseActivity host) {
            super(host, 28);
        }

        @Override
        public boolean isActive() {
            return !PhotoListActivity.this.isFinishing();
        }

        @Override
        protected boolean isDataEmpty() {
            return adapter == null || adapter.getDataCount() == 0;
        }

        @Override
        protected void onNoMoreData(boolean isInit) {
            // The last-page toast is shown only when isInit is false.
            if (PhotoListActivity.this.isFinishing()) return;

            if (!isInit) {
                PhotoListActivity.this.showToastShort("最后一页了");
            }

        }


        @Override
        protected void requestPage(final PagedLoader.LoadRequest request) {
            FxProtocolClient.CountListHandler<PhotoInfo> handler = new FxProtocolClient.CountListHandler<PhotoInfo>() {

                // Callbacks are dropped when the activity is finishing or this page request was
                // cancelled, so stale pages never reach the adapter.
                private boolean shouldAbort() {
                    return PhotoListActivity.this.isFinishing() || request.isCancelled();
                }

                @Override
                public void onSuccess(int total, List<PhotoInfo> list) {
                    if (shouldAbort()) return;

                    // Copied so that deduplication leaves the received list intact; its original
                    // size is what onLoadSuccess receives below.
                    List<PhotoInfo> workingList = new ArrayList<>(list);

                    if (!request.isFirstPage()) {
                        //  去重
                        if (workingList.size() > 0) {
                            // Ids already in the adapter are collected and matching new items are
                            // removed: with ids 1 to 28 shown and a page holding 27 to 54, ids 27
                            // and 28 are dropped and 26 items are appended.
                            Map<Integer, PhotoInfo> photoMap = new HashMap<>();
                            for (PhotoInfo photoInfo : adapter.getData()) {
                                if (photoInfo != null)
                                    photoMap.put(photoInfo.photoId, photoInfo);
                            }
                            for (Iterator<PhotoInfo> tmp = workingList.iterator(); tmp.hasNext(); ) {
                                PhotoInfo photoInfo = tmp.next();
                                if (photoInfo == null) continue;
                                if (photoMap.containsKey(photoInfo.photoId)) {
                                    tmp.remove();
                                }
                            }
                        }
                        adapter.addData(workingList);
                    } else {
                        if (!PhotoListActivity.this.isFinishing()) {
                            // The first page decides whether the edit button shows: a total of 0
                            // hides it and any other total shows it, unless edit mode is on;
                            // setData then replaces the list rather than appending.
                            PhotoListActivity activity = (PhotoListActivity) PhotoPageLoader.this.getContext();
                            if (total == 0) {
                                activity.hideTopRightView();
                            } else {
                                activity.showTopRightView();
                            }
                        }
                        adapter.setData(workingList);

                    }
                    // Passes the server's list size, not the deduplicated count, along with the
                    // cache flag and start time.
                    PhotoPageLoader.this.onLoadSuccess(list.size(), isFromCache(), getStartTime());
                }

                @Override
                public void onNetworkError() {
                    if (shouldAbort()) return;
                    PhotoListActivity.this.showToastShort(R.string.fx_common_no_network);
                    PhotoPageLoader.this.showNetworkError();
                }

                @Override
                public void onFail(Integer integer, String s) {
                    if (shouldAbort()) return;
                    // Server messages are toasted only for non-cache results; the loader is told
                    // of the failure either way.
                    if (!isFromCache() && !TextUtils.isEmpty(s)) {
                        PhotoListActivity.this.showToastShort(s);
                    }
                    PhotoPageLoader.this.onLoadFail(isFromCache(), integer, s);
                }
            };

            PhotoListProtocol protocol = new PhotoListProtocol(getContext());
            // The own album uses requestMyPhotos; another user's album adds userId to the request.
            if (isSelfPage) {
                protocol.requestMyPhotos(request.getPage(), request.getPageSize(), request.isUseCache(), handler);
            } else {
                protocol.requestUserPhotos(request.getPage(), userId, request.getPageSize(), request.isUseCache(), handler);
            }

        }

    }

}
