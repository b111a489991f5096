/*
 * Video sinks that pass frames on to a downstream sink that can be swapped, dropping frames while
 * none is set. The subclass also makes an I420 copy of each forwarded frame's buffer and releases
 * that copy once the frame has been delivered.
 */
package app.rtc.client2;

import org.webrtcncg.Logging;
import org.webrtcncg.VideoFrame;
import org.webrtcncg.VideoSink;

public abstract class VideoSinkAdapter implements VideoSink {

    public static class ProxyVideoSink extends VideoSinkAdapter {
        /**
         * May be reassigned at any time; while it is null, onFrame drops each frame after logging.
         */
        public VideoSink sink;

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (sink == null) {
                Logging.a("NormalVideoSinkAdapter", "Dropping frame in proxy because target is null.");
                return;
            }
            sink.onFrame(frame);
        }
    }

    public static class I420ConvertingSink extends ProxyVideoSink {
        @Override
        public synchronized void onFrame(VideoFrame videoFrame) {
            // The converted buffer is held until the frame has been forwarded, then released
            VideoFrame.Buffer buffer = (sink != null && videoFrame.getBuffer() != null) ?
                    videoFrame.getBuffer().toI420() : null;

            super.onFrame(videoFrame);

            // The buffer is null when no sink was set or the frame had no buffer, so in those
            // cases nothing is released.
            if (buffer != null) {
                buffer.release();
            }
        }
    }
}
