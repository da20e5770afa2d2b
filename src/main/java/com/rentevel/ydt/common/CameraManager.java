package com.rentevel.ydt.common;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;

import com.rentevel.framework.common.Log;

import java.io.IOException;
import java.util.List;

/**
 * The one open camera of the app: previews on a texture, switches between cameras, works the
 * torch and takes JPEG pictures.
 */
public class CameraManager {

    /**
     * The app has one camera, held in static state. The callback and texture are kept so that
     * switchNextCamera can reopen with the same ones.
     */
    private static Camera gCamera;
    private static int gCameraId;
    private static PreviewCallback gPreviewCallback;
    private static SurfaceTexture gPreviewTexture;

    /**
     * Starts on the first back camera, or on camera 0 when there is none.
     */
    public static void init() {
        // Camera 0 is the fallback when no camera faces back, including when there are no cameras
        // at all.
        gCameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                gCameraId = i;
                return;
            }
        }
    }

    /**
     * Opens the current camera and previews on the texture; a non-null callback also gets each
     * preview frame.
     */
    public static void openCamera(PreviewCallback previewCallback, SurfaceTexture texture) {
        gPreviewCallback = previewCallback;
        gPreviewTexture = texture;
        try {
            // If opening or starting the preview throws, closeCamera runs and gCamera is left
            // null, so the other methods then do nothing.
            gCamera = Camera.open(gCameraId);
            gCamera.setPreviewTexture(texture);
            gCamera.setPreviewCallback(previewCallback);
            gCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("YDT", "", e);
            closeCamera();
        }
    }

    public static void closeCamera() {
        if (gCamera != null) {
            // The frame callback is cleared before stopping and releasing, so no preview frame
            // reaches it for a released camera.
            gCamera.setPreviewCallback(null);
            gCamera.stopPreview();
            gCamera.release();
            gCamera = null;
        }
    }

    /**
     * Returns whether the torch is on after the request; a camera without a torch stays off.
     */
    public static boolean setFlashlight(boolean on) {
        if (gCamera == null) {
            return false;
        }
        Camera.Parameters params = gCamera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            gCamera.setParameters(params);
        }
        // The mode is read back from the camera rather than taken from the request, so an
        // unsupported torch reports false.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(gCamera.getParameters().getFlashMode());
    }

    /**
     * Moves to the next camera, previewing on the same texture.
     */
    public static void switchNextCamera() {
        int count = Camera.getNumberOfCameras();
        // With a single camera, nothing is closed or reopened.
        if (count > 1) {
            closeCamera();
            // The id wraps round: with two cameras, id 1 goes back to 0.
            gCameraId = (gCameraId + 1) % count;
            openCamera(gPreviewCallback, gPreviewTexture);
        }
    }

    public static void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
        if (gCamera != null) {
            // There is no raw callback; only the JPEG bytes are asked for.
            gCamera.takePicture(shutter, null, jpeg);
        }
    }

    /**
     * This needs no open camera, since it reads only the info for gCameraId.
     */
    public static int getCurrentCameraFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(gCameraId, info);
        return info.facing;
    }
}
