package com.zaltatro.shortvideoapp.module.homepage.entity;

import android.os.Bundle;

/**
 * A page of a pager: its id, the fragment class that shows it and the fragment's arguments.
 */
public class FragClassifyEntity {
    private int id;
    private Class<?> fragClass;
    /** Starts empty: the pagers put fragment_index into it before handing it to the fragment. */
    private Bundle bundle = new Bundle();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Class<?> getFragClass() {
        return fragClass;
    }

    public void setFragClass(Class<?> fragClass) {
        this.fragClass = fragClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
