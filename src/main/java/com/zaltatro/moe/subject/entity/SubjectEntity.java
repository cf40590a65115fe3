package com.zaltatro.moe.subject.entity;

import java.io.Serializable;

/**
 * A topic (#name#) that a post can carry. The recommended topic that the server hands out at
 * startup is kept for the send dialog.
 */
public class SubjectEntity implements Serializable {

    private static SubjectEntity recSubjectEntity;

    private int id;
    private String name;
    private String desc;

    public SubjectEntity() {
    }

    public SubjectEntity(int id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    /**
     * Keeps the recommended topic; null clears it.
     */
    public static void saveRecSubjectEntity(SubjectEntity entity) {
        recSubjectEntity = entity;
    }

    public static SubjectEntity getRecSubjectEntity() {
        return recSubjectEntity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
