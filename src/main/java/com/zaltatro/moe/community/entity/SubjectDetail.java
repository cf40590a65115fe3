/*
 * Serializable bean for one subject's details: String fields for title, intro, image, extra
 * message and Pv, int fields for status, flags, times, counts and ordering, and an IsNull boolean.
 * It has no logic beyond plain getters and setters, so each field stays null, 0 or false until its
 * setter runs.
 */
package com.zaltatro.moe.community.entity;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization, for example through a Bundle or
 * Intent extra, covers the whole object.
 */
public class SubjectDetail implements Serializable{

    /**
     * Field names start with capitals; any reflection-based mapping of fields sees these exact
     * spellings, not the bean property names of the getters and setters.
     */
    private int ID;
    private String Title;
    private String Intro;
    private String Img;
    private int Status;
    private int IsHot;
    private String ExtMsg;
    private int CreateTime;
    private int UpdateTime;
    private int TotalPerson;
    private int Popularity;
    private int HotOrder;
    /**
     * Unlike the other numeric-looking fields, Pv is a String, so it stays null until set and
     * callers must convert it themselves.
     */
    private String Pv;
    private int IsTop;
    private int IsJoin;
    /**
     * The getter for this boolean is named isIsNull, the JavaBeans form for a boolean property
     * called IsNull.
     */
    private boolean IsNull;

    public int getCreateTime() {
        return CreateTime;
    }

    public String getExtMsg() {
        return ExtMsg;
    }

    public int getHotOrder() {
        return HotOrder;
    }

    public int getID() {
        return ID;
    }

    public String getImg() {
        return Img;
    }

    public String getIntro() {
        return Intro;
    }

    public int getIsHot() {
        return IsHot;
    }

    public int getIsJoin() {
        return IsJoin;
    }

    public int getIsTop() {
        return IsTop;
    }

    public int getPopularity() {
        return Popularity;
    }

    public String getPv() {
        return Pv;
    }

    public int getStatus() {
        return Status;
    }

    public String getTitle() {
        return Title;
    }

    public int getTotalPerson() {
        return TotalPerson;
    }

    public int getUpdateTime() {
        return UpdateTime;
    }

    public boolean isIsNull() {
        return IsNull;
    }

    public void setCreateTime(int CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setExtMsg(String ExtMsg) {
        this.ExtMsg = ExtMsg;
    }

    public void setHotOrder(int HotOrder) {
        this.HotOrder = HotOrder;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setImg(String Img) {
        this.Img = Img;
    }

    public void setIntro(String Intro) {
        this.Intro = Intro;
    }

    public void setIsHot(int IsHot) {
        this.IsHot = IsHot;
    }

    public void setIsJoin(int IsJoin) {
        this.IsJoin = IsJoin;
    }

    public void setIsNull(boolean IsNull) {
        this.IsNull = IsNull;
    }

    public void setIsTop(int IsTop) {
        this.IsTop = IsTop;
    }

    public void setPopularity(int Popularity) {
        this.Popularity = Popularity;
    }

    public void setPv(String Pv) {
        this.Pv = Pv;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setTotalPerson(int TotalPerson) {
        this.TotalPerson = TotalPerson;
    }

    public void setUpdateTime(int UpdateTime) {
        this.UpdateTime = UpdateTime;
    }
}
