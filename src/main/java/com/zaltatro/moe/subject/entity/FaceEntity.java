package com.zaltatro.moe.subject.entity;

import java.util.ArrayList;

/**
 * The header of a face subject's post list: its banner, its topics and its rules (HTML, in full and
 * short form).
 */
public class FaceEntity {
    private String banner;
    private ArrayList<SubjectEntity> topics;
    private String demand;
    private String demand_small;

    public String getBanner() {
        return banner;
    }

    public ArrayList<SubjectEntity> getTopics() {
        return topics;
    }

    public String getDemand() {
        return demand;
    }

    public String getDemand_small() {
        return demand_small;
    }
}
