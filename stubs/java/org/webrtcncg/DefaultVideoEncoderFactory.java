// Stand-in for the WebRTC fork's default encoder factory (org.webrtcncg.DefaultVideoEncoderFactory),
// which is not served. The Java stand-in has no encoders, so it offers no codecs.
package org.webrtcncg;

import androidx.annotation.Nullable;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    @Nullable
    final EglBase.Context eglContext;
    final boolean enableIntelVp8Encoder;
    final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(@Nullable EglBase.Context eglContext, boolean enableIntelVp8Encoder,
            boolean enableH264HighProfile) {
        this.eglContext = eglContext;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
