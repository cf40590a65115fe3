package com.zaltatro.shortvideoapp.module.videotemplate.model.entity;

public class BeatEntity {
    public static class ConfBean {
    }

    public static class BeatUser {
    }
}
