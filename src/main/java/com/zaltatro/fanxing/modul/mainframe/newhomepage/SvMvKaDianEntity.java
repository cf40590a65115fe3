/*
 * Beat entity with a category id that reports type 1. The no-argument constructor creates empty
 * audio and conf objects, while the Parcel constructor leaves them to the parent.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.os.Parcel;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class SvMvKaDianEntity extends BeatEntity implements ISvNewCategory {
    /**
     * 分类id
     */
    public int cid;

    public SvMvKaDianEntity() {
        audio = new AudioEntity();
        conf = new ConfBean();
    }

    public SvMvKaDianEntity(Parcel in) {
        super(in);
    }

    @Override
    public int getType() {
        return 1;
    }
}
