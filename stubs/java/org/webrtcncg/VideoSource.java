// Stand-in for the WebRTC fork's video source (org.webrtcncg.VideoSource), which is not served. It
// records whether a capturer runs; captured frames are not sent anywhere.
package org.webrtcncg;

public class VideoSource extends MediaSource {
    volatile boolean capturing;
    volatile long frames;

    /** What a capturer reports to. */
    public final CapturerObserver g = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            frames++;
        }
    };

    public VideoSource(long nativeSource) {
        super(nativeSource);
        NativeHandles.bind(nativeSource, this);
    }
}
