// Stand-in for the WebRTC fork's frame processor (org.webrtcncg.VideoProcessor), which is not served.
package org.webrtcncg;

public interface VideoProcessor {
    class FrameAdaptationParameters {
        /** Crop x, crop y, crop width, crop height, scale width, scale height. */
        public final int a;
        public final int b;
        public final int c;
        public final int d;
        public final int e;
        public final int f;
        /** Timestamp in nanoseconds. */
        public final long g;
        /** Whether the frame is dropped. */
        public final boolean h;

        public FrameAdaptationParameters(int cropX, int cropY, int cropWidth, int cropHeight,
                int scaleWidth, int scaleHeight, long timestampNs, boolean drop) {
            this.a = cropX;
            this.b = cropY;
            this.c = cropWidth;
            this.d = cropHeight;
            this.e = scaleWidth;
            this.f = scaleHeight;
            this.g = timestampNs;
            this.h = drop;
        }
    }
}
