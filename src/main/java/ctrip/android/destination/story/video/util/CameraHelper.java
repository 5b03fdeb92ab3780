package ctrip.android.destination.story.video.util;

import android.hardware.Camera;

/**
 * Camera ids by facing: the back camera is the default, the front one its opposite.
 */
public class CameraHelper {

    public static int getDefaultFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static int getOppositeFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * The id of the first camera with the given facing, or 0 if none faces that way.
     */
    public static int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens the first camera with the given facing, or the first camera if none faces that way.
     */
    public static Camera openCamera(int facing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        return Camera.open();
    }
}
