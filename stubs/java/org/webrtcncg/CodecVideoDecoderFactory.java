// Stand-in for the WebRTC fork's decoder factory for custom renderers (org.webrtcncg.CodecVideoDecoderFactory),
// which is not served. The Java stand-in has no decoders to offer.
package org.webrtcncg;

import androidx.annotation.Nullable;

public class CodecVideoDecoderFactory implements VideoDecoderFactory {
    @Nullable
    final EglBase.Context sharedContext;

    public CodecVideoDecoderFactory(@Nullable EglBase.Context sharedContext) {
        this.sharedContext = sharedContext;
    }
}
