/*
 * Models one message-center row per message category, keyed by a MsgTagId code. Each code maps to
 * a list screen, a tab-click statistics event, a label, a title and placeholder text. A row is
 * created with a tag, then toUpdateMsg fills in content, time, video id and unread count.
 * getMsgContent falls back to the category's placeholder when content is empty. The static mappers
 * are plain switches, so a code they do not handle yields null or an empty string.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgAtmeListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgHeyanListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgPicTxtListFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgSystemListFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SVMsgEntity implements ImageMarker {


    /**
     * Starts empty so that getMsgContent substitutes the placeholder until real content arrives.
     */
    private String msgContent = "";//消息内容
    private long msgTime;//时间戳
    private String msgVideoId;//视频id
    private int msgTagId;//性质标签
    private int unReadCount;//未读消息

    /**
     * The tag set here drives getMsgContent's fallback. Time and unread count start at zero and
     * the video id starts at null until toUpdateMsg runs.
     */
    public SVMsgEntity(@MsgTagId int msgTagId){
        this.msgTagId = msgTagId;
    }

    public int getMsgTagId() {
        return msgTagId;
    }

    public void setMsgTagId(int msgTagId) {
        this.msgTagId = msgTagId;
    }

    /**
     * 更新消息体
     *
     * @param msgContent  消息内容
     * @param msgTime 消息时间戳
     * @param msgVideoId  视频id
     * @param unReadCount 消息未读数量
     */
    public void toUpdateMsg(String msgContent, long msgTime, String msgVideoId, int unReadCount) {
        // Overwrites all four values together; passing null or empty content makes the next
        // getMsgContent call fall back to the tag's placeholder.
        this.msgContent = msgContent;
        this.msgTime = msgTime;
        this.msgVideoId = msgVideoId;
        this.unReadCount = unReadCount;
    }

    public String getMsgContent() {
        // Empty or null content is replaced with the tag's placeholder and stored, so the
        // placeholder persists until toUpdateMsg sets new content. For example, a NEW_FANS row
        // without content returns the prompt to shoot videos for more fans. An unknown tag yields
        // "", so this check then repeats on every call.
        if(TextUtils.isEmpty(msgContent)){
            msgContent =  getMsgContentStr(msgTagId);
        }
        return msgContent;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getMsgVideoId() {
        return msgVideoId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * 获取对应性质消息布局
     *
     * @param msgTagId
     *  消息性质
     * @return 对应的列表Fragment类，未知性质时为null
     */
    public static Class<?> getMsgTagFragment(@MsgTagId int msgTagId) {
        // NEW_FOCUS (6) and unknown codes have no case and fall through to null, meaning no list
        // screen exists for them.
        switch (msgTagId) {
            case MsgTagId.NEW_LIKE:
                return SVMineLikeListFragment.class;
            case MsgTagId.NEW_COMMENT:
                return SVMineCommentListFragment.class;
            case MsgTagId.NEW_FANS:
                return SVMineFasListFragment.class;
            case MsgTagId.TIPS_MULTI_SHOW:
                return SVMsgHeyanListFragment.class;
            case MsgTagId.TIPS_SV_APP:
                return SVMsgPicTxtListFragment.class;
            case MsgTagId.TIPS_SYSTEM:
                return SVMsgSystemListFragment.class;
            case MsgTagId.AT_ME:
                return SVMsgAtmeListFragment.class;
        }
        return null;
    }


    public static void onReport(@MsgTagId int msgTagId) {
        // Only five tags report an event; TIPS_SYSTEM, AT_ME, NEW_FOCUS and unknown codes send
        // nothing.
        switch (msgTagId) {
            case MsgTagId.NEW_COMMENT:
                StatisticsReporter.onEvent("dk_msg_comment_tab_click");
                break;
            case MsgTagId.NEW_LIKE:
                StatisticsReporter.onEvent("dk_msg_like_tab_click");
                break;
            case MsgTagId.NEW_FANS:
                StatisticsReporter.onEvent("dk_msg_fans_tab_click");
                break;
            case MsgTagId.TIPS_MULTI_SHOW:
                StatisticsReporter.onEvent("dk_msg_costar_tab_click");
                break;
            case MsgTagId.TIPS_SV_APP:
                StatisticsReporter.onEvent("dk_msg_assistant_tab_enter_click");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the short tab label; NEW_FOCUS and unknown codes give an empty string, never null.
     */
    public static String getMsgTagStr(@MsgTagId int msgTagId) {
        String str = "";
        switch (msgTagId) {
            case MsgTagId.NEW_LIKE:
                str = "点赞";
                break;
            case MsgTagId.NEW_COMMENT:
                str = "评论";
                break;
            case MsgTagId.NEW_FANS:
                str = "粉丝";
                break;
            case MsgTagId.TIPS_MULTI_SHOW:
                str = "合演助手";
                break;
            case MsgTagId.TIPS_SV_APP:
                str = "星拍助手";
                break;
            case MsgTagId.TIPS_SYSTEM:
                str = "系统消息";
                break;
            case MsgTagId.AT_ME:
                str = "@我";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Differs from getMsgTagStr only for NEW_LIKE, NEW_COMMENT and NEW_FANS, which get longer
     * titles here.
     */
    public static String getTitleStr(@MsgTagId int msgTagId) {
        String str = "";
        switch (msgTagId) {
            case MsgTagId.NEW_LIKE:
                str = "收到的点赞";
                break;
            case MsgTagId.NEW_COMMENT:
                str = "收到的评论";
                break;
            case MsgTagId.NEW_FANS:
                str = "我的粉丝";
                break;
            case MsgTagId.TIPS_MULTI_SHOW:
                str = "合演助手";
                break;
            case MsgTagId.TIPS_SV_APP:
                str = "星拍助手";
                break;
            case MsgTagId.TIPS_SYSTEM:
                str = "系统消息";
                break;
            case MsgTagId.AT_ME:
                str = "@我";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Reads only its argument; getMsgContent passes the row's own tag.
     */
    public String getMsgContentStr(@MsgTagId int msgTagId) {
        String str = "";
        switch (msgTagId) {
            case SVMsgEntity.MsgTagId.NEW_LIKE:
                str = "快去拍视频，收获更多赞!";
                break;
            case SVMsgEntity.MsgTagId.NEW_COMMENT:
                str = "快去拍视频，收获更多评论!";
                break;
            case SVMsgEntity.MsgTagId.NEW_FANS:
                str = "快去拍视频，收获更多粉丝!";
                break;
            case SVMsgEntity.MsgTagId.TIPS_MULTI_SHOW:
                str = "快拉上好友，拍摄合演视频!";
                break;
            case SVMsgEntity.MsgTagId.TIPS_SV_APP:
                str = "等你好久了，欢迎加入星拍~";
                break;
            case SVMsgEntity.MsgTagId.TIPS_SYSTEM:
                str = "系统消息";
                break;
            case SVMsgEntity.MsgTagId.AT_ME:
                str = "@我";
                break;
            default:
                break;

        }
        return str;
    }

    /**
     * Source retention only marks int parameters as tag codes for tooling; any int can still be
     * passed at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgTagId {
        int NEW_LIKE = 0;
        int NEW_COMMENT = 1;
        int NEW_FANS = 2;
        /**
         * Declared out of numeric order, and none of the switches in this class has a case for it.
         */
        int NEW_FOCUS = 6;
        int TIPS_MULTI_SHOW = 3;
        int TIPS_SV_APP = 4;
        int TIPS_SYSTEM = 5;
        int AT_ME = 7;

        /**
         * Equals one past the highest code (AT_ME = 7), covering codes 0 through 7.
         */
        int TAG_COUNT = 8;
    }
}
