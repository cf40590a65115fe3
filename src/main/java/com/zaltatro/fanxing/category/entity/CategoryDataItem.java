/*
 * Describes one row of the category page list by pairing a data-type tag with a position and a
 * width value, and exposes the tag through CategoryEntry so mixed entries can be told apart by
 * type.
 */
package com.zaltatro.fanxing.category.entity;

/**
 * @Description: 分类页数据
 */


public class CategoryDataItem implements CategoryEntry {


    public String dataType;

    /**
     * 位置
     */
    public int index;

    /**
     * Width value chosen per type by the SVCategoryParentEntity factories: 3 or 4 for sub-category
     * rows, 4 for the day MV row, 3 for the music MV row, and 1 for topic, city, title and normal
     * entries.
     */
    public int spanSize;

    /**
     * 数据类别
     */
    public static final String DATA_TYPE_SUB_CATEGORY = "DATA_TYPE_SUB_CATEGORY";//二级菜单
    public static final String DATA_TYPE_DAY_MV = "DATA_TYPE_DAY_MV"; //每日一mv
    public static final String DATA_TYPE_MUSIC_MV = "DATA_TYPE_MUSIC_MV";//视频歌单
    public static final String DATA_TYPE_TOPIC = "DATA_TYPE_TOPIC";//专题
    public static final String DATA_TYPE_CITY = "DATA_TYPE_CITY";//城市
    /**
     * SVCategoryTitleEntity also reports this tag, so entries of both classes share one type.
     */
    public static final String DATA_TYPE_TITLE = "DATA_TYPE_TITLE";
    public static final String DATA_TYPE_NORMAL_MV = "DATA_TYPE_NORMAL_MV";

    public CategoryDataItem(String dataType, int index, int spanSize) {
        this.dataType = dataType;
        this.index = index;
        this.spanSize = spanSize;
    }

    @Override
    public String getData_type() {
        return dataType;
    }
}
