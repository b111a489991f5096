// Stand-in for the WebRTC fork's default decoder factory (org.webrtcncg.DefaultVideoDecoderFactory),
// which is not served. It holds the hardware and the platform software factories; neither has decoders here.
package org.webrtcncg;

import androidx.annotation.Nullable;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    /** Hardware decoders. */
    public final VideoDecoderFactory a;
    /** Platform software decoders. */
    public final VideoDecoderFactory c;

    public DefaultVideoDecoderFactory(@Nullable EglBase.Context eglContext) {
        this.a = new MediaCodecVideoDecoderFactory(eglContext);
        this.c = new MediaCodecVideoDecoderFactory(eglContext);
    }
}
