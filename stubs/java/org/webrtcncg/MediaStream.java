// Stand-in for the WebRTC fork's remote stream (org.webrtcncg.MediaStream), which is not served.
package org.webrtcncg;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    /** Audio tracks. */
    public final List<AudioTrack> a = new ArrayList<>();
    /** Video tracks. */
    public final List<VideoTrack> b = new ArrayList<>();
}
