/*
 * Builds the shoot photo list as one RecyclerView adapter. An optional top row holds a horizontal
 * strip of coserList entries, then a title row with city and level pickers, then one row per
 * dataList entry. Whether coserList has entries decides if the top row exists, and that shifts
 * every position. getItemCount, getItemViewType and toDataIndex must therefore agree on that one
 * condition. Picker clicks are posted on the default EventBus, and the chosen texts come back
 * through setCityText and setLevelText.
 */
package com.zaltatro.moe.promise_shoot.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.zaltatro.moe.promise_shoot.view.ViewHolder;
import com.zaltatro.moe.promise_shoot.view.ViewWrapper;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.widget.BoldTextView;
import com.zaltatro.moe.widget.FrescoDraweeView;
import com.zaltatro.moe.widget.listener.DebouncedClickListener;
import com.zaltatro.moe.widget.textview.ReplysView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ShootPhotoListAdapter extends TempletRecyclerViewAdapter<CoserListEntity> {
	/**
	 * Entries for the top strip, kept apart from dataList; an empty list removes the top row and
	 * changes the position offset from 2 to 1.
	 */
	private ArrayList<CoserListEntity> coserList = new ArrayList<>();
	/**
	 * Read only by getItemCount, and only when coserList is empty.
	 */
	private boolean showLoadMore = true;
	private String cityText;
	private String levelText;
	/**
	 * Holds the most recently inflated title view; each new title holder replaces it.
	 */
	private View titleView;

	public ShootPhotoListAdapter(SourcePath sourcePath, ArrayList<CoserListEntity> dataList) {
		super(sourcePath, dataList);
	}

	public boolean getShowLoadMore() {
		return showLoadMore;
	}

	public void setShowLoadMore(boolean showLoadMore) {
		this.showLoadMore = showLoadMore;
	}

	/**
	 * Copies the entries into this adapter's own list, so a null or empty argument just clears it.
	 * Nothing is notified here, so the change shows only after the caller refreshes the adapter.
	 */
	public void replaceCoserList(ArrayList<CoserListEntity> coserList) {
		this.coserList.clear();
		if (coserList != null && coserList.size() > 0) {
			this.coserList.addAll(coserList);
		}
	}

	public void setLevelText(String levelText) {
		this.levelText = levelText;
	}

	public void setCityText(String cityText) {
		this.cityText = cityText;
	}

	public View getTitleView() {
		return titleView;
	}

	@Override
	public TempletBaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
		super.onCreateViewHolder(parent, viewType);
		View itemView;
		// These type numbers must match getItemViewType: 1 is the top strip, 3 is the title row,
		// and any other value becomes a normal row.
		if (viewType == 1) {
			itemView = inflateLayout(parent, R.layout.item_shoot_photo_list_top, false);
			return new TopItemVH(itemView, this);
		} else if (viewType == 3) {
			titleView = inflateLayout(parent, R.layout.item_shoot_photo_list_title, false);
			return new ItemTitleVH(titleView, this);
		} else {
			itemView = inflateLayout(parent, R.layout.item_shoot_photo_list_normal, false);
			return new NormalItemVH(itemView, this);
		}
	}

	@Override
	public void bindViewHolder(TempletBaseVH holder, int position) {
		if (holder instanceof TopItemVH) {
			((TopItemVH) holder).bindItem(position);
		} else if (holder instanceof ItemTitleVH) {
			((ItemTitleVH) holder).bindItem(position);
		} else if (holder instanceof NormalItemVH) {
			// Only normal rows carry dataList entries, so their adapter position is turned into a
			// data index before the base binding.
			super.bindViewHolder(holder, toDataIndex(position));
		}
	}

	/**
	 * Takes off the header rows above the data. With a top strip, position 2 maps to index 0;
	 * without one, position 1 maps to index 0.
	 */
	private int toDataIndex(int posotion) {
		if (coserList != null && coserList.size() > 0) {
			return posotion - 2;
		} else {
			return posotion - 1;
		}
	}

	@Override
	public int getItemCount() {
		// With 4 cosers and 10 data items the count is 12: the top strip, the title, then 10 rows.
		if (coserList != null && coserList.size() > 0) {
			return super.getItemCount() + 2;
		} else {
			// With no cosers and an empty dataList, the count is 0 while showLoadMore is true, so
			// even the title row is hidden. When showLoadMore is false, the title still appears as
			// a single row.
			if (showLoadMore) {
				if (super.getItemCount() > 0) {
					return super.getItemCount() + 1;
				} else {
					return 0;
				}
			} else {
				return super.getItemCount() + 1;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The top strip exists only when coserList has entries; otherwise the title moves up to
		// position 0.
		if (coserList != null && coserList.size() > 0) {
			if (position == 0) {
				return 1;
			} else if (position == 1) {
				return 3;
			} else {
				return 2;
			}
		} else {
			if (position == 0) {
				return 3;
			} else {
				return 2;
			}
		}
	}

	/*
	 * 头部视图
	 */
	private class TopItemVH extends TempletBaseVH<CoserListEntity> {
		private RecyclerView topRecyclerView;

		private ShootPhotoTopAdapter topAdapter;

		public TopItemVH(View itemView, SourcePath dataPath) {
			super(itemView, dataPath);
		}

		@Override
		protected void findViews(View rootView) {
			topRecyclerView = (RecyclerView) rootView.findViewById(R.id.top_recycler_view);
		}

		@Override
		protected void initViews() {

		}

		@Override
		protected void bindItem(int position) {
			// The inner adapter is built once per holder around this adapter's coserList, and
			// later binds only push the list again and refresh it.
			if (topAdapter == null) {
				topAdapter = new ShootPhotoTopAdapter(this, coserList);
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
				linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				topRecyclerView.setLayoutManager(linearLayoutManager);
				topRecyclerView.setAdapter(topAdapter);
			}
			topAdapter.setData(coserList);
			topAdapter.notifyDataSetChanged();
		}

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
			// The listeners read data when clicked, not when set up, so one listener serves
			// whatever entry the recycled holder is currently bound to.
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
			promiseTv.setOnClickListener(new ShootSendDefaultClickListener());
		}

		@Override
		protected void bindItem(int pos) {
			// The decoration is added only when the adapter is first created, so rebinding a
			// recycled row does not stack extra spacing.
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
			// Only the first three works are shown; with five works, indexes 0 to 2 are copied.
			if (data.getWork().size() > 3) {
				for (int i = 0; i < 3; i++) {
					photosList.add(data.getWork().get(i));
				}
			} else {
				photosList.addAll(data.getWork());
			}
			// The column count equals the photo count, up to 3. With no works, no layout manager
			// is set, and the grid keeps whatever it had before.
			if (photosList.size() == 1) {
				photosRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
			} else if (photosList.size() == 2) {
				photosRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
			} else if (photosList.size() >= 3) {
				photosRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
			}
			// 认证标签
			identityLayout.removeAllViews();
			UserViewUtils.addMedalsView(identityLayout, data.getIdentity());
			if (photosAdapter != null) {
				photosAdapter.setPhotoList(photosList);
				photosAdapter.notifyDataSetChanged();
			}
			// The button carries the row's user id in its tag. For the signed-in user it becomes
			// INVISIBLE rather than GONE, so the row layout does not shift.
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

	private class ItemTitleVH extends TempletBaseVH<CoserListEntity> {
		private TextView cityChooseTv, levelChooseTv;
		private LinearLayout tipsLayout;

		public ItemTitleVH(View itemView, SourcePath dataPath) {
			super(itemView, dataPath);
		}

		@Override
		protected void findViews(View rootView) {
			cityChooseTv = (TextView) rootView.findViewById(R.id.city_choose_tv);
			levelChooseTv = (TextView) rootView.findViewById(R.id.level_choose_tv);
			tipsLayout = (LinearLayout) rootView.findViewById(R.id.moe_tips_layout);

			// The picker texts are applied when the views are looked up, not in bindItem, so
			// binding again does not re-read cityText or levelText. A trailing space is added to
			// non-empty text.
			if (!TextUtils.isEmpty(cityText)) {
				cityChooseTv.setText(cityText + " ");
			}

			if (!TextUtils.isEmpty(levelText)) {
				levelChooseTv.setText(levelText + " ");
			}
		}

		@Override
		protected void initViews() {
			cityChooseTv.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					// City and level clicks post different event classes that wrap the clicked
					// view, so subscribers tell them apart by type.
					EventBus.getDefault().post(new ViewHolder(v));
				}
			});

			levelChooseTv.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					EventBus.getDefault().post(new ViewWrapper(v));
				}
			});
		}

		@Override
		protected void bindItem(int pos) {
			// The tips block shows only when dataList has no entries.
			if (ShootPhotoListAdapter.this.dataList.size() == 0) {
				tipsLayout.setVisibility(View.VISIBLE);
			} else {
				tipsLayout.setVisibility(View.GONE);
			}
		}
	}

}
