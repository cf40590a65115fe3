/*
 * Translates gesture trigger codes in both directions between the sequential numbers 1 to 16 used
 * on the server side and the single-bit flags used on the mobile side, through the TriggerAction
 * table. Each direction is a linear scan of the enum that returns -1 when no entry matches.
 */
package com.sensetime.sensear.utils;

public class ActionConvertUtils {

    /**
     * Example: 0x1000 maps to 6. A mask with two bits set, such as 0x04 | 0x02, matches no single
     * entry and yields -1, so callers must convert one action at a time.
     */
    public static int getTriggerActionInServerFormat(int action) {
        final TriggerAction[] triggerActions = TriggerAction.values();
        for (TriggerAction triggerAction : triggerActions) {
            if (triggerAction.getStMobileValue() == action) {
                return triggerAction.getServerValue();
            }
        }
        return -1;
    }

    public static int getTriggerActionInStMobileFormat(int action) {
        final TriggerAction[] triggerActions = TriggerAction.values();
        for (TriggerAction triggerAction : triggerActions) {
            if (triggerAction.getServerValue() == action) {
                return triggerAction.getStMobileValue();
            }
        }
        return -1;
    }

    // 定义触发动作
    enum TriggerAction {
        TRIGGER_ACTION_MOUTH(1, 0x04),//张嘴
        TRIGGER_ACTION_BLINK(2, 0x02),//眨眼
        TRIGGER_ACTION_HEAD_PITCH(3, 0x10),//点头
        TRIGGER_ACTION_HEAD_YAW(4, 0x08),//摇头
        TRIGGER_ACTION_BROW_JUMP(5, 0x20),//眉毛挑动
        TRIGGER_ACTION_PALM(6, 0x1000),//手掌
        TRIGGER_ACTION_HAND_GOOD(7, 0x0800),//大拇指
        TRIGGER_ACTION_HAND_HOLDUP(8, 0x8000),//托拳
        TRIGGER_ACTION_HAND_LOVE(9, 0x4000),//爱心手势
        TRIGGER_ACTION_CONGRATULATE(10, 0x20000),//抱拳
        TRIGGER_ACTION_FINGER_HEART(11, 0x40000),//手指比心
        TRIGGER_ACTION_TWO_INDEX_FINGER(12, 0x80000),//双手-手指
        TRIGGER_ACTION_HAND_OK(13, 0x0200),//手势OK
        TRIGGER_ACTION_HAND_SCISSOR(14, 0x0400),//剪刀手
        TRIGGER_ACTION_HAND_PISTOL(15, 0x2000),//手枪手势
        TRIGGER_ACTION_HAND_FINGER_INDEX(16, 0x100000);//指尖朝上
        private int serverValue;
        private int stMobileValue;

        TriggerAction(int serverValue, int stMobileValue) {
            this.serverValue = serverValue;
            this.stMobileValue = stMobileValue;
        }

        /**
         * Although private, this is reachable from the outer class, because Java lets a top-level
         * class use the private members of its nested types.
         */
        private int getStMobileValue() {
            return stMobileValue;
        }

        private int getServerValue() {
            return serverValue;
        }
    }
}
