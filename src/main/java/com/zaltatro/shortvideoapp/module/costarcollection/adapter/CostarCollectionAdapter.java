/*
 * Binds co-performance video entries to a two-column grid of cards in a RecyclerView. The
 * constructor sizes each cover from the screen width once. createItemViewHolder inflates a card
 * and applies that size, plus per-column padding chosen by getItemViewType. bindItem wires click
 * listeners that forward to a single ItemClickListener, then bindData fills the texts, the star
 * badge, the avatar and the cover. RecyclerView's onBindViewHolder and the base class's
 * bindViewHolder both route to bindItem, so either binding path builds the same card.
 */
package com.zaltatro.shortvideoapp.module.costarcollection.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseCallback;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.video.utils.ImageLoader;

import java.util.ArrayList;

public class CostarCollectionAdapter extends DelegateViewAdapter {
	protected LayoutInflater inflater;
	private Context context;
	/**
	 * Root height in pixels, where -1 means not yet computed; it is computed on the first layout
	 * adjustment and reused for every later card.
	 */
	private int cachedHeight = -1;

	private int spacing;
	private int screenWidth;
	private int itemWidth = 0;
	private int itemHeight = 0;

	private ItemClickListener listener;

	private boolean enabled = true;

	public interface ItemClickListener {
		/**
		 * 点击视频区域
		 * 
		 * @param item
		 */
		void onItemClick(ArrayList<OpusInfo> list, OpusInfo item, int position);

		/**
		 * 点击用户头像和用户名称区域
		 * 
		 * @param item
		 */
		void onAuthorClick(OpusInfo item);
	}

	public CostarCollectionAdapter(Activity activity) {
		context = activity.getApplicationContext();
		inflater = LayoutInflater.from(activity);
		spacing = DisplayUtils.dip2px(activity, 5.0f);
		screenWidth = DisplayUtils.getScreenWidth(activity);

		// Half the screen width less two spacings, rounded to nearest; for example a 1080px screen
		// with 15px spacing gives (1080 - 30) / 2 + 0.5 = 525.5, truncated to 525.
		itemWidth = (int) ((screenWidth - (2 * spacing)) / 2.0f + 0.5f);
		// The cover keeps a 360:480 aspect ratio, so a 525px width gives 525 * 480 / 360 + 0.5 =
		// 700.5, truncated to 700.
		itemHeight = (int) (itemWidth * 480.0f / 360.0f + 0.5f);

	}

	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(
				R.layout.dk_category_list_item, parent, false);
		ItemViewHolder viewHolder = new ItemViewHolder(view);

		adjustItemLayout(parent, viewType, viewHolder);

