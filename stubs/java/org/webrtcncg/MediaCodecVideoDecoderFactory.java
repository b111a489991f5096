// Stand-in for the WebRTC fork's MediaCodec decoder factory (org.webrtcncg.MediaCodecVideoDecoderFactory),
// which is not served. The Java stand-in has no decoders to offer.
package org.webrtcncg;

import androidx.annotation.Nullable;

public class MediaCodecVideoDecoderFactory implements VideoDecoderFactory {
    /** Context decoders share for texture output; null means byte-buffer output. */
    @Nullable
    public EglBase.Context c;

    public MediaCodecVideoDecoderFactory(@Nullable EglBase.Context sharedContext) {
        this.c = sharedContext;
    }
}
