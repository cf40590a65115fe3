/*
 * Holds the two recommendation lists shown when the user follows nobody: CnEntity users and Plate
 * circles. getNewCNList and getNewBlockList each sort their list in place and return at most its
 * first three items. Each also adds the list's size to every returned item's tmp sort number, so
 * repeated calls rotate through the list.
 */
package com.zaltatro.moe.self.entity;

import com.zaltatro.moe.community.entity.Plate;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Description 关注页无关注信息实体
 */
public class SelfNoCareEntity {

    private ArrayList<CnEntity> coser_list = new ArrayList<>();  //开抄
    private ArrayList<Plate> block_list = new ArrayList<>(); // 主题圈


    //排序后的开抄列表  最多三条数据
    public ArrayList<CnEntity> getNewCNList(){
        ArrayList<CnEntity> list = new ArrayList<>();
        if(coser_list.size() == 0){
            return list;
        }
        // Sorts the backing list itself, so getCn_list sees the new order afterwards.
        Collections.sort(coser_list);
        int  size = (coser_list.size() > 3) ? 3:coser_list.size();
        for(int i = 0; i < size; i ++){
            CnEntity entity = coser_list.get(i);
            // Example: five entries all at 1, so the first three become 6 and the next sort puts
            // the two entries not yet shown first.
            entity.setTmpSortNum(entity.getTmpSortNum() + coser_list.size());
            list.add(entity);
        }
        return list;
    }

    //排序后的圈子列表  最多三条数据
    public ArrayList<Plate> getNewBlockList(){
        ArrayList<Plate> list = new ArrayList<>();
        if(block_list.size() == 0){
            return list;
        }
        Collections.sort(block_list);
        int  size = (block_list.size() > 3) ? 3:block_list.size();
        for(int i = 0; i < size; i ++){
            Plate plate = block_list.get(i);
            plate.setTmpSortNum(plate.getTmpSortNum() + block_list.size());
            list.add(plate);
        }
        return list;
    }

    public ArrayList<CnEntity> getCn_list() {
        return coser_list;
    }

    public void setCn_list(ArrayList<CnEntity> cn_list) {
        this.coser_list = cn_list;
    }

    public ArrayList<Plate> getBlock_list() {
        return block_list;
    }

    public void setBlock_list(ArrayList<Plate> block_list) {
        this.block_list = block_list;
    }


}
