// Stand-in for the WebRTC fork's decoder interface (org.webrtcncg.VideoDecoder), which is not served.
package org.webrtcncg;

import androidx.annotation.Nullable;

public interface VideoDecoder {
    interface Callback {
        void onDecodedFrame(VideoFrame frame, @Nullable Integer decodeTimeMs, @Nullable Integer qp);
    }
}
