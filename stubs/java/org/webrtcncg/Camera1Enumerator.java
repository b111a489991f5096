// Stand-in for the WebRTC fork's camera list over the old camera API (org.webrtcncg.Camera1Enumerator),
// which is not served. It lists the cameras the system reports.
package org.webrtcncg;

import android.hardware.Camera;

import androidx.annotation.Nullable;

@SuppressWarnings("deprecation")
public class Camera1Enumerator implements CameraEnumerator {
    final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] a() {
        int count;
        try {
            count = Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            Logging.c("Camera1Enumerator", "getNumberOfCameras failed", e);
            return new String[0];
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    @Nullable
    @Override
    public CameraVideoCapturer b(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Gives null for a name that facing cannot parse, and never passes captureToTexture on.
        // WebRTC's Camera1Enumerator returns a Camera1Capturer built with that flag for any name.
        return facing(deviceName) == null ? null : new DeviceCameraCapturer(this, deviceName, eventsHandler);
    }

    @Override
    public boolean c(String deviceName) {
        Integer facing = facing(deviceName);
        return facing != null && facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean d(String deviceName) {
        Integer facing = facing(deviceName);
        return facing != null && facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Nullable
    private static Integer facing(String deviceName) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Integer.parseInt(deviceName), info);
            return info.facing;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
