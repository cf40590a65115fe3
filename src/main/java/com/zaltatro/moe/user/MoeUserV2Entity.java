package com.zaltatro.moe.user;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's info as the "me" page reads it: the user, with the circles (blocks) that the user
 * follows, the recommended ones and the red dot of the daily tasks.
 */
public class MoeUserV2Entity extends MoeUserEntity {

    private ArrayList<BlockInfoEntity> block;
    private ArrayList<BlockInfoEntity> block_rec;
    private String block_cnt;
    private int day_task_reddot;

    public ArrayList<BlockInfoEntity> getBlock() {
        return block;
    }

    public ArrayList<BlockInfoEntity> getBlock_rec() {
        return block_rec;
    }

    public String getBlock_cnt() {
        return block_cnt;
    }

    public int getDay_task_reddot() {
        return day_task_reddot;
    }

    /**
     * A circle; is_reddot 1 means it has news that the user has not seen.
     */
    public static class BlockInfoEntity implements Serializable {
        private int id;
        private String name;
        private String img_url;
        private int is_reddot;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg_url() {
            return img_url;
        }

        public int getIs_reddot() {
            return is_reddot;
        }

        public void setIs_reddot(int is_reddot) {
            this.is_reddot = is_reddot;
        }
    }

    /**
     * A plan that the user started or joined, with its owner. Its status tells the stage: -1 to 2
     * the pick (vote), 3 to 7 the wish raise, 8 to 15 the return pictures.
     */
    public static class PlanEntity implements Serializable {
        private String train_id;
        private int status;
        private MoeUserEntity user;

        public String getTrain_id() {
            return train_id;
        }

        public int getStatus() {
            return status;
        }

        public MoeUserEntity getUser() {
            return user;
        }

        /** A started plan in its pick stage (rejected, in review or running) opens the pick. */
        public boolean isCanPickClickByMySend() {
            return status == -1 || status == 0 || status == 1;
        }

        /** A started plan in its raise stage (running, in review, rejected or failed). */
        public boolean isCanRaiseClickByMySend() {
            return status == 3 || status == 4 || status == 5 || status == 7;
        }

        /** A started plan whose return pictures were published. */
        public boolean isCanReturnClickByMySend() {
            return status == 10;
        }

        /** A joined plan whose pick is running or has its result. */
        public boolean isCanPickClickByMyJoin() {
            return status == 1 || status == 2;
        }

        /** A joined plan whose raise is running, succeeded or failed. */
        public boolean isCanRaiseClickByMyJoin() {
            return status == 3 || status == 6 || status == 7;
        }

        /** A joined plan whose return pictures were published. */
        public boolean isCanReturnClickByMyJoin() {
            return status == 10;
        }
    }
}
