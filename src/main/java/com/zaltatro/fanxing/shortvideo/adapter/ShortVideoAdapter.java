/*
 * Lays out short video items in a two-column grid. The constructor sizes each cover from the
 * screen width, and getItemViewType encodes an item's column and whether it is first or last.
 * createItemViewHolder turns that type into cell padding, so view types set padding, not a
 * different layout. Binding goes through ShortVideoItemBinder, with search results handled
 * separately. Clicks reach the registered listener only when it is an OpusClickListener.
 * collectPlayItems gathers the visible cells for GIF playback.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.DelegateViewAdapter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoItemBinder;
import com.zaltatro.fanxing.shortvideo.search.adapter.KeywordReceiver;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchSvEntity;
import com.zaltatro.fanxing.shortvideo.view.ShortVideoItemView;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemClickListener;
import com.zaltatro.shortvideo.common.base.BaseCallback.ItemHolder;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表适配器
 */
public class ShortVideoAdapter extends DelegateViewAdapter implements KeywordReceiver{
	
	private int itemWidth = 0;
	private int itemHeight = 0;
	private int spacing;
	private LayoutInflater inflater;
	private String sourceTag;
	/** The keyword of the search these results came from. */
	private String keyword;
	
	public ShortVideoAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
		//init width
		int screenWidth = DisplayUtils.getScreenWidth(activity);
		spacing = (int) activity.getResources().getDimension(R.dimen.fx_common_5dp);
		// Worked example: a 1080px screen with 15px spacing gives (1080 - 30) / 2 = 525.0, so
		// itemWidth is 525, and 525 * 480 / 360 = 700.0 gives itemHeight 700.
		float width = (screenWidth - (spacing * 2))/2f ;

