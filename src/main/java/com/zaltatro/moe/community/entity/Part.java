/*
 * Holds one group of plates as plain data: the group id, display name, tag image url and its plate
 * list, plus a check flag. Every field has a bare getter and setter with no checks, so any value,
 * null included, is kept exactly as given.
 */
package com.zaltatro.moe.community.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子分组: a group of plates. The built-in groups use the ids "-1" (hot) and "-2" (latest).
 */
public class Part implements Serializable {

    private String group_id;

    private String group_name;

    /**
     * 分组标签图片
     */
    private String group_tag_url;

    /**
     * Stays null when a part is built in code with only an id and a name. Serializing a part also
     * serializes each plate in this list.
     */
    private ArrayList<Plate> list;

    /**
     * Local choice flag, not from the server.
     */
    private boolean check;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_tag_url() {
        return group_tag_url;
    }

    public void setGroup_tag_url(String group_tag_url) {
        this.group_tag_url = group_tag_url;
    }

    public ArrayList<Plate> getList() {
        return list;
    }

    public void setList(ArrayList<Plate> list) {
        this.list = list;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
