package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * A tip video of the new category page and of the tips list; played as an OpusInfo.
 */
public class SvMvTipsEntity extends OpusInfo implements ISvNewCategory {

    @Override
    public int getType() {
        // Video rows are view type 3.
        return 3;
    }
}
