package com.zaltatro.fanxing.shortvideo.entity;

/**
 * One colour filter of the recorder and editor, as the filter list (JSON) gives it: its name,
 * picture, identity (the name of its resource folder) and strength. model is the local path of
 * its resources, set when the list is loaded.
 */
public class SVFilterDataEntity {
    private String name;
    private String img;
    private String android_identity;
    private float android_strength;
    private String model;

    public SVFilterDataEntity() {
    }

    public SVFilterDataEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getAndroid_identity() {
        return android_identity;
    }

    public float getAndroid_strength() {
        return android_strength;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
