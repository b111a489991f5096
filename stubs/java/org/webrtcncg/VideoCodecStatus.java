// Stand-in for the WebRTC fork's codec status (org.webrtcncg.VideoCodecStatus), which is not served.
package org.webrtcncg;

public enum VideoCodecStatus { OK, ERROR }
