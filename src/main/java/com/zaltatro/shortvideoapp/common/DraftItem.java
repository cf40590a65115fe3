/*
 * Pairs a local video draft with its upload status, which is one of STATUS_LOCAL, STATUS_UPLOADING
 * or STATUS_DONE; both fields are public and can be changed.
 */
package com.zaltatro.shortvideoapp.common;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;

/**
 * 本地草稿
 */
public class DraftItem {
    public static final int STATUS_LOCAL = 0;//本地数据
    public static final int STATUS_UPLOADING = 1; //数据正在上传
    public static final int STATUS_DONE = 2;//数据彻底上传 再也不用关系状态了

    public DraftItem(VideoDraft draft, int status) {
        this.draft = draft;
        this.status = status;
    }

    public VideoDraft draft;
    public int status;
}
