package com.zaltatro.fanxing.shortvideo.widget;

/**
 * A list item that can be swiped sideways (to show its buttons); it tells how far it is shifted.
 */
public interface ItemScrollable {

    int getItemScrollX();
}
