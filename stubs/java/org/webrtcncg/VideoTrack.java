// Stand-in for the WebRTC fork's video track (org.webrtcncg.VideoTrack), which is not served. Sinks
// are registered and kept; no frames arrive from the stand-in.
package org.webrtcncg;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    /** The sinks added, with their wrapped handles. */
    public final Map<VideoSink, Long> b = new IdentityHashMap<>();
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public VideoTrack(long nativeTrack) {
        super(nativeTrack);
    }

    public static long nativeWrapSink(VideoSink sink) {
        return NativeHandles.put(sink);
    }

    public static void nativeFreeSink(long nativeSink) {
        NativeHandles.free(nativeSink);
    }

    public static void nativeAddSink(long nativeTrack, long nativeSink) {
        VideoTrack track = NativeHandles.get(nativeTrack);
        VideoSink sink = NativeHandles.get(nativeSink);
        if (track != null && sink != null && !track.sinks.contains(sink)) {
            track.sinks.add(sink);
        }
    }

    public static void nativeRemoveSink(long nativeTrack, long nativeSink) {
        VideoTrack track = NativeHandles.get(nativeTrack);
        VideoSink sink = NativeHandles.get(nativeSink);
        if (track != null && sink != null) {
            track.sinks.remove(sink);
        }
    }
}
