/*
 * Holds one hot area: its outline points, the material id reported on a hit, and a part name.
 * toString renders all three as a multi-line debug string.
 */
package com.sensetime.sensear.hotlink;

import com.sensetime.stmobile.model.STPoint;

public class SenseArHotLinkInfo {
    /**
     * Read by HotLinkDetector as a triangle strip in the same image coordinates as the scaled
     * click, so each consecutive triple must lie inside the area.
     */
    public STPoint[] points;
    public String materialId;
    public String partName;

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("material id:");
        // A null id prints as the literal text null rather than being skipped.
        if (materialId == null) {
            sb.append("null");
        } else {
            sb.append(materialId);
        }
        sb.append("\n");

        sb.append("partName:");
        if (partName == null) {
            sb.append("null");
        } else {
            sb.append(partName);
        }
        sb.append("\n");

        // A non-null array must hold at least three points, because the first three are read
        // unconditionally; the fourth is printed only when it is present.
        if (points != null) {
            sb.append(" topLeftX:");
            sb.append(points[0].getX());
            sb.append(" topLeftY:");
            sb.append(points[0].getY());
            sb.append("\n");

            sb.append(" topRightX:");
            sb.append(points[1].getX());
            sb.append(" topRightY:");
            sb.append(points[1].getY());
            sb.append("\n");

            sb.append(" bottomLeftX:");
            sb.append(points[2].getX());
            sb.append(" bottomLeftY:");
            sb.append(points[2].getY());
            sb.append("\n");

            if (points.length > 3) {
                sb.append(" bottomRightX:");
                sb.append(points[3].getX());
                sb.append(" bottomRightY:");
                sb.append(points[3].getY());
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
