/*
 * Native-callable fallback for createNativeVideoDecoder that always returns 0.
 */
package app.webrtc.bridge;

import org.webrtcncg.CalledByNative;
import org.webrtcncg.VideoDecoder;

/**
 * VideoDecoder interface default methods.
 */
public final class VideoDecoderDefaults {

    @CalledByNative
    static public long $default$createNativeVideoDecoder(VideoDecoder videoDecoder) {
        return 0;
    }
}
