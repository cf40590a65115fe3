/*
 * Maps a tap on the view into image coordinates and reports which hot area contains it.
 * findHotLink removes the effect offset, scales the click by the image-to-view ratio, then walks
 * the hot areas in array order. containsPoint splits each area's point list into a strip of
 * consecutive triangles, and pointInTriangle tests the point against each one with cross products.
 * The first area hit writes its material id into output[0].
 */
package com.sensetime.sensear.hotlink;

import android.graphics.Point;
import android.graphics.PointF;

import com.sensetime.stmobile.model.STPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotLinkDetector {

    private Map<String, ArrayList<PointF>> pointCache;

    public HotLinkDetector() {
        this.pointCache = new HashMap<>();
    }

    // 向量(p1 - q)与(p2 - q)的叉积
    private float crossProduct(STPoint p1, STPoint p2, STPoint q) {
        return (p1.getX() - q.getX()) * (p2.getY() - q.getY()) - (p2.getX() - q.getX()) * (p1.getY() - q.getY());
    }

    // 如果在三角形内部或者边界上，返回1, 如果在外部则返回0
    private int pointInTriangle(STPoint[] triangle, STPoint point) {
        int i = 0;
        for (i = 0; i < 3; ++i) {
            float k1 = crossProduct(point, triangle[i], triangle[(i + 1) % 3]);
            float k2 = crossProduct(point, triangle[(i + 2) % 3], triangle[(i + 1) % 3]);
            if (k1 * k2 > 0) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * The offset is subtracted before scaling, so it must be given in view pixels. Example: view
     * 1080x1920, image 720x1280, offset (0,0) and click (540,960) give (360,640).
     */
    private void scalePoint(float x, float y, float widthRatio, float heightRatio, int offsetX, int offsetY, PointF scaledOut) {
        scaledOut.x = (x - offsetX) * widthRatio;
        scaledOut.y = (y - offsetY) * heightRatio;
    }

    private boolean containsPoint(List<STPoint> points, float x, float y) {
        int pointCount = points.size();
        STPoint[] triangle = new STPoint[3];
        STPoint q = new STPoint(x, y);
        for (int i = 0; i < pointCount; i++) {
            // Stops after the last triangle (i, i+1, i+2) has been tested, so n points form n-2
            // triangles in a strip. With four points ordered as SenseArHotLinkInfo.toString labels
            // them, triangles 0-1-2 and 1-2-3 cover the quadrilateral.
            if (i + 1 == pointCount - 1) {
                break;
            }
            triangle[0] = points.get(i);
            triangle[1] = points.get(i + 1);
            triangle[2] = points.get(i + 2);
            if (pointInTriangle(triangle, q) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without touching output when either size array is not of length 2 or when no
     * area contains the click. output needs at least one slot.
     */
    public boolean findHotLink(int[] viewSize, int[] curImageSize, Point effectOffset, Point clickPoint, SenseArHotLinkInfo[] hotAreas, String[] output) {
        if (viewSize.length != 2) return false;
        if (curImageSize.length != 2) return false;
        int viewWidth = viewSize[0];
        int viewHeight = viewSize[1];
        int imageWidth = curImageSize[0];
        int imageHeight = curImageSize[1];
        float clickX = clickPoint.x;
        float clickY = clickPoint.y;

        PointF scaledPoint = new PointF();
        scalePoint(clickX, clickY, (float) imageWidth / (float) viewWidth, (float) imageHeight / (float) viewHeight, effectOffset.x, effectOffset.y, scaledPoint);
        int size = hotAreas.length;
        // Areas are checked in array order, so where areas overlap the earlier one wins.
        for (int i = 0; i < size; i++) {
            if (containsPoint(Arrays.asList(hotAreas[i].points), scaledPoint.x, scaledPoint.y)) {
                output[0] = hotAreas[i].materialId;
                return true;
            }
        }
        return false;
    }
}
