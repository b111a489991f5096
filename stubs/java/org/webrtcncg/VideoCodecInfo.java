// Stand-in for the WebRTC fork's codec description (org.webrtcncg.VideoCodecInfo), which is not served.
package org.webrtcncg;

public class VideoCodecInfo {
}
