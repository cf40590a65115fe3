/*
 * Describes one circle as a subclass of Plate. It adds the group and member names, a layout of tab
 * and topic blocks, text broadcasts, top followers and featured posts. The constructor copies the
 * summary fields of a Plate, and the remaining fields are filled through setters or
 * deserialization. As a ShareContent it builds every share URL, title and text from the circle id,
 * title, image and member name.
 */
package com.zaltatro.moe.community.entity;

import android.text.TextUtils;

import com.zaltatro.common.callback.ShareContent;
import com.zaltatro.moe.user.MoeUserEntity;
import com.zaltatro.moe.utils.AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CmyInfoListDetailEntity extends Plate implements ShareContent, Serializable {

    private int apply_id;
    private int in_group_order;
    private String group_name;
    private String member_name;
    private LayoutConfig layout_config;
    private ArrayList<BroadcastEntity> text_broadcast;
    private ArrayList<MoeUserEntity> top_attend_user;
    private List<CmyInfoHotEntity> top_fine_post;

    /**
     * Copies only id, image, title and is_attend; every other field stays null or zero until it is
     * set.
     */
    public CmyInfoListDetailEntity(Plate plate) {
        this.id = plate.id;
        this.image = plate.image;
        this.title = plate.title;
        this.is_attend = plate.is_attend;
    }

    public LayoutConfig getLayout_config() {
        return layout_config;
    }

    public ArrayList<BroadcastEntity> getText_broadcast() {
        return text_broadcast;
    }

    public void setText_broadcast(ArrayList<BroadcastEntity> text_broadcast) {
        this.text_broadcast = text_broadcast;
    }

    public void setLayout_config(LayoutConfig layout_config) {
        this.layout_config = layout_config;
    }

    public ArrayList<MoeUserEntity> getTop_attend_user() {
        return top_attend_user;
    }

    public void setTop_attend_user(ArrayList<MoeUserEntity> top_attend_user) {
        this.top_attend_user = top_attend_user;
    }

    public List<CmyInfoHotEntity> getTop_fine_post() {
        return top_fine_post;
    }

    public void setTop_fine_post(List<CmyInfoHotEntity> top_fine_post) {
        this.top_fine_post = top_fine_post;
    }

    public int getIn_group_order() {
        return in_group_order;
    }

    public void setIn_group_order(int in_group_order) {
        this.in_group_order = in_group_order;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public int getApply_id() {
        return apply_id;
    }

    /**
     * Because the class is non-static, each LayoutConfig holds a reference to its enclosing
     * entity, and Java serialization writes that entity along with it.
     */
    public class LayoutConfig implements Serializable {
        private List<BlockInfoEntity> tab_list;

        public List<BlockInfoEntity> getTab_list() {
            return tab_list;
        }

        public void setTab_list(List<BlockInfoEntity> tab_list) {
            this.tab_list = tab_list;
        }

        private ArrayList<BlockInfoEntity> topic_list;

        public ArrayList<BlockInfoEntity> getTopic_list() {
            return topic_list;
        }

        public void setTopic_list(ArrayList<BlockInfoEntity> topic_list) {
            this.topic_list = topic_list;
        }
    }

    @Override
    public String getShareWebpageUrl() {
        // Places the circle id into the CIRCLE_URL pattern, which therefore needs exactly one
        // placeholder that accepts it.
        return String.format(AppConstants.CIRCLE_URL, id);
    }

    @Override
    public String getShareBitmapUrl() {
        // Uses the circle image as the share thumbnail.
        return image;
    }

    /**
     * An empty string means the share has no music link.
     */
    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareContent() {
        // Fills in the title and the circle link, then appends the fixed download note as the
        // third argument.
        return String.format("快来《%s》和小伙伴们一起玩耍吧~ %s%s", this.getTitle(), this.getShareWebpageUrl(),
                " （更多精彩动态，下载cosama app：https://h5.app.example/static/html/download.html）");
    }

    @Override
    public String getShareTitle() {
        return String.format("邀请你关注圈子:%s" ,this.getTitle());
    }

    @Override
    public String getShareSubtitleTitle() {
        // Names the member when member_name is non-empty, for example title A and member B give
        // 快来《A》和B一起玩耍吧~; otherwise it uses the generic companions phrase.
        return TextUtils.isEmpty(getMember_name())? String.format("快来《%s》和小伙伴们一起玩耍吧~", this.getTitle())
                : String.format("快来《%s》和%s一起玩耍吧~", this.getTitle() ,this.getMember_name());
    }

    @Override
    public String getShareCopyContent() {
        // Puts the share title on the first line and the invitation with the link on the second.
        return String.format("%s \n快来《%s》和小伙伴们一起玩耍吧~ %s",  getShareTitle(), this.getTitle(), getShareWebpageUrl());
    }

    @Override
    public int getShareType() {
        return 120;
    }

    @Override
    public int getInShareType() {
        return 4;
    }
}
