package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

/**
 * A user that was mentioned before, and how often, kept per signed-in user (kugouId).
 */
public class HistoryCacheItem {
    public long kugouId;
    public SVMineFansFollowListEntity.SVMineFansFollowEntity entity;
    public int count;
}
