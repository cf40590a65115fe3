package com.zaltatro.moe.user;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's plans: the latest one (its id, name and status) for the profile, and the lists of
 * plans that the user started (send) and joined (vote) for the "me" page.
 */
public class TrainEntity implements Serializable {

    private String train_id;
    private String name;
    private int status;
    private ArrayList<MoeUserV2Entity.PlanEntity> send;
    private ArrayList<MoeUserV2Entity.PlanEntity> vote;

    public String getTrain_id() {
        return train_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<MoeUserV2Entity.PlanEntity> getSend() {
        return send;
    }

    public ArrayList<MoeUserV2Entity.PlanEntity> getVote() {
        return vote;
    }
}
