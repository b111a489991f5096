// Stand-in for the WebRTC fork's audio track (org.webrtcncg.AudioTrack), which is not served. It
// keeps its volume; no sound passes through it.
package org.webrtcncg;

public class AudioTrack extends MediaStreamTrack {
    private volatile double volume = 1.0;

    public AudioTrack(long nativeTrack) {
        super(nativeTrack);
    }

    public static void nativeSetVolume(long nativeTrack, double volume) {
        AudioTrack track = NativeHandles.get(nativeTrack);
        if (track != null) {
            track.volume = volume;
        }
    }
}