		return viewHolder;
	}

	/**
	 * Sizes the cover to the precomputed item size, fixes the card's root height and pads it
	 * horizontally by view type so the two columns sit apart. The root view's layout params must
	 * be MarginLayoutParams, or the cast fails.
	 */
	protected void adjustItemLayout(ViewGroup parent, int viewType,
									ItemViewHolder viewHolder) {

		View coverImage = viewHolder.coverImage;
		if (coverImage != null) {
			ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
			layoutParams.height = itemHeight;
			layoutParams.width = itemWidth;
			coverImage.setLayoutParams(layoutParams);
		}

		int paddingLeft = spacing;
		int paddingRight = spacing;

		// Types 1 and 3 pad both sides by spacing, with type 3 keeping the initial right value.
		// Type 2 and any other type pad only the right side.
		switch (viewType) {
			case 1:
				paddingLeft = spacing;
				paddingRight = spacing;
				break;
			case 2:
				paddingLeft = 0;
				paddingRight = spacing;
				break;
			case 3:
				paddingLeft = spacing;
				break;
			default:
				paddingLeft = 0;
				paddingRight = spacing;
				break;
		}

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.rootView
				.getLayoutParams();
		if (cachedHeight == -1) {
			// Cover height plus 50dp for the text area under it; a 700px cover at density 3 gives
			// 700 + 150 = 850.
			cachedHeight = itemHeight
					+ DisplayUtils.dip2px(viewHolder.rootView.getContext(), 50.0f);
		}
		layoutParams.height = cachedHeight;
		viewHolder.rootView.setLayoutParams(layoutParams);

		viewHolder.rootView.setPadding(paddingLeft, 0, paddingRight, 0);

	}

	public void bindItem(final ItemViewHolder itemViewHolder, final int position) {
		final OpusInfo info = (OpusInfo) dataList.get(position);

		// A null entry leaves the holder bound as it was, with no new listeners or data.
		if (info == null) {
			return;
		}

		// Each listener captures this bind's entry and position, and rebinding a recycled holder
		// replaces them. Clicks are dropped while no listener is set.
		itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (CostarCollectionAdapter.this.listener != null) {
					CostarCollectionAdapter.this.listener.onItemClick((ArrayList<OpusInfo>) dataList, info,
							position);
				}
			}
		});

		// The avatar and the name both report the same author click.
		itemViewHolder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CostarCollectionAdapter.this.listener != null) {
					CostarCollectionAdapter.this.listener.onAuthorClick(info);
				}
			}
		});
		itemViewHolder.authorName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CostarCollectionAdapter.this.listener != null) {
					CostarCollectionAdapter.this.listener.onAuthorClick(info);
				}
			}
		});

		bindData(itemViewHolder, info, position);
	}

	/**
	 * Fills the card from info: counts go through NumberUtils.formatCount, and a 14dp star badge
	 * is drawn right of the name only when star status is 1. The avatar is loaded at 45x45 with
	 * two fallback drawables, and the cover at the size from getCoverSize.
	 */
	public void bindData(ItemViewHolder itemViewHolder, OpusInfo info,
							int position) {
		itemViewHolder.likeCount.setText(NumberUtils.formatCount(info.likes));
		itemViewHolder.playCount.setText(NumberUtils.formatCount(info.views));
		itemViewHolder.authorName.setText(info.nick_name);
		itemViewHolder.title.setText(info.title);
		if (info.getStar_status() == 1) {
			Drawable icon = context.getResources().getDrawable(
					R.drawable.fx_icon_vsinger28x28);
			int size = DisplayUtils.dip2px(context, 14f);
			icon.setBounds(0, 0, size, size);
			itemViewHolder.authorName
					.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 3f));
			itemViewHolder.authorName.setCompoundDrawables(null, null, icon,
					null);
		} else {
			// The badge is cleared here because the holder may have been recycled from a starred
			// entry.
			itemViewHolder.authorName.setCompoundDrawables(null, null, null,
					null);
		}

		AvatarLoader.setAvatarWithSize(itemViewHolder.avatar, info.img,
				R.drawable.dk_pub_label_icon_head2_160x160,
				R.drawable.dk_pub_label_icon_head3_160x160,
				"45x45");

		String photoUrl = info.getListShowCover();
		photoUrl = ImageUrlBuilder.build(photoUrl, getCoverSize());
		ImageLoader.with(itemViewHolder.coverImage).load(photoUrl)
				.placeholder(R.drawable.fx_sv_img_emtry).show();
	}

	/**
	 * Even positions form the left column and get type 1, or type 3 when they are the last item.
	 * Odd positions get type 2, or type 4 only when the position equals the item count. With five
	 * items, positions 0 and 2 are 1, position 4 is 3, and positions 1 and 3 are 2.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemCount = getItemCount();
		int type = 2;
		if (position % 2 == 0) {
			if (position == itemCount || position == itemCount - 1) {
				type = 3;
			} else {
				type = 1;
			}
		} else {
			if (position == itemCount) {
				type = 4;
			} else {
				type = 2;
			}
		}

		return type;
	}

	@Override
	public int getItemCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder itemHolder,
								  int position) {
		bindItem((ItemViewHolder) itemHolder, position);
	}

	public boolean isListEmpty() {
		return dataList == null ? true : dataList.isEmpty();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
													  int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void bindViewHolder(BaseCallback.ItemHolder holder, int position) {
		bindItem((ItemViewHolder) holder, position);
	}

	/**
	 * Size string handed to ImageUrlBuilder with the cover URL.
	 */
	private String getCoverSize() {
		return "373x497";
	}

	/**
	 * Looks up the card's views once by id. bind is left empty because binding goes through the
	 * adapter's bindData.
	 */
	public class ItemViewHolder extends BaseCallback.ItemHolder<OpusInfo> {
		public SimpleDraweeView coverImage;
		public SVFrescoImageView avatar;
		public TextView authorName;
		public TextView title;
		public TextView likeCount;
		public TextView playCount;
		public View rootView;

		public ItemViewHolder(View itemView) {
			super(itemView);

			rootView = itemView
					.findViewById(R.id.dk_category_list_item_rootview);
			coverImage = (SimpleDraweeView) itemView
					.findViewById(R.id.fx_short_video_cover_photo_iv);

			avatar = (SVFrescoImageView) itemView
					.findViewById(R.id.fx_short_video_author_avatar_iv);
			authorName = (TextView) itemView
					.findViewById(R.id.fx_short_video_author_name_tv);
			title = (TextView) itemView
					.findViewById(R.id.fx_short_video_title_tv);
			likeCount = (TextView) itemView
					.findViewById(R.id.fx_short_video_like_nums_tv);
			playCount = (TextView) itemView
					.findViewById(R.id.fx_short_video_play_nums_tv);

		}

		@Override
		public void bind(OpusInfo info) {
		}

	}

}
