/*
 * Source-retained int constants for the three photo share kinds, numbered from 0.
 */
package com.zaltatro.moe.common.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {
    int VOTING_PLAN = 0;//应援艾特用户照片分享
    int WISH_PLAN = 1;//许愿照片分享
    int WISH_PHOTO_PLAN = 2;//照片墙内照片分享

}
