/*
 * Native-callable fallbacks for VideoEncoder methods: native encoder handle 0, hardware flag true,
 * EncoderInfo(1, false), an empty resolution bitrate limit array, and setRates forwarding to the
 * encoder's a method.
 */
package app.webrtc.bridge;

import org.webrtcncg.CalledByNative;
import org.webrtcncg.VideoCodecStatus;
import org.webrtcncg.VideoEncoder;

/**
 * VideoEncoder interface default methods.
 */
public final class VideoEncoderDefaults {

    @CalledByNative
    static public long $default$createNativeVideoEncoder(VideoEncoder videoEncoder) {
        return 0;
    }

    @CalledByNative
    static public boolean $default$isHardwareEncoder(VideoEncoder videoEncoder) {
        return true;
    }

    @CalledByNative
    static public VideoEncoder.EncoderInfo $default$getEncoderInfo(VideoEncoder videoEncoder) {
        return new VideoEncoder.EncoderInfo(1, false);
    }

    @CalledByNative
    static public VideoEncoder.ResolutionBitrateLimits[] $default$getResolutionBitrateLimits(
            VideoEncoder videoEncoder) {
        return new VideoEncoder.ResolutionBitrateLimits[] {};
    }

    @CalledByNative
    static public VideoCodecStatus $default$setRates(VideoEncoder videoEncoder, VideoEncoder.RateControlParameters rcParameters) {
        // Rounds b up to an int before forwarding it with a, e.g. 29.2 becomes 30; the encoder's
        // status is returned unchanged.
        return videoEncoder.a(rcParameters.a, (int) Math.ceil(rcParameters.b));
    }
}
