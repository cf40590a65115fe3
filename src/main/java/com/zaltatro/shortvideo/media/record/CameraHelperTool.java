package com.zaltatro.shortvideo.media.record;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import java.util.ArrayList;

/**
 * Camera helpers of the recorder: which camera to use, its display rotation and focus areas.
 */
public class CameraHelperTool {

    /** The camera the recorder starts with: the front one when there is one, else camera 0. */
    public static int getCameraID() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    public static int getNumberOfCameras() {
        return Math.max(1, Camera.getNumberOfCameras());
    }

    public static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        Camera.getCameraInfo(cameraId, info);
    }

    public static Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    /** The clockwise rotation that shows the camera's picture upright in the activity. */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The focus and metering area of areaSize (in camera units, -1000 to 1000) around the touch at
     * x, y of a portrait view. The picture of the camera is turned 90 degrees against the view,
     * and mirrored for the front camera. Null for a view without size.
     */
    public static ArrayList<Camera.Area> getFocusAndMeteringAreas(float x, float y, int viewWidth, int viewHeight,
                                                                   int facing, int areaSize) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        int cameraX = (int) (y / viewHeight * 2000 - 1000);
        float along = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? x : viewWidth - x;
        int cameraY = (int) (along / viewWidth * 2000 - 1000);
        int half = areaSize / 2;
        int left = clamp(cameraX - half, -1000, 1000 - areaSize);
        int top = clamp(cameraY - half, -1000, 1000 - areaSize);
        ArrayList<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(new Rect(left, top, left + areaSize, top + areaSize), 1000));
        return areas;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
