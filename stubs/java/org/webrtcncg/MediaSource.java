// Stand-in for the WebRTC fork's source base (org.webrtcncg.MediaSource), which is not served.
package org.webrtcncg;

public class MediaSource {
    /** Native handle; 0 once disposed. */
    public long b;

    public MediaSource(long nativeSource) {
        this.b = nativeSource;
    }

    /** Disposes the source. */
    public void a() {
        if (b != 0) {
            NativeHandles.free(b);
            b = 0;
        }
    }
}
