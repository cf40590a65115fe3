package com.zaltatro.moe.videoupload.eidtvideo;

import java.io.Serializable;

/**
 * One video filter of the local filter list: its name and thumbnail, the filter file (identity,
 * under the filters folder; empty for no filter), its strength and its place in the list.
 */
public class VideoFilter implements Serializable {
    private String name;
    private String img;
    private String identity;
    private float strength;
    private int order;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getIdentity() {
        return identity;
    }

    public float getStrength() {
        return strength;
    }

    public int getOrder() {
        return order;
    }
}
