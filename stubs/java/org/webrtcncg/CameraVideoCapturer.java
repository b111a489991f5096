// Stand-in for the WebRTC fork's camera capturer interface (org.webrtcncg.CameraVideoCapturer), which is not served.
package org.webrtcncg;

import android.content.Context;

public interface CameraVideoCapturer {
    interface CameraEventsHandler {
        /** Camera closed. */
        void a();

        /** Camera opening. */
        void b(String cameraName);

        /** First frame available. */
        void c();

        /** Camera froze. */
        void d(String errorDescription);

        /** Camera error. */
        void e(String errorDescription);

        /** Camera disconnected. */
        void f();
    }

    interface CameraSwitchHandler {
        /** Switch done; whether the camera now faces front. */
        void a(boolean isFrontCamera);

        /** Switch failed. */
        void b(String errorDescription);
    }

    /** Stops capturing. */
    void a() throws InterruptedException;

    /** Switches to the next camera. */
    void b(CameraSwitchHandler switchHandler);

    /** Starts capturing at the size and rate. */
    void c(int width, int height, int framerate);

    /** Binds the capturer to its thread, context and frame sink. */
    void d(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void dispose();
}
