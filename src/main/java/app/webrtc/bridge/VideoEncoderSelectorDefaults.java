/*
 * Native-callable fallback for the selector's resolution-change callback; it ignores width and
 * height and returns null, naming no codec.
 */
package app.webrtc.bridge;

import androidx.annotation.Nullable;

import org.webrtcncg.CalledByNative;
import org.webrtcncg.VideoCodecInfo;
import org.webrtcncg.VideoEncoderFactory;

/**
 * VideoEncoderSelector interface default methods.
 */
public final class VideoEncoderSelectorDefaults {

    @CalledByNative
    static public @Nullable
    VideoCodecInfo $default$onResolutionChange(VideoEncoderFactory.VideoEncoderSelector videoEncoderSelector, int width, int height) {
        return null;
    }
}
