/*
 * Pairs a detail entity with an int position; the constructor takes the detail first and the
 * position second.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.community.entity.CmyInfoListDetailEntity;

public class InfoDetailHolder {
    public int position;
    public CmyInfoListDetailEntity detail;
    public InfoDetailHolder(CmyInfoListDetailEntity detail,int position){
        this.position = position;
        this.detail = detail;
    }
}
