package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

/**
 * One section of the followed users, grouped by the first letter of their names.
 */
public class UserCatalogGroupEntity implements ImageMarker {
    public String letter;
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list;
}
