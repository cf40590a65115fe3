/*
 * Shows device JPEG and PNG images, newest first, in a three-column grid and returns the chosen
 * file path as the "imagePath" extra with RESULT_OK. An AsyncTask queries MediaStore in the
 * background and sends each row to the Handler, whose handleMessage appends it to the adapter on
 * the main thread, so the grid fills in as rows arrive. Position 0 acts as the camera tile: it
 * calls TakingUserImageUtil.takePhoto, and the camera result comes back through onActivityResult.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import com.zaltatro.shortvideo.common.base.AppContext;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.user.adapter.UserPhotoAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.ImageInfo;
import com.zaltatro.shortvideoapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserChoosePhotoActivity extends BaseUIActivity implements
		Handler.Callback, UserPhotoAdapter.OnItemClickListener {
	private static final String TAG = UserChoosePhotoActivity.class
			.getSimpleName();
	private RecyclerView photoList;
	private UserPhotoAdapter photoAdapter;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there while the
	 * background task posts to it.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_user_choose_photo_activity);
		setTitle("选择图片");
		photoList = (RecyclerView) findViewById(R.id.fx_rv_photo);
		photoAdapter = new UserPhotoAdapter(this, AppContext.getImageLoader());
		photoAdapter.setItemClickListener(this);
		photoList.setAdapter(photoAdapter);
		FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(this,
				3);
		gridLayoutManager.setDebugTag("UserChoosePhotoActivity");
		photoList.setLayoutManager(gridLayoutManager);
		GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
						getResources().getDisplayMetrics()));
		photoList.addItemDecoration(spacingDecoration);
		handler = new Handler(this);
		// Started only after handler is assigned, because the task posts every row through it.
		new LoadImagesTask().execute();
		photoList
				.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						// pause image loading while the list moves, resume when it stops
						switch (newState) {
							case RecyclerView.SCROLL_STATE_DRAGGING:
							case RecyclerView.SCROLL_STATE_SETTLING:
								ImageLoader.getInstance().pause();
								break;
							case RecyclerView.SCROLL_STATE_IDLE:
								ImageLoader.getInstance().resume();
								break;
						}
						super.onScrollStateChanged(recyclerView, newState);
					}
				});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// This runs on the main thread, so the adapter is only changed there.
		ImageInfo imageInfo = (ImageInfo) msg.obj;
		photoAdapter.addItem(imageInfo);
		return true;
	}

	@Override
	public void onItemClick(View view, int position) {
		// Position 0 opens the camera instead of returning an image; every other position returns
		// the path of its adapter item.
		if (position == 0) {
			TakingUserImageUtil.takePhoto(getActivity(), true);
		} else {
			// The result is set before finish so the caller receives it when this activity closes.
			saveResult(photoAdapter.getItem(position).path);
			finish();
		}
	}

	private void saveResult(String data) {
		Intent intent = new Intent();
		intent.putExtra("imagePath", data);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resumes the global image loader in case the activity closes while scrolling had paused
		// it.
		ImageLoader.getInstance().resume();
		if (handler != null) {
			// Drops rows still queued by the task so handleMessage does not run after destroy.
			handler.removeCallbacksAndMessages(null);
		}
	}

	class GridSpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public GridSpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
								   RecyclerView parent, RecyclerView.State state) {
			// Every item except position 0 gets top spacing. Adding 2 makes positions 1, 4, 7 and
			// so on divisible by 3; these are the middle column, which gets left and right
			// spacing, so one gap separates each pair of columns.
			int position = parent.getChildLayoutPosition(view);
			if (position != 0) {
				outRect.top = spacing;
			}
			position += 2;
			if (position % 3 == 0) {
				outRect.left = outRect.right = spacing;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 12 returns from the camera. The path is read from
		// TakingUserImageUtil.cameraPhotoPath, not from the result intent.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			saveResult(TakingUserImageUtil.cameraPhotoPath);
			finish();
		}
	}

	class LoadImagesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// The query requests all columns, but only DATA, SIZE and TITLE are read from each
			// row.
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = getContentResolver()
					.query(uri, null, "mime_type=? or mime_type=?",
							new String[]{"image/jpeg", "image/png"},
							"date_modified desc");
			Logger.error(TAG, cursor.getCount() + "");
			// Each row becomes one ImageInfo message, in date_modified descending order.
			while (cursor.moveToNext()) {
				// 获取图片的路径
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				String size = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.SIZE));
				String name = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.TITLE));
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.path = path;
				imageInfo.imageName = name;
				imageInfo.size = size;
				handler.obtainMessage(0, imageInfo).sendToTarget();
			}
			cursor.close();
			return null;
		}
	}

}
