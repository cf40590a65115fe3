/*
 * Shows a post's images in a grid, every row from one photo layout. Each bind tags the item view
 * with its position so one shared click listener can tell which image was tapped. One image gets a
 * fixed 186 dp square, while several split the screen width evenly.
 */
package com.zaltatro.moe.community.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.DimenUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.community.entity.PostImage;
import com.zaltatro.moe.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PostImageAdapter extends RecyclerView.Adapter {
	/**
	 * Held weakly so the adapter does not keep the Context alive; bind reads it for dp conversion.
	 */
	private final WeakReference<Context> contextRef;
	private int screenWidth;
	private final LayoutInflater inflater;
	private View.OnClickListener clickListener;
	private List<PostImage> images;

	public PostImageAdapter(Context context, ArrayList<PostImage> images,
							View.OnClickListener clickListener) {
		this.contextRef = new WeakReference<Context>(context);
		this.screenWidth = ScreenUtils.getScreenWidth(context);

		this.inflater = LayoutInflater.from(contextRef.get());
		setImages(images);
		this.clickListener = clickListener;
	}

	public void setImages(List<PostImage> images) {
		if (images == null)
			this.images = new ArrayList<>();
		else
			this.images = images;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createPhotoHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPhotoHolder((PostImageHolder) holder, position);
	}

	public PostImageHolder createPhotoHolder(ViewGroup parent,
			int viewType) {
		return new PostImageHolder(inflater.inflate(R.layout.item_dynamic_photo,
				parent, false));
	}

	public void bindPhotoHolder(PostImageHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	public class PostImageHolder extends RecyclerView.ViewHolder {
		private FrescoDraweeView photoView;
		private PostImage post;

		public PostImageHolder(View itemView) {
			super(itemView);
			initViews(itemView);
			if (PostImageAdapter.this.clickListener != null) {
				itemView.setOnClickListener(PostImageAdapter.this.clickListener);
			}
		}

		public void bind(int position) {
			// The Integer tag is how the shared clickListener learns which image was tapped.
			itemView.setTag(Integer.valueOf(position));
			this.post = images.get(position);

			GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) photoView
					.getLayoutParams();

			int width = 0;
			int height = 0;
			if (images.size() == 1) {
				// A single image is a 186 dp square and the view width is forced to it.
				width = DimenUtils.dpToPx(contextRef.get(), 186);
				params.width = width;
				height = width;
				this.photoView.setAspectRatio(1);
			} else if (images.size() > 1) {
				// Width left after 32 dp plus 4 dp per image minus 1 is split evenly; for 3 images
				// that is 43 dp, so at 3 px per dp on a 1080 px screen (1080 − 129) / 3 = 317.
				width = (screenWidth - DimenUtils.dpToPx(contextRef.get(), 32 + (4*(images.size()) - 1))) / images.size();

				// MATCH_PARENT lets the grid cell size the view; the computed width only sizes the
				// image request.
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;

				height = width;
				this.photoView.setAspectRatio(1);
			}
			// Requests the small URL at the computed pixel size.
			photoView.setImageUrlWithPixelSize(post.getSmall_url(),width,height);
		}

		private void initViews(View view) {
			photoView = (FrescoDraweeView) view.findViewById(R.id.photo);
		}
	}
}
