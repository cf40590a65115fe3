/*
 * Pairs a post with an index, and offers two static helpers that update a post list in place after
 * a post is replaced. Both helpers find the first entry whose post id equals the new post's old
 * post id. replacePost swaps that entry. reinsertPost removes it and puts the new post back at the
 * same spot only when the block ids match.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.community.entity.Post;

import java.util.List;

public class PostWithIndex {

    private int index = 0;
    private Post post;

    public PostWithIndex(int index, Post post) {

        this.index = index;
        this.post = post;
    }

    public int getIndex() {
        return index;
    }

    public Post getPost() {
        return post;
    }

    /**
     * 用post列表的oldpostID替换成新的post
     * @param list 列表
     * @param post 新的post
     */
    public static void replacePost(List<Post> list, Post post){
        if(list == null || list.size() == 0 || post == null){
            return;
        }
        int index = -1;
        for(int i=0;i<list.size();i++){
            if(list.get(i).getPost_id() == post.getOld_post_id()){
                index = i;
                break;
            }
        }
        if(index >=0 && index < list.size()){
            list.set(index,post);
        }
    }

    /**
     * 移除oldpostID对应的post，仅当新post的block_id等于blockId时在原位置放入新的post
     * @param list 列表
     * @param post 新的post
     * @param blockId 当前列表的block_id
     */
    public static void reinsertPost(List<Post> list, Post post, int blockId){
        if(list == null || list.size() == 0 || post == null){
            return;
        }
        int index = -1;
        for(int i=0;i<list.size();i++){
            if(list.get(i).getPost_id() == post.getOld_post_id()){
                index = i;
                break;
            }
        }
        if(index >=0 && index < list.size()){

            list.remove(index);
            // For example, in a list of 5 with the match at 2, a differing block id leaves 4
            // entries; a matching one puts the new post at 2 and keeps 5.
            if(blockId == post.getBlock_id()){
                list.add(index,post);
            }
        }
    }
}
