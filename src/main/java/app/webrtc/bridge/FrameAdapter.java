/*
 * Builds the adapted form of a video frame from the processor's adaptation parameters, or returns
 * null when those parameters say so.
 */
package app.webrtc.bridge;

import androidx.annotation.Nullable;

import org.webrtcncg.VideoFrame;
import org.webrtcncg.VideoProcessor;

/**
 * Applies frame adaptation parameters to video frames.
 */
public final class FrameAdapter {

    @Nullable
    public static VideoFrame applyAdaptation(VideoFrame videoFrame, VideoProcessor.FrameAdaptationParameters frameAdaptationParameters) {
        // When h is true, the buffer is left untouched and the caller receives null instead of a
        // frame.
        if (frameAdaptationParameters.h) {
            return null;
        }
        // Passes a through f to cropAndScale in that order.
        VideoFrame.Buffer croppedBuffer =
                        videoFrame
                                .getBuffer()
                                        .cropAndScale(
                                                frameAdaptationParameters.a,
                                                frameAdaptationParameters.b,
                                                frameAdaptationParameters.c,
                                                frameAdaptationParameters.d,
                                                frameAdaptationParameters.e,
                                                frameAdaptationParameters.f);
        // The new frame wraps the cropped buffer, keeps the source rotation and takes g as its
        // third constructor argument.
        return new VideoFrame(croppedBuffer, videoFrame.getRotation(), frameAdaptationParameters.g);
    }
}
