/*
 * Native-callable fallback that reports buffer type 0 for any VideoFrame.Buffer passed in.
 */
package app.webrtc.bridge;

import org.webrtcncg.CalledByNative;
import org.webrtcncg.VideoFrame;

/**
 * VideoFrame.Buffer interface default methods.
 */
public final class VideoFrameBufferDefaults {

    @CalledByNative
    static public int $default$getBufferType(VideoFrame.Buffer videoFrame) {
        return 0;
    }
}
