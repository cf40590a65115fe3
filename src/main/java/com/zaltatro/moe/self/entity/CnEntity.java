/*
 * A followable user entry with a title and a temporary sort number that starts at 1. Entries order
 * ascending by that number, and SelfNoCareEntity raises it on the entries it hands out, so later
 * sorts move those entries back.
 */
package com.zaltatro.moe.self.entity;

import com.zaltatro.moe.user.MoeUserEntity;

/**
 * Description 关注页开抄
 */
public class CnEntity extends MoeUserEntity implements Comparable{

    private String title; //标题 开抄
    private int tmpSortNum = 1;

    public static final int CARE_NUM_SORT = 10000;
    public int getTmpSortNum() {
        return tmpSortNum;
    }
    public void setTmpSortNum(int tmpSortNum) {
        this.tmpSortNum = tmpSortNum;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(Object o) {
        // Null or non-CnEntity arguments compare as equal.
        if(o == null || !(o instanceof CnEntity)){
            return 0;
        }
        return this.getTmpSortNum() -((CnEntity) o).getTmpSortNum();
    }

    @Override
    public String toString() {
        return "CnEntity{" +
                "title='" + title + '\'' +
                ", tmpSortNum=" + tmpSortNum +
                '}';
    }
}
