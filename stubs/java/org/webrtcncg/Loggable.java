// Stand-in for the WebRTC fork's injectable log sink (org.webrtcncg.Loggable), which is not served.
package org.webrtcncg;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
