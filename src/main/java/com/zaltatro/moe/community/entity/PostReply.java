/*
 * Holds one reply record as plain get/set pairs: the source and target users, the reply text, the
 * related post, images, a recording string, and numeric kind and id values. Nothing here validates
 * or derives a value. Each getter returns exactly what the last setter or deserializer stored, or
 * the Java default of 0, false or null.
 */
package com.zaltatro.moe.community.entity;

import com.zaltatro.moe.user.MoeUserEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field makes replies serialized earlier fail to load.
 */
public class PostReply implements Serializable {

    private int Category;
    private String Content;
    private MoeUserEntity SrcUser;
    private int BelongId;
    private MoeUserEntity BelongUser;
    private String PostReplyContent;
    private Post PostInfo;
    private long CreateTime;
    private int OperationKind;
    /**
     * This is only a stored flag; no method here sets it from the other fields.
     */
    private boolean IsNull;
    private int CommentId;
    private int ID;

    private String PostReplyRecord;
    /**
     * Null until set. The getter returns this same list object, so a caller that adds to it
     * changes this reply.
     */
    private ArrayList<PostImage> PostReplyImage;
    public int getCategory() {
        return Category;
    }

    public void setCategory(int Category) {
        this.Category = Category;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public MoeUserEntity getSrcUser() {
        return SrcUser;
    }

    public void setSrcUser(MoeUserEntity SrcUser) {
        this.SrcUser = SrcUser;
    }

    public int getBelongId() {
        return BelongId;
    }

    public void setBelongId(int BelongId) {
        this.BelongId = BelongId;
    }

    public MoeUserEntity getBelongUser() {
        return BelongUser;
    }

    public void setBelongUser(MoeUserEntity BelongUser) {
        this.BelongUser = BelongUser;
    }

    public String getPostReplyContent() {
        return PostReplyContent;
    }

    public void setPostReplyContent(String PostReplyContent) {
        this.PostReplyContent = PostReplyContent;
    }

    public Post getPostInfo() {
        return PostInfo;
    }

    public void setPostInfo(Post PostInfo) {
        this.PostInfo = PostInfo;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long CreateTime) {
        this.CreateTime = CreateTime;
    }

    public int getOperationKind() {
        return OperationKind;
    }

    public void setOperationKind(int OperationKind) {
        this.OperationKind = OperationKind;
    }

    /**
     * The accessor pair follows the boolean is/set pattern for the field IsNull, which gives the
     * name isIsNull.
     */
    public boolean isIsNull() {
        return IsNull;
    }

    public void setIsNull(boolean IsNull) {
        this.IsNull = IsNull;
    }

    public int getCommentId() {
        return CommentId;
    }

    public void setCommentId(int CommentId) {
        this.CommentId = CommentId;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getPostReplyRecord() {
        return PostReplyRecord;
    }

    public void setPostReplyRecord(String PostReplyRecord) {
        this.PostReplyRecord = PostReplyRecord;
    }

    public ArrayList<PostImage> getPostReplyImage() {
        return PostReplyImage;
    }

    public void setPostReplyImage(ArrayList<PostImage> PostReplyImage) {
        this.PostReplyImage = PostReplyImage;
    }
}
