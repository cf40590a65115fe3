/*
 * Holds the data for the first-level category page: sub-categories, day MVs, music MV entries,
 * topic banners, city items and recommended works, plus a location-permission flag. The list
 * setters replace contents in place, so each list field keeps the same list object for the life of
 * the entity. validData turns the list sizes into a flat list of CategoryDataItem rows in a fixed
 * section order, using one static factory per section. duplicateRemoval merges a new page of works
 * into an existing list before the extra rows are built with createAddRecommendDatas.
 */
package com.zaltatro.fanxing.category.entity;

import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.fanxing.shortvideo.musicmv.entity.SVMusicMVInfoEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 分类页一级页面
 */


public class  SVCategoryParentEntity  implements ImageMarker {
    /**
     * Every list starts empty and is only cleared or appended to by the methods below, never
     * reassigned.
     */
    public List<SVCategorySubEntity> subEntityList = new ArrayList<>();
    public List<OpusInfo> dayMvList = new ArrayList<>();
    public List<SVMusicMVInfoEntity> musicMvEntityList = new ArrayList<>();
    public List<TopicBannerEntity> bannerEntities = new ArrayList<>();
    public List<OpusInfo> recommendOpusList = new ArrayList<>();
    public boolean hasLocationPermission = true;
    public List<OpusInfo> cityList = new ArrayList<>();

    public SVCategoryParentEntity() {
    }

    /**
     * The setters clear the current contents first; passing null leaves the list empty rather than
     * null.
     */
    public void setSubEntityList(List<SVCategorySubEntity> subEntityList) {
        this.subEntityList.clear();
        if (subEntityList != null) {
            this.subEntityList.addAll(subEntityList);
        }
    }

    public void setDayMvList(List<OpusInfo> dayMvList) {
        this.dayMvList.clear();
        if (dayMvList != null) {
            this.dayMvList.addAll(dayMvList);
        }
    }

    public void setMusicMvEntityList(List<SVMusicMVInfoEntity> musicMvEntityList) {
        this.musicMvEntityList.clear();
        if (musicMvEntityList != null) {
            this.musicMvEntityList.addAll(musicMvEntityList);
        }
    }

    public void setBannerEntities(List<TopicBannerEntity> bannerEntities) {
        this.bannerEntities.clear();
        if (bannerEntities != null) {
            this.bannerEntities.addAll(bannerEntities);
        }
    }

    public void setCityList(List<OpusInfo> cityList) {
        this.cityList.clear();
        if (cityList != null) {
            this.cityList.addAll(cityList);
        }
    }

    public void setHasLocationPermission(boolean hasLocationPermission) {
        this.hasLocationPermission = hasLocationPermission;
    }

    public void setRecommendOpusList(List<OpusInfo> recommendOpusList) {
        this.recommendOpusList.clear();
        if (recommendOpusList != null) {
            this.recommendOpusList.addAll(recommendOpusList);
        }
    }

    /**
     * Unlike setRecommendOpusList, this appends without clearing, for loading further pages; null
     * adds nothing.
     */
    public void addRecommendOpusList(List<OpusInfo> recommendOpusList) {
        if (recommendOpusList != null) {
            this.recommendOpusList.addAll(recommendOpusList);
        }
    }

    /**
     * Copies all six lists but not hasLocationPermission, which keeps its current value; a null
     * argument changes nothing.
     */
    public void updateAllData(SVCategoryParentEntity data) {
        if (data != null) {
            setSubEntityList(data.subEntityList);
            setDayMvList(data.dayMvList);
            setMusicMvEntityList(data.musicMvEntityList);
            setBannerEntities(data.bannerEntities);
            setCityList(data.cityList);
            setRecommendOpusList(data.recommendOpusList);
        }
    }

    /**
     * Sections are added in this order: sub-categories, day MV, music MV, topics, city,
     * recommendations; an empty section adds no rows. Example: 5 sub-categories, 2 day MVs, empty
     * music MV and city lists, 1 banner and 3 recommendations give 2 sub rows, 1 day MV row, 1
     * topic row, then a title and 3 normal rows, 8 entries in total.
     */
    public static List<CategoryEntry> validData(SVCategoryParentEntity entity) {
        List<CategoryEntry> list = new ArrayList<>();
        if (entity == null) {
            return list;
        }
        if (entity.subEntityList != null) {
            list.addAll(SVCategoryParentEntity.createSubCategoryDatas(entity.subEntityList.size()));
        }

        if (entity.dayMvList != null) {
            list.addAll(SVCategoryParentEntity.createDayMvDatas(entity.dayMvList.size()));
        }

        if (entity.musicMvEntityList != null) {
            list.addAll(SVCategoryParentEntity.createMusicMvDatas(entity.musicMvEntityList.size()));
        }

        if (entity.bannerEntities != null) {
            list.addAll(SVCategoryParentEntity.createBannerDatas(entity.bannerEntities.size()));
        }

        if (entity.cityList != null) {
            list.addAll((SVCategoryParentEntity.createCityDatas(entity.cityList.size())));
        }

        if (entity.recommendOpusList != null) {
            list.addAll(SVCategoryParentEntity.createRecommendDatas(entity.recommendOpusList.size()));
        }

        return list;
    }

