/*
 * Shows one album photo full screen, taking its photo and thumbnail URLs from the arguments that
 * newInstance builds and onCreate reads back. onViewCreated starts two loads through the shared
 * image loader, first the thumbnail and then the full image, which replaces it. The thumbnail
 * listener and the full-image listener share the fields fullImageLoaded and isShown. These keep a
 * late thumbnail from covering the full image, and keep the loading layout hidden once a thumbnail
 * is visible.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import com.zaltatro.shortvideo.common.base.AppContext;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideo.common.c.ImageLoadingListener;
import com.zaltatro.shortvideoapp.R;

/**
 * 相册单个图片显示fragment
 */
public class PhotoFullScreenFragment extends BaseFragment {
	private String url;
	private String thumb;
	/**
	 * Set by the full-image listener on completion, even when that bitmap is null, so any
	 * thumbnail result arriving afterwards is dropped.
	 */
	boolean fullImageLoaded = false;//内容图加载完成
	/**
	 * True once the thumbnail is on screen; the full-image start callback then skips showing the
	 * loading layout.
	 */
	boolean isShown = false;

	public static PhotoFullScreenFragment newInstance(String photourl, String thumbUrl) {
		PhotoFullScreenFragment f = new PhotoFullScreenFragment();
		Bundle args = new Bundle();
		args.putString("url", photourl);
		args.putString("thumb", thumbUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			url = args.getString("url");
			thumb = args.getString("thumb");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fx_photo_fullscreen_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		final View loadingLayout = view.findViewById(R.id.fx_common_loading_layout);

		// Taps anywhere on the page go to the host activity only when it is a
		// PhotoFullScreenActivity; other hosts get no click handling.
		if (hostActivity instanceof PhotoFullScreenActivity) {
			view.setOnClickListener((PhotoFullScreenActivity) hostActivity);//响应单击事件
		}

		// 内容图未加载完成时先显示缩略图
		if (!fullImageLoaded && !TextUtils.isEmpty(thumb)) {
			AppContext.getImageLoader().loadImage(thumb, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, String arg2) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// Checked again here because the full image may finish before the thumbnail;
					// the recycled check avoids drawing a freed bitmap.
					if (!fullImageLoaded && arg2 != null && !arg2.isRecycled()) {
						image.setImageBitmap(arg2);
						isShown = true;
					}
				}
			});
		}

		AppContext.getImageLoader().loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				if (!isShown) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, String arg2) {
				loadingLayout.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap result) {
				loadingLayout.setVisibility(View.GONE);
				fullImageLoaded = true;
				if (result == null || result.isRecycled()) {
					return;
				}

				try {
					if (image != null) {
						image.setImageBitmap(result);
					}
				} catch (Exception e) {
				}
			}

		});

	}

	class EmptyImageListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, String failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}

	}

}
