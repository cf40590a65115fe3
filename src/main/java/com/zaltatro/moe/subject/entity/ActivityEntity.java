/*
 * Holds one topic activity as plain get/set properties and implements ShareContent on top of them.
 * The share getters read only h5_url, img_url, title and description, plus fixed text and numbers.
 * So those four fields decide what a share shows, and the other fields are just stored and
 * returned. No setter checks or transforms its argument.
 */
package com.zaltatro.moe.subject.entity;

import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.moe.base.BaseEntity;

import java.util.List;

public class ActivityEntity implements ShareContent, BaseEntity {
    private String description;
    private int weight;
    private int status;
    private int topic_id;
    private int from_time;
    private int to_time;
    private String topic_name;
    private int id;
    private String judge_way;
    private String title;
    private String h5_url;
    private int post_cnt;
    private String img_url;
    private String join_way;
    /**
     * Starts at 0 until setTime_status changes it. The other int fields also start at Java's
     * default of 0, and the reference fields start at null.
     */
    private int time_status = 0;

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public int getPost_cnt() {
        return post_cnt;
    }

    public void setPost_cnt(int post_cnt) {
        this.post_cnt = post_cnt;
    }

    public int getTime_status() {
        return time_status;
    }

    public void setTime_status(int time_status) {
        this.time_status = time_status;
    }

    /**
     * setJudge stores the caller's list reference and getJudge returns that same reference, so a
     * change made through either side is seen by the other.
     */
    private List<Object> judge;
    private String reward;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getJoin_way() {
        return join_way;
    }

    public void setJoin_way(String join_way) {
        this.join_way = join_way;
    }

    public int getFrom_time() {
        return from_time;
    }

    public void setFrom_time(int from_time) {
        this.from_time = from_time;
    }

    public String getJudge_way() {
        return judge_way;
    }

    public void setJudge_way(String judge_way) {
        this.judge_way = judge_way;
    }

    public int getTo_time() {
        return to_time;
    }

    public void setTo_time(int to_time) {
        this.to_time = to_time;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Object> getJudge() {
        return judge;
    }

    public void setJudge(List<Object> judge) {
        this.judge = judge;
    }

    /**
     * The share link is h5_url itself. getShareContent and getShareCopyContent both call this
     * getter, so both embed the same link.
     */
    @Override
    public String getShareWebpageUrl() {
        return h5_url;
    }

    @Override
    public String getShareBitmapUrl() {
        return img_url;
    }

    @Override
    public String getShareContent() {
        // Joins description, link and a fixed promotional suffix, with no separator between
        // description and link. String concatenation writes a null description or h5_url as the
        // text null.
        return description + getShareWebpageUrl() + " （更多精彩动态，下载cosama app：https://h5.download.example/static/html/download.html）";
    }

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareCopyContent() {
        // String.format puts the title first and the link last around a fixed phrase, so title A
        // and link B give A, the phrase, then B. %s renders a null field as null.
        return String.format("%s，快来围观吧~%s", title, getShareWebpageUrl());
    }

    @Override
    public int getInShareType() {
        // A fixed value for every instance; no field feeds into it.
        return 4;
    }

    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareSubtitleTitle() {
        // The subtitle is fixed text, not built from any field of the activity.
        return "话题活动已开幕，快来给喜欢的爱豆应援吧！";
    }

    @Override
    public int getShareType() {
        return 121;
    }
}
