package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

public class SVMineFansFollowListEntity {
    public static class SVMineFansFollowEntity {
    }
}
