// Stand-in for the WebRTC fork's camera list interface (org.webrtcncg.CameraEnumerator), which is not served.
package org.webrtcncg;

import androidx.annotation.Nullable;

public interface CameraEnumerator {
    /** Camera names. */
    String[] a();

    /** A capturer for the named camera, or null. */
    @Nullable
    CameraVideoCapturer b(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);

    /** Whether the camera faces front. */
    boolean c(String deviceName);

    /** Whether the camera faces back. */
    boolean d(String deviceName);
}
