/*
 * Native-callable fallbacks for VideoEncoderFactory: implementations default to the factory's
 * supported codecs, and null is returned in place of an encoder selector.
 */
package app.webrtc.bridge;

import org.webrtcncg.CalledByNative;
import org.webrtcncg.VideoCodecInfo;
import org.webrtcncg.VideoEncoderFactory;

/**
 * VideoEncoderFactory interface default methods.
 */
public final class VideoEncoderFactoryDefaults {

    @CalledByNative
    static public VideoCodecInfo[] $default$getImplementations(VideoEncoderFactory videoEncoderFactory) {
        // A factory that defines only getSupportedCodecs reports the same list here.
        return videoEncoderFactory.getSupportedCodecs();
    }

    @CalledByNative
    static public VideoEncoderFactory.VideoEncoderSelector
    $default$getEncoderSelector(VideoEncoderFactory videoEncoderFactory) {
        return null;
    }
}
