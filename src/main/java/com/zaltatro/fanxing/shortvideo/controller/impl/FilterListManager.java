/*
 * Builds and serves the filter list from a JSON array cached in shared preferences, pointing each
 * filter's model at its folder under the downloaded filter directory. loadFilters must run first:
 * it fills the list, restores the index of the last chosen filter, and inserts a placeholder entry
 * at position 0. resetFilter writes the current choice back under the same preference key for the
 * next load. The index-based getters return fixed defaults for out-of-range indexes.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.shortvideo.controller.FilterController;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResImpl;
import com.zaltatro.shortvideoapp.module.dynamicres.download.SvDyResManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 获取滤镜列表
 * 
 */
public class FilterListManager implements FilterController {
	/**
	 * Preference key for the identity of the last chosen filter; resetFilter writes it and
	 * loadFilters reads it.
	 */
	private String lastChooseKey = "KEY_LAST_CHOOSE_FILTER_MODE";
	private List<SVFilterDataEntity> filters = new ArrayList<SVFilterDataEntity>();
	/**
	 * Index into filters, counting the placeholder at 0; setFilterIndex stores it unchecked and
	 * getSelectedFilterIndex clamps it to 0.
	 */
	private int selectedIndex = 0;
	private Context context;

	public FilterListManager(Context context) {
		this.context = context;
	}

	public boolean loadFilters() {
		String jsonString = (String) SharedPreferencesUtil.get(context, "KEY_SV_RECORD_FILTERS", "");
		String history = (String) SharedPreferencesUtil.get(context, lastChooseKey, "");
		// Nothing is parsed without cached JSON and the downloaded filter resource; the list then
		// stays empty and the method returns false.
		if (!TextUtils.isEmpty(jsonString) && SvDyResManager.getInstance().isResDownloaded("andFilter")) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				String filterParent = SvDyResImpl.getInstance().getFilterDir();
				for (int i = 0; i < jsonArray.length(); i++) {
					SVFilterDataEntity filterDataEntity = JsonUtils.fromJson(jsonArray.getString(i), SVFilterDataEntity.class);
					// Entries that fail to parse, have no identity, or carry the natural filter
					// identity are left out.
					if (filterDataEntity != null && !TextUtils.isEmpty(filterDataEntity.getAndroid_identity())&& !TextUtils.equals("kugou_filter_natural", filterDataEntity.getAndroid_identity())) {
						String model = filterParent + "/" + filterDataEntity.getAndroid_identity();
						if (!TextUtils.isEmpty(model)) {
							filterDataEntity.setModel(model);
							filters.add(filterDataEntity);
							if (TextUtils.equals(history, filterDataEntity.getAndroid_identity())) {// 之前选择过的filter
								// Size after adding equals the entry's index once the placeholder
								// goes in at 0: if the remembered filter is the second one kept,
								// size is 2, and after the insert it sits at index 2.
								selectedIndex = filters.size();// 第一个为非
							}
						}

					}
				}

			} catch (Exception e) {
			}
		}
		// A parse failure part way keeps the entries added before it; the placeholder is added
		// only when at least one filter was kept.
		if (filters != null && !filters.isEmpty()) {
			filters.add(0, new SVFilterDataEntity("无"));// dummy
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getSelectedFilterIndex() {
		if (selectedIndex < 0 || filters == null || selectedIndex >= filters.size()) {
			return 0;
		}
		return selectedIndex;
	}

	@Override
	public String getName(int index) {
		if (index >= 0 && index < filters.size()) {
			return filters.get(index).getName();
		} else {
			return "无";
		}
	}

	@Override
	public void setFilterIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public boolean setFilterEnabled(boolean enabled) {
		return false;
	}

	@Override
	public String getModel(int index) {
		if (index >= 0 && index < filters.size()) {
			return filters.get(index).getModel();
		} else {
			return "";
		}
	}

	@Override
	public int getFilterType(int index) {
		return 0;
	}

	@Override
	public int getFilterMode(int index) {
		return 0;
	}

	@Override
	public float getFilterIntensity(int index) {
		if (index >= 0 && index < filters.size()) {
			return filters.get(index).getAndroid_strength();
		} else {
			return 0.5f;
		}
	}

	@Override
	public String getImg(int index) {
		if (index >= 0 && index < filters.size()) {
			return filters.get(index).getImg();
		} else {
			return "";
		}
	}

	/** The filters come from the server with image URLs only, so none has a bundled icon. */
	@Override
	public int getIconRes(int index) {
		return 0;
	}

	@Override
	public SVFilterDataEntity getCurrentFilter() {
		SVFilterDataEntity entity = null;
		try {
			// With an empty list, get(0) throws and null is returned.
			entity = filters.get(getSelectedFilterIndex());
		} catch (Exception e) {
		}
		return entity;
	}

	@Override
	public int indexOfFilter(SVFilterDataEntity current) {
		if (current == null) {
			return 0;
		} else {
			for (int i = 0; i < filters.size(); i++) {
				// Filters match by model path; null input or no match gives 0, the placeholder
				// position.
				if (filters.get(i).getModel().equals(current.getModel())) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public void resetFilter() {
		// Because the index is already clamped, this only skips an empty list; loadFilters
		// compares the stored identity to restore the choice.
		if (getSelectedFilterIndex() >= 0 && filters != null && getSelectedFilterIndex() < filters.size()) {
			SVFilterDataEntity entity = filters.get(getSelectedFilterIndex());
			if (entity != null) {
				SharedPreferencesUtil.put(context, lastChooseKey, entity.getAndroid_identity());
			}

		}
	}

}
