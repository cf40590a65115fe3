/*
 * Keeps the flat, typed row list behind the category page's RecyclerView, along with the pixel
 * sizes of each section's cells, which are derived from the screen width. Each section setter
 * stores its data in one shared SVCategoryParentEntity and builds row entries for it. Those rows
 * are placed by type code order, so sections stay grouped as sub-categories, day MV, music MV,
 * city, then the rest. The given adapter is notified after each change, except by
 * initPlaceholders, which fills default rows for every section without notifying. getItemCount,
 * getItemType and getItem expose the rows, and getParentEntity exposes the data behind them.
 */
package com.zaltatro.fanxing.category;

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

/**
 * 内容管理类
 */
public class CategoryListManager {

    /**
     * Notified after every change to items; initPlaceholders is the one mutator that does not
     * notify it.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Row entries in display order; each carries a data type string that getTypeCode maps to a
     * view type code.
     */
    private List<CategoryEntry> items;

    /**
     * Merged store for every section's data. Setters update it in place, and setRecommendList
     * rebuilds from a copy of it.
     */
    private SVCategoryParentEntity parentEntity = null;

    //分类大小
    private int[] subSize;
    //日播MV大小
    private int[] dayMvSize;
    //音乐MV大小
    private int[] musicSize;
    //精选作品大小
    private int[] recommendSize;
    //轮播图高度
    private int bannerHeight;

    public CategoryListManager(RecyclerView.Adapter adapter) {
        items = new ArrayList<>();
        this.adapter = adapter;

        int screenWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        //初始化各类型尺寸
         subSize = new int[]{(int) ((float) screenWidth / 4),0};
        subSize[1] = (int) (subSize[0] * 168f / 188);


        // Day MV cells fit 3.5 per row after four 5dp gaps. If dip2px(5) returns 15 on a 1080 px
        // screen, the width is 1020 / 3.5 = 291 and the height is 291 * 234 / 175 = 389.
        dayMvSize = new int[]{(int) ((float) (screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 5) * 4) / 3.5f),0};
        dayMvSize[1] = (int) (dayMvSize[0] * 234f / 175);


