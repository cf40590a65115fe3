package com.zaltatro.shortvideoapp.module.atuser.entity;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.List;

/**
 * Posted when the mention picker closes with the users picked.
 */
public class AtUserEvent {
    public List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users;
}
