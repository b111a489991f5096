/*
 * Native-callable fallback for getSupportedCodecs that returns a new empty array, not null, so
 * callers can iterate without checks.
 */
package app.webrtc.bridge;

import org.webrtcncg.CalledByNative;
import org.webrtcncg.VideoCodecInfo;
import org.webrtcncg.VideoDecoderFactory;

/**
 * VideoDecoderFactory interface default methods.
 */
public final class VideoDecoderFactoryDefaults {

    @CalledByNative
    static public VideoCodecInfo[] $default$getSupportedCodecs(VideoDecoderFactory videoDecoderFactory) {
        return new VideoCodecInfo[0];
    }
}
