// Stand-in for the WebRTC fork's track base (org.webrtcncg.MediaStreamTrack), which is not served.
package org.webrtcncg;

public class MediaStreamTrack {
    /** Native handle; 0 once disposed. */
    public long a;
    private volatile boolean enabled = true;

    public MediaStreamTrack(long nativeTrack) {
        if (nativeTrack == 0) {
            throw new IllegalArgumentException("nativeTrack may not be null");
        }
        this.a = nativeTrack;
        NativeHandles.bind(nativeTrack, this);
    }

    /** Throws once the track is disposed. */
    public void a() {
        if (a == 0) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
    }

    /** Disposes the track. */
    public void c() {
        a();
        NativeHandles.free(a);
        a = 0;
    }

    /** Enables or disables the track; returns whether it changed. */
    public boolean d(boolean enable) {
        a();
        boolean changed = enabled != enable;
        enabled = enable;
        return changed;
    }
}
