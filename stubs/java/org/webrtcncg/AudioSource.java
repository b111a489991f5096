// Stand-in for the WebRTC fork's audio source (org.webrtcncg.AudioSource), which is not served.
package org.webrtcncg;

public class AudioSource extends MediaSource {
    public AudioSource(long nativeSource) {
        super(nativeSource);
    }
}