    /**
     * Up to 3 items give one row of width 3; 4 to 6 items give two rows of width 3; 7 or more give
     * two rows of width 4. Example: size 5 gives rows with index 0 and 1, each of width 3; size 8
     * gives the same two rows with width 4.
     */
    public static List<CategoryEntry> createSubCategoryDatas(int size) {
        List<CategoryEntry> data = new ArrayList<>();
        if (size <= 0) {
            return data;
        }
        int rowCount = 1;
        int value = 0;
        if (size <= 3) {
            rowCount = 1;
            value = 3;
        } else if (size <= 6) {
            rowCount = 2;
            value = 3;
        } else {
            rowCount = 2;
            value = 4;
        }
        for (int i = 0; i < rowCount; i++) {
            data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_SUB_CATEGORY, i, value));
        }
        return data;
    }

    /**
     * Produces at most one row, however many items there are; the loop runs once.
     */
    public static List<CategoryEntry> createDayMvDatas(int size) {
        List<CategoryEntry> data = new ArrayList<>();
        if (size <= 0) {
            return data;
        }
        for (int i = 0; i < 1; i++) {
            data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_DAY_MV, i, 4));
        }
        return data;
    }

    /**
     * Also at most one row, with width 3.
     */
    public static List<CategoryEntry> createMusicMvDatas(int size) {
        List<CategoryEntry> data = new ArrayList<>();
        if (size <= 0) {
            return data;
        }
        for (int i = 0; i < 1; i++) {
            data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_MUSIC_MV, i, 3));
        }
        return data;
    }

    /**
     * One topic row of width 1 when any banner exists.
     */
    public static List<CategoryEntry> createBannerDatas(int size) {
        List<CategoryEntry> data = new ArrayList<>();
        if (size <= 0) {
            return data;
        }
        for (int i = 0; i < 1; i++) {
            data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_TOPIC, i, 1));
        }
        return data;
    }

    /**
     * One city row of width 1 when any city item exists.
     */
    public static List<CategoryEntry> createCityDatas(int size) {
        List<CategoryEntry> data = new ArrayList<>();
        if (size <= 0) {
            return data;
        }
        for (int i = 0; i < 1; i++) {
            data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_CITY, i, 1));
        }
        return data;
    }

    /**
     * Produces a title row followed by one normal row per work. Example: size 3 gives 4 entries,
     * the title with index 0 and normal rows with index 0, 1 and 2.
     */
    public static List<CategoryEntry> createRecommendDatas(int size) {
        List<CategoryEntry> data = new ArrayList<>();
        if (size <= 0) {
            return data;
        }
        //设置用户显示的标题
        data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_TITLE, 0, 1));
        for (int i = 0; i < size; i++) {
            data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_NORMAL_MV, i, 1));
        }

        return data;
    }

    /**
     * Adds no title row, only normal rows numbered on from begin. Example: begin 10 and addSize 3
     * give indexes 10, 11 and 12; addSize 0 or below gives an empty list.
     */
    public static List<CategoryEntry> createAddRecommendDatas(int begin, int addSize) {
        List<CategoryEntry> data = new ArrayList<>();
        if (addSize <= 0) {
            return data;
        }
        for (int i = 0; i < addSize; i++) {
            data.add(new CategoryDataItem(CategoryDataItem.DATA_TYPE_NORMAL_MV, begin + i, 1));
        }
        return data;
    }

    //去重
    public static List<OpusInfo> duplicateRemoval(List<OpusInfo> supLists, List<OpusInfo> allLists) {

        if (allLists != null && !allLists.isEmpty() && supLists != null && !supLists.isEmpty()) {
            Iterator<OpusInfo> iterator = allLists.iterator();

            while (iterator.hasNext()) {
                OpusInfo data = iterator.next();
                if (data == null) {
                    continue;
                }
                int newIndex = supLists.indexOf(data);
                if (newIndex >= 0) {
                    //找到以前相同的，并替换
                    supLists.set(newIndex, data);
                    iterator.remove();
                }
            }
        }

        return allLists;
    }
}
