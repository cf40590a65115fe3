package com.zaltatro.fanxing.shortvideo.controller;

/**
 * A list of items (filters and the like) read by position: name, picture, model resource, type
 * and mode of each.
 */
public interface Controller {

    int getCount();

    String getName(int index);

    String getImg(int index);

    String getModel(int index);

    int getFilterType(int index);

    int getFilterMode(int index);
}
