// Stand-in for the WebRTC fork's encoder interface (org.webrtcncg.VideoEncoder), which is not served.
package org.webrtcncg;

public interface VideoEncoder {
    class BitrateAllocation {
        /** Bits per second by spatial and temporal layer. */
        public final int[][] bitratesBbs;

        public BitrateAllocation(int[][] bitratesBbs) {
            this.bitratesBbs = bitratesBbs;
        }
    }

    class RateControlParameters {
        public final BitrateAllocation a;
        /** Frames per second. */
        public final double b;

        public RateControlParameters(BitrateAllocation bitrate, double framerateFps) {
            this.a = bitrate;
            this.b = framerateFps;
        }
    }

    class EncoderInfo {
        public final int requestedResolutionAlignment;
        public final boolean applyAlignmentToAllSimulcastLayers;

        public EncoderInfo(int requestedResolutionAlignment, boolean applyAlignmentToAllSimulcastLayers) {
            this.requestedResolutionAlignment = requestedResolutionAlignment;
            this.applyAlignmentToAllSimulcastLayers = applyAlignmentToAllSimulcastLayers;
        }
    }

    class ResolutionBitrateLimits {
    }

    /** Sets the bitrate allocation and frame rate. */
    VideoCodecStatus a(BitrateAllocation allocation, int framerate);
}
