// Part of the stand-in for the WebRTC fork (org.webrtcncg), which is not served: a capturer for a
// listed camera that keeps its state and reports opening, closing and switching, but does not open
// the device, so no frame arrives.
package org.webrtcncg;

import android.content.Context;

import androidx.annotation.Nullable;

final class DeviceCameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    @Nullable
    private CapturerObserver observer;
    private boolean capturing;
    private int width;
    private int height;
    private int framerate;

    DeviceCameraCapturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public synchronized void d(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void c(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        if (capturing) {
            return;
        }
        capturing = true;
        eventsHandler.b(cameraName);
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
    }

    @Override
    public synchronized void a() {
        if (!capturing) {
            return;
        }
        capturing = false;
        if (observer != null) {
            observer.onCapturerStopped();
        }
        eventsHandler.a();
    }

    @Override
    public synchronized void b(CameraSwitchHandler switchHandler) {
        String[] names = enumerator.a();
        if (names.length < 2) {
            if (switchHandler != null) {
                switchHandler.b("No camera to switch to.");
            }
            return;
        }
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(cameraName)) {
                index = i;
                break;
            }
        }
        // Unlike WebRTC's camera capturer, which reports a switch error while no camera session
        // runs, this switches the stored name even when stopped, and reports the switch done at
        // once without closing or reopening any session.
        cameraName = names[(index + 1) % names.length];
        if (capturing) {
            eventsHandler.b(cameraName);
        }
        if (switchHandler != null) {
            switchHandler.a(enumerator.c(cameraName));
        }
    }

    @Override
    public void dispose() {
        a();
    }
}
