// Stand-in for the WebRTC fork's camera list over the camera2 API (org.webrtcncg.Camera2Enumerator),
// which is not served. It lists the cameras the system reports.
package org.webrtcncg;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import androidx.annotation.Nullable;

public class Camera2Enumerator implements CameraEnumerator {
    @Nullable
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Whether every camera offers more than legacy camera2 support. */
    public static boolean f(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) {
                return false;
            }
            for (String id : manager.getCameraIdList()) {
                Integer level = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logging.c("Camera2Enumerator", "Camera access failed", e);
            return false;
        }
    }

    @Override
    public String[] a() {
        try {
            return cameraManager == null ? new String[0] : cameraManager.getCameraIdList();
        } catch (Exception e) {
            Logging.c("Camera2Enumerator", "Camera access failed", e);
            return new String[0];
        }
    }

    @Nullable
    @Override
    public CameraVideoCapturer b(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Gives null for a name whose lens facing cannot be read. WebRTC's Camera2Enumerator
        // returns a Camera2Capturer for any name without checking it.
        return lensFacing(deviceName) == null ? null : new DeviceCameraCapturer(this, deviceName, eventsHandler);
    }

    @Override
    public boolean c(String deviceName) {
        Integer facing = lensFacing(deviceName);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public boolean d(String deviceName) {
        Integer facing = lensFacing(deviceName);
        return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
    }

    @Nullable
    private Integer lensFacing(String deviceName) {
        try {
            return cameraManager == null ? null
                    : cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
        } catch (Exception e) {
            return null;
        }
    }
}
