/*
 * Fills the horizontal strip inside the list's top row: one card per coser entry, followed by a
 * single trailing tile. The strip has entries plus one slot when it has entries, and none when it
 * is empty. The trailing slot has no data and only opens the official coser list screen when
 * clicked.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.promise_shoot.click.ShootSendDefaultClickListener;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;
import com.zaltatro.moe.promise_shoot.ui.ShootCoserListOfficialActivity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;

import java.util.ArrayList;

public class ShootPhotoTopAdapter extends TempletRecyclerViewAdapter<CoserListEntity> {
	public ShootPhotoTopAdapter(SourcePath sourcePath, ArrayList<CoserListEntity> dataList) {
		super(sourcePath, dataList);
	}

	@Override
	public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
		super.onCreateViewHolder(parent, viewType);
		if (viewType == 2) {
			View itemView = inflateLayout(parent, R.layout.item_shoot_coser_list_top_item_more, false);
			return new ItemVHMore(itemView, this);
		} else {
			View itemView = inflateLayout(parent, R.layout.item_shoot_photo_list_top_item, false);
			return new ItemVH(itemView, this);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The slot just past the last entry is the trailing tile; every other position is a coser
		// card.
		if (position == dataList.size()) {
			return 2;
		}
		return 1;
	}

	@Override
	public void bindViewHolder(TempletBaseVH holder, int position) {
		// The trailing tile has no entity behind it, so only coser cards go through the base
		// binding.
		if (holder instanceof ItemVH) {
			super.bindViewHolder(holder, position);
		}
	}

	@Override
	public int getItemCount() {
		// With 4 entries the count is 5 and position 4 is the tile; with none, nothing is shown,
		// not even the tile.
		if (super.getItemCount() > 0) {
			return super.getItemCount() + 1;
		} else {
			return 0;
		}
	}

	private class ItemVH extends TempletBaseVH<CoserListEntity> {
		private FrescoDraweeView coverView;
		private FrescoDraweeView avatarIcon;
		private TextView locationTv, nicknameTv, signatureTv;
		private TextView promiseTv;

		public ItemVH(View itemView, SourcePath dataPath) {
			super(itemView, dataPath);
		}

		@Override
		protected void findViews(View rootView) {
			// The view with id avatar_icon shows the post image at 128dp, and avatar_icon_2 shows
			// the small avatar.
			coverView = (FrescoDraweeView) rootView.findViewById(R.id.avatar_icon);
			avatarIcon = (FrescoDraweeView) rootView.findViewById(R.id.avatar_icon_2);
			locationTv = (TextView) rootView.findViewById(R.id.location_tv);
			nicknameTv = (TextView) rootView.findViewById(R.id.name_tv);
			signatureTv = (TextView) rootView.findViewById(R.id.signature_tv);
			promiseTv = (TextView) rootView.findViewById(R.id.promise_tv);
		}

		@Override
		protected void initViews() {
			// This listener reads data at click time, so the recycled card opens the profile of
			// its current entry.
			coverView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					MoeVisitorActivity.startActivity(v.getContext(), data.getUser_id());
				}
			});
			promiseTv.setOnClickListener(new ShootSendDefaultClickListener());
		}

		@Override
		protected void bindItem(int pos) {
			// The user id goes into the button's tag, and the button is made invisible on the
			// signed-in user's own card.
			promiseTv.setTag(data.getUser_id());
			if (data.getUser_id() == MoeUserDao.getUserIntegerID()) {
				promiseTv.setVisibility(View.INVISIBLE);
			} else {
				promiseTv.setVisibility(View.VISIBLE);
			}
			coverView.setImageUrlWithDpSize(data.getPost_img_url(), 128, 128);
			avatarIcon.setImageUrlWithDpSize(data.getAvatar(), 23, 23);
			locationTv.setText(data.getCity());
			nicknameTv.setText(data.getNickname());
			signatureTv.setText(data.getSignature());
		}
	}

	private class ItemVHMore extends TempletBaseVH<CoserListEntity> {
		public ItemVHMore(View itemView, SourcePath dataPath) {
			super(itemView, dataPath);
		}

		@Override
		protected void findViews(View rootView) {
		}

		@Override
		protected void initViews() {
			// The whole tile is clickable, since it has no child views to look up.
			itemView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					ShootCoserListOfficialActivity.toStartActivity(v.getContext(), 2);
				}
			});
		}

		@Override
		protected void bindItem(int pos) {
		}
	}
}
