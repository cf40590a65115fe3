/*
 * Describes one node of a gesture pattern grid: its bounding box, index, sequence and the
 * ImageView drawn for it. setState records the previous state in lastState and switches the view's
 * background, so callers can compare getState with getLastState. equals and hashCode compare only
 * the four bounds and the view, so two points that differ only in index, sequence or state are
 * equal.
 */
package com.zaltatro.fanxing.modul.input;

import android.widget.ImageView;

import com.zaltatro.shortvideoapp.R;

public class PatternPoint {
    private int leftX;// 左上角X坐标
    private int rightX;// 右下角X坐标
    private int topY;// 左边顶点Y坐标
    private int bottomY;// 右边底点Y坐标
    private int index;
    private int sequence;// 手势图形中该点的顺序
    /**
     * Starts at 0, but the constructor does not change the view's background to match.
     */
    private int state = 0;
    private int lastState;
    private ImageView nodeView;// 点对应的按钮imageview

    public PatternPoint(int leftX, int rightX, int topY, int bottomY, ImageView nodeView, int index) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.nodeView = nodeView;
        this.index = index;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getIndex() {
        return index;
    }

    public int getSequence() {
        return sequence;
    }

    public int getState() {
        return state;
    }

    /**
     * 0 shows the normal drawable, 1 pressed, and 2 wrong. Any other value still updates state but
     * leaves the background as it was. States 0 to 2 set the background of the constructor's nodeView.
     */
    public void setState(int state) {
        // Saved before state is overwritten; calling setState twice with the same value leaves
        // lastState equal to state.
        this.lastState = this.state;
        this.state = state;
        switch (state) {
            case 0:
                nodeView.setBackgroundResource(R.drawable
                        .fx_common_gesture_node_normal);
                break;
            case 1:
                nodeView.setBackgroundResource(R.drawable
                        .fx_common_gesture_node_pressed);
                break;
            case 2:
                nodeView.setBackgroundResource(R.drawable
                        .fx_common_gesture_node_wrong);
                break;
        }
    }

    public int getLastState() {
        return lastState;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal points always share a hash code; a
        // null view contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + bottomY;
        result = prime * result + ((nodeView == null) ? 0 : nodeView.hashCode());
        result = prime * result + leftX;
        result = prime * result + rightX;
        result = prime * result + topY;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PatternPoint other = (PatternPoint) obj;
        if (bottomY != other.bottomY)
            return false;
        // A null view matches only another null view.
        if (nodeView == null) {
            if (other.nodeView != null)
                return false;
        } else if (!nodeView.equals(other.nodeView))
            return false;
        if (leftX != other.leftX)
            return false;
        if (rightX != other.rightX)
            return false;
        if (topY != other.topY)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints only the bounds, not index, sequence or state.
        return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY="
                + topY + ", bottomY=" + bottomY + "]";
    }
}