        // Music MV cells share the day MV width and are square.
        musicSize = new int[]{(int) ((float) (screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 5) * 4) / 3.5f),0};
        musicSize[1] = musicSize[0];

        // Recommended cells fit exactly three per row; with the same numbers they are 1020 / 3 =
        // 340 wide and 340 * 316 / 237 = 453 tall.
        recommendSize = new int[]{(int) ((float) (screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 5) * 4) / 3),0};
        recommendSize[1] = (int) (recommendSize[0] * 316f / 237);

        // Banner height keeps a 730:180 ratio over the width minus 10dp; with dip2px(10) returning
        // 30 on a 1080 px screen, (1080 - 30) * 180 / 730 = 258.
        bannerHeight = (int) ((float)(screenWidth - DisplayUtils.dip2px(AppContext.getContext(), 10)) * 180 / 730);

        parentEntity = new SVCategoryParentEntity();
    }

    public int[] getSubSize() {
        return subSize;
    }

    public int[] getDayMvSize(){
        return dayMvSize;
    }

    public int[] getMusicSize() {
        return musicSize;
    }

    public int[] getRecommendSize(){
        return recommendSize;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setParentEntity(SVCategoryParentEntity parentEntity) {
        // A null entity is ignored and the rows stay as they are.
        if (parentEntity == null) {
            return;
        }

        List<CategoryEntry> datas = SVCategoryParentEntity.validData(parentEntity);
        // When validData yields no rows, the list is emptied but the stored parent entity is left
        // unchanged.
        if (datas == null  || datas.isEmpty()) {
            items.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        // Merges into the held entity through updateAllData instead of swapping the reference, so
        // the object returned by getParentEntity stays the same.
        this.parentEntity.updateAllData(parentEntity);

        items.clear();
        items.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    public void setSubCategories(List<SVCategorySubEntity> list){
        List<CategoryEntry> subCategoryEntries = SVCategoryParentEntity.createSubCategoryDatas(list == null ? 0: list.size());
        //移除开头已有的子类目条目
        for (Iterator<CategoryEntry> iterator = items.iterator(); iterator.hasNext(); ) {
            CategoryEntry entry = iterator.next();
            if (!TextUtils.equals(entry.getData_type(), "DATA_TYPE_SUB_CATEGORY")) {
                break;
            }
            iterator.remove();
        }


        parentEntity.setSubEntityList(list);
        // New sub-category rows go to index 0, which keeps the type order intact.
        items.addAll(0, subCategoryEntries);
        adapter.notifyDataSetChanged();
    }

    public void setDayMvList(List<OpusInfo> list){
        List<CategoryEntry> datas = SVCategoryParentEntity.createDayMvDatas(list == null ? 0 : list.size());
        parentEntity.setDayMvList(list);

        updateAdapterData(datas, "DATA_TYPE_DAY_MV");
    }

    public void setCityList(List<OpusInfo> list, boolean hasLocationPermission){
        List<CategoryEntry> datas;
        if (hasLocationPermission) {
            datas = SVCategoryParentEntity.createCityDatas(list == null ? 0 : list.size());
            parentEntity.setCityList(list);
        } else {
            // Without location permission, the city section still gets one row, with no list
            // behind it.
            datas = SVCategoryParentEntity.createCityDatas(1);
            parentEntity.setCityList(null);
        }
        parentEntity.setHasLocationPermission(hasLocationPermission);

        updateAdapterData(datas, "DATA_TYPE_CITY");
    }

    public void setMusicMvList(List<SVMusicMVInfoEntity> list){
        List<CategoryEntry> datas = SVCategoryParentEntity.createMusicMvDatas(list == null ? 0 : list.size());
        parentEntity.setMusicMvEntityList(list);

        updateAdapterData(datas, "DATA_TYPE_MUSIC_MV");

    }

    public void setRecommendList(List<OpusInfo> list){
        // Builds a copy of the current data with the new recommendations and runs it through
        // setParentEntity, so the whole row list is regenerated rather than patched.
        SVCategoryParentEntity parentEntity = new SVCategoryParentEntity();
        parentEntity.updateAllData(this.parentEntity);
        parentEntity.setRecommendOpusList(list);

        setParentEntity(parentEntity);
    }

    public void appendRecommendList(List<OpusInfo> datas) {
        // New items that are already in the recommend list are dropped before any rows are made.
        List<OpusInfo> newOpusList = SVCategoryParentEntity.duplicateRemoval(parentEntity.recommendOpusList, datas);
        // Rows are built before addRecommendOpusList runs, so the size passed here is the count
        // before this append.
        List<CategoryEntry> categoryEntries =
                SVCategoryParentEntity.createAddRecommendDatas(parentEntity.recommendOpusList.size(),
                        newOpusList == null ? 0 : newOpusList.size());

        parentEntity.addRecommendOpusList(newOpusList);

        //追加操作
        int start = items.size();
        int count = categoryEntries.size();

        items.addAll(categoryEntries);

        // Only the appended range is announced, so existing rows are not rebound.
        adapter.notifyItemRangeInserted(start, count);
    }

    /**
     * Places one section's rows by type code. The scan stops at the first row with the same code
     * (t = 1) or a higher one (t = 2); if neither is found, t stays 0 and i ends equal to size.
     */
    private void updateAdapterData(List<CategoryEntry> datas, String type) {
        LogUtil.debug("updateAdapterData", "itemType=" + type);
        //插入位置
        int t = 0;  //0 追加到末尾  1 已存在 2.插在前面
        int i = 0;
        int size = items.size();
        for (; i < size; i++) {
            CategoryEntry entry = items.get(i);
            if (entry == null) {
                continue;
            }
            int currentType = getTypeCode(entry.getData_type());
            int targetType = getTypeCode(type);
            if (targetType == currentType) {
                t = 1;
                break;
            } else if (targetType < currentType) {
                t = 2;
                break;
            }
        }

        LogUtil.debug("updateAdapterData", "t=" + t + "-- i=" + i);
        // Empty data removes only the single row at i, and only when the section already exists.
        // When the section exists and data is not empty, the rows stay as they are and only the
        // adapter is refreshed.
        if (datas.size() == 0) {
            if (t == 1)
                items.remove(i);
        } else {
            if (t == 0) {
                // With t = 0, i equals size, so insertIndex is past the end and the rows are
                // appended.
                int insertIndex = i + 1;
                if (insertIndex >= size) {
                    items.addAll(datas);
                } else {
                    items.addAll(insertIndex, datas);
                }
            }else if (t == 2){
                // Inserting at i puts the section before the first row with a higher code; day MV
                // rows (code 1) go before music MV rows (code 2).
                items.addAll(i, datas);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public List<CategoryEntry> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A null row reports code 0, the same code as a sub-category.
     */
    public int getItemType(int position){
        if (items == null || items.get(position) == null) {
            return 0;
        }

        return getTypeCode(items.get(position).getData_type());
    }


    public int getTypeCode(String type){
        // Unknown types fall through to 0. The relative order of these codes decides where
        // updateAdapterData inserts a section.
        switch (type) {
            case "DATA_TYPE_SUB_CATEGORY":
                return 0;
            case "DATA_TYPE_DAY_MV":
                return 1;
            case "DATA_TYPE_MUSIC_MV":
                return 2;
            case "DATA_TYPE_CITY":
                return 3;
            case "DATA_TYPE_NORMAL_MV":
                return 5;
            case "DATA_TYPE_TOPIC":
                return 6;
            case "DATA_TYPE_TITLE":
                return 4;
        }

        return 0;
    }

    /**
     * 设置每个位置的占位条目
     */
    public void initPlaceholders(){
        //子类目
        items.addAll(SVCategoryParentEntity.createSubCategoryDatas(8));
        //日播MV
        items.addAll(SVCategoryParentEntity.createDayMvDatas(1));
        //音乐MV
        items.addAll(SVCategoryParentEntity.createMusicMvDatas(1));
        //同城
        items.addAll(SVCategoryParentEntity.createCityDatas(1));
        //精选
        items.addAll(SVCategoryParentEntity.createRecommendDatas(9));
    }

    public CategoryEntry getItem(int position){
        // items is set in the constructor and never null here; an index outside the list throws
        // from ArrayList.get.
        return items == null ? null : items.get(position);
    }


    public SVCategoryParentEntity getParentEntity() {
        return parentEntity;
    }
}