		// Adding 0.5 before the int cast rounds the positive width half up.
		itemWidth = (int) (width + 0.5f);
		float height = (itemWidth * 480)/360f;
		itemHeight = (int) (height + 0.5f);
	}
	
	public ItemHolder<OpusInfo> createItemViewHolder(ViewGroup parent, int viewType) {
		ShortVideoItemView v = (ShortVideoItemView) inflater.inflate(
				R.layout.fx_short_video_list_item, parent, false);
		// The view type is passed on as the index that picks the padding.
		layoutItem(viewType, v);
		OpusViewHolder holder = new OpusViewHolder(v);
		return holder;
	}
	
	/**
	 * Cells in the first column (types 0, 2 and 4) get spacing on both sides, and cells in the
	 * second column get it on the right only. That leaves one spacing at each screen edge and one
	 * between the columns. Types 4 and 5 also get a top padding of twice the spacing.
	 */
	private void layoutItem(int indexInScreen, ShortVideoItemView root){
		View view = root.getCoverPhotoIv();
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = itemHeight;
			params.width = itemWidth;
			view.setLayoutParams(params);
		}
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		if (indexInScreen == 0) { //第一列
			left = spacing;
			right = spacing;
		} else if (indexInScreen == 1) { //第二列
			right = spacing;
		} else if (indexInScreen == 2) { //第一列结尾
			left = spacing;
			right = spacing;
		} else if (indexInScreen == 3) { //第二列结尾
			right = spacing;
		} else if (indexInScreen == 4) { //第一列第一个
			left = spacing;
			right = spacing;
			top = spacing * 2;
			bottom = 0;
		} else if (indexInScreen == 5) { //第二列第一个
			right = spacing;
			top = spacing * 2;
			bottom = 0;
		} else {
			right = spacing;
		}
		root.setPadding(left, top, right, bottom);
	}
	
	@Override
	public void bindViewHolder(ItemHolder holder, int position) {
		bindOpusHolder((OpusViewHolder) holder, position);
	}
	
	public void bindOpusHolder(final OpusViewHolder holder, final int position) {
		OpusInfo data = (OpusInfo) getItem(position);
		// A position without an item binds nothing.
		if (data == null) { return; }
		setClickListeners(holder, data, position);	
		bindInfo(holder, data, position);
	}
	
	public void bindInfo(final OpusViewHolder holder, OpusInfo data, final int position){
		if (data instanceof SearchSvEntity) {
			// Search results use their own binder method; both paths receive the string from
			// getCoverSize.
			ShortVideoItemBinder.bindSearchItem(position, holder.videoItem, (SearchSvEntity)data, getCoverSize());
		} else {
			ShortVideoItemBinder.bindOpusItem(position, holder.videoItem, data, getCoverSize());
		}
	}
	
	/**
	 * A fixed size string passed to the binder; subclasses may override it.
	 */
	public String getCoverSize(){
		return "373x497";
	}


	public void setClickListeners(final OpusViewHolder holder,final OpusInfo data, final int position) {
		ItemClickListener clickListener = getItemClickListener();
		// Any other ItemClickListener type gets no clicks from these views.
		final OpusClickListener listener = clickListener instanceof OpusClickListener ? (OpusClickListener) clickListener : null;
		holder.videoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(data, position);
				}
			}
		});
		// The avatar and the author name both report onAuthorClick with the same item.
		holder.videoItem.getAuthorAvatarIv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener !=null){
					listener.onAuthorClick(data);
				}
			}
		});
		holder.videoItem.getAuthorNameTv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener !=null){
					listener.onAuthorClick(data);
				}
			}
		});
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty.
		int size = dataList==null?0:dataList.size();
		return size;	
	}
	
	@Override
	public int getItemViewType(int position) {
		// Even positions fall in the first column, odd ones in the second. With 7 items, 0→4, 1→5,
		// 2→0, 3→1 and 6→2. The end check runs before the first-item check, so a one-item list
		// gives type 2, not 4.
		int diff = position % 2;
		int itemcount = getItemCount();
		if (diff == 0) {
			if (position == itemcount || position == itemcount -1) { //结尾
				return 2;
			} else { //第一列
				if (position == 0) { //第一个
					return 4;
				} else {
					return 0; 
				}
			}
		} else { //第二列
			if (position == itemcount) { //结尾
				return 3;
			} else {
				if (position == 1) {  //第一个
					return 5;
				}
				return 1;
			} 
		}
	}
	
	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSourceTag(String fo) {
		this.sourceTag = fo;
	}
	
	/**
	 * New items are announced as inserted from the old size, e.g. 10 existing plus 4 new announce
	 * positions 10 to 13; null or empty input is ignored.
	 */
	public void appendItems(List items) {
		if (items != null && items.size() > 0) {
			int count = items.size();
			int currentCount = dataList.size();
			dataList.addAll(items);
			notifyItemRangeInserted(currentCount, count);
		}
	}
	
	/**
	 * Walks layout positions from first to last inclusive; positions with no bound OpusViewHolder
	 * are skipped, so the result can be shorter than the range.
	 */
	public List<PlayGifItem> collectPlayItems(RecyclerView rv, int first, int last){
		List<PlayGifItem> items = new ArrayList<PlayGifItem>();
		for (int i = first; i <= last; i++) {
			RecyclerView.ViewHolder holder = rv.findViewHolderForLayoutPosition(i);
			if (holder != null && holder instanceof OpusViewHolder) {
				OpusViewHolder vh = (OpusViewHolder) holder;
				PlayGifItem item = new PlayGifItem();
				item.setItemView(vh.videoItem);
				item.setPosition(i);
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Adds typed callbacks for a whole-item tap and an author tap.
	 */
	public interface OpusClickListener extends ItemClickListener{
		public void onAuthorClick(OpusInfo info);
		public void onItemClick(OpusInfo info, int position);
	}
	
	public static class OpusViewHolder extends ItemHolder<OpusInfo>{

		public ShortVideoItemView videoItem;
		public OpusViewHolder(View itemView) {
			super(itemView);
			// The inflated root is itself the ShortVideoItemView; bind stays empty because binding
			// happens in bindOpusHolder.
			videoItem =  (ShortVideoItemView) itemView;
		}

		@Override
		public void bind(OpusInfo data) {
			
		}
		
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ItemHolder) holder, position);
	}
}
