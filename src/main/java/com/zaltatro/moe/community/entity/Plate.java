/*
 * Models a community board read from JSON, whose id may arrive under either block_id or id, along
 * with follow state, counts and a temporary sort number. Equality and hash code rest on the id
 * alone, so two boards with the same id match in sets and lists whatever their other fields hold.
 * A board with a null id equals only itself. compareTo orders boards by tmpSortNum in ascending
 * order.
 */
package com.zaltatro.moe.community.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 社区版块
 */
public class Plate implements Serializable,Comparable{
    public static final String LOCAL_LOG = "loacl_plate";
    public static final int CARE_NUM_SORT = 10000;
    /**
     * 意图传参key
     */
    public static final String INTENT_KEY = "plate";
    /**
     * 版块id
     */
    @SerializedName(value = "block_id", alternate = "id")
    protected String id;

    /**
     * 版块名称
     */
    @SerializedName("name")
    protected String title;


    private String description;

    @SerializedName("img_url")
    protected String image;

    /**
     * 是否关注该版块
     */
    protected int is_attend;

    private boolean isAdd;
    private long hot_weight;
    private int attend_cnt;
    private long post_cnt;
    /**
     * 0:未关注
     * 1：已关注
     */
    public boolean isFollowed(){
        // Any positive is_attend counts as followed, while setFollowed writes only 1 or 0.
        return is_attend>0;
    }
    public void setFollowed(boolean followed){
        this.is_attend = followed?1:0;
    }


    /**
     * Every new board starts at 1; compareTo reads only this value.
     */
    private int tmpSortNum =1;

    public long getHot_weight() {
        return hot_weight;
    }

    public int getAttend_cnt() {
        return attend_cnt;
    }

    public void setAttend_cnt(int attend_cnt) {
        this.attend_cnt = attend_cnt;
    }

    public long getPost_cnt() {
        return post_cnt;
    }

    public void setPost_cnt(long post_cnt) {
        this.post_cnt = post_cnt;
    }

    public int getTmpSortNum() {
        return tmpSortNum;
    }

    public void setTmpSortNum(int tmpSortNum) {
        this.tmpSortNum = tmpSortNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_attend() {
        return is_attend;
    }

    public void setIs_attend(int is_attend) {
        this.is_attend = is_attend;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Plate setAdd(boolean add) {
        isAdd = add;
        return this;
    }

    private RecycleCircleEntity mRecycleCircleEntity = null;

    public RecycleCircleEntity getRecycleCircleEntity() {
        return mRecycleCircleEntity;
    }

    public void setRecycleCircleEntity(RecycleCircleEntity recycleCircleEntity) {
        mRecycleCircleEntity = recycleCircleEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can equal a Plate that has the same id.
        if (o == null || !(o instanceof Plate)) return false;

        Plate Plate = (Plate) o;

        return id != null && id.equals(Plate.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int compareTo(Object o) {
        // A null or non-Plate argument compares as equal. Otherwise the sort numbers are
        // subtracted: 3 against 5 gives -2, so the first board sorts earlier.
        if (o == null || !(o instanceof Plate)) return 0;
        return getTmpSortNum()-((Plate) o).getTmpSortNum();
    }

    @Override
    public String toString() {
        // Shows the title, follow state and sort number, but not the id.
        return "Plate{" +
                ", title='" + title + '\'' +
                ", is_attend=" + is_attend +
                ", tmpSortNum=" + tmpSortNum +
                '}';
    }
}
