/*
 * Keeps the flat list of CategoryEntry rows that a RecyclerView adapter renders for a category
 * page, next to one SVCategoryParentEntity that holds each section's real data. The constructor
 * works out card pixel sizes once from the screen width, and views read them through the getters.
 * Each section update stores its data on parentEntity, builds rows sized to the data count, and
 * splices them into items by type weight, then notifies the adapter. updateRecommendOpus rebuilds
 * everything through updateData, while appendRecommendOpus only adds rows at the end.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zaltatro.fanxing.category.entity.CategoryEntry;
import com.zaltatro.fanxing.category.entity.SVCategoryParentEntity;
import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryDataManager {
    private SVCategoryParentEntity parentEntity = null;
    /**
     * Rows in display order; adapter positions index straight into this list, and getItemType maps
     * each row's data type to a view type.
     */
    private List<CategoryEntry> items = new ArrayList<>();

    private RecyclerView.Adapter adapter = null;
    private int[] largeCardSize;
    private int[] mediumCardSize;
    private int[] smallCardSize;
    private int coverHeight;
    private int[] wideCardSize;

    public CategoryDataManager(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        int screenWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        largeCardSize = new int[2];
        // Large card is a quarter of the screen wide with a 188:168 aspect, e.g. a 1080px screen
        // gives 270 by (int)(270*168/188) = 241.
        largeCardSize[0] = (int) (screenWidth / 4f);
        largeCardSize[1] = (int) (largeCardSize[0] * 168f / 188f);
        mediumCardSize = new int[2];
        // Screen width less four 5dp gaps, split into 3.5 cards; if 5dp is 15px on a 1080px
        // screen, (1080-60)/3.5 = 291 wide and 291*234/175 = 389 high.
        mediumCardSize[0] = (int) ((screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 5f) * 4) / 3.5f);
        mediumCardSize[1] = (int) (mediumCardSize[0] * 234f / 175f);
        // Small card is square, with the same width formula as the medium card.
        smallCardSize = new int[]{(int) ((screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 5f) * 4) / 3.5f), (int) ((screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 5f) * 4) / 3.5f)};
        wideCardSize = new int[2];
        // Same gap rule split into 3 cards; with 1020px left that is 340 wide and 340*316/237 =
        // 453 high.
        wideCardSize[0] = (int) ((screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 5f) * 4) / 3f);
        wideCardSize[1] = (int) (wideCardSize[0] * 316f / 237f);
        // Cover height keeps a 730:180 ratio against the screen width less 10dp.
        coverHeight = (int) ((screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 10f)) * 180f / 730f);

        // Starts as an empty entity so the section setters can fill it before any updateData call.
        parentEntity = new SVCategoryParentEntity();
    }

    /**
     * These getters hand out the arrays themselves, so a caller that writes into one changes the
     * size every later caller sees.
     */
    public int[] getLargeCardSize() {
        return largeCardSize;
    }

    public int[] getMediumCardSize() {
        return mediumCardSize;
    }

    public int[] getSmallCardSize() {
        return smallCardSize;
    }

    public int[] getWideCardSize() {
        return wideCardSize;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    /**
     * A null argument is ignored. When validData yields no rows, the list is emptied but the held
     * entity keeps its old data.
     */
    public void updateData(SVCategoryParentEntity parentEntity) {
        if (parentEntity == null) {
            return;
        }

        List<CategoryEntry> datas = SVCategoryParentEntity.validData(parentEntity);
        if (datas == null || datas.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // Copies the incoming data into the held instance through updateAllData, so the field
        // keeps pointing at the same object.
        this.parentEntity.updateAllData(parentEntity);

        items.clear();
        items.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list counts as zero items and still replaces the sub-category rows.
     */
    public void updateSubCategories(List<SVCategorySubEntity> datas) {
        int size = 0;
        if (datas != null) {
            size = datas.size();
        }

        List<CategoryEntry> list = SVCategoryParentEntity.createSubCategoryDatas(size);
        Iterator<CategoryEntry> iterator = items.iterator();
        while (iterator.hasNext()) {
            CategoryEntry entry = iterator.next();
            // Only the leading run of sub-category rows is removed; the loop stops at the first
            // other type, e.g. [SUB, SUB, DAY_MV, …] loses two rows before the new rows go in at
            // index 0.
            if (TextUtils.equals(entry.getData_type(), "DATA_TYPE_SUB_CATEGORY")) {
                iterator.remove();
            } else {
                break;
            }
        }

        parentEntity.setSubEntityList(datas);
        items.addAll(0, list);
        adapter.notifyDataSetChanged();
    }

    /**
     * With null or empty data, createDayMvDatas(0) is handed to insertItems, which then removes an
     * existing day-MV row.
     */
    public void updateDayMvs(List<OpusInfo> datas) {
        int size = 0;
        if (datas != null) {
            size = datas.size();
        }

        List<CategoryEntry> list = SVCategoryParentEntity.createDayMvDatas(size);

        parentEntity.setDayMvList(datas);
        insertItems(list, "DATA_TYPE_DAY_MV");
    }

    public void updateCities(List<OpusInfo> datas, boolean hasLocationPermission) {
        int size = 0;
        List<CategoryEntry> list;
        // Without location permission one city row is still built and the city list is cleared, so
        // the section keeps a single row.
        if (hasLocationPermission) {
            if (datas != null) {
                size = datas.size();
            }
            list = SVCategoryParentEntity.createCityDatas(size);
            parentEntity.setCityList(datas);
        } else {
            list = SVCategoryParentEntity.createCityDatas(1);
            parentEntity.setCityList(null);
        }
        parentEntity.setHasLocationPermission(hasLocationPermission);
        insertItems(list, "DATA_TYPE_CITY");
    }

    public void updateMusicMvs(List<SVMusicMVInfoEntity> datas) {
        int size = 0;
        if (datas != null) {
            size = datas.size();
        }

        List<CategoryEntry> list = SVCategoryParentEntity.createMusicMvDatas(size);

        parentEntity.setMusicMvEntityList(datas);
        insertItems(list, "DATA_TYPE_MUSIC_MV");
    }

    /**
     * Works on a copy of the current entity with the new recommend list, then runs the full
     * updateData, which rebuilds every row or clears them all if validData finds none.
     */
    public void updateRecommendOpus(List<OpusInfo> datas) {
        SVCategoryParentEntity category = new SVCategoryParentEntity();
        category.updateAllData(parentEntity);
        category.setRecommendOpusList(datas);
        updateData(category);
    }

    public void appendRecommendOpus(List<OpusInfo> datas) {
        // New works already present in recommendOpusList are dropped first; that list must already
        // be set, since its size is read below.
        datas = SVCategoryParentEntity.duplicateRemoval(parentEntity.recommendOpusList, datas);
        int size = 0;
        if (datas != null) {
            size = datas.size();
        }
        // Rows are built from the old recommend count before addRecommendOpusList grows it.
        List<CategoryEntry> list = SVCategoryParentEntity.createAddRecommendDatas(parentEntity.recommendOpusList.size(), size);

        parentEntity.addRecommendOpusList(datas);
        // Taken before addAll so the range notify starts at the first new row.
        int startPosition = items.size();
        int itemCount = list.size();
        items.addAll(list);
        adapter.notifyItemRangeInserted(startPosition, itemCount);
    }

    /**
     * Places the rows of one section by weight: the scan stops at the first row of equal weight or
     * at the first heavier row.
     */
    private void insertItems(List<CategoryEntry> list, String itemType) {
        //t:0 没有找到，添加到末尾；1 已存在相同类型；2 插入到第一个排序靠后的类型前面
        int t = 0;
        int i = 0;
        int size = items.size();
        LogUtil.debug("updateAdapterData", "itemType=" + itemType);
        for (i = 0; i < size; i++) {
            CategoryEntry entry = items.get(i);
            // Null rows are skipped, so they neither match nor mark an insertion point.
            if (entry == null) {
                continue;
            }

            int curType = getViewTypeForDataType(entry.getData_type());
            // The weight of the incoming type is the same on every pass.
            int itemTypeWeight = getViewTypeForDataType(itemType);
            if (itemTypeWeight == curType) {
                t = 1;
                break;
            } else if (itemTypeWeight < curType) {
                t = 2;
                break;
            }
        }

        LogUtil.debug("updateAdapterData", "t=" + t + "-- i=" + i);

        // An empty list with a match removes only the single row at i, so a section with several
        // rows loses just its first one.
        if (list.size() == 0) {
            if (t == 1) {
                items.remove(i);
            }
        } else if (t == 0) {
            // With t at 0 the loop ran to the end, so i equals size and the rows are appended.
            if (i + 1 >= size) {
                items.addAll(list);
            } else {
                items.addAll(i + 1, list);
            }
        } else if (t == 2) {
            items.addAll(i, list);
        }

        // When rows of the same type already exist and list is not empty, items is left as it is
        // and only this notify runs.
        adapter.notifyDataSetChanged();
    }

    public List<CategoryEntry> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null row reports 0, the same view type as a sub-category row.
     */
    public int getItemType(int position) {
        if (items == null || items.get(position) == null) {
            return 0;
        }

        return getViewTypeForDataType(items.get(position).getData_type());
    }

    // 视图类型，同时作为列表中的排序权重
    public int getViewTypeForDataType(String dataType) {
        // A switch on a null String throws NullPointerException, and any unknown type falls
        // through to 0.
        switch (dataType) {
            case "DATA_TYPE_SUB_CATEGORY":
                return 0;
            case "DATA_TYPE_DAY_MV":
                return 1;
            case "DATA_TYPE_MUSIC_MV":
                return 2;
            case "DATA_TYPE_CITY":
                return 3;
            case "DATA_TYPE_TITLE":
                return 4;
            case "DATA_TYPE_NORMAL_MV":
                return 5;
            case "DATA_TYPE_TOPIC":
                return 6;
        }
        return 0;
    }

    public CategoryEntry getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public SVCategoryParentEntity getParentEntity() {
        return parentEntity;
    }

    /**
     * Placeholder layout of 8 sub-category, 1 day-MV, 1 music-MV, 1 city and 9 recommend rows, in
     * weight order; it appends to what is already there and does not notify the adapter.
     */
    public void initDefaultItems() {
        items.addAll(SVCategoryParentEntity.createSubCategoryDatas(8));
        items.addAll(SVCategoryParentEntity.createDayMvDatas(1));
        items.addAll(SVCategoryParentEntity.createMusicMvDatas(1));
        items.addAll(SVCategoryParentEntity.createCityDatas(1));
        items.addAll(SVCategoryParentEntity.createRecommendDatas(9));
    }
}
