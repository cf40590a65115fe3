package com.zaltatro.fanxing.modul.mainframe.newhomepage;

/** One row of the new category page; the type picks the row's view holder. */
public interface ISvNewCategory {
    int getType();
}
