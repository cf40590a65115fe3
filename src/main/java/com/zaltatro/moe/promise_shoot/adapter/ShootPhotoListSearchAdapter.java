/*
 * Shows search results as a flat list of cosers, with no top strip or title rows. Each row shows
 * avatar, name, city, signature, medals and up to three works in a grid. A promise button on each
 * row is hidden for the signed-in user.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.base.path.SourcePath;
import com.zaltatro.moe.base.utils.UserViewUtils;
import com.zaltatro.moe.community.widget.SpaceItemDecoration;
import com.zaltatro.moe.me.ui.MoeVisitorActivity;
import com.zaltatro.moe.promise_shoot.click.ShootSendDefaultClickListener;
import com.zaltatro.moe.promise_shoot.entity.CoserListEntity;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import java.util.ArrayList;

public class ShootPhotoListSearchAdapter extends TempletRecyclerViewAdapter<CoserListEntity> {
	public ShootPhotoListSearchAdapter(SourcePath sourcePath, ArrayList<CoserListEntity> dataList) {
		super(sourcePath, dataList);
	}

	@Override
	public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
		// There is one row type and no position offset, unlike ShootPhotoListAdapter; every
		// position is bound as a data row.
		super.onCreateViewHolder(parent, viewType);
		View itemView = inflateLayout(parent, R.layout.item_shoot_photo_list_normal, false);
		return new NormalItemVH(itemView, this);
	}

	private class NormalItemVH extends TempletBaseVH<CoserListEntity> {
		private FrescoDraweeView avatarIcon;
		private BoldTextView nameTv;
		private BoldTextView promiseTv;
		private TextView localTv;
		private ReplysView replysView;
		private RecyclerView photosRecycler;
		private PhotoGridAdapter photosAdapter;
		private LinearLayout identityLayout;

		public NormalItemVH(View itemView, SourcePath dataPath) {
			super(itemView, dataPath);
		}

		@Override
		protected void findViews(View rootView) {
			avatarIcon = (FrescoDraweeView) rootView.findViewById(R.id.avatar_icon);
			promiseTv = (BoldTextView) rootView.findViewById(R.id.promise_tv);
			nameTv = (BoldTextView) rootView.findViewById(R.id.name);
			localTv = (TextView) rootView.findViewById(R.id.local_tv);
			identityLayout = (LinearLayout) rootView.findViewById(R.id.identity_layout);
			replysView = (ReplysView) rootView.findViewById(R.id.content);
			photosRecycler = (RecyclerView) rootView.findViewById(R.id.photos);
		}

		@Override
		protected void initViews() {
			promiseTv.setOnClickListener(new ShootSendDefaultClickListener());
			// Both profile listeners read data at click time, so they follow the entry currently
			// bound to this recycled holder.
			avatarIcon.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					MoeVisitorActivity.startActivity(v.getContext(), data.getUser_id());
				}
			});
			nameTv.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					MoeVisitorActivity.startActivity(v.getContext(), data.getUser_id());
				}
			});
		}

		@Override
		protected void bindItem(int pos) {
			// The photo adapter and its spacing are created once per holder; later binds only swap
			// the photo list. Clicking a photo opens every work of the entry, using the tapped
			// cell's tag as the index.
			if (photosAdapter == null) {
				photosAdapter = new PhotoGridAdapter(this.getContext(), data.getWork(), new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						AppNavigator.openBigImageList(v.getContext(), data.getWork(),
								((Integer) v.getTag()).intValue());
					}
				});
				photosRecycler.setAdapter(photosAdapter);
				int space = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc);
				photosRecycler.addItemDecoration(new SpaceItemDecoration(space));
			}
			ArrayList<String> photosList = new ArrayList<>();
			// The list is capped at three works; with two works, both are copied as they are.
			if (data.getWork().size() > 3) {
				for (int i = 0; i < 3; i++) {
					photosList.add(data.getWork().get(i));
				}
			} else {
				photosList.addAll(data.getWork());
			}
			// One, two, or three or more photos give a grid of 1, 2 or 3 columns. An empty list
			// sets no layout manager.
			if (photosList.size() == 1) {
				photosRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
			} else if (photosList.size() == 2) {
				photosRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
			} else if (photosList.size() >= 3) {
				photosRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
			}
			// 认证标签
			identityLayout.removeAllViews();
			UserViewUtils.addMedalsView(identityLayout,data.getIdentity());
			if (photosAdapter != null) {
				photosAdapter.setPhotoList(photosList);
				photosAdapter.notifyDataSetChanged();
			}
			// The user id is stored on the button's tag, and the button is hidden but keeps its
			// space when the row belongs to the signed-in user.
			promiseTv.setTag(data.getUser_id());
			if (data.getUser_id() == MoeUserDao.getUserIntegerID()) {
				promiseTv.setVisibility(View.INVISIBLE);
			} else {
				promiseTv.setVisibility(View.VISIBLE);
			}
			avatarIcon.setImageUrlWithDpSize(data.getAvatar(), 36, 36);
			nameTv.setText(data.getNickname());
			localTv.setText(data.getCity());
			replysView.setDynamicText(data.getSignature());
		}

	}

}
